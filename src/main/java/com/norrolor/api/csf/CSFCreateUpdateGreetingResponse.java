package com.norrolor.api.csf;

import org.json.JSONObject;

/**
 * Reply to upload/greetings/{eid}: [{"<eid>":"<version>"}]. The version under the uploaded id is
 * required; it is 0 after a delete (empty upload).
 */
public class CSFCreateUpdateGreetingResponse extends CSFResponse {

	private int m_nVersion = -1;

	public CSFCreateUpdateGreetingResponse(JSONObject joResp, String sGreetingId) {
		super(joResp, RESPONSE_TYPE_ARRAY);
		if (m_bSuccess) {
			try {
				m_nVersion = m_jaSuccess.getJSONObject(0).getInt(sGreetingId);
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	/**
	 * -1 when the reply failed.
	 */
	public int getVersion() { return m_nVersion; }
}
