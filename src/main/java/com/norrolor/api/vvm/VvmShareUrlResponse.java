/*
 * Reads the share reply in the constructor; a missing "turl" makes it a parse error, while an
 * absent "id" leaves the message id as an empty string.
 */
package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to share/{id}: {"id", "turl"}; "turl", the share link, is required.
 */
public class VvmShareUrlResponse extends VvmResponse {

	private String m_sMessageId;
	private String m_sShareUrl;

	public VvmShareUrlResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sShareUrl = m_joSuccess.getString("turl");
				m_sMessageId = m_joSuccess.optString("id");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	public String getMessageId() { return m_sMessageId; }
	public String getShareUrl() { return m_sShareUrl; }
}
