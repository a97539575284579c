/*
 * Builds a MyNumberPool from a successful number-list response: each element of the success array
 * is parsed by Gson into an AvailableNumbers entry, and the collected list is stored on mNumPool
 * once the loop ends.
 */
package com.norrolor.api.csf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.norrolor.utils.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSFFetchNumbersResponse extends CSFResponse {

	private static final String TAG = "CSFFetchFreeNumbersResponse";
	public MyNumberPool mNumPool;
	String freeNumString="";
	
	CSFFetchNumbersResponse(JSONObject joResp) {
		//2: the success payload is read as a JSON array
		super(joResp, 2);
		// Created before the success check, so a failed request still leaves a pool object with no
		// list set.
		mNumPool = new MyNumberPool();
		if(m_bSuccess)
		{			
			Gson gson = new GsonBuilder().create();
			JSONArray jA = m_jaSuccess;
			
			if(gson!=null&&jA!=null)
			{
				ArrayList<MyNumberPool.AvailableNumbers> aAreacodes = new ArrayList<MyNumberPool.AvailableNumbers>();
				for(int i=0;i<jA.length();i++)
				{		
					MyNumberPool.AvailableNumbers ac=null;
					
					try {
						ac = gson.fromJson(jA.getString(i), MyNumberPool.AvailableNumbers.class);
					} catch (JsonSyntaxException e) {
						if(MyLog.ERROR) MyLog.e(TAG, "exception " + e.toString());
					} catch (JSONException e) {
						if(MyLog.ERROR) MyLog.e(TAG, "exception " + e.toString());
					}
					
					// Only unparsable elements are dropped; no field of a parsed entry is checked.
					if(ac!=null)
						aAreacodes.add(ac);
				}
				if(mNumPool!=null)
					mNumPool.setmAvailNumbers(aAreacodes);
			}
		}
	}	
}
