package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to testcall: an acknowledgement, {"success":{}}.
 */
public class VRTestCallResponse extends VRResponse {

	VRTestCallResponse(JSONObject joResp) {
		super(joResp);
	}
}
