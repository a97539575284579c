package com.norrolor.api.csf;

import org.json.JSONObject;

/**
 * Reply to greetings/settings: the settings object {"defgreeting" (required), "default", "busy",
 * "extabs", "extabsmsg", "enterpriseint", "greeting_length", "maxextpersonal"}.
 */
public class CSFGreetingSettingsResponse extends CSFResponse {

	public CSFGreetingSettingsResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_joSuccess.getString("defgreeting");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	/**
	 * The settings object, null when the reply failed.
	 */
	public JSONObject getSettings() { return m_bSuccess ? m_joSuccess : null; }
}
