package com.norrolor.api.csf;

import org.json.JSONObject;

/**
 * Reply to inject ({"event"}): only success or failure is read.
 */
public class CSFInjectEventResponse extends CSFResponse {

	public CSFInjectEventResponse(JSONObject joResp) {
		super(joResp);
	}
}
