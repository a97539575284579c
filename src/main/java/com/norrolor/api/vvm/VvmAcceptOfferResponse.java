package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to acceptoffer: {"personid", "has", "pending"} after the change, read as in the offers reply.
 */
public class VvmAcceptOfferResponse extends VvmOfferResponse {

	public VvmAcceptOfferResponse(JSONObject joResp) {
		super(joResp);
	}
}
