/*
 * Wraps a play-confirm reply whose success parsing VvmResponse does; getMSID and getABID read
 * static fields shared by all instances.
 */
package com.norrolor.api.vvm;

import org.json.JSONObject;

public class VvmPlayConfirmResponse extends VvmResponse {
	private static final String TAG = "VvmPlayCfmResp";
	
	public static String m_sMSID = "";	    
	public static int m_nABID = 0;
	
	public VvmPlayConfirmResponse(JSONObject joResp) {
		super(joResp);
		// Success already parsed in Base Response
		if (m_bSuccess) {
		}
	}
	
	public String getMSID() { return(m_sMSID); }
	public int getABID() {return m_nABID; }
}
