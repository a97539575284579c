package com.norrolor.api.vr;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply to customers: an array of customer objects in the VRCustomer keys. An element that is
 * not an object fails the whole reply.
 */
public class VRCustomersResponse extends VRResponse {

	ArrayList<VRCustomer> m_alCustomers = new ArrayList<VRCustomer>();

	VRCustomersResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY);
		if (m_bSuccess) {
			try {
				for (int i = 0; i < m_jaSuccess.length(); i++) {
					m_alCustomers.add(new VRCustomer(m_jaSuccess.getJSONObject(i)));
				}
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
