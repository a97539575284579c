package com.norrolor.api.vr;

import org.json.JSONObject;

/**
 * Reply to sms/delete: an acknowledgement, {"success":{}}.
 */
public class VRSMSThreadDeleteResponse extends VRResponse {

	VRSMSThreadDeleteResponse(JSONObject joResp) {
		super(joResp);
	}
}
