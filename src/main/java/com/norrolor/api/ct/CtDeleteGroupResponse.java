package com.norrolor.api.ct;

import com.norrolor.api.csf.CSFResponse;

import org.json.JSONObject;

/**
 * Reply to delete/group ({"gid"}): only success or failure is read.
 */
public class CtDeleteGroupResponse extends CSFResponse {

	public CtDeleteGroupResponse(JSONObject joResp) {
		super(joResp);
	}
}
