package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to note, whether it created or deleted one: {"nid"}, the note's id, is required.
 */
public class VRCreateUpdateNoteResponse extends VRResponse {

	String m_sNoteId;

	VRCreateUpdateNoteResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sNoteId = m_joSuccess.getString("nid");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
