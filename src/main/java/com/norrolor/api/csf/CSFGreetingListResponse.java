package com.norrolor.api.csf;

import org.json.JSONObject;

/**
 * Reply to greetings/list: the success payload is an array of [id, version, state] rows. The raw
 * reply, which CSFGreetings parses, is kept in getJSON().
 */
public class CSFGreetingListResponse extends CSFResponse {

	public CSFGreetingListResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
	}
}
