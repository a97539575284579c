// Stand-in for the push service client (Google Cloud Messaging), which is not served here. It
// hands out one registration id per app install, as the device's push service would; the device
// stand-in delivers the pushes the server queues for that id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static final String PREFS = "push_service_standin";
	private final Context m_context;

	private GoogleCloudMessaging(Context context) {
		m_context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		SharedPreferences prefs = m_context.getSharedPreferences(PREFS, 0);
		String sRegId = prefs.getString("regid", null);
		if (sRegId == null) {
			sRegId = "regid-" + UUID.randomUUID();
			prefs.edit().putString("regid", sRegId).commit();
		}
		return sRegId;
	}
}
