package com.norrolor.api.csf;

import org.json.JSONObject;

/**
 * Reply to log ({"lines"}): only success or failure is read.
 */
public class CsfLogResponse extends CSFResponse {

	public CsfLogResponse(JSONObject joResp) {
		super(joResp);
	}
}
