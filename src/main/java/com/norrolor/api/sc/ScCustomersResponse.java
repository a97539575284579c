package com.norrolor.api.sc;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply to customers: an array of customer objects in the ScCustomer keys. An element that is not
 * an object fails the whole reply.
 */
public class ScCustomersResponse extends ScResponse {

	ArrayList<ScCustomer> m_alCustomers = new ArrayList<ScCustomer>();

	ScCustomersResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
		if (m_bSuccess) {
			try {
				for (int i = 0; i < m_jaSuccess.length(); i++) {
					m_alCustomers.add(new ScCustomer(m_jaSuccess.getJSONObject(i)));
				}
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
