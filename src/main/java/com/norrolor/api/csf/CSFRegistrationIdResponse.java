package com.norrolor.api.csf;

import org.json.JSONObject;

/**
 * Reply to android/regid: {"regid"} (required), the push id the server now holds for the
 * account; "" after a clear.
 */
public class CSFRegistrationIdResponse extends CSFResponse {

	private String m_sRegistrationId = "";

	public CSFRegistrationIdResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sRegistrationId = m_joSuccess.getString("regid");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	/**
	 * Never null: "" when the reply failed.
	 */
	public String getRegistrationId() { return m_sRegistrationId; }
}
