package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to customer, whether it created, updated, merged or deleted: {"abid"}, the record's id,
 * is required.
 */
public class VRCreateUpdateCustomerResponse extends VRResponse {

	int m_iAbId;

	VRCreateUpdateCustomerResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_iAbId = m_joSuccess.getInt("abid");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
