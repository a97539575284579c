package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to removepending: the account's offers after the change, in the offers shape.
 */
public class VRRemovePendingOfferResponse extends VROfferResponse {

	VRRemovePendingOfferResponse(JSONObject joResp) {
		super(joResp);
	}
}
