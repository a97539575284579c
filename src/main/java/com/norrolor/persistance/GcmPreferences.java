package com.norrolor.persistance;

import android.content.Context;

/**
 * Push registration state: the registration id the server holds, when it must be sent again,
 * the app version it was sent for, and the CSF credentials it was sent with.
 */
public class GcmPreferences extends PersistentPreference {
	private static final String PREF_GCM_REG_ID = "gcm_regid";
	private static final String PREF_SERVER_REG_ID_EXP_TIME_MS = "gcm_server_regid_exp_ms";
	private static final String PREF_APP_VERSION = "gcm_app_version";
	private static final String PREF_CSF_LOGIN = "gcm_csf_login";
	private static final String PREF_CSF_PASSWORD = "gcm_csf_password";

	public static String getGcmRegId(Context ctx) {
		return getPref(ctx, PREF_GCM_REG_ID);
	}

	public static void setGcmRegId(Context ctx, String sRegId) {
		setPref(ctx, PREF_GCM_REG_ID, sRegId);
	}

	public static long getServerRegIdExpTimeMs(Context ctx) {
		return getLongPref(ctx, PREF_SERVER_REG_ID_EXP_TIME_MS, 0);
	}

	public static void setServerRegIdExpTimeMs(Context ctx, long lExpTimeMs) {
		setLongPref(ctx, PREF_SERVER_REG_ID_EXP_TIME_MS, lExpTimeMs);
	}

	public static int getAppVersion(Context ctx) {
		return getIntPref(ctx, PREF_APP_VERSION, 0);
	}

	public static void setAppVersion(Context ctx, int iAppVersion) {
		setIntPref(ctx, PREF_APP_VERSION, iAppVersion);
	}

	public static void setCsfLogin(Context ctx, String sLogin) {
		setPref(ctx, PREF_CSF_LOGIN, sLogin);
	}

	public static void setCsfPassword(Context ctx, String sPassword) {
		setPref(ctx, PREF_CSF_PASSWORD, sPassword);
	}
}
