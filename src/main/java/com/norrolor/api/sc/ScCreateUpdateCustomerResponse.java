package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to customer, whether it created, updated, merged or deleted: {"abid"}, the record's id,
 * is required.
 */
public class ScCreateUpdateCustomerResponse extends ScResponse {

	int m_iAbId;

	ScCreateUpdateCustomerResponse(JSONObject joResp) {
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
