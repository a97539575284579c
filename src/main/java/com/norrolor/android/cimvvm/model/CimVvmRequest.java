/*
 * Wraps the voicemail and contact-group REST calls behind static methods that take an Android
 * Context, look up credentials and device details, call the matching VvmRequest or CtRequest
 * method, and save selected parts of successful replies through CimVvmPreference. Most calls for
 * an existing account authenticate with the stored user handle and PIN, while register, setCID,
 * sendPIN, verifyForwarding and checkJob identify the device by its own number. Most wrappers hand
 * back the response exactly as received, or null when the lower layer returns null, so callers
 * must check for null and isSuccess themselves. login chains into getOffers, so offers are cached
 * right after a successful status check. getAppConfigs builds its own query string and drives
 * RestClient directly, recording the last result codes in two static fields.
 */
package com.norrolor.android.cimvvm.model;

import android.content.Context;
import android.os.Build;

import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.util.ApplicationConfigurations;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.ApiConfig;
import com.norrolor.api.csf.CSFRequest;
import com.norrolor.api.ct.CtDeleteGroupResponse;
import com.norrolor.api.ct.CtRequest;
import com.norrolor.api.vvm.VvmAcceptOfferResponse;
import com.norrolor.api.vvm.VvmCancelServiceResponse;
import com.norrolor.api.vvm.VvmDeleteMessageListResponse;
import com.norrolor.api.vvm.VvmOfferResponse;
import com.norrolor.api.vvm.VvmPlayConfirmResponse;
import com.norrolor.api.vvm.VvmRegisterResponse;
import com.norrolor.api.vvm.VvmRemovePendingOfferResponse;
import com.norrolor.api.vvm.VvmRequest;
import com.norrolor.api.vvm.VvmSendPinResponse;
import com.norrolor.api.vvm.VvmSetClientIdResponse;
import com.norrolor.api.vvm.VvmStatusResponse;
import com.norrolor.api.vvm.VvmUpdateMessageResponse;
import com.norrolor.api.vvm.VvmUpdateSettingsResponse;
import com.norrolor.api.vvm.VvmVerifyForwardingCheckJobResponse;
import com.norrolor.api.vvm.VvmVerifyForwardingResponse;
import com.norrolor.net.RestClient;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member shown is static, so the class works as a namespace of request helpers on top of
 * CSFRequest rather than as an object with its own state.
 */
public class CimVvmRequest extends CSFRequest {
	private static final String TAG = "TPSVMReq";
	
	/**
	 * Raw HTTP status of the latest getAppConfigs request; only getAppConfigs writes it in this
	 * class, and being static it is shared by all callers.
	 */
	private static int m_nLastHttpResponseCode =0; // URL res code
	/**
	 * RestClient result code, such as RESPONSE_SUCCESS or RESPONSE_HTTP_ERROR, from the latest
	 * getAppConfigs request; it stays 0 until the first such call.
	 */
	private static int m_nLastResponseCode =0; // REST res code

	/**
	 * Reflects only the last getAppConfigs call, because none of the other wrappers here update
	 * this field.
	 */
	public static int getLastResponseCode() { return m_nLastResponseCode; }
	
	/**
	 * Returns true only when a non-null, successful status reply was saved via setVvmStatus; a
	 * null or failed reply returns false and leaves the previously saved status untouched.
	 */
	public static boolean status(Context ctxt) {
		String sLogin = CimVvmPreference.getUserHandle(ctxt);
		String sPwd = CimVvmPreference.getPIN(ctxt);

		VvmStatusResponse oVvmStatusResp = VvmRequest.status(sLogin, sPwd);
		
		boolean bStatus = false;
		if ((oVvmStatusResp != null) && oVvmStatusResp.isSuccess()) {
			CimVvmPreference.setVvmStatus(ctxt, oVvmStatusResp);
			bStatus = true;
		}
		
		return bStatus;
	}
	
	/**
	 * Re-authenticates with the user handle and PIN already held in CimVvmPreference, delegating
	 * to the three-argument login.
	 */
	public static VvmStatusResponse login(Context ctxt) {
		String sLogin = CimVvmPreference.getUserHandle(ctxt);
		String sPwd = CimVvmPreference.getPIN(ctxt);

		return login(ctxt, sLogin, sPwd);
	}
	
	/**
	 * Checks the given credentials with a status call that also carries the app-store referrer; on
	 * success it saves the login and transcription flags, the credentials and the status, then
	 * refreshes offers, and on any failure it clears the saved login info.
	 */
	public static VvmStatusResponse login(Context ctxt, String sLogin, String sPwd) {
		if (MyLog.DEBUG)
			MyLog.d(TAG, "register email=" + MyUtils.STR(sLogin));

		String sAppDomain = ApiConfig.getAppDomain();
		String sAppStore = "gp";
    	String sNum = AndroidUtils.getDeviceNumber(ctxt);
    	String sClientVer = AndroidUtils.getClientVersion(ctxt);
    	String sOs = AndroidUtils.getOS(ctxt);
    	String sDevInfo = AndroidUtils.getDeviceInfo(ctxt);
    	String sClientID = AndroidUtils.getClientId(ctxt);
    	String sAppStoreRef = CimVvmPreference.getAppStoreReferrer(ctxt);

    	String sRegInfo = "";

	    String sManufacturer= Build.MANUFACTURER;
	    String sModel= Build.MODEL;
	    String sProd= Build.PRODUCT;
	    String sBrand= Build.BRAND;
    	if (MyUtils.notEmpty(sClientVer))
    		sRegInfo = sRegInfo + "&client=" + MyUtils.encode(sClientVer);
    	if (MyUtils.notEmpty(sOs))
    		sRegInfo = sRegInfo + "&os=" + MyUtils.encode(sOs);
    	if (MyUtils.notEmpty(sDevInfo))
    		sRegInfo = sRegInfo + "&di=" + MyUtils.encode(sDevInfo);
    	if (MyUtils.notEmpty(sClientID))
    		sRegInfo = sRegInfo + "&cid=" + MyUtils.encode(sClientID);
    	if (MyUtils.notEmpty(sAppStore))
    		sRegInfo = sRegInfo + "&as=" + MyUtils.encode(sAppStore);
    	if (MyUtils.notEmpty(sManufacturer))
    		sRegInfo = sRegInfo + "&mfg=" + MyUtils.encode(sManufacturer);
    	if (MyUtils.notEmpty(sModel))
    		sRegInfo = sRegInfo + "&mod=" + MyUtils.encode(sModel);
    	if (MyUtils.notEmpty(sBrand))
    		sRegInfo = sRegInfo + "&bra=" + MyUtils.encode(sBrand);
    	if (MyUtils.notEmpty(sProd))
    		sRegInfo = sRegInfo + "&prod=" + MyUtils.encode(sProd);
    	if (MyUtils.notEmpty(sAppStoreRef))
    		sRegInfo = sRegInfo + "&asref=" + MyUtils.encode(sAppStoreRef);
        
        VvmStatusResponse oVvmStatusResp = VvmRequest.status(sLogin, sPwd, sAppStoreRef);
        
    	boolean bLogin=false;
    	boolean bTranscription=false;
        
        // A null response is handled the same way as an unsuccessful one: both paths save login
        // false with null credentials and return the response to the caller.
        if (oVvmStatusResp != null) {
        	if (oVvmStatusResp.isSuccess()) {
	        	bLogin = true;
	        	bTranscription = oVvmStatusResp.isTranscriptionEnabled();
				// Runs before getOffers, which takes no credentials of its own and reads the user
				// handle and PIN from CimVvmPreference instead.
				CimVvmPreference.setLoginInfo(ctxt, true, bTranscription, sLogin, sPwd);
				CimVvmPreference.setVvmStatus(ctxt, oVvmStatusResp);

				//Cache the offers
				@SuppressWarnings("unused")
				VvmOfferResponse oVvmOffersResp = getOffers(ctxt);
        	}
        	else {
				CimVvmPreference.setLoginInfo(ctxt, false, false, null, null);
        	}
        }
        else {
			CimVvmPreference.setLoginInfo(ctxt, false, false, null, null);
        }

		return oVvmStatusResp;
	}
		
    /**
     * Registers this device with the app domain, the fixed store code "gp", the device number,
     * client version, client id, OS, device info and app-store referrer, and returns the raw
     * response.
     */
    public static VvmRegisterResponse register(Context ctxt) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "register");

		String sAppDomain = ApiConfig.getAppDomain();
		String sAppStore = "gp";
    	String sNum = AndroidUtils.getDeviceNumber(ctxt);
    	String sClientVer = AndroidUtils.getClientVersion(ctxt);
    	String sOs = AndroidUtils.getOS(ctxt);
    	String sDevInfo = AndroidUtils.getDeviceInfo(ctxt);
    	String sClientID = AndroidUtils.getClientId(ctxt);
    	String sAppStoreRef = CimVvmPreference.getAppStoreReferrer(ctxt);

    	VvmRegisterResponse oVvmRegResp = VvmRequest.register(sAppDomain, sAppStore, sNum, sClientVer, sClientID, sOs, sDevInfo, sAppStoreRef);

    	if (oVvmRegResp != null) {
    		int nRespCode = oVvmRegResp.getErrorCode();

    	       // Error code 202 and isSuccess are tested independently, so any non-null 202 reply
    	       // marks the client id state as "badcid" regardless of the success flag.
    	       if (nRespCode == 202){
        	    	if (MyLog.DEBUG)
        	    		MyLog.d(TAG,"error code=202:" + oVvmRegResp.getErrorMessage());

    	    		// Mark the client id as bad
        	    	CimVvmPreference.setCIDstate(ctxt,"badcid");
    	       }
    	    
    	       // setRegInfo and updateTPContact both take the forwarding and unforwarding numbers
    	       // straight from the same response, so the saved values and the contact stay in
    	       // step.
    	       if (oVvmRegResp.isSuccess()) {
    	    	   //On success
    	    	   //Persist the registration info (PIN, person id, forwarding numbers, offer) in CimVvmPreference
    	    	   CimVvmPreference.setRegInfo(ctxt, sNum, oVvmRegResp.getPersonId(), oVvmRegResp.getPIN(), oVvmRegResp.getFwdNum(), oVvmRegResp.getUnFwdNum(), oVvmRegResp.isAlreadyRegistered(), oVvmRegResp.getOffer());

    	          	if (MyLog.DEBUG)
    	        		MyLog.d(TAG, "register:Retrieved the FwdNum, and UnFwdNum, let's update our TPContact");

    	        	//update our TPSVM contact with the FwdNum and UnFwdNum values from the response
    	      		VmUtils.updateTPContact(ctxt, oVvmRegResp.getFwdNum(), oVvmRegResp.getUnFwdNum());

    	       }
    	}
	       
	       return oVvmRegResp;
    }
    
    /**
     * Sends the current client id, identifying the account by device number and stored PIN;
     * nothing is saved here, so handling the reply is up to the caller.
     */
    public static VvmSetClientIdResponse setCID(Context ctxt) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "setCID");

    	String sMobileNumber = AndroidUtils.getDeviceNumber(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);
    	String sCID = AndroidUtils.getClientId(ctxt);
    	
    	VvmSetClientIdResponse oCIDResponse;
		oCIDResponse = VvmRequest.setCID(sMobileNumber,sPin,sCID);
    	
    	return oCIDResponse;
    }

    /**
     * Requests a PIN for the device number; on success the reply's getPhoneSrc value is stored as
     * the SMS sender number, and on failure nothing is changed.
     */
    public static VvmSendPinResponse sendPIN(Context ctxt) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "sendPIN");

    	String sMobileNumber = AndroidUtils.getDeviceNumber(ctxt);
    	
    	VvmSendPinResponse oSendPinResponse = VvmRequest.sendPIN(sMobileNumber);
    	if (oSendPinResponse!=null) {
    		if (oSendPinResponse.isSuccess()) {
    			CimVvmPreference.setSMSFromNumber(ctxt, oSendPinResponse.getPhoneSrc());
    		}
    	}
    	
    	return oSendPinResponse;
    }
    
    /**
     * Starts forwarding verification with the device number, the stored PIN and the welcome number
     * read from the "ap_welnum" preference key; the reply is returned without being saved.
     */
    public static VvmVerifyForwardingResponse verifyForwarding(Context ctxt) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "verifyForwarding");

    	String sMobileNumber = AndroidUtils.getDeviceNumber(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);
    	String sAPwelcomeNumber = CimVvmPreference.getPref(ctxt, "ap_welnum");

    	VvmVerifyForwardingResponse oVerifyForwardResponse;
		oVerifyForwardResponse = VvmRequest.verifyForwarding(sMobileNumber,sPin,sAPwelcomeNumber);
		
    	return oVerifyForwardResponse;
    }
    
    /**
     * Polls a forwarding-verification job by id; the job id and wait time go through as strings
     * unchanged, and the reply is not stored.
     */
    public static VvmVerifyForwardingCheckJobResponse checkJob(Context ctxt, String sJobID, String sWaitTimeForJob) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "checkJob");

    	String sMobileNumber = AndroidUtils.getDeviceNumber(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);
    	
    	VvmVerifyForwardingCheckJobResponse oCheckJobResponse;
    	oCheckJobResponse = VvmRequest.checkJob(sMobileNumber,sPin,sJobID,sWaitTimeForJob);
		
    	return oCheckJobResponse;
    }
    
    /**
     * Accepts an offer for the logged-in user; on success it stores the person id and the updated
     * has-offer and pending-offer lists, together with the credentials used for the call.
     */
    public static VvmAcceptOfferResponse acceptOffer(Context ctxt, String sOffer) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "acceptOffer");

    	String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);
    	
    	VvmAcceptOfferResponse oAcceptOfferResp;
    	oAcceptOfferResp = VvmRequest.acceptOffer(sMobileNumber, sPin, sOffer);
		
		if (oAcceptOfferResp != null) {
			if (oAcceptOfferResp.isSuccess()) {
				CimVvmPreference.acceptOfferInfo(ctxt, sMobileNumber, sPin, oAcceptOfferResp.getPersonID(),
						oAcceptOfferResp.getHasOffers(), 
						oAcceptOfferResp.getPendingOffers()
						);
			}
    	}

    	return oAcceptOfferResp;
    }

    /**
     * Counterpart of acceptOffer for withdrawing a pending offer; it saves the same reply fields
     * through removePendingOfferInfo.
     */
    public static VvmRemovePendingOfferResponse removePendingOffer(Context ctxt, String sOffer) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "removePendingOffer");

    	String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);
    	
    	VvmRemovePendingOfferResponse oRemovePendingOfferResp;
    	oRemovePendingOfferResp = VvmRequest.removePendingOffer(sMobileNumber, sPin, sOffer);
		
		if (oRemovePendingOfferResp != null) {
			if (oRemovePendingOfferResp.isSuccess()) {
				CimVvmPreference.removePendingOfferInfo(ctxt, sMobileNumber, sPin, oRemovePendingOfferResp.getPersonID(),
						oRemovePendingOfferResp.getHasOffers(), 
						oRemovePendingOfferResp.getPendingOffers()
						);
			}
    	}

    	return oRemovePendingOfferResp;
    }
    
    /**
     * Fetches offers for the logged-in user in the app domain; on success it records the fetch
     * time, saves every offer list, features, capabilities, days left, jeopardy flag and account
     * state, then derives the account state record from the same values.
     */
    public static VvmOfferResponse getOffers(Context ctxt) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "getOffers");

		String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);
		String sAppDomain = ApiConfig.getAppDomain();
		VvmOfferResponse oOfferResp;
		
		oOfferResp = VvmRequest.getOffers(sMobileNumber, sPin, sAppDomain);
		if (oOfferResp != null) {
			if (oOfferResp.isSuccess()) {
   	    	   	if (MyLog.DEBUG)
   		    		MyLog.d(TAG, "Setting OFFERS Preference for PersonID = " + oOfferResp.getPersonID());
				//Save the timestamp of the Offers call
				long lTimeStamp = System.currentTimeMillis();
				// Stored in epoch milliseconds under the key "getofferstimestamp".
				CimVvmPreference.setLongPref(ctxt, "getofferstimestamp", lTimeStamp);
				JSONArray jaHasOffers = oOfferResp.getHasOffers();
				JSONArray jaHadOffers = oOfferResp.getHadOffers();
				JSONArray jaAvailableOffers = oOfferResp.getAvailableOffers();
				JSONArray jaPendingOffers = oOfferResp.getPendingOffers();
				JSONArray jaFeatures = oOfferResp.getFeatures();
				JSONArray jaCapabilities = oOfferResp.getCapabilities();
				int nDaysLeft=oOfferResp.getDaysLeft();
				boolean bInJEopardy=oOfferResp.getInJeopardy();
                String sAccountState = oOfferResp.getAccountState();
                // The account state may carry a comma-separated sub-state: for "A,B", portions[1]
                // is "B". A value without a comma throws ArrayIndexOutOfBoundsException and a null
                // value throws NullPointerException; both are caught and only logged, so the saves
                // below still run.
                try {
                    String[] portions = sAccountState.split(",");
                    String sAccountSubState = portions[1];
                    if (MyLog.DEBUG)
                        MyLog.d(TAG, "account sub-state: " + sAccountSubState);
                } catch (Exception e) {
                    if (MyLog.INFO)
                        MyLog.i(TAG, "account sub-state doesn't exist.  Account State = " + sAccountState);
                }
                // Save the offers for the account
				CimVvmPreference.setOffersInfo(ctxt,sMobileNumber,sPin,oOfferResp.getPersonID(),jaHasOffers,jaHadOffers,jaAvailableOffers,jaPendingOffers,jaFeatures,jaCapabilities,nDaysLeft,bInJEopardy,sAccountState);
                // Save the account state
				CimVvmPreference.setAccountState(ctxt, jaHasOffers,jaHadOffers, jaAvailableOffers,jaFeatures,jaCapabilities,nDaysLeft,bInJEopardy,sAccountState);
			}
    	}
		
		return oOfferResp;
    }

    /**
     * Deletes the messages named in sMessageList for the logged-in user, passing the list through
     * as one string and returning the reply unchanged.
     */
    public static VvmDeleteMessageListResponse deleteMessageList(Context ctxt, String sMessageList) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "delmsglist");

    	String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);

    	VvmDeleteMessageListResponse oDeleteMsgListResp;
    	oDeleteMsgListResp = VvmRequest.deleteMessageList(sMobileNumber, sPin, sMessageList);
		
		if (oDeleteMsgListResp != null) {
			if (oDeleteMsgListResp.isSuccess()) {
			}
    	}

    	return oDeleteMsgListResp;
    }

    /**
     * Sends a status change for one message id, forwarding both the string status and the Boolean
     * flag to VvmRequest.updateMessage.
     */
    public static VvmUpdateMessageResponse updateMessage(Context ctxt, String sMessageID, String sStatus,Boolean bStatus) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "delmsglist");

    	String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);

    	VvmUpdateMessageResponse oUpdateMsgResp;
		oUpdateMsgResp = VvmRequest.updateMessage(sMobileNumber,sPin,sMessageID,sStatus,bStatus);
		
		if (oUpdateMsgResp != null) {
			if (oUpdateMsgResp.isSuccess()) {
			}
    	}

    	return oUpdateMsgResp;
    }

    /**
     * Tells the server that the message with this id was played, using the stored user handle and
     * PIN.
     */
    public static VvmPlayConfirmResponse playConfirm(Context ctxt, String sMessageID) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "playconfirm");

    	String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);

    	VvmPlayConfirmResponse oPlayConfirmResp;
		oPlayConfirmResp = VvmRequest.playConfirm(sMobileNumber,sPin,sMessageID);
		
		if (oPlayConfirmResp != null) {
			if (oPlayConfirmResp.isSuccess()) {
			}
    	}

    	return oPlayConfirmResp;
    }
    
    /**
     * Deletes a contact group by numeric id through CtRequest, using the same stored credentials
     * as the voicemail calls.
     */
    public static CtDeleteGroupResponse deleteGroup(Context ctxt, int nGID) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "delgrp");

    	String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);

    	CtDeleteGroupResponse oDeleteGrpResp;
    	oDeleteGrpResp = CtRequest.deleteGroup(sMobileNumber, sPin, nGID);
		
		if (oDeleteGrpResp != null) {
			if (oDeleteGrpResp.isSuccess()) {
			}
    	}

    	return oDeleteGrpResp;
    }

    /**
     * Uses the generic settings call with only the tenth argument set to the forward-to number;
     * every other option is sent as false or null.
     */
    public static VvmUpdateSettingsResponse updateReachMe(Context ctxt, String sForwardToNum) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "updateReachme");

    	String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);

    	VvmUpdateSettingsResponse oUpdateSettingsResp;
    	oUpdateSettingsResp = VvmRequest.settings(sMobileNumber, sPin, false, false, false, false,null,null,null,sForwardToNum,null,null,null);
		
		if (oUpdateSettingsResp != null) {
			if (oUpdateSettingsResp.isSuccess()) {
			}
    	}

    	return oUpdateSettingsResp;
    }
    
    /**
     * Same settings call as updateReachMe, but only the eleventh argument carries a value, the
     * email address.
     */
    public static VvmUpdateSettingsResponse updateEmailAddr(Context ctxt, String sEmailAddr) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "updateEmailAddr");

    	String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);

    	VvmUpdateSettingsResponse oUpdateSettingsResp;
    	oUpdateSettingsResp = VvmRequest.settings(sMobileNumber, sPin, false, false, false, false,null,null,null,null,sEmailAddr,null,null);
		
		if (oUpdateSettingsResp != null) {
			if (oUpdateSettingsResp.isSuccess()) {
			}
    	}

    	return oUpdateSettingsResp;
    }

    /**
     * Same settings call again, with only the thirteenth and last argument carrying the fmfm
     * value.
     */
    public static VvmUpdateSettingsResponse updateFmFm(Context ctxt, String fmfm) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "updateFmFm");

    	String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);

    	VvmUpdateSettingsResponse oUpdateSettingsResp;
    	oUpdateSettingsResp = VvmRequest.settings(sMobileNumber, sPin, false, false, false, false,null,null,null,null,null,null,fmfm);
		
		if (oUpdateSettingsResp != null) {
			if (oUpdateSettingsResp.isSuccess()) {
			}
    	}

    	return oUpdateSettingsResp;
    }
    
    /**
     * Cancels the service for the logged-in user; the saved login and registration data are not
     * modified here.
     */
    public static VvmCancelServiceResponse cancelService(Context ctxt) {
    	if (MyLog.DEBUG)
    		MyLog.d(TAG, "cancelService");

    	String sMobileNumber = CimVvmPreference.getUserHandle(ctxt);
    	String sPin = CimVvmPreference.getPIN(ctxt);

    	VvmCancelServiceResponse oCancelServiceResp;
    	oCancelServiceResp = VvmRequest.cancelService(sMobileNumber, sPin);
		
		if (oCancelServiceResp != null) {
			if (oCancelServiceResp.isSuccess()) {
			}
    	}

    	return  oCancelServiceResp;
    }

	/**
	 * Fetches app configuration with a query string built here instead of going through
	 * VvmRequest; it returns the parsed response after saving it, or null on any transport or
	 * server error.
	 */
	public static CimVvmAppConfigsResponse getAppConfigs(Context ctxt) {
    	// BEGIN and END markers bracket the call, and each exit path writes its own END tag: err,
    	// Success or Fail.
    	MyUtils.TimeStamp(MyUtils.TIMESTAMP,"BEGIN:getAppConfigs");

		if (MyLog.DEBUG)
			MyLog.d(TAG, "getAppConfigs");
		CimVvmAppConfigsResponse oAppCfgResp = null;

		// Stays empty for unregistered installs, so the pnum parameter is sent without a number.
		String sMobileNumber="";
		if (CimVvmPreference.isRegistered(ctxt))
			sMobileNumber = AndroidUtils.getDeviceNumber(ctxt);
		
		String sAppDomain = ApiConfig.getAppDomain();
		String sAppStore = "gp";
		String sClientVer = AndroidUtils.getClientVersion(ctxt);
		String sOs = AndroidUtils.getOS(ctxt);
		String sDevInfo = AndroidUtils.getDeviceInfo(ctxt);
		String sClientID = AndroidUtils.getClientId(ctxt);
		
		String sManufacturer= Build.MANUFACTURER;
	    String sModel= Build.MODEL;
	    String sProd= Build.PRODUCT;
	    String sBrand= Build.BRAND;
    
		// Every parameter is appended whether or not it is empty, and the Build values go through
		// MyUtils.STR before encoding.
		String requestInfo="?appdomain=" + sAppDomain;
		requestInfo = requestInfo + "&as=" + URLEncoder.encode(sAppStore);
		requestInfo = requestInfo + "&pnum=" + MyUtils.encode(sMobileNumber);
		requestInfo = requestInfo + "&client=" + MyUtils.encode(sClientVer);
	    requestInfo = requestInfo + "&os=" + MyUtils.encode(sOs);
	    requestInfo = requestInfo + "&di=" + MyUtils.encode(sDevInfo);
	    requestInfo = requestInfo + "&cid=" + MyUtils.encode(sClientID);
		requestInfo = requestInfo + "&mfg=" + MyUtils.encode(MyUtils.STR(sManufacturer));
		requestInfo = requestInfo + "&mod=" + MyUtils.encode(MyUtils.STR(sModel));
		requestInfo = requestInfo + "&bra=" + MyUtils.encode(MyUtils.STR(sBrand));
		requestInfo = requestInfo + "&prod=" + MyUtils.encode(MyUtils.STR(sProd));
		
		// Built only for the verbose log; the RestClient below receives the same concatenation.
		String URI = ApplicationConfigurations.APP_CONFIGS_URI +  requestInfo;
		if (MyLog.VERBOSE)
			MyLog.v(TAG,"reg:URI:" + URI);

		RestClient oAppClient = null;
		oAppClient = new RestClient(ApplicationConfigurations.APP_CONFIGS_URI +  requestInfo);

		if (oAppClient!=null) {
			// Both result codes are copied into the static fields before the success check, so
			// getLastResponseCode reports failures as well as successes.
			JSONObject li_json = oAppClient.execute();
			m_nLastHttpResponseCode = oAppClient.getHttpResponseCode();
			m_nLastResponseCode = oAppClient.getResponseCode();
			// Any result other than RESPONSE_SUCCESS leaves oAppCfgResp null; HTTP errors are
			// logged at info level with the status code, and other failures are logged as
			// warnings.
			if (oAppClient.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
				if (oAppClient.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
					if (MyLog.INFO)
						MyLog.i(TAG, "getAppConfigs:HTTP_ERROR:(" + oAppClient.getHttpResponseCode() + "):" + oAppClient.getExceptionString());
				} else {
					if (MyLog.WARNING)
						MyLog.w(TAG,"getAppConfigs:ERROR:" + oAppClient.getExceptionString());
				}

				MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getAppConfigs:err");
			}
			else {
				// The parsed configuration is saved via setAppRes before the response is returned
				// to the caller.
				oAppCfgResp = new CimVvmAppConfigsResponse(li_json);
				if (oAppCfgResp != null) {

					//Persist app resources (configuration values)
					CimVvmPreference.setAppRes(ctxt, oAppCfgResp);
					MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getAppConfigs:Success");

				}
				else {
					MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getAppConfigs:Fail");
				}
			}
		}
		else
		{
			if (MyLog.ERROR)
				MyLog.e(TAG,"getAppConfigs:null RestClient");
		}

		return oAppCfgResp;
	}

}
