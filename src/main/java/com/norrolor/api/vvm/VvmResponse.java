package com.norrolor.api.vvm;

import com.norrolor.api.vr.VRResponse;

import org.json.JSONObject;

/**
 * Base for the /urest1.0/vvm replies. Envelope, payload types (1 object, 2 array, 3 string),
 * fields and error codes are those of VRResponse: a null reply fails with code 1, a reply without
 * the expected payload with code 2, and {"error":{"code","human"}} gives that code and text.
 */
public class VvmResponse extends VRResponse {

	public VvmResponse(JSONObject joResp) {
		super(joResp);
	}

	public VvmResponse(JSONObject joResp, int nRespType) {
		super(joResp, nRespType);
	}
}
