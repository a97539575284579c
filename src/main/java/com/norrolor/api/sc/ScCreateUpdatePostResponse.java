package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to post: {"aid"}, the id of the post's activity, is required.
 */
public class ScCreateUpdatePostResponse extends ScResponse {

	String m_sActivityId;

	ScCreateUpdatePostResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sActivityId = m_joSuccess.getString("aid");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
