package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to checkcode: {"success":{}} when the code matches the number, an error otherwise.
 */
public class VRCheckCodeResponse extends VRResponse {

	VRCheckCodeResponse(JSONObject joResp) {
		super(joResp);
	}
}
