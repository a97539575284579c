package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to verify ({"pnum","sent"}): only success or failure is read.
 */
public class VvmVerifyNumberResponse extends VvmResponse {

	public VvmVerifyNumberResponse(JSONObject joResp) {
		super(joResp);
	}
}
