package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to the filtered customers request: the same array as ScCustomersResponse.
 */
public class ScCustomerListResponse extends ScCustomersResponse {

	ScCustomerListResponse(JSONObject joResp) {
		super(joResp);
	}
}
