package com.norrolor.api.sc;

import com.norrolor.api.vr.VRSms;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply to sms/thread/x: an array of messages in the VRSms keys.
 */
public class ScSmsThreadResponse extends ScResponse {

	ArrayList<VRSms> m_alSms = new ArrayList<VRSms>();

	ScSmsThreadResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
		if (m_bSuccess) {
			m_alSms = VRSms.getSmsList(m_jaSuccess);
		}
	}
}
