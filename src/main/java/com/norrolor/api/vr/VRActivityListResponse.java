package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to activity (the list, or one activity by aid): an array of activity objects, kept in
 * m_jaSuccess as received.
 */
public class VRActivityListResponse extends VRResponse {

	VRActivityListResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
	}
}
