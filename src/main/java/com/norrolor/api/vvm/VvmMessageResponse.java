package com.norrolor.api.vvm;

import org.json.JSONObject;

/**
 * Reply to message/{id}: the success payload is one message object; its "id" is required.
 */
public class VvmMessageResponse extends VvmResponse {

	private VvmMessage m_oMessage;

	public VvmMessageResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_joSuccess.getString(VvmMessage.JSON_MSG_ID);
				m_oMessage = VvmMessage.getMessage(m_joSuccess);
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	/**
	 * Null when the reply failed.
	 */
	public VvmMessage getMessage() { return m_oMessage; }
}
