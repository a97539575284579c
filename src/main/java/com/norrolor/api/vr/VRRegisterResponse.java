package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to register: {"personid", "pin"} are required; "fwd", "unfwd" (forwarding codes), "access"
 * (access number), "pickup" (true when the number was already registered) and "offer" are read
 * when present. An error code of 202 is left to the caller.
 */
public class VRRegisterResponse extends VRResponse {

	String m_sPersonId;
	String m_sPin;
	String m_sFwdNum;
	String m_sUnFwdNum;
	String m_sAccessNum;
	boolean m_bPickup;
	String m_sOffer;

	VRRegisterResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sPersonId = m_joSuccess.getString("personid");
				m_sPin = m_joSuccess.getString("pin");
				m_sFwdNum = m_joSuccess.optString("fwd");
				m_sUnFwdNum = m_joSuccess.optString("unfwd");
				m_sAccessNum = m_joSuccess.optString("access");
				m_bPickup = m_joSuccess.optBoolean("pickup");
				m_sOffer = m_joSuccess.optString("offer");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
