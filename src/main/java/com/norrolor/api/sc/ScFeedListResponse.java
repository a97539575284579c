package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to feeds?details=y: an array of feed objects, kept in m_jaSuccess as received.
 */
public class ScFeedListResponse extends ScResponse {

	ScFeedListResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
	}
}
