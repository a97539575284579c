// Stand-in for the analytics client library, which is not served here. Builders make the hit's
// parameter map; only the members this app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {
		protected final Map<String, String> m_map = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		protected T set(String sKey, String sValue) {
			m_map.put(sKey, sValue);
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(m_map);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
		public AppViewBuilder() {
			set("t", "screenview");
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			set("t", "screenview");
		}

		/**
		 * Stores the whole URL under one key, whereas the real library parses its utm parameters
		 * into separate campaign fields.
		 */
		public ScreenViewBuilder setCampaignParamsFromUrl(String sUrl) {
			return set("campaign", sUrl);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("t", "event");
		}

		public EventBuilder setCategory(String s) {
			return set("ec", s);
		}

		public EventBuilder setAction(String s) {
			return set("ea", s);
		}

		public EventBuilder setLabel(String s) {
			return set("el", s);
		}

		public EventBuilder setValue(long l) {
			return set("ev", Long.toString(l));
		}
	}
}
