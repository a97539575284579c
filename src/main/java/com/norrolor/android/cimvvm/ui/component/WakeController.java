package com.norrolor.android.cimvvm.ui.component;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one screen-on wake lock for the whole app; acquiring it again while held does nothing.
 */
public class WakeController {
	private static final String WAKELOCK_KEY = "cimvvm:WakeController";
	private static PowerManager.WakeLock m_wakeLock;

	@SuppressWarnings("deprecation")
	public static synchronized void acquireStaticLock(Context ctx) {
		if (m_wakeLock == null) {
			PowerManager pm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKELOCK_KEY);
			m_wakeLock.setReferenceCounted(false);
		}
		if (!m_wakeLock.isHeld()) m_wakeLock.acquire();
	}

	public static synchronized void releaseStaticLock(Context ctx) {
		if (m_wakeLock != null && m_wakeLock.isHeld()) m_wakeLock.release();
	}
}
