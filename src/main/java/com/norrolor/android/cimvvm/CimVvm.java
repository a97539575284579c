package com.norrolor.android.cimvvm;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.norrolor.android.cimvvm.util.ApplicationConfigurations;
import com.norrolor.api.ApiConfig;
import com.norrolor.utils.GoogleAnalyticsUtils;
import com.norrolor.utils.MyLog;

/**
 * The application: configures the library for this app's servers when the process starts.
 * MyLog comes first, so the app-log store opens with this context.
 */
@ApiConfig.norroLorMobileLibConfig(appDomain = "cimvvm", appStore = "gp")
public class CimVvm extends Application {
	private static final String TAG = "CimVvm";
	private static final String GA_PROPERTY_ID = "UA-CIMVVM-1";
	private static final int LOG_LEVEL = 5;

	private Tracker m_tracker = null;

	@Override
	public void onCreate() {
		super.onCreate();
		MyLog.init(this, LOG_LEVEL, TAG, true);
		ApiConfig.init(this);
		ApplicationConfigurations.init(this);
		GoogleAnalyticsUtils.initOptOut(this);
	}

	public synchronized Tracker getTracker() {
		if (m_tracker == null) {
			m_tracker = GoogleAnalyticsUtils.getTracker(this, GA_PROPERTY_ID);
		}
		return m_tracker;
	}
}
