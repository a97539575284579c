package com.norrolor.api.vr;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to status, which every setter of the status fields also gets: the whole record, with
 * "vmemail" (voicemail address), "email" (alternate address), "prenotes" (array of note texts),
 * "tz" (time zone) and "dst" (1 or 0), each read when present.
 */
public class VRStatusResponse extends VRResponse {

	String m_sVmEmail;
	String m_sAltEmail;
	JSONArray m_jaPreNotes;
	String m_sTimeZone;
	int m_iDst;

	VRStatusResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sVmEmail = m_joSuccess.optString("vmemail");
				m_sAltEmail = m_joSuccess.optString("email");
				m_jaPreNotes = m_joSuccess.optJSONArray("prenotes");
				m_sTimeZone = m_joSuccess.optString("tz");
				m_iDst = m_joSuccess.optInt("dst");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
