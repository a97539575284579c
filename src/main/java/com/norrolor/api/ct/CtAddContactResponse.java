package com.norrolor.api.ct;

import org.json.JSONObject;

/**
 * Reply to the query form of replace/contact: the same contact object as createUpdateContact's.
 */
public class CtAddContactResponse extends CtCreateUpdateContactResponse {

	public CtAddContactResponse(JSONObject joResp) {
		super(joResp);
	}
}
