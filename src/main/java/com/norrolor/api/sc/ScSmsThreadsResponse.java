package com.norrolor.api.sc;

import com.norrolor.api.vr.VRSmsThread;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply to sms/threads: an array of threads in the VRSmsThread keys.
 */
public class ScSmsThreadsResponse extends ScResponse {

	ArrayList<VRSmsThread> m_alSmsThreads = new ArrayList<VRSmsThread>();

	ScSmsThreadsResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
		if (m_bSuccess) {
			m_alSmsThreads = VRSmsThread.getSmsThreadList(m_jaSuccess);
		}
	}
}
