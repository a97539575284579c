package com.norrolor.api.ct;

import com.norrolor.api.csf.CSFResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply to groups: an array of group objects. An element that is not a group with a "gid" fails
 * the whole reply.
 */
public class CtGroupListResponse extends CSFResponse {

	private ArrayList<CtGroup> m_alGroups = new ArrayList<CtGroup>();

	public CtGroupListResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
		if (m_bSuccess) {
			try {
				for (int i = 0; i < m_jaSuccess.length(); i++)
					m_alGroups.add(CtGroup.getGroup(m_jaSuccess.getJSONObject(i)));
			} catch (Exception e) {
				m_alGroups.clear();
				setParseError(e.toString());
			}
		}
	}

	/**
	 * Empty when the reply failed.
	 */
	public ArrayList<CtGroup> getGroups() { return m_alGroups; }
}
