/*
 * Base class for background services that run a subclass's doWork under a single partial wake lock
 * shared across all instances. onStartCommand acquires the lock when it is not already held,
 * onHandleWork runs doWork and releases it afterwards, and static helpers start the service and
 * decide from the persisted last alarm time whether alarms need scheduling.
 */
package com.norrolor.service;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.JobIntentService;

import com.norrolor.interfaces.IAlarmListener;
import com.norrolor.persistance.WakeLockPreferences;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

public abstract class WakeLockAlarmIntentService extends JobIntentService {

    public static String TAG = "WakeLockAlrmIntSvc";

    private static final String WAKELOCK_KEY = "ULIB_WAKE_LOCK";

    /*
     * The wake lock is managed here rather than by the callers. isHeld() is
     * checked before the release, so the lock is not leaked.
     */
    private static volatile PowerManager.WakeLock mWakeLock;
    private static synchronized PowerManager.WakeLock getLock(Context context) {
        return getLock(context, false);
    }
    /**
     * Synchronized so only one lock is ever created; the reference counted flag is applied only at
     * creation, so the first caller decides it, and the one-argument form makes it non-counted,
     * where a single release frees it however often it was acquired.
     */
    private static synchronized PowerManager.WakeLock getLock(Context context, boolean bReferenceCounted) {
        if (mWakeLock == null) {
            PowerManager mgr = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
            mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
            if (bReferenceCounted && MyLog.WARNING)
                MyLog.w(TAG, "getLock:referenced counted.");
            mWakeLock.setReferenceCounted(bReferenceCounted);
        }
        return mWakeLock;
    }

    /**
     * The name argument is not stored.
     */
    public WakeLockAlarmIntentService(String name) {
    }

    /**
     * No wake lock is taken here; on O and later the intent must carry a component, and any
     * failure to start is logged rather than thrown.
     */
    public static void runIntentInService(Context context, String sName, Intent intent) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "runIntentInService:" + MyUtils.STR(sName));

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                enqueueWork(context, new ComponentName(context, intent.getComponent().getClassName()), 0x0bb9, intent);
            }
            else
            {
                context.startService(intent);
            }
            MyLog.d(TAG, "runintentsvc: started");

        } catch (Exception ex) {
            if (MyLog.WARNING)
                MyLog.w(TAG, "runintentsvc: failed to start:" + ex);
        }
    }

    public static void runIntentInService(Context context, String sName, Class<?> clsService) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "runIntentInService:" + MyUtils.STR(sName));
        // Building the intent from the class gives it the component the other overload reads.
        runIntentInService(context, sName, new Intent(context, clsService));
    }

    public static void checkAndscheduleAlarms(IAlarmListener oAlarmListener, Context context, boolean bForce) {
        long lLastAlarm = WakeLockPreferences.getLastAlarm(context, 0);
        long lNow = System.currentTimeMillis();
        long lInterval = (lNow - lLastAlarm);
        // Schedules when the stored time is 0, when forced, or when the clock is past the last
        // alarm by more than the listener's maximum; for example last=1,000,000, now=1,400,000 and
        // max=300,000 give an interval of 400,000, so it schedules, while a clock behind the last
        // alarm schedules only on force or 0.
        if (lLastAlarm == 0 || bForce == true || (lNow > lLastAlarm && lInterval > oAlarmListener.IAlarm_getMaxIntervalMs(context))) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            oAlarmListener.IAlarm_scheduleAlarm(context);
        }
    }

    public static void setLastAlarm(Context context, long lLastAlarm) {
        WakeLockPreferences.setLastAlarm(context, lLastAlarm);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager.WakeLock oWakeLock = getLock(this.getApplicationContext());
        // The isHeld check keeps the non-counted lock from being acquired again while already
        // held.
        if (!oWakeLock.isHeld()) {
            oWakeLock.acquire();
        }
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT asks the system to redeliver the intent if the process is killed
        // before the work finishes.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final void onHandleWork(Intent intent) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "onHandleIntent");
        long lTs = System.currentTimeMillis();
        Context context = null;
        try {
            context = this.getApplicationContext();
            this.doWork(intent);


        } catch (Exception ex) {
            if (MyLog.WARNING)
                MyLog.w(TAG, "onHandleIntent exception occurred:" + ex);
        } finally {
            // Release happens whether doWork returned or threw, and only when the lock is held, so
            // releasing an already free lock is skipped.
            try {
                mWakeLock = getLock(context);
                lTs = System.currentTimeMillis();
                if (mWakeLock.isHeld())
                    mWakeLock.release();
            } catch (Exception e) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "Exception releasing wakelock: " + e.toString());
            }
        }
    }

    abstract protected void doWork(Intent intent);
}
