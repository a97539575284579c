package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to settings: the settings object itself, in the MySettings JSON keys.
 */
public class ScSettingsResponse extends ScResponse {

	ScSettingsResponse(JSONObject joResp) {
		super(joResp);
	}
}
