package com.norrolor.interfaces;

import android.content.Context;

/**
 * Schedules the wake-up alarm of a WakeLockAlarmIntentService and says how long may pass between
 * two alarms before checkAndscheduleAlarms schedules again.
 */
public interface IAlarmListener {

	public long IAlarm_getMaxIntervalMs(Context context);

	public void IAlarm_scheduleAlarm(Context context);

}
