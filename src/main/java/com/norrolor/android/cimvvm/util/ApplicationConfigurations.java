package com.norrolor.android.cimvvm.util;

import android.content.Context;

import com.norrolor.persistance.PersistentPreference;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.net.URL;
import java.util.Locale;

/**
 * Build-wide settings: where the app configuration is fetched from, the product flavour and the
 * limits of the login form. The config URL can be pointed elsewhere, and that choice persists
 * across launches the same way ApiConfig's REST URL override does.
 */
public class ApplicationConfigurations {
	private static final String TAG = "AppCfgs";

	/**
	 * Stored config URL; when set and valid it replaces the default at init.
	 */
	private static final String PREF_STRING_APP_CONFIGS_URI = "appcfgsurl";

	/**
	 * Absolute URL of the app configuration JSON, without a query string (getAppConfigs appends
	 * one).
	 */
	public static String APP_CONFIGS_URI = "https://www.provider.example/appconfigs/cimvvm.json";

	/**
	 * The code compares toString() with lower-case names, e.g. "nteract".
	 */
	public enum Flavours {
		NONE, PIONER, NTERACT;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	// The account id is the country code plus a 10-digit national number (NANP: "1" + 10 digits).
	// E.164 numbers have at most 15 digits.
	private static final int LOGIN_MIN = 11;
	private static final int LOGIN_MAX = 15;
	// Voicemail PINs: 4 to 10 digits.
	private static final int PASSWORD_MIN = 4;
	private static final int PASSWORD_MAX = 10;

	public static int getLoginMin() { return LOGIN_MIN; }
	public static int getLoginMax() { return LOGIN_MAX; }
	public static int getPasswordMin() { return PASSWORD_MIN; }
	public static int getPasswordMax() { return PASSWORD_MAX; }

	/**
	 * Applies a stored config URL, if any. Called once at application start.
	 */
	public static void init(Context context) {
		String sUri = PersistentPreference.getPref(context, PREF_STRING_APP_CONFIGS_URI);
		if (isValidUri(sUri)) {
			APP_CONFIGS_URI = sUri;
			if (MyLog.INFO) MyLog.i(TAG, "init:configs url=" + sUri);
		}
	}

	/**
	 * Stores the URL so that it survives restarts, then applies it. An empty or invalid URL is
	 * logged and ignored.
	 */
	public static void overrideAppConfigsUri(Context context, String sUri) {
		if (!isValidUri(sUri)) {
			if (MyLog.ERROR) MyLog.e(TAG, "overrideAppConfigsUri:Invalid url[" + MyUtils.STR(sUri) + "]");
			return;
		}
		if (MyLog.INFO) MyLog.i(TAG, "overrideAppConfigsUri:old[" + APP_CONFIGS_URI + "] new[" + sUri + "]");
		PersistentPreference.setPref(context, PREF_STRING_APP_CONFIGS_URI, sUri);
		APP_CONFIGS_URI = sUri;
	}

	private static boolean isValidUri(String sUri) {
		if (MyUtils.isEmpty(sUri))
			return false;
		try {
			URL url = new URL(sUri);
			String sProtocol = url.getProtocol();
			return MyUtils.notEmpty(url.getHost()) && ("http".equals(sProtocol) || "https".equals(sProtocol));
		} catch (Exception e) {
			return false;
		}
	}
}
