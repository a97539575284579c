package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to reachme, read or set: the whole record, with "number" (where to reach the user),
 * "enabled" (y or n, as ScNorrolorMe sets it) and "schedule" (as setSchedule sends it), each
 * read when present.
 */
public class ScReachMeResponse extends ScResponse {

	String m_sNumber;
	String m_sEnabled;
	String m_sSchedule;

	ScReachMeResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sNumber = m_joSuccess.optString("number");
				m_sEnabled = m_joSuccess.optString("enabled");
				m_sSchedule = m_joSuccess.optString("schedule");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
