package com.norrolor.api.sc;

import com.norrolor.api.vr.VRResponse;

import org.json.JSONObject;

/**
 * Base for the /urest1.0/sc replies, which share the vr envelope and its rules.
 */
public class ScResponse extends VRResponse {

	public ScResponse(JSONObject joResp) {
		super(joResp);
	}

	public ScResponse(JSONObject joResp, int nRespType) {
		super(joResp, nRespType);
	}
}
