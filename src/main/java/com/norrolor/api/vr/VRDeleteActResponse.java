package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to activity/hide: an acknowledgement, {"success":{}}.
 */
public class VRDeleteActResponse extends VRResponse {

	VRDeleteActResponse(JSONObject joResp) {
		super(joResp);
	}
}
