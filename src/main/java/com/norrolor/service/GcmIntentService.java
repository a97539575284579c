/*
 * Receives push messaging intents and acts on them in the background while holding a partial wake
 * lock. A caller starts work through one of the static runIntentInService methods, which acquire
 * the shared static wake lock and hand the intent to the service, through enqueueWork on Android O
 * and later or startService before that. onHandleWork then dispatches by action: a receive intent
 * goes to onMessage, which switches on the "mt" extra, and a registration intent has its
 * registration id stored and reported. The lock is released when the start fails or when
 * onHandleWork finishes, so each acquire is paired with one release.
 */
package com.norrolor.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.JobIntentService;

import com.norrolor.api.ApiConfig;
import com.norrolor.gcm.deprecated.GCMRegistrar;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

public class GcmIntentService extends JobIntentService {
	public static String TAG = "GcmIntentSvc";
	private static final String GCM_INTENT_RECV = "com.google.android.c2dm.intent.RECEIVE";
	private static final String GCM_INTENT_REG = "com.google.android.c2dm.intent.REGISTRATION";
	/**
	 * Static, so every constructor call overwrites it and the name logged belongs to the last
	 * instance built.
	 */
	static public String m_sName;

	public GcmIntentService(String name) {
		m_sName = name;
	}

	public GcmIntentService() {
		m_sName = TAG;
	}

	public static void runIntentInServiceOLD(Context context, Intent intent, String sIntentService) {
		if (MyLog.DEBUG)
			MyLog.d(TAG, "runIntentInService:" + MyUtils.STR(sIntentService) + " name:" + MyUtils.STR(m_sName));
		// The lock is created once and shared by all calls; it is left reference counted, so each
		// acquire here needs its own release, which comes from the catch below or from the finally
		// in onHandleWork.
		if (mWakeLock == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
		}
		mWakeLock.acquire();
		try {
			// Pointing the intent at the named class makes it explicit, so startService can
			// resolve it on older versions.
			intent.setClassName(context, sIntentService);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				enqueueWork(context, new ComponentName(context, sIntentService), 0x0bb9, intent);
			}
			else
			{
				context.startService(intent);
			}
			MyLog.d(TAG, "runintentsvc: svc" + MyUtils.STR(sIntentService) + " started");
		} catch (Exception ex) {
			if (MyLog.WARNING)
				MyLog.w(TAG, "runintentsvc: failed to start:" + ex);
			mWakeLock.release();
		}
	}

	public static void runIntentInService(Context context, Intent intent) {
		if (MyLog.DEBUG)
			MyLog.d(TAG, "runIntentInService:name:" + MyUtils.STR(m_sName));
		if (mWakeLock == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
		}
		mWakeLock.acquire();
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				// The intent must already name its component; a null component throws here, and
				// the catch logs it and releases the lock acquired above.
				enqueueWork(context, new ComponentName(context, intent.getComponent().getClassName()),0x0bb9, intent);
			}
			else
			{
				context.startService(intent);
			}
			if (MyLog.DEBUG)
				MyLog.d(TAG, "runintentsvc: started");
		} catch (Exception ex) {
			if (MyLog.WARNING)
				MyLog.w(TAG, "runintentsvc: failed to start:" + ex);
			mWakeLock.release();
		}
	}

	private static final String WAKELOCK_KEY = "GCM_LIB";
	private static PowerManager.WakeLock mWakeLock;

	protected void onMessage(Context context, Intent intent) {
		String sMsgType = null;
		if (intent == null) {
			if (MyLog.INFO)
				MyLog.i(TAG, "onMsg: missing intent");
			return;
		}
		try {
			Bundle oExras = intent.getExtras();
			if (oExras == null) {
				if (MyLog.INFO)
					MyLog.i(TAG, "onMsg:Missing extras skip processing");
				return;
			}
			sMsgType = oExras.getString("mt");
			if (MyLog.INFO) {
				MyLog.i(TAG, "onMsg: msgtype=" + MyUtils.STR(sMsgType));
			}
			if (sMsgType == null) {
				if (MyLog.INFO)
					MyLog.i(TAG, "onMsg:Missing message type skip processing");
				return;
			}
			// The "errrpt", "report" and "ping" types only log and return; only "apicfg" changes
			// any state.
			if (sMsgType.equals("errrpt")) {
				if (MyLog.WARNING)
					MyLog.w(TAG, "onMsg:Generating Error Report");
				return;
			}
			if (sMsgType.equals("report")) {
				if (MyLog.ERROR) {
					String sNumber = AndroidUtils.getDeviceNumber(context);
					String sClientVersion = AndroidUtils.getClientVersion(context);
					String sOs = AndroidUtils.getOS(context);
					String sClientId = AndroidUtils.getClientId(context);
					String sDeviceInfo = AndroidUtils.getDeviceInfo(context);
					MyLog.e(TAG, "GCM:StatusReport:deviceNum=" + MyUtils.STR(sNumber) + " ver=" + MyUtils.STR(sClientVersion) + " os=" + MyUtils.STR(sOs) + " clientId=" + MyUtils.STR(sClientId) + " device=" + MyUtils.STR(sDeviceInfo));
				}
				return;
			}
			if (sMsgType.equals("ping")) {
				if (MyLog.INFO)
					MyLog.i(TAG, "onMsg:Got Ping");
				return;
			}
			if (sMsgType.equals("apicfg")) {
				String sRestUrl = oExras.getString("resturl");
				if (MyUtils.notEmpty(sRestUrl))
					ApiConfig.overrideRestUrl(sRestUrl);
				// the web url is read but not applied; the rest url is applied again
				oExras.getString("weburl");
				if (MyUtils.notEmpty(sRestUrl))
					ApiConfig.overrideRestUrl(sRestUrl);
				sRestUrl = oExras.getString("appdomain");
				if (MyUtils.notEmpty(sRestUrl))
					ApiConfig.overrideAppDomain(sRestUrl);
				sRestUrl = oExras.getString("appkey");
				if (MyUtils.notEmpty(sRestUrl))
					ApiConfig.overrideAppKey(sRestUrl);
				// The reset check runs after the overrides are applied, so a message carrying
				// reset=true ends with no overrides even if it also sent new values.
				boolean bReset = oExras.getBoolean("reset");
				if (bReset)
					ApiConfig.clearOverrides();
			}
		} catch (Exception ex) {
			// Any exception while reading extras or applying config ends up here and is logged
			// with the message type read so far, which is null if it failed before "mt" was read.
			if (MyLog.ERROR)
				MyLog.e(TAG,
						"onMsg:Trouble recv message MT=" + MyUtils.STR(sMsgType) + " ex=" + ex);
		}
	}

	public void onRegistered(Context context, String rawRegId, String sActivity) {
		if (MyLog.ERROR) {
			MyLog.e(TAG, "GCMIntSvc:onRegistered:regid=" + MyUtils.STR(rawRegId));
		}
	}

	@Override
	public final void onHandleWork(Intent intent) {
		if (MyLog.DEBUG)
			MyLog.d(TAG, "onHandleIntent");
		try {
			Context context = this.getApplicationContext();
			// A loop that runs once, used so that each case can break out early and still reach
			// the finally.
			do {
				if (intent == null)
					break;
				String sAction = intent.getAction();
				if (MyUtils.notEmpty(sAction)) {
					if (sAction.equals(GCM_INTENT_RECV)) {
						onMessage(context, intent);
						break;
					}
					if (sAction.equals(GCM_INTENT_REG)) {
						Bundle extras = intent.getExtras();
						if (MyLog.DEBUG)
							AndroidUtils.LogExtras("GCMIntServ", intent);
						String regID = extras.getString("registration_id");
						if (MyLog.WARNING)
							MyLog.w(TAG, ":onHandleInt:REGISTRATION regId=" + MyUtils.STR(regID));
						if (MyUtils.notEmpty(regID)) {
							// The id is stored before onRegistered is called, and an empty or
							// missing id skips both.
							GCMRegistrar.setRegistrationId(context, regID);
							onRegistered(context, regID, TAG);
						}
					} else if (MyLog.WARNING)
						MyLog.w(TAG, ":onHandleInt:Unknown intent = " + intent.getAction());
				} else {
					if (MyLog.WARNING)
						MyLog.w(TAG, ":onHandleInt:missing action");
					break;
				}
				break;
			} while (true);
		} finally {
			// Runs for every intent, handled or not, releasing the acquire made in
			// runIntentInService; a failed release is only logged.
			if (mWakeLock != null) {
				try {
					mWakeLock.release();
				} catch (Exception e) {
					if (MyLog.WARNING)
						MyLog.w(TAG, "Exception releasing wakelock: " + e.toString());
				}
			}
		}
	}
}
