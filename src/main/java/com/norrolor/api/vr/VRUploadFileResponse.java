package com.norrolor.api.vr;

import com.google.gson.Gson;
import com.norrolor.utils.MyUtils;

import org.json.JSONObject;

/**
 * Reply to upload: {"handle"} (required; sms/send takes it as attach), "name", "size", "url",
 * "type", read by Gson into a VRUploadFile.
 */
public class VRUploadFileResponse extends VRResponse {

	VRUploadFile m_oUploadFile;

	VRUploadFileResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_oUploadFile = new Gson().fromJson(m_joSuccess.toString(), VRUploadFile.class);
				if (MyUtils.isEmpty(m_oUploadFile.handle)) {
					setParseError("no handle");
				}
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
