package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to acceptoffer: the account's offers after the change, in the offers shape.
 */
public class VRAcceptOfferResponse extends VROfferResponse {

	VRAcceptOfferResponse(JSONObject joResp) {
		super(joResp);
	}
}
