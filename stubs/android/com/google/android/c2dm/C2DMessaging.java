// Stand-in for the old push client library (C2DM), which was never published. register() does
// what the device's push framework would: it makes a registration id and hands it to the app in
// a com.google.android.c2dm.intent.REGISTRATION broadcast.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2DMessaging {
	private static final String PREFS = "c2dm_standin";

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, 0).getString("dm_registration", "");
	}

	public static void register(Context context, String sSenderId) {
		String sRegId = "c2dm-" + UUID.randomUUID();
		context.getSharedPreferences(PREFS, 0).edit().putString("dm_registration", sRegId).commit();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra("registration_id", sRegId);
		context.sendBroadcast(intent);
	}
}
