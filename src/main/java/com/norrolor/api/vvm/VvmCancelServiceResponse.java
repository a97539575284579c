package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to quit ({"personid","account"}): only success or failure is read.
 */
public class VvmCancelServiceResponse extends VvmResponse {

	public VvmCancelServiceResponse(JSONObject joResp) {
		super(joResp);
	}
}
