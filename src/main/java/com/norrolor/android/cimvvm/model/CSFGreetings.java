/*
 * Keeps one process-wide greetings model, built from a server response's "success" JSON string or
 * otherwise requested through CvSyncUtils.FetchGreetingTask. Constructing an instance with a
 * response updates the shared static cache. The static getters read that cache and start a fetch
 * when it is empty, and clear drops it.
 */
package com.norrolor.android.cimvvm.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.service.CvSyncUtils;
import com.norrolor.android.cimvvm.util.MyGreetings;
import com.norrolor.api.ExcludeSettings;
import com.norrolor.utils.MyLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CSFGreetings  {
	private static final String TAG = "CSFGreetings";
	
	/**
	 * Shared by all instances and static callers; lastGreetings holds the raw string the cache was
	 * built from.
	 */
	private static MyGreetings greetings = null;
	private static String lastGreetings = "";
	
	public CSFGreetings(Context ctx, JSONObject joResp)  
	{	
		try
		{
			Gson gson = null;
			String sJsonResp = joResp.toString();
			if (MyLog.INFO)
				MyLog.i(TAG, "json greetings = "+sJsonResp);
			
			gson = new GsonBuilder().setExclusionStrategies(new ExcludeSettings()).create();
			String jsonResp = joResp.getString("success");
			if (MyLog.DEBUG)
				MyLog.d(TAG, "getting success from pref: "+jsonResp);
			
			// Rebuilds only when the string changed or nothing is cached, so the same "success"
			// text arriving twice is parsed once.
			if (gson != null && (!lastGreetings.equals(jsonResp) || greetings == null)) {
				lastGreetings = jsonResp;
				// The string must parse to a JSON array for the ArrayList cast to hold. Otherwise
				// the exception is logged below and the old cache stays.
				greetings = new MyGreetings(ctx, (ArrayList) gson.fromJson(jsonResp, Object.class));
				greetings.processData();
			}
		}
		catch (Exception je)
		{
			if (MyLog.DEBUG)
				MyLog.d(TAG, "VRSettings:failed to parse:" + je);
		}
	}
	
	/**
	 * Starts a fetch when nothing is cached, but returns the current value at once, which can
	 * still be null.
	 */
	public static MyGreetings getGreetings(Context context)	{
		if (greetings == null)
			refreshGreetings(context, false);
		
		return greetings;
	}
	
	public static MyGreetings getGreetings(Context context, boolean force) {
		if (greetings == null && force)
			refreshGreetings(context, false);
		return greetings;
	}
	
	public static MyGreetings getGreetings(Context context, boolean force, boolean block) {
		if (greetings == null && force) {
			refreshGreetings(context, block);
		}
		
		
		return greetings;
	}
	
	public static void refreshGreetings(Context context, boolean forceupdate) {
		CvSyncUtils.FetchGreetingTask ftask = new CvSyncUtils.FetchGreetingTask(context, true);
		if (ftask != null)
			ftask.execute((Void[])null);
	}
	
	public static void refresh(Context context) {
		CimVvmPreference.getGreetings(context);
	}
	
	/** Forgets the greetings, so the next caller fetches the account's own. */
	public static void clear() {
		greetings = null;
	}
	

}
