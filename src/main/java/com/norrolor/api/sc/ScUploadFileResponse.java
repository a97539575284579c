package com.norrolor.api.sc;

import com.google.gson.Gson;
import com.norrolor.utils.MyUtils;

import org.json.JSONObject;

/**
 * Reply to upload: {"handle"} (required; post, comment and sms/send take it as an attachment),
 * "name", "size", "url", "type", read by Gson into a ScUploadFile.
 */
public class ScUploadFileResponse extends ScResponse {

	ScUploadFile m_oUploadFile;

	ScUploadFileResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_oUploadFile = new Gson().fromJson(m_joSuccess.toString(), ScUploadFile.class);
				if (MyUtils.isEmpty(m_oUploadFile.handle)) {
					setParseError("no handle");
				}
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
