package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to sendpin: {"src"}, the number the PIN message was sent from, when there is one.
 */
public class VRSendPinResponse extends VRResponse {

	String m_sPhoneSrc;

	VRSendPinResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sPhoneSrc = m_joSuccess.optString("src");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
