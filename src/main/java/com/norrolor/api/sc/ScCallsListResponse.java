package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to calls: an array of call-log objects, kept in m_jaSuccess as received.
 */
public class ScCallsListResponse extends ScResponse {

	ScCallsListResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
	}
}
