package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to register: "personid" and "pin" are required; "fwd", "unfwd" (forwarding codes),
 * "pickup" ("true" when the number was already registered) and "offer" are read when present.
 * An error code of 202 (bad client id) is left to the caller.
 */
public class VvmRegisterResponse extends VvmResponse {

	private String m_sPersonId;
	private String m_sPin;
	private String m_sFwdNum;
	private String m_sUnFwdNum;
	private boolean m_bAlreadyRegistered;
	private String m_sOffer;

	public VvmRegisterResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sPersonId = m_joSuccess.getString("personid");
				m_sPin = m_joSuccess.getString("pin");
				m_sFwdNum = m_joSuccess.optString("fwd");
				m_sUnFwdNum = m_joSuccess.optString("unfwd");
				m_bAlreadyRegistered = m_joSuccess.optBoolean("pickup");
				m_sOffer = m_joSuccess.optString("offer");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	public String getPersonId() { return m_sPersonId; }
	public String getPIN() { return m_sPin; }
	public String getFwdNum() { return m_sFwdNum; }
	public String getUnFwdNum() { return m_sUnFwdNum; }
	public boolean isAlreadyRegistered() { return m_bAlreadyRegistered; }
	public String getOffer() { return m_sOffer; }
}
