/*
 * Parses a settings-update reply: when the VvmResponse base marks success, the constructor reads
 * eight string settings from the success object into static fields, which the getters return.
 * Because the fields are static, the getters of every instance return whatever the latest parse
 * stored.
 */
package com.norrolor.api.vvm;

import com.norrolor.utils.JsonUtils;
import com.norrolor.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VvmUpdateSettingsResponse extends VvmResponse {

	private static final String TAG = "VvmUpSettingsResp";
	
	private static String m_sVVM=null;
	private static String m_sTranscribe=null;
	private static String m_sEmail=null;
	private static String m_sEmailAddr=null;
	private static String m_sSMS=null;
	private static String m_sName=null;
	private static String m_sFmFm=null;
	private static String m_sReachMe=null;
	
	
	VvmUpdateSettingsResponse(JSONObject joResp) {
		super(joResp);
		if( m_bSuccess ) {
			JsonUtils.debugPrintJSONObjects(joResp);
			try {
				
				// getString throws JSONException for a missing key, so any of these seven absent
				// keys jumps to the catch; fields assigned before the failing key keep their new
				// values.
				m_sVVM = m_joSuccess.getString("vvm");
				m_sTranscribe = m_joSuccess.getString("transcribe");
				m_sEmail = m_joSuccess.getString("email");
				m_sEmailAddr = m_joSuccess.getString("emailaddr");
				m_sSMS = m_joSuccess.getString("sms");
				m_sName = m_joSuccess.getString("name");
				m_sFmFm = m_joSuccess.getString("fmfm");
				// optString returns an empty string instead of throwing, so a reply without
				// reachme still parses.
				m_sReachMe = m_joSuccess.optString("reachme");
				
			} catch( JSONException je) {
				if( MyLog.ERROR )MyLog.e(TAG, ":Failed to parse JSON Response:"+je.toString());
				// A parse failure turns the response into an error with code 2, overriding the
				// success the base class reported.
				m_bSuccess = false;
				m_nErrCode=2;
				m_sErrMsg="Failed to Parse Register Response";
			}	
		}
	}

	public String getVVM() {
		return m_sVVM;
	}

	public String getTranscribe() {
		return m_sTranscribe;
	}

	public String getEmail() {
		return m_sEmail;
	}

	public String getEmailAddr() {
		return m_sEmailAddr;
	}

	public String getSMS() {
		return m_sSMS;
	}

	public String getName() {
		return m_sName;
	}

	public String getReachMe() {
		return m_sReachMe;
	}

	public String getFmFm() {
		return m_sFmFm;
	}
	
	
}
