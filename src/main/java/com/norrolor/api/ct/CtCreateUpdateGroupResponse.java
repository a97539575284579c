package com.norrolor.api.ct;

import com.norrolor.api.csf.CSFResponse;

import org.json.JSONObject;

/**
 * Reply to replace/group: the stored group object; its "gid" is required.
 */
public class CtCreateUpdateGroupResponse extends CSFResponse {

	private CtGroup m_oGroup;

	public CtCreateUpdateGroupResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_oGroup = CtGroup.getGroup(m_joSuccess);
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	/**
	 * Null when the reply failed.
	 */
	public CtGroup getGroup() { return m_oGroup; }
	public int getGID() { return m_oGroup == null ? -1 : m_oGroup.getGID(); }
	public String getMSID() { return m_oGroup == null ? "" : m_oGroup.getMSID(); }
}
