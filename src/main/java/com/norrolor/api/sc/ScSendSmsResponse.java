package com.norrolor.api.sc;

import com.norrolor.api.vr.VRSms;

import org.json.JSONObject;

/**
 * Reply to sms/send: the stored message in the VRSms keys; its "id" is required.
 */
public class ScSendSmsResponse extends ScResponse {

	VRSms m_oSms;

	ScSendSmsResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			if (m_joSuccess != null && m_joSuccess.has(VRSms.JSON_ID)) {
				m_oSms = VRSms.getSms(m_joSuccess);
			} else {
				setParseError("no " + VRSms.JSON_ID);
			}
		}
	}
}
