/*
 * Wraps an update-message reply through the VvmResponse base constructor and exposes an MSID and
 * ABID kept in static fields shared by every instance.
 */
package com.norrolor.api.vvm;

import org.json.JSONObject;

public class VvmUpdateMessageResponse extends VvmResponse {
	private static final String TAG = "VvmUpdMsgResp";
	
	public static String m_sMSID="";
	public static int m_nABID=0;

	public VvmUpdateMessageResponse(JSONObject joResp) {
		super(joResp);
		if( m_bSuccess ) {
			
		}
	}

	public String getMSID() {
		return m_sMSID;
	}

	public int getABID() {
		return m_nABID;
	}
}
