package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to verifyforward: {"jobid"} (required), the job to poll with checkjob.
 */
public class VvmVerifyForwardingResponse extends VvmResponse {

	private String m_sJobID;

	public VvmVerifyForwardingResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sJobID = m_joSuccess.getString("jobid");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	public String getJobID() { return m_sJobID; }
}
