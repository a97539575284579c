/*
 * Parses a Graph API JSON reply into a success flag plus error details. The response type given to
 * the constructor picks what marks success: a named array, a named string or a named object. Only
 * in object mode does a missing member lead to reading the type and message of the error object;
 * array and string modes leave them unset. The protected fields keep the raw reply and the matched
 * array or object for subclasses.
 */
package com.norrolor.android.cimvvm.model;

import com.norrolor.utils.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBResponse { 
	
	private static final String TAG = "FBResp";
	
	/**
	 * Selects which kind of member the constructor looks for under the success name.
	 */
	public static final int RESPONSE_TYPE_OBJECT = 1;
	public static final int RESPONSE_TYPE_ARRAY = 2;
	public static final int RESPONSE_TYPE_STRING = 3;
	
	public static final int RESPONSE_SUCCESS_CODE = 0;
	public static final int RESPONSE_GENERIC_ERROR_CODE = 1;
	public static final int RESPONSE_PARSE_ERROR_CODE = 2;
	
	public static final String RESPONSE_STATUS_ERROR_MSG = "Failed to Retrieve Status";
	public static final String RESPONSE_PARSE_ERROR_MSG = "Failed to Parse JSON Response";
	public static final String RESPONSE_AUTHORIZE_ERROR_MSG = "Failed to authorize";

	protected boolean m_bSuccess = false;
	protected String m_sErrMsg = null;
	protected String m_sErrType = null;
	/**
	 * Set to 0 by the constructor and not changed anywhere in this class.
	 */
	protected int m_nErrCode = 0; 
	protected JSONObject m_joResp = null;
	protected JSONObject m_joSuccess = null;
	protected JSONArray m_jaSuccess = null;
	protected int m_nRespType = RESPONSE_TYPE_OBJECT;
	
	/**
	 * Defaults to a string response whose success member is "id", as a create response holds.
	 */
	public FBResponse(JSONObject joResp) {
		this(joResp, RESPONSE_TYPE_STRING, "id");
	}
	
	public FBResponse(JSONObject joResp, String sJsonNameSuccess) {
		this(joResp, RESPONSE_TYPE_OBJECT, sJsonNameSuccess);
	}
	
	/**
	 * joResp must not be null: the lookup would then throw NullPointerException, which the
	 * JSONException handlers do not catch. Every field is reset first, so the error message is an
	 * empty string rather than null when no error object is found.
	 */
	public FBResponse(JSONObject joResp, int nRespType, String sJsonNameSuccess) {
		m_nRespType = nRespType;
		m_joResp = joResp;
		m_joSuccess = null;
		m_jaSuccess = null;
		m_bSuccess = false;
    	m_nErrCode = 0;
        m_sErrType = null;
        m_sErrMsg = "";
    	if (m_nRespType == RESPONSE_TYPE_ARRAY) {
    		
    		try {
    			JSONArray jaSuccess = m_joResp.getJSONArray(sJsonNameSuccess);
    			if (jaSuccess != null) {
    				m_jaSuccess = jaSuccess;
    				m_bSuccess = true;
    			}
    		} catch (JSONException je) {
    			if (MyLog.DEBUG) {
    				MyLog.d(TAG, ":Failed to find array:" + sJsonNameSuccess + " in JSON Response:" + je.toString());
    			}
    		}
    	} else if (m_nRespType == RESPONSE_TYPE_STRING) {
    		try {
    			String sSuccess = m_joResp.getString(sJsonNameSuccess);
    			// Only presence counts; the value is not kept, so a reply like {"id":"42"}
    			// succeeds with no stored data.
    			if (sSuccess != null) {
    				m_bSuccess = true;
    			}
    		} catch (JSONException je) {
    			if (MyLog.DEBUG) {
    				MyLog.d(TAG, ":Failed to find string:" + sJsonNameSuccess + " in JSON Response:" + je.toString());
    			}
    		}
    	} else {
    		try {
    			JSONObject joSuccess = m_joResp.getJSONObject(sJsonNameSuccess);
    			if (joSuccess != null) {
    				m_joSuccess = joSuccess;
    				m_bSuccess = true;
    				// Returning here skips the error lookup below once the success object is
    				// found.
    				return;
    			}
    		} catch (JSONException je) {
    			if (MyLog.DEBUG) {
    				MyLog.d(TAG, ":Failed to find " + sJsonNameSuccess + " in JSON Response:" + je.toString());
    			}
    		}
    		try {
    			JSONObject joError = m_joResp.getJSONObject("error");
    			if (joError != null) {
    				// Type is read before message, so an error object with no type leaves both
    				// unset, and one with no message keeps the type and an empty message.
    				m_sErrType = joError.getString("type");
    				m_sErrMsg = joError.getString("message");
    			}
    		} catch (JSONException je) {
    			if (MyLog.DEBUG) {
    				MyLog.d(TAG, ":Failed to find " + sJsonNameSuccess + " in JSON Response:" + je.toString());
    			}
    		}
    	}
	}
	
	/**
	 * Same value as isSuccess.
	 */
	public boolean getSuccess() {
		return m_bSuccess;
	}
	
	public boolean isSuccess() {
		return m_bSuccess;
	}
	
	public String getErrorMessage() {
		return m_sErrMsg;
	}
	public String getErrorType() {
		return m_sErrType;
	}
	
	public int getErrorCode() {
		return m_nErrCode;
	}
	
    /**
     * Logs each name and value pair at debug level. names gives null for an empty object,
     * toJSONArray then gives null, and the loop guard turns that into no output; {"a":1} logs
     * name=[a] value=[1].
     */
    public void printJSONObjects(JSONObject joObj) {
    	JSONArray nameArray;
    	JSONArray valueArray;
       try {
           nameArray = joObj.names();
           valueArray = joObj.toJSONArray(nameArray);
           for(int i=0;valueArray != null && i<valueArray.length();i++)
           {
        	   if (MyLog.DEBUG) {
        		   MyLog.d(TAG, "printJSONObj:name=[" + nameArray.getString(i) + "] value=[" + valueArray.getString(i) +"]");
        	   }
           }
       } catch(JSONException je){
    	   if (MyLog.DEBUG) {
    		   MyLog.d(TAG, "printJSONObj failed ex:" + je.toString());
    	   }
      }
   }
}
