package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to sendpin: an acknowledgement, {"success":{}}; the PIN goes to the e-mail address.
 */
public class ScSendPinResponse extends ScResponse {

	ScSendPinResponse(JSONObject joResp) {
		super(joResp);
	}
}
