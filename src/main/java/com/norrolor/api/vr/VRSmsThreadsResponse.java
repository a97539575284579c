package com.norrolor.api.vr;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply to sms/threads: an array of threads in the VRSmsThread keys.
 */
public class VRSmsThreadsResponse extends VRResponse {

	ArrayList<VRSmsThread> m_alSmsThreads = new ArrayList<VRSmsThread>();

	VRSmsThreadsResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
		if (m_bSuccess) {
			m_alSmsThreads = VRSmsThread.getSmsThreadList(m_jaSuccess);
		}
	}
}
