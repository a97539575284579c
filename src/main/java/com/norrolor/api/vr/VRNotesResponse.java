package com.norrolor.api.vr;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply to notes: an array of note objects in the VRNote keys. An element that is not an object
 * fails the whole reply.
 */
public class VRNotesResponse extends VRResponse {

	ArrayList<VRNote> m_alNotes = new ArrayList<VRNote>();

	VRNotesResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
		if (m_bSuccess) {
			try {
				for (int i = 0; i < m_jaSuccess.length(); i++) {
					m_alNotes.add(new VRNote(m_jaSuccess.getJSONObject(i)));
				}
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
