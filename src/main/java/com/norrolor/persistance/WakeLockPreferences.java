/*
 * A static getter and setter over one long preference; the caller picks the default returned
 * before any alarm time has been stored.
 */
package com.norrolor.persistance;

import android.content.Context;

/**
 * When the last wake-lock alarm ran, in epoch milliseconds.
 */
public class WakeLockPreferences extends PersistentPreference {
	private static final String PREF_LAST_ALARM = "wakelock_last_alarm";

	public static long getLastAlarm(Context ctx, long lDefault) {
		return getLongPref(ctx, PREF_LAST_ALARM, lDefault);
	}

	public static void setLastAlarm(Context ctx, long lLastAlarm) {
		setLongPref(ctx, PREF_LAST_ALARM, lLastAlarm);
	}
}
