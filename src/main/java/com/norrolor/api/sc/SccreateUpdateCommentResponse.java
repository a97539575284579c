package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to comment: {"id"}, the comment's id, is required.
 */
public class SccreateUpdateCommentResponse extends ScResponse {

	String m_sId;

	SccreateUpdateCommentResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sId = m_joSuccess.getString("id");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
