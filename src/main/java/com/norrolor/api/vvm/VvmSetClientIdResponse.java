package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to setcid: {"cid"} (required), the client id the server stored.
 */
public class VvmSetClientIdResponse extends VvmResponse {

	private String m_sCID;

	public VvmSetClientIdResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sCID = m_joSuccess.getString("cid");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	public String getCID() { return m_sCID; }
}
