/*
 * Parses a stored preference reply: a missing "data" marks a parse error, while "name" is
 * optional.
 */
package com.norrolor.api.csf;

import org.json.JSONObject;

/**
 * Reply to retrieve: {"name", "data"}; "data" is required.
 */
public class CsfGetPreferenceResponse extends CSFResponse {

	private String m_sName;
	private String m_sData;

	public CsfGetPreferenceResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				// Reading data first means a missing key skips the name read and leaves both
				// fields null.
				m_sData = m_joSuccess.getString("data");
				m_sName = m_joSuccess.optString("name");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	public String getName() { return m_sName; }
	public String getData() { return m_sData; }
}
