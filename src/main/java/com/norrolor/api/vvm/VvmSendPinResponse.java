package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to sendpin: {"src"} (required), the number the PIN text message is sent from.
 */
public class VvmSendPinResponse extends VvmResponse {

	private String m_sPhoneSrc;

	public VvmSendPinResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sPhoneSrc = m_joSuccess.getString("src");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	public String getPhoneSrc() { return m_sPhoneSrc; }
}
