package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to register: {"personid"} is required; "uid" (the user id inside the sc service) and
 * "pin" are read when present. An error code of 202 is left to the caller.
 */
public class ScRegisterResponse extends ScResponse {

	String m_sPersonId;
	String m_sUid;
	String m_sPin;

	ScRegisterResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sPersonId = m_joSuccess.getString("personid");
				m_sUid = m_joSuccess.optString("uid");
				m_sPin = m_joSuccess.optString("pin");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
