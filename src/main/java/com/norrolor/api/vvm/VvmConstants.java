/*
 * Gathers the fixed strings and settings the voicemail API layer shares: relative REST paths, the
 * transport choice, the JSON keys used in request and response bodies, and canned reply bodies.
 * Nothing here holds state; every member is a static final constant, inherited together with
 * whatever ApiConstants supplies.
 */
package com.norrolor.api.vvm;

import com.norrolor.api.ApiConstants;

public class VvmConstants extends ApiConstants {
	private static final String TAG = "VVMConsts";

	
	 //list of VVM urls we are interested in:

	public static final String REST_SERVER = "api.voicemail-service.example";	
	/**
	 * Each path starts with /urest1.0; most continue under /vvm, the contact and group paths sit
	 * under /contacts, and the log and regid paths use upper-case VVM, so copy each path exactly,
	 * case included.
	 */
	public static final String REST_VERIFY_URI ="/urest1.0/vvm/verify";
	public static final String REST_SEND_PIN ="/urest1.0/vvm/sendpin";
	public static final String REST_CODEVERIFY_URI ="/urest1.0/vvm/checkcode";
	public static final String REST_REGISTER_URI ="/urest1.0/vvm/register";
	public static final String REST_STATUS_URI ="/urest1.0/vvm/status";  //check status
	public static final String REST_SETTINGS_URI ="/urest1.0/vvm/settings";	
	public static final String REST_UPLOAD_URI ="/urest1.0/vvm/upload";	
	public static final String REST_LOG_URI = "/urest1.0/VVM/log";
    public static final String REST_REGISTRATION_ID_URI = "/urest1.0/VVM/android/regid";
    public static final String REST_MESSAGE_LIST_URI = "/urest1.0/vvm/messages";
    public static final String REST_MESSAGE_URI = "/urest1.0/vvm/message";
    public static final String REST_UPDATE_MESSAGE_URI = "/urest1.0/vvm/updatemsg";
    public static final String REST_DELETE_MESSAGE_LIST_URI = "/urest1.0/vvm/delmsg";
    public static final String REST_ADD_CONTACT_URI = "/urest1.0/contacts/replace/contact";
    public static final String REST_OFFERS_URI = "/urest1.0/vvm/offers";
    public static final String REST_ACCEPT_OFFER_URI = "/urest1.0/vvm/acceptoffer";
    public static final String REST_REMOVE_PENDING_OFFER_URI = "/urest1.0/vvm/removepending";
    public static final String REST_CANCEL_SERVICE_URI ="/urest1.0/vvm/quit";    
    public static final String REST_SEND_MSG_URI ="/urest1.0/vvm/sendmsg";
    public static final String REST_GROUP_LIST_URI = "/urest1.0/contacts/groups";
    public static final String REST_CREATE_UPDATE_GROUP_URI = "/urest1.0/contacts/replace/group";
    public static final String REST_DELETE_GROUP_URI = "/urest1.0/contacts/delete/group";
    public static final String REST_SET_CLIENT_ID = "/urest1.0/vvm/setcid"; //set client ID
    public static final String REST_PLAY_CONFIRM_URI="/urest1.0/vvm/playconfirm";
	public static final String REST_CHECK_FORWARDING_STATUS = "/urest1.0/vvm/checkjob";
	public static final String REST_VERIFY_PROPER_FORWARDING = "/urest1.0/vvm/verifyforward";
	public static final String REST_SHARE_URL_URI = "/urest1.0/vvm/share";
	  
    public static final boolean REST_USE_SSL = true;
    /**
     * Port 443 is the standard HTTPS port, matching REST_USE_SSL being true.
     */
    public static final int    REST_PORT = 443;


	
	 // response keys
	public static final String VVM_CSF_CREDITS = "credits";
	/**
	 * A failure's readable text sits under the key "human" and its code under "code", not under
	 * keys named after the constants.
	 */
	public static final String VVM_ERROR_MSG = "human";
	public static final String VVM_ERROR_CODE = "code";	
	public static final String VVM_HARDWARE_CID = "cid";	
	

	//CSF specific
	
	public static final String VVM_REG_PIN = "pin";
	public static final String VVM_REG_UNFWD = "unfwd";
	public static final String VVM_REG_AANUM = "aanum";
	public static final String VVM_REG_PERSON_ID = "personid";
	public static final String VVM_REG_FWD="fwd";
	/**
	 * Registration status is read from the key "pickup", not from a key named for registration.
	 */
	public static final String VVM_REG_REGISTERED="pickup";
	public static final String VVM_REG_VMAIL_ACCESS_NUM="access";
	public static final String VVM_REG_OFFER="offer";
	/**
	 * Top-level wrapper keys: the debug replies below, and the folder test in VvmFolder, put their
	 * payload inside a "success" object.
	 */
	public static final String VVM_REQ_SUCCESS="success";
	public static final String VVM_REQ_ERROR="error";	
	public static final String VVM_REGID_ID = "regid";
	/**
	 * Part name given to the uploaded content in upload requests.
	 */
	public static final String VVM_UPLOAD_PARTNAME = "attach";
	public static final String VVM_CSF_ALACARTE_OFFER = "alacarte";
	public static final String VVM_VERIFY_FORWARDING_CHECK_JOB_STATUS = "status";
	public static final String VVM_VERIFY_FORWARDING_JOBID = "jobid";
	
    // JSON (not CSF) keys
	public static final String APP_DOMAIN = "appdomain";
	/**
	 * Several keys repeat under two names with the same value, such as PERSON_ID and
	 * VVM_REG_PERSON_ID or HAS_OFFER and VVM_HAS_OFFER, so changing one key string means changing
	 * its twin too.
	 */
	public static final String PERSON_ID = "personid";
	public static final String HAS_OFFER ="has";
	public static final String HAD_OFFER ="had";
	public static final String AVAILABLE_OFFER ="available";
	public static final String ACCOUNT_STATE = "account";
	public static final String PENDING_OFFER ="pending";
	public static final String SERVICE_DAYS_LEFT ="daysleft";
	public static final String SERVICE_INJEOPARDY ="injeopardy";
	public static final String CAPABILITIES = "capabilities";
	
    // CSF keys
	public static final String VVM_SENDING_PIN_SRC = "src";
    public static final String VVM_HAS_OFFER ="has";
    public static final String VVM_HAD_OFFER ="had";
    public static final String VVM_AVAILABLE_OFFER ="available";
    public static final String VVM_ACCOUNT_STATE = "account";
    public static final String VVM_PENDING_OFFER ="pending";
    public static final String VVM_SERVICE_DAYS_LEFT ="daysleft";
    public static final String VVM_SERVICE_INJEOPARDY ="injeopardy";
    
    /**
     * A getoffers reply in the "success" wrapper using the offer keys above: has, had, available
     * and pending are arrays, while daysleft, injeopardy and account are strings.
     */
    public static final String DEBUG_CSF_GETOFFERS_RESPONSE_STRING = "{\"success\":{\"personid\":\"123456\",\"has\":[\"trial\"],\"had\":[\"\"],\"available\":[\"paid\", \"onhold\"],\"pending\":[\"\"],\"daysleft\":\"25\", \"injeopardy\":\"false\", \"account\":\"active\"}}";
    /**
     * A register reply using the VVM_REG_ keys; here "access" is a number, unlike the string
     * values beside it.
     */
    public static final String DEBUG_CSF_REGISTER_RESPONSE_STRING = "{\"success\":{\"personid\":\"123\",\"pin\":\"1234\",\"fwd\":\"*45456565\",\"unfwd\":\"*33333\",\"access\":1,\"pickup\":\"false\"}}";
    /**
     * As a static final boolean this is a compile-time constant that Java inlines into any code
     * reading it, so after changing it every class that uses it has to be rebuilt.
     */
    public static final boolean DEBUG_STUB_OFF_API_WITH_STATIC_RESPONSES = false; //for debug only

}
