package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to tags: an array of tag objects, kept in m_jaSuccess as received.
 */
public class ScTagResponse extends ScResponse {

	ScTagResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
	}
}
