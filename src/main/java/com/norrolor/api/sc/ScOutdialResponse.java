package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to outdialprep: {"dial"}, the number the phone dials to reach the callee.
 */
public class ScOutdialResponse extends ScResponse {

	String m_sDial;

	ScOutdialResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sDial = m_joSuccess.getString("dial");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
