package com.norrolor.gcm.deprecated;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.norrolor.persistance.PersistentPreference;
import com.norrolor.utils.MyLog;

/**
 * Registration through the older push library: the id comes back in a
 * com.google.android.c2dm.intent.REGISTRATION broadcast, which GcmIntentService stores here.
 */
public final class GCMRegistrar {
	private static final String TAG = "GCMReg";
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String INTENT_TO_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTER";
	private static final String PREF_REG_ID = "gcm_deprecated_regid";

	private GCMRegistrar() {
	}

	/**
	 * Throws UnsupportedOperationException when the device has no push framework.
	 */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * Throws IllegalStateException when the manifest lacks the package's C2D_MESSAGE permission.
	 */
	public static void checkManifest(Context context) {
		String sPermission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(sPermission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + sPermission);
		}
	}

	public static void register(Context context, String sSenderId) {
		Intent intent = new Intent(INTENT_TO_GCM_REGISTRATION);
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		intent.putExtra("sender", sSenderId);
		if (MyLog.DEBUG) MyLog.d(TAG, "register:sender=" + sSenderId);
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return PersistentPreference.getPref(context, PREF_REG_ID);
	}

	/**
	 * Stores the id and returns the one it replaces.
	 */
	public static String setRegistrationId(Context context, String sRegId) {
		String sOldRegId = getRegistrationId(context);
		PersistentPreference.setPref(context, PREF_REG_ID, sRegId);
		return sOldRegId;
	}
}
