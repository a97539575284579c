/*
 * Reads account status from the success object after VvmResponse has parsed success: flags for
 * visual voicemail, email delivery and transcription, plus address, number and notification
 * strings. Any failure while reading turns the response into a failure with code 2 and a fixed
 * message, so callers only need to check success.
 */
package com.norrolor.api.vvm;

import com.norrolor.utils.JsonUtils;
import com.norrolor.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VvmStatusResponse extends VvmResponse {
	private static final String TAG = "VvmStatusResp";
	String m_sEmailAddr;
	String m_sSms;
	String m_sReachMe;
	String m_sFwdNum;
	String m_sUnFwdNum;
	String m_sAccessNum;
	String m_sNameForGreeting;
	boolean  m_bTranscriptionEnabled;
	boolean m_bVvmReady;
	boolean m_bEmailDeliveryEnabled;
	String m_emailnotif;
	String m_smsnotif;
	String m_sFmFm;
	
	public VvmStatusResponse(JSONObject joResp) {
		super(joResp);
		// Success already parsed in Base Response
		if (m_bSuccess) {
			JsonUtils.debugPrintJSONObjects(joResp);
			// The getBoolean and getString calls for vvm, email, emailaddr, sms, fwd, unfwd and
			// transcribe throw when a key is missing or of the wrong type, which skips every later
			// read; fields read before the throw keep their values. The optString calls return an
			// empty string for a missing key and do not throw.
			try {
				m_bVvmReady   = m_joSuccess.getBoolean("vvm");
				m_bEmailDeliveryEnabled = m_joSuccess.getBoolean("email");
				m_sEmailAddr = m_joSuccess.getString("emailaddr");
				m_sSms = m_joSuccess.getString("sms");
				m_sReachMe = m_joSuccess.optString("reachme");
				m_sFwdNum = m_joSuccess.getString("fwd");
				m_sUnFwdNum = m_joSuccess.getString("unfwd");
				m_sAccessNum = m_joSuccess.optString("access");
				m_sNameForGreeting = m_joSuccess.optString("name");
				m_bTranscriptionEnabled = m_joSuccess.getBoolean("transcribe");
				m_emailnotif = m_joSuccess.optString("emailnotif");
				m_smsnotif = m_joSuccess.optString("smsnotif");
                m_sFmFm = m_joSuccess.optString("fmfm");
			} catch (JSONException je) {
				if ( MyLog.ERROR ) { MyLog.e(TAG, ":Failed to parse JSON Response:" + je.toString()); }
				// Overwrites the base result so the success flag reports failure although the
				// server reply carried success.
				m_bSuccess = false;
				m_nErrCode = 2;
				m_sErrMsg = "Failed to Parse Status Response";
			}
		}
	}
	
	public String getEmailAddr() { return(m_sEmailAddr); }
	public String getSms() { return(m_sSms); }
	public String getReachMe() { return(m_sReachMe); }
	public String getFwdNum() { return(m_sFwdNum); }
	public String getUnFwdNum() { return(m_sUnFwdNum); }
	public String getAccessNum() { return(m_sAccessNum); }
	public String getNameForGreeting() { return(m_sNameForGreeting); }
	public String getFmFm() {
	    return(m_sFmFm);
	}

	public boolean isTranscriptionEnabled() { return(m_bTranscriptionEnabled); }
	public boolean isVvmReady() { return(m_bVvmReady); }
	public boolean isEmailDeliveryEnabled() { return(m_bEmailDeliveryEnabled); }

	public String getM_emailnotif() {
		return m_emailnotif;
	}
	public void setM_emailnotif(String m_emailnotif) {
		this.m_emailnotif = m_emailnotif;
	}
	public String getM_smsnotif() {
		return m_smsnotif;
	}
	public void setM_smsnotif(String m_smsnotif) {
		this.m_smsnotif = m_smsnotif;
	}
}
