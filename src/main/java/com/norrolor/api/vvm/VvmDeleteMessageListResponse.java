package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to delmsg ({"deleted":[ids]}): only success or failure is read.
 */
public class VvmDeleteMessageListResponse extends VvmResponse {

	public VvmDeleteMessageListResponse(JSONObject joResp) {
		super(joResp);
	}
}
