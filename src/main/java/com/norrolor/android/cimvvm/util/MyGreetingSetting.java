package com.norrolor.android.cimvvm.util;

import android.content.Context;

import com.google.gson.Gson;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

/**
 * The greeting settings last fetched from the server, read from the stored copy (no network).
 */
public class MyGreetingSetting {
	private static final String TAG = "MyGreetingSetting";

	/**
	 * Fields named as in the settings reply.
	 */
	public static class GreetingSetting {
		public String defgreeting;
		public boolean extabs;
		public boolean extabsmsg;
		public boolean enterpriseint;
		/** seconds */
		public int greeting_length;
	}

	/**
	 * Null while no settings were fetched.
	 */
	public static GreetingSetting getSetting(Context ctx) {
		String sJson = CimVvmPreference.getPref(ctx, CimVvmPreference.PREF_GREETING_SETTINGS);
		if (MyUtils.isEmpty(sJson))
			return null;
		try {
			return new Gson().fromJson(sJson, GreetingSetting.class);
		} catch (Exception e) {
			if (MyLog.ERROR) MyLog.e(TAG, "getSetting:bad json:" + e);
			return null;
		}
	}
}
