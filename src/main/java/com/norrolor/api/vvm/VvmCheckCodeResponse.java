package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to checkcode ({"pnum","verified"}): only success or failure is read.
 */
public class VvmCheckCodeResponse extends VvmResponse {

	public VvmCheckCodeResponse(JSONObject joResp) {
		super(joResp);
	}
}
