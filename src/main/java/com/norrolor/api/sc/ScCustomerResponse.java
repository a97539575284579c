package com.norrolor.api.sc;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reply to customer sent with ScCustomerGson fields: the record, read by Gson into a
 * ScCustomerGson; its "abid" is required.
 */
public class ScCustomerResponse extends ScResponse {

	ScCustomerGson m_oCustomer;

	ScCustomerResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_oCustomer = new Gson().fromJson(m_joSuccess.toString(), ScCustomerGson.class);
				if (m_oCustomer.abid == -1) {
					setParseError("no abid");
				}
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
