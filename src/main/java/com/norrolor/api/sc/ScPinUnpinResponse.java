package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to pin and unpin: {"pinid"} of the new pin; an unpin may answer {} and reads as -1.
 */
public class ScPinUnpinResponse extends ScResponse {

	int m_iPinId = -1;

	ScPinUnpinResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_iPinId = m_joSuccess.optInt("pinid", -1);
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
