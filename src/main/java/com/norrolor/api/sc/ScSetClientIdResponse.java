package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to setcid: {"cid"}, the client id now stored, is required.
 */
public class ScSetClientIdResponse extends ScResponse {

	String m_sCID;

	ScSetClientIdResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sCID = m_joSuccess.getString("cid");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
