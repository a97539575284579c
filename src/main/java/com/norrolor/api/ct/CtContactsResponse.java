package com.norrolor.api.ct;

import com.norrolor.api.csf.CSFResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply to contacts: an array of contact objects. An element that is not a contact with an
 * "abid" fails the whole reply.
 */
public class CtContactsResponse extends CSFResponse {

	private ArrayList<CtContact> m_alContacts = new ArrayList<CtContact>();

	public CtContactsResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
		if (m_bSuccess) {
			try {
				for (int i = 0; i < m_jaSuccess.length(); i++)
					m_alContacts.add(new CtContact(m_jaSuccess.getJSONObject(i)));
			} catch (Exception e) {
				m_alContacts.clear();
				setParseError(e.toString());
			}
		}
	}

	/**
	 * Empty when the reply failed.
	 */
	public ArrayList<CtContact> getContacts() { return m_alContacts; }
}
