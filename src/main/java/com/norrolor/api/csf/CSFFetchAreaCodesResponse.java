/*
 * Builds a MyNumberPool from a successful area-code response: each element of the success array is
 * parsed by Gson into an AreaCodes entry, and the kept entries are handed to mNumPool in one call
 * after the loop.
 */
package com.norrolor.api.csf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSFFetchAreaCodesResponse extends CSFResponse {

	private static final String TAG = "CSFFetchAreaCodesResponse";
	public MyNumberPool mNumPool;
	String freeNumString="";
	
	CSFFetchAreaCodesResponse(JSONObject joResp) {
		//2: the success payload is read as a JSON array
		super(joResp, 2);
		// Created before the success check, so callers always get a pool object, even when the
		// request failed.
		mNumPool = new MyNumberPool();
		if(m_bSuccess)
		{			
			Gson gson = new GsonBuilder().create();
			JSONArray jA = m_jaSuccess;
			
			if(gson!=null&&jA!=null)
			{
				ArrayList<MyNumberPool.AreaCodes> aAreacodes = new ArrayList<MyNumberPool.AreaCodes>();
				for(int i=0;i<jA.length();i++)
				{		
					MyNumberPool.AreaCodes ac=null;
					
					try {
						// The element is read back as JSON text and mapped onto AreaCodes; a
						// malformed element is logged and leaves ac null.
						ac = gson.fromJson(jA.getString(i), MyNumberPool.AreaCodes.class);
					} catch (JsonSyntaxException e) {
						if (MyLog.ERROR) MyLog.e(TAG, "exception " + e.toString());
					} catch (JSONException e) {
						if (MyLog.ERROR) MyLog.e(TAG, "exception " + e.toString());
					}
					
					// Drops unparsable entries and any entry whose statelong is empty.
					if(ac!=null&&!MyUtils.isEmpty(ac.statelong))
						aAreacodes.add(ac);
				}
				if(mNumPool!=null)
					mNumPool.setmAreaCodes(aAreacodes);
			}
		}
	}	
}
