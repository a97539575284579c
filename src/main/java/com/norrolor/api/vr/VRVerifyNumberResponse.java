package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to verify: an acknowledgement, {"success":{}}. The code to check goes to the number itself.
 */
public class VRVerifyNumberResponse extends VRResponse {

	VRVerifyNumberResponse(JSONObject joResp) {
		super(joResp);
	}
}
