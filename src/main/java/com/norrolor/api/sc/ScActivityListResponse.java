package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to activity: an array of activity objects, kept in m_jaSuccess as received.
 */
public class ScActivityListResponse extends ScResponse {

	ScActivityListResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
	}
}
