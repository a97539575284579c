package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to outdialprep: {"dial"}, the number the phone dials to reach the callee.
 */
public class VROutdialResponse extends VRResponse {

	String m_sDial;

	VROutdialResponse(JSONObject joResp) {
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
