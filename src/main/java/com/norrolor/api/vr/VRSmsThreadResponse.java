package com.norrolor.api.vr;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply to sms/thread/x: an array of messages in the VRSms keys.
 */
public class VRSmsThreadResponse extends VRResponse {

	ArrayList<VRSms> m_alSms = new ArrayList<VRSms>();

	VRSmsThreadResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
		if (m_bSuccess) {
			m_alSms = VRSms.getSmsList(m_jaSuccess);
		}
	}
}
