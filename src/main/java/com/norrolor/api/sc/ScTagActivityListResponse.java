package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to tagged: an array of activity objects, kept in m_jaSuccess as received.
 */
public class ScTagActivityListResponse extends ScResponse {

	ScTagActivityListResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
	}
}
