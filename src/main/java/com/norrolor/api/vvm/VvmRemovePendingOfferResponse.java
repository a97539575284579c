package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to removepending: {"personid", "has", "pending"} after the change, read as in the offers reply.
 */
public class VvmRemovePendingOfferResponse extends VvmOfferResponse {

	public VvmRemovePendingOfferResponse(JSONObject joResp) {
		super(joResp);
	}
}
