package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to directory: an array of user objects, kept in m_jaSuccess as received.
 */
public class ScTeamDirectoryResponse extends ScResponse {

	ScTeamDirectoryResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
	}
}
