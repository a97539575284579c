package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to status, both the login (user and pin in the query) and the presence get/set:
 * {"uid"} is required; "user", "name", "copnum" (phone number), "status" and "msg" (presence
 * and its message, as ScStatus sets them) are read when present.
 */
public class ScgetSetStatusResponse extends ScResponse {

	String m_sUid;
	String m_sUser;
	String m_sName;
	String m_sCoPNum;
	String m_sStatus;
	String m_sMsg;

	ScgetSetStatusResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sUid = m_joSuccess.getString("uid");
				m_sUser = m_joSuccess.optString("user");
				m_sName = m_joSuccess.optString("name");
				m_sCoPNum = m_joSuccess.optString("copnum");
				m_sStatus = m_joSuccess.optString("status");
				m_sMsg = m_joSuccess.optString("msg");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
