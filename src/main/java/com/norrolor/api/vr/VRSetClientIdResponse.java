/*
 * Captures the "cid" string from the success object of a successful response and exposes it
 * through getCID.
 */
package com.norrolor.api.vr;

import com.norrolor.utils.JsonUtils;
import com.norrolor.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VRSetClientIdResponse extends VRResponse {
    private static final String TAG = "VvmSetClientIdResponse";

    /**
     * Static, so every instance shares one value: a response that fails or has no cid leaves
     * whatever an earlier response stored, or null if none did.
     */
    private static String m_sCID = null;

    VRSetClientIdResponse(JSONObject joResp) {
        super(joResp);
        if (m_bSuccess) {
            if (MyLog.DEBUG) {
                MyLog.d(TAG, "...about to debugPringJSONObjects...");
            }
            JsonUtils.debugPrintJSONObjects(joResp);
            try {
                m_sCID = m_joSuccess.getString("cid");
            } catch (JSONException je) {
                if (MyLog.DEBUG) {
                    MyLog.d(TAG, ":Failed to find cid in JSON Response:" +
                            je.toString());
                }
            }
        }
    }

    public String getCID() {
        return m_sCID;
    }
}
