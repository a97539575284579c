package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to join and unjoin: an acknowledgement, {"success":{}}.
 */
public class ScFollowResponse extends ScResponse {

	ScFollowResponse(JSONObject joResp) {
		super(joResp);
	}
}
