package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to settings, read or saved: the settings object itself, in the MySettings JSON keys.
 */
public class VRSettingsResponse extends VRResponse {

	VRSettingsResponse(JSONObject joResp) {
		super(joResp);
	}

	/**
	 * null when the reply failed or its payload was not an object.
	 */
	public JSONObject getSettings() {
		return m_joSuccess;
	}
}
