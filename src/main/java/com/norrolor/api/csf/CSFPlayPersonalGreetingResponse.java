package com.norrolor.api.csf;

import org.json.JSONObject;

/**
 * Reply to play/greetings/{eid}: {"url"} (required), where the greeting audio can be fetched.
 */
public class CSFPlayPersonalGreetingResponse extends CSFResponse {

	private String m_sUrl;

	public CSFPlayPersonalGreetingResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sUrl = m_joSuccess.getString("url");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	public String getUrl() { return m_sUrl; }
}
