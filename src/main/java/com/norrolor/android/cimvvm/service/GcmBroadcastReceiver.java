package com.norrolor.android.cimvvm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrolor.service.GcmIntentService;

/**
 * Hands push messages and registration results (com.google.android.c2dm.intent.RECEIVE and
 * REGISTRATION) to VmlGcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		GcmIntentService.runIntentInService(context, intent.setClass(context, VmlGcmIntentService.class));
	}
}
