package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to like: {"likes"}, the activity's like count after the change, read when present.
 */
public class ScLikeUnlikeResponse extends ScResponse {

	int m_iLikes;

	ScLikeUnlikeResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_iLikes = m_joSuccess.optInt("likes");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
