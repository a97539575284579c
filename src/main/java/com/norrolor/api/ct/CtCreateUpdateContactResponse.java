package com.norrolor.api.ct;

import com.norrolor.api.csf.CSFResponse;

import org.json.JSONObject;

/**
 * Reply to replace/contact: the stored contact object; its "abid" is required.
 */
public class CtCreateUpdateContactResponse extends CSFResponse {

	private CtContact m_oContact;

	public CtCreateUpdateContactResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_oContact = new CtContact(m_joSuccess);
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	/**
	 * Null when the reply failed.
	 */
	public CtContact getContact() { return m_oContact; }
	public int getABID() { return m_oContact == null ? 0 : m_oContact.getABID(); }
	public String getMSID() { return m_oContact == null ? "" : m_oContact.getMSID(); }
}
