/*
 * On a successful VvmResponse, turns the success object back into JSON text and lets Gson map its
 * keys onto a VvmUploadFile, which getResponse returns.
 */
package com.norrolor.api.vvm;

import com.google.gson.Gson;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import org.json.JSONObject;

public class VvmUploadFileResponse extends VvmResponse{
	private static final String TAG = "VvmUploadFileResponse";
	
	public VvmUploadFile oUploadFile;
	
	public VvmUploadFileResponse(JSONObject joResp) {
		super(joResp);
		if( MyLog.DEBUG )MyLog.d(TAG,  "success="+m_bSuccess);
		if( m_bSuccess ) {
			try {
				String sJson = m_joSuccess.toString();
				if( !MyUtils.isEmpty( sJson)) {			
					Gson g = new Gson();
					oUploadFile = g.fromJson(sJson, VvmUploadFile.class);
				}
			} catch( Exception je) {
				// A parse failure is only logged: m_bSuccess stays true while oUploadFile stays
				// null.
				if( MyLog.ERROR )MyLog.e(TAG, ":Failed to parse JSON Response:"+je.toString());
			}
		}
	}

	public VvmUploadFile getResponse() {
		return oUploadFile;
	}	
	
}
