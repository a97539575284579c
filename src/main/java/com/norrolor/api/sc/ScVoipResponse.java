package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to voip, the SIP account of the user: {"user", "password", "domain"} are required;
 * "proxy" and "port" are read when present.
 */
public class ScVoipResponse extends ScResponse {

	String m_sUser;
	String m_sPassword;
	String m_sDomain;
	String m_sProxy;
	int m_iPort;

	ScVoipResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sUser = m_joSuccess.getString("user");
				m_sPassword = m_joSuccess.getString("password");
				m_sDomain = m_joSuccess.getString("domain");
				m_sProxy = m_joSuccess.optString("proxy");
				m_iPort = m_joSuccess.optInt("port");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
