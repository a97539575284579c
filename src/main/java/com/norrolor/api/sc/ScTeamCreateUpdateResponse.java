package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to team: {"teamid"} is required; "feedid", the team's feed, is read when present.
 */
public class ScTeamCreateUpdateResponse extends ScResponse {

	int m_iTeamId;
	int m_iFeedId;

	ScTeamCreateUpdateResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_iTeamId = m_joSuccess.getInt("teamid");
				m_iFeedId = m_joSuccess.optInt("feedid");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
