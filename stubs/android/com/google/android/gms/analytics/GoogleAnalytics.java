// Stand-in for the analytics client library, which is not served here. It sends nothing; it keeps
// the opt-out, dry-run and log-level settings the app gives it.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics m_instance;
	private boolean m_bAppOptOut;
	private boolean m_bDryRun;
	private int m_iLogLevel;
	private final Logger m_logger = new Logger() {
		@Override
		public void setLogLevel(int iLevel) {
			m_iLogLevel = iLevel;
		}
	};

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (m_instance == null) {
			m_instance = new GoogleAnalytics();
		}
		return m_instance;
	}

	public Tracker newTracker(String sPropertyId) {
		return new Tracker(sPropertyId);
	}

	public Logger getLogger() {
		return m_logger;
	}

	public void setDryRun(boolean bDryRun) {
		m_bDryRun = bDryRun;
	}

	public void setAppOptOut(boolean bOptOut) {
		m_bAppOptOut = bOptOut;
	}
}
