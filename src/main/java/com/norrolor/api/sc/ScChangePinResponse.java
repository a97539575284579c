package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to changepin: an acknowledgement, {"success":{}}.
 */
public class ScChangePinResponse extends ScResponse {

	ScChangePinResponse(JSONObject joResp) {
		super(joResp);
	}
}
