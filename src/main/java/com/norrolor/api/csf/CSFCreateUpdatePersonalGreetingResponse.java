/*
 * Parses the personal greeting upload reply, reading the version stored under the fixed key
 * personal1.
 */
package com.norrolor.api.csf;

import org.json.JSONObject;

/**
 * Reply to upload/greetings/personal1: [{"personal1":"<version>"}].
 */
public class CSFCreateUpdatePersonalGreetingResponse extends CSFCreateUpdateGreetingResponse {

	public CSFCreateUpdatePersonalGreetingResponse(JSONObject joResp) {
		super(joResp, "personal1");
	}
}
