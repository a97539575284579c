package com.norrolor.api.vr;

import com.norrolor.api.ApiConstants;
import com.norrolor.utils.MyLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for the /urest1.0/vr replies: {"success": payload} or {"error":{"code":int,"human":text}}.
 * The payload must be an object for RESPONSE_TYPE_OBJECT (an array is let through too), an array
 * for RESPONSE_TYPE_ARRAY, and anything but null for RESPONSE_TYPE_STRING. A null reply fails with
 * code 1; a reply with neither member, or a payload of the wrong kind, fails with code 2.
 */
public class VRResponse {
	private static final String TAG = "VRResp";

	public static final int RESPONSE_TYPE_OBJECT = 1;
	public static final int RESPONSE_TYPE_ARRAY = 2;
	public static final int RESPONSE_TYPE_STRING = 3;

	public static final int RESPONSE_GENERIC_ERROR_CODE = 1;
	public static final int RESPONSE_PARSE_ERROR_CODE = 2;

	protected boolean m_bSuccess = false;
	protected JSONObject m_joResp = null;
	protected JSONObject m_joSuccess = null;
	protected JSONArray m_jaSuccess = null;
	protected int m_nErrCode = 0;
	protected String m_sErrMsg = "";

	public VRResponse(JSONObject joResp) {
		this(joResp, RESPONSE_TYPE_OBJECT);
	}

	public VRResponse(JSONObject joResp, int nRespType) {
		m_joResp = joResp;
		if (joResp == null) {
			m_nErrCode = RESPONSE_GENERIC_ERROR_CODE;
			m_sErrMsg = "No Response";
		} else if (!joResp.isNull(ApiConstants.REQ_SUCCESS)) {
			m_joSuccess = joResp.optJSONObject(ApiConstants.REQ_SUCCESS);
			m_jaSuccess = joResp.optJSONArray(ApiConstants.REQ_SUCCESS);
			if (nRespType == RESPONSE_TYPE_STRING) {
				m_bSuccess = true;
			} else if (nRespType == RESPONSE_TYPE_ARRAY) {
				m_bSuccess = (m_jaSuccess != null);
			} else {
				m_bSuccess = (m_joSuccess != null || m_jaSuccess != null);
			}
			if (!m_bSuccess) {
				setParseError("wrong success type for " + nRespType);
			}
		} else if (joResp.has(ApiConstants.REQ_ERROR)) {
			JSONObject joError = joResp.optJSONObject(ApiConstants.REQ_ERROR);
			if (joError != null) {
				m_nErrCode = joError.optInt(ApiConstants.ERROR_CODE, RESPONSE_GENERIC_ERROR_CODE);
				m_sErrMsg = joError.optString(ApiConstants.ERROR_MSG);
			} else {
				m_nErrCode = RESPONSE_GENERIC_ERROR_CODE;
				m_sErrMsg = joResp.optString(ApiConstants.REQ_ERROR);
			}
			if (MyLog.DEBUG) MyLog.d(TAG, "error code=" + m_nErrCode + " msg=" + m_sErrMsg);
		} else {
			setParseError("no success or error");
		}
	}

	/**
	 * Marks the reply failed with the parse error code, for a payload that lacks what the
	 * subclass reads.
	 */
	protected void setParseError(String sWhy) {
		if (MyLog.ERROR) MyLog.e(TAG, getClass().getSimpleName() + ":Failed to parse JSON Response:" + sWhy);
		m_bSuccess = false;
		m_nErrCode = RESPONSE_PARSE_ERROR_CODE;
		m_sErrMsg = "Failed to Parse JSON Response";
	}

	public boolean isSuccess() {
		return m_bSuccess;
	}

	public boolean getSuccess() {
		return m_bSuccess;
	}

	public int getErrorCode() {
		return m_nErrCode;
	}

	public String getErrorMessage() {
		return m_sErrMsg;
	}

	public JSONObject getJSON() {
		return m_joResp;
	}
}
