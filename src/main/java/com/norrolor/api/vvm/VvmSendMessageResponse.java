/*
 * Reads a send-message reply: after VvmResponse parses success, it pulls a mime type and a long
 * "when" value from the success object. Each is read in its own try block. A missing or malformed
 * key is logged in debug builds and leaves that field at its default while the other is still
 * read.
 */
package com.norrolor.api.vvm;

import com.norrolor.utils.JsonUtils;
import com.norrolor.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VvmSendMessageResponse extends VvmResponse {
	private static final String TAG         = "VvmSendMsgResp";
    private static final String VVM_MIMETYPE = "mimetype";
    private static final String VVM_WHEN     = "when";
 
    private String      m_sMimeType = "";
    /**
     * Stays -1 when "when" is absent or not numeric, and the mime type stays empty in the same
     * way.
     */
    private long        m_lWhen     = -1;
    
    public VvmSendMessageResponse(JSONObject joResp) {
        super(joResp);
        // Success already parsed in Base Response
        if (m_bSuccess) {
            if ( MyLog.DEBUG ) { 
                MyLog.d(TAG, "...about to debugPringJSONObjects..." );
                JsonUtils.debugPrintJSONObjects(joResp);
            }
            try {
				m_sMimeType = m_joSuccess.getString(VVM_MIMETYPE);
			} catch (JSONException je) {
			    if ( MyLog.DEBUG ) { MyLog.d(TAG, ":Failed to find " + VVM_MIMETYPE + " in JSON Response:" + je.toString()); }
			}
            
			try {
				m_lWhen = m_joSuccess.getLong(VVM_WHEN);
			} catch (JSONException je) {
			    if ( MyLog.DEBUG ) { MyLog.d(TAG, ":Failed to find " + VVM_WHEN  + " in JSON Response:" + je.toString()); }
            }
         }
    }
    
    public String getMimeType() { return(m_sMimeType); }
    public long getWhen() { return(m_lWhen); }
}
