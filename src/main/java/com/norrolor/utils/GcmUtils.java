/*
 * Obtains a Google Cloud Messaging registration id on a background task, reports it to the CSF
 * server and caches the accepted id in GcmPreferences. initPush checks Play Services, then either
 * forces a fresh registration or reuses the stored id unless that id is empty, past its stored
 * expiry or recorded against a different app version code. SendGcmRegisterRequest retries GCM
 * registration with a growing delay, falls back to GCMRegistrar on an authentication failure, and
 * hands each id to onRegistered, which calls sendRegistrationId unless the server already holds
 * that id. A successful send stores the id, a two-day expiry and the app version that the next
 * initPush compares against.
 */
package com.norrolor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norrolor.api.ApiConfig;
import com.norrolor.api.csf.CSFRegistrationIdResponse;
import com.norrolor.api.csf.CSFRequest;
import com.norrolor.gcm.deprecated.GCMRegistrar;
import com.norrolor.persistance.GcmPreferences;

import java.io.IOException;

public class GcmUtils {

	private static final String TAG = "GCMUtils";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Sender id used by the four-argument initPush; callers that need another sender pass it to
	 * the five-argument overload.
	 */
	private final static String Project_ID = "551509734820";
	
    public static class SendGcmRegisterRequest extends AsyncTask<Void,Void,Void> 
    {
    	public static final long EXCEPTION_THROWN = 1L;
    	Context m_context;
    	/**
    	 * These fields are static, so every task instance shares them and each new construction
    	 * replaces the values that any task still running will read.
    	 */
    	public static String m_sGcmSenderId;
        public static String m_sCsfLogin = null;
        public static String m_sCsfPassword = null;
        public static boolean m_bForce = false;
        
        SendGcmRegisterRequest(Context context,
        					   String sGcmSenderId,
        					   String sCsfLogin,
        					   String sCsfPassword,
        					   boolean bForce)
        {
        	m_context = context;
        	m_sGcmSenderId = sGcmSenderId;
        	m_sCsfLogin = sCsfLogin;
        	m_sCsfPassword = sCsfPassword;
        	m_bForce = bForce;
        }
		
		/**
		 * Asks the older GCMRegistrar for an id; checkDevice and checkManifest run first, and any
		 * exception from them or later gives null. When no id is stored yet, register is started
		 * and the empty value is returned, so the calling attempt does not reach onRegistered;
		 * only an id already held by GCMRegistrar is passed back.
		 */
		public String getRegistrationIdFromDeprecatedLibrary()
		{
			String registrationId = null;

			try
			{
				GCMRegistrar.checkDevice(m_context);
				GCMRegistrar.checkManifest(m_context);
				registrationId = GCMRegistrar.getRegistrationId(m_context);
				if(MyUtils.isEmpty(registrationId))
				{
					GCMRegistrar.register(m_context, m_sGcmSenderId);
				}
				else
				{
					if(MyLog.INFO) MyLog.i(TAG, "getRegIdDeprecated:got new regid:" + registrationId);
				}
			}
			catch(Exception ex)
			{
            	if(MyLog.ERROR) MyLog.e(TAG, "getRegIdDeprecated:Failed to get regId e=" + ex.toString());
            	registrationId = null;
			}

			return registrationId;
		}
		
        /**
         * Runs up to 10 attempts and stops at the first one where onRegistered returns true. The
         * delay is set only after an IOException, to 10 s times the attempt number, and is slept
         * at the start of the next attempt: failures on attempts 1, 2 and 3 give waits of 10 s, 20
         * s and 30 s. A non-empty id that the server rejects keeps the previous delay, so a
         * rejection on the first attempt leads straight into the second.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
        	// try up to 10 times, backing off longer after each failure
        	boolean bRegistered = false;
        	int iRegAttemptCnt = 0;
        	int  iSleepTime = 0;
        	while(!bRegistered && (iRegAttemptCnt < 10))
        	{
        		iRegAttemptCnt++;
        		if(iSleepTime > 0)
        		{
        			try
        			{
        				// An interrupt only cuts the wait short; the loop still goes on with the
        				// attempt.
        				Thread.sleep(iSleepTime);
        			}
        			catch (InterruptedException e)
        			{}
        		}
        		String sRegId = null;
        		try
        		{
	        		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(m_context);
	        		sRegId = gcm.register(m_sGcmSenderId);
        		}
        		catch (IOException ex)
        		{
        			if(ex != null)
        			{
        				String sMessage = ex.getMessage();
        				if(MyLog.ERROR) MyLog.e(TAG, "sendGcmRegReq:exception="+ex.toString() + " attempt=" + iRegAttemptCnt);
        				if(MyUtils.notEmpty(sMessage))
        				{
        					// Only this exact message triggers the fallback; any other IOException
        					// leaves sRegId null for this attempt.
        					if(sMessage.equals("AUTHENTICATION_FAILED"))
        					{
        						// fall back to the deprecated GCM library
        						sRegId = getRegistrationIdFromDeprecatedLibrary();
        					}
        				}
        			}
        			iSleepTime = 10000 * iRegAttemptCnt;
        		}
        		
        		if(MyUtils.notEmpty(sRegId))
        		{
        			// m_bForce is passed through, so a forced task sends the id even when it
        			// matches the stored one.
        			bRegistered = onRegistered(m_context, sRegId, m_sCsfLogin, m_sCsfPassword, m_bForce, TAG);
        			if(bRegistered)
        			{
        				break;
        			}
        		}
        	}
    	    return null;
        }
    }
	
	public static void initPush(Context context, boolean bForce,
								String sLogin, String sPassword)
	{
		String sSenderId = Project_ID;
		initPush(context, bForce, sSenderId, sLogin, sPassword);
	}

	public static void initPush(Context context, boolean bForce,
			String sGcmSenderId, String sLogin, String sPassword)
	{
		if(MyLog.INFO) MyLog.i(TAG, "Initializing:GCM");
		initGCM(context, bForce, sGcmSenderId, sLogin, sPassword);
	}
	
	/**
	 * Any result other than SUCCESS counts as unsupported, and the stored id is read only for the
	 * success log line. With bDisplayErrDialog set and a user-recoverable result, Play Services
	 * shows its own dialog, which reports back to the activity with request code
	 * PLAY_SERVICES_RESOLUTION_REQUEST; the method still returns false in that case.
	 */
	public static boolean isGcmSupported(Activity activity, boolean bDisplayErrDialog)
	{
		boolean bSupported = true;
		int iGpSvcResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		String sRegId = GcmPreferences.getGcmRegId(activity);
		switch(iGpSvcResult)
		{
		// SUCCESS
		case ConnectionResult.SUCCESS:
			bSupported = true;
			if(MyLog.INFO) MyLog.i(TAG, "initGcm:success regid="+MyUtils.STR(sRegId));
			break;
			
		// FAILURES
		case ConnectionResult.SERVICE_MISSING:
			bSupported = false;
			if(MyLog.WARNING) MyLog.w(TAG, "initGcm:missing");
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			bSupported = false;
			if(MyLog.WARNING) MyLog.w(TAG, "initGcm:update required");
			break;
		case ConnectionResult.SERVICE_DISABLED:
			bSupported = false;
			if(MyLog.WARNING) MyLog.w(TAG, "initGcm:disabled");
			break;
		default:
			bSupported = false;
			if(MyLog.WARNING) MyLog.w(TAG, "initGcm:unknown");
			break;
		}
	
		if(!bSupported && bDisplayErrDialog)
		{
			if(GooglePlayServicesUtil.isUserRecoverableError(iGpSvcResult))
			{
				Dialog epd = GooglePlayServicesUtil.getErrorDialog(iGpSvcResult,
																   activity,
																   PLAY_SERVICES_RESOLUTION_REQUEST);
				epd.show();
			}
		}
		
		return bSupported;
	}
	
	/**
	 * A non-SUCCESS availability result is only logged and registration still goes ahead; only an
	 * exception from the availability check ends the method early. Without bForce, a task is
	 * started with force set to true when the stored id is empty, its expiry has passed or the
	 * recorded app version code differs from the current one.
	 */
	private static void initGCM(Context context, boolean bForce,
								String sSenderId, String sCsfLogin,
								String sCsfPassword)
	{
        try
        {
        	int iGpSvcResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    		if(iGpSvcResult != ConnectionResult.SUCCESS)
    		{
    			if(MyLog.WARNING) MyLog.w(TAG, "initGCM:GCM not supported by device result="+iGpSvcResult);
    		}
        }
		catch (Exception ex)
		{
			if(MyLog.WARNING) MyLog.w(TAG, "initGCM:GCM not supported by device:e"+ex.toString());
			return;
		}
		
		if(bForce)
		{
			sendGcmAsyncRegisterRequest(context, sSenderId,
										sCsfLogin, sCsfPassword, bForce);
		}
		else
		{
	        // Get GCM registration id
			String sRegId = GcmPreferences.getGcmRegId(context);
	
	        // Check if regid already presents
	        if ( !MyUtils.isEmpty(sRegId) && !isRegistrationExpired(context) && !isAppChanged(context))
	        {
	        	if(MyLog.DEBUG) MyLog.d(TAG, "initgcm:No need to register");
	        }
	        else
	        {
	            // Registration is missing or stale, register now with GCM
	        	sendGcmAsyncRegisterRequest(context, sSenderId,
	        								sCsfLogin, sCsfPassword, true);
	        }
		}
	}
	
	/**
	 * True once the current time is past the expiry written by sendRegistrationId, which is two
	 * days after the last accepted send.
	 */
	private static boolean isRegistrationExpired(Context context)
    {
        // checks if the information is not stale    	
        long lExpirationTime = GcmPreferences.getServerRegIdExpTimeMs(context);
                
        return System.currentTimeMillis() > lExpirationTime;
	}

	private static boolean isAppChanged(Context context)
	{
		boolean bChanged = false;
		int iRegisteredVersion = GcmPreferences.getAppVersion(context);
		int iCurrentVersion = AndroidUtils.getAppVersionCode(context);
		if (iRegisteredVersion != iCurrentVersion)
		{
			if(MyLog.INFO) MyLog.i(TAG, "App version has changed registered:"+iRegisteredVersion+" current:"+iCurrentVersion);
			bChanged = true;
		}

		return bChanged;
	}
	
	/**
	 * Any exception from building or starting the task is logged and dropped, so callers get no
	 * failure signal.
	 */
	private static void sendGcmAsyncRegisterRequest(Context context, String sGcmSenderId,
												    String sCsfLogin, String sCsfPassword,
												    boolean bForce)
	{
		try
        {
        	SendGcmRegisterRequest sgr = new SendGcmRegisterRequest(context, sGcmSenderId,
        														    sCsfLogin, sCsfPassword,
        														    bForce);
        	sgr.execute(new Void[0]);
        }
        catch(Exception e)
        {
        	if(MyLog.WARNING) MyLog.w(TAG, "sendGcmAsyncRegReq: failed to start async task");
        }
	}

	/**
	 * Returns false for an empty id. If the stored id equals sRegId and bForce is false, it
	 * returns true without a network call; otherwise the result is that of sendRegistrationId.
	 * sCallersTag only appears in the log line.
	 */
	public static boolean onRegistered(Context context,
			String sRegId, String sCsfLogin, String sCsfPassword,
			boolean bForce,
			String sCallersTag)
	{
		boolean bSuccess = false;
		
		if(MyUtils.isEmpty(sRegId))
		{
			return bSuccess;
		}
		
        String sServerRegId = GcmPreferences.getGcmRegId(context);
	    if(MyLog.INFO) MyLog.i(TAG, "sendGcmRegReq["+MyUtils.STR(sCallersTag)+"]: regid local["+MyUtils.STR(sRegId)+" server["+MyUtils.STR(sServerRegId)+"]");
	    if(MyUtils.notEmpty(sServerRegId) &&
	       sRegId.equals(sServerRegId) &&
	       !bForce)
	    {
	    	if(MyLog.INFO) MyLog.i(TAG, "sendGcmRegReq: Server already has a copy");
	    	bSuccess = true;
	    }
	    else
	    {
		    boolean bSendResult = sendRegistrationId(context, sRegId, sCsfLogin, sCsfPassword);
      		if(!bSendResult)
      		{
      			if(MyLog.WARNING) MyLog.w(TAG, "sendGcmRegReq: failed to sendRegId");
      		}
	        else
	        {
	    	    bSuccess = true;
	        }
	    }
		
		return bSuccess;
	}
	
	/**
	 * When ApiConfig.overrideDevice() is set it returns true without contacting the server or
	 * storing anything, so the cached id and expiry stay as they were. Otherwise it sends the id
	 * and client version through CSFRequest; a null response or an unsuccessful one gives false.
	 */
	public static boolean sendRegistrationId(Context context, String sRegId, String sCsfLogin, String sCsfPassword)
	{
		boolean bSuccess = false;
		if(MyLog.INFO) MyLog.i(TAG, "sendRegId:Reg:login="+MyUtils.STR(sCsfLogin)+" regid="+MyUtils.STR(sRegId));

		if(ApiConfig.overrideDevice())
		{
			String sClientId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(MyLog.ERROR)
			{
				String sDbgClientId = ApiConfig.getDebugClientId();
				MyLog.la(4, TAG, "sendRegistrationId: We are overriding clientId so skip registration of regId");
				MyLog.la(4, TAG, "SRI:clientid="+MyUtils.STR(sClientId)+" with:"+MyUtils.STR(sDbgClientId)+" RegId="+MyUtils.STR(sRegId));
			}
	    	bSuccess = true;
	        return bSuccess;
		}
		
		String vercode = AndroidUtils.getClientVersion(context);
		CSFRegistrationIdResponse oRegIdResp = CSFRequest.setRegistrationId(sCsfLogin, sCsfPassword,
																		    sRegId, vercode);
		if(oRegIdResp == null)
		{
			if(MyLog.ERROR) MyLog.e(TAG, "Failed to set RegistrationId:" + CSFRequest.getLastHttpResponseCode());
		}
		else if(oRegIdResp.isSuccess())
		{
			// Credentials are stored only after the server accepts the request, and empty values
			// never replace stored ones.
			if(MyUtils.notEmpty(sCsfLogin))
			{
				GcmPreferences.setCsfLogin(context, sCsfLogin);
			}

			if(MyUtils.notEmpty(sCsfPassword))
			{
				GcmPreferences.setCsfPassword(context, sCsfPassword);
			}
			
			String sTmpRegId = oRegIdResp.getRegistrationId(); 
			// The id, expiry and version code are cached only when the server echoes the same id;
			// on a mismatch the method still returns true, but the cache keeps its earlier values.
			if(sTmpRegId.equals(sRegId))
			{
				GcmPreferences.setGcmRegId(context, sRegId);

				// set expiration by 2 days
				long lRegIdExpTimeMs = System.currentTimeMillis() + (2 * 24 * 60 * 60 * 1000);
				GcmPreferences.setServerRegIdExpTimeMs(context, lRegIdExpTimeMs);

				int appVersion = AndroidUtils.getAppVersionCode(context);
				GcmPreferences.setAppVersion(context, appVersion);
			}
			else
			{
				if(MyLog.ERROR) MyLog.e(TAG, "RegId ["+sRegId+"]!=["+sTmpRegId+"]");
			}
	    	
	    	bSuccess = true;
		}
		else
		{
			if(MyLog.ERROR) MyLog.e(TAG, ":regIdResp:Success:" + oRegIdResp.isSuccess() + " errcode:" + oRegIdResp.getErrorCode() + " errmsg:" + oRegIdResp.getErrorMessage());
		}
		
		return bSuccess;
	}
	
	/**
	 * Clears the server-side id by sending an empty id through the same setRegistrationId call. On
	 * success it stores whatever id the server returns, without comparing it, and logs that id at
	 * error level if it is not empty; the expiry and app version are left unchanged.
	 */
	public static boolean clearGcmRegistrationId(Context context, String sCsfLogin, String sCsfPassword)
	{
		boolean bSuccess = false;
		if(MyLog.INFO) MyLog.i(TAG, "ClearGcmRegId:login="+MyUtils.STR(sCsfLogin));
      
		String vercode = AndroidUtils.getClientVersion(context);
		CSFRegistrationIdResponse oRegIdResp = CSFRequest.setRegistrationId(sCsfLogin, sCsfPassword,
											       						    "", vercode);
		if(oRegIdResp == null)
		{
			if(MyLog.ERROR) MyLog.e(TAG, "ClearGcmRegId:Failed to clear RegistrationId:" + CSFRequest.getLastHttpResponseCode());
		}
		else if(oRegIdResp.isSuccess())
		{
			if(MyUtils.notEmpty(sCsfLogin))
			{
				GcmPreferences.setCsfLogin(context, sCsfLogin);
			}

			if(MyUtils.notEmpty(sCsfPassword))
			{
				GcmPreferences.setCsfPassword(context, sCsfPassword);
			}
			
			String sTmpRegId = oRegIdResp.getRegistrationId();
			// no check
			GcmPreferences.setGcmRegId(context, sTmpRegId);
			
			if(!MyUtils.isEmpty(sTmpRegId) && MyLog.ERROR) MyLog.e(TAG, "ClearGcmRegIdRegId regid=["+sTmpRegId+"]");

			bSuccess = true;
		}
		else
		{
			if(MyLog.ERROR) MyLog.e(TAG, ":clearRegIdResp:Success:" + oRegIdResp.isSuccess() + " errcode:" + oRegIdResp.getErrorCode() + " errmsg:" + oRegIdResp.getErrorMessage());
		}
		
		return bSuccess;
	}

}
