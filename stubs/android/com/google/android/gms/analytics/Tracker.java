// Stand-in for the analytics client library, which is not served here. Hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	private final String m_sPropertyId;
	private String m_sScreenName;

	Tracker(String sPropertyId) {
		m_sPropertyId = sPropertyId;
	}

	public void setScreenName(String sScreenName) {
		m_sScreenName = sScreenName;
	}

	public void send(Map<String, String> hit) {
	}
}
