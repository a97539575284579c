/*
 * Reads one poll of a forwarding-check job in the constructor; without "status" the reply becomes
 * a parse error, and an absent "jobid" reads as an empty string.
 */
package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to checkjob: {"jobid", "status"}; "status" ("pending" or "success") is required.
 */
public class VvmVerifyForwardingCheckJobResponse extends VvmResponse {

	private String m_sJobID;
	private String m_sStatus;

	public VvmVerifyForwardingCheckJobResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sStatus = m_joSuccess.getString("status");
				m_sJobID = m_joSuccess.optString("jobid");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	public String getJobID() { return m_sJobID; }
	public String getStatus() { return m_sStatus; }
}
