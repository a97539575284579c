package com.norrolor.api.csf;

import com.norrolor.api.ApiConstants;

/**
 * Holds the CSF REST endpoints, sample JSON replies used when the API is stubbed out, and the JSON
 * key names read from and written to the server.
 */
public class CSFConstants extends ApiConstants {
	private static final String TAG = "CSFConsts";

	
	
	//DEBUG: This forces us to load the responses from static strings instead of going
	//	through the actual REST API.
	public static final boolean DEBUG_STUB_OFF_API_WITH_STATIC_RESPONSES = false;	
	
	/**
	 * Host, port and SSL flag go together: 443 is the standard HTTPS port, so changing
	 * REST_USE_SSL without changing the port breaks the connection.
	 */
	public static final String REST_SERVER = "api.vmhost.example";
	public static final int    REST_PORT = 443;
	public static final boolean REST_USE_SSL = true;
	public static final String REST_REGISTRATION_ID_URI = "/urest1.0/csf/android/regid";
	
	public static final String REST_GET_PREF_URI = "/urest1.0/csf/retrieve";
	public static final String REST_SET_PREF_URI = "/urest1.0/csf/store";
	
	public static final String REST_FETCH_POOLNUMBERS = "/urest1.0/csf/poolnumbers";
	public static final String REST_FETCH_FREENUMBERS = "/urest1.0/csf/freenumbers";
	public static final String REST_INJECT_EVENT_URI = "/urest1.0/csf/inject";
	public static final String REST_LOG_URI = "/urest1.0/csf/log";
	
	public static final String REST_GREETING_LIST_URI = "/urest1.0/csf/greetings/list";
	public static final String REST_PLAY_PERSONAL_GREETING_URI = "/urest1.0/csf/play/greetings/personal1";
	/**
	 * Ends with "/" because a greeting type is appended to it. For example, this plus
	 * CSF_GREETING_PERSONAL gives "/urest1.0/csf/play/greetings/personal1", the same as
	 * REST_PLAY_PERSONAL_GREETING_URI.
	 */
	public static final String REST_PLAY_GREETING_URI = "/urest1.0/csf/play/greetings/";
	/**
	 * Also takes a greeting type after the trailing "/". With "personal1" it equals
	 * REST_CREATE_UPDATE_PERSONAL_GREETING_URI.
	 */
	public static final String REST_CREATE_UPLOAD_GREETING_URI = "/urest1.0/csf/upload/greetings/";
	public static final String REST_CREATE_UPDATE_PERSONAL_GREETING_URI = "/urest1.0/csf/upload/greetings/personal1";
	public static final String REST_GREETING_SETTINGS_URI = "/urest1.0/csf/greetings/settings";
	
	/**
	 * JSON RESPONSE STRINGS
	 */
	
	public static final String DEBUG_CSF_REGISTER_RESPONSE_STRING = 
	"{\"success\":{\"personid\":\"123\",\"pin\":\"1234\",\"fwd\":\"*45456565\",\"unfwd\":\"*33333\",\"access\":1,\"pickup\":\"false\"}}";
		
	/**
	 * Same shape as DEBUG_CSF_GROUPS_RESPONSE_STRING. "members" is one comma-separated string, not
	 * a JSON array, and "greetver" is a number while "gid" is a string.
	 */
	public static final String DEBUG_CSF_GROUP_LIST_RESPONE_STRING = 
	"{\"success\":[" +
			"{\"name\":\"friends\",\"msid\":\"msid1\",\"gid\":\"1010\",\"members\":\"12,34,56,78\",\"greetver\":1,\"greeturl\":\"http://www.domain.com/get_greeting\"}," +
			"{\"name\":\"business\",\"msid\":\"msid2\",\"gid\":\"2020\",\"members\":\"12,34,56,78\",\"greetver\":1,\"greeturl\":\"http://www.domain.com/get_greeting\"}" +
			"]" +
	"}";
	

	//DEBUG: Sample groups response
	public static final String DEBUG_CSF_GROUPS_RESPONSE_STRING = 
	"{\"success\":[" +
			"{\"name\":\"friends\",\"msid\":\"msid1\",\"gid\":\"1010\",\"members\":\"950,556,926,950\",\"greetver\":1,\"greeturl\":\"http://www.domain.com/get_greeting\"}," +
			"{\"name\":\"business\",\"msid\":\"msid2\",\"gid\":\"2020\",\"members\":\"950,926,876,950\",\"greetver\":1,\"greeturl\":\"http://www.domain.com/get_greeting\"}" +
			"]" +
	"}";
	
	//DEBUG: Sample message list response
	public static final String DEBUG_CSF_MESSAGE_LIST_RESPONSE_STRING = 
	"{ \"success\": { \"folderlist\": [ "+
		"{ \"folder\":\"Inbox\",   \"msglist\": [ " +
			"  { \"id\":\"1234.5678\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
			"\"annotation\":\"Hey This is the first message I am going to make it a little longer this time to show the wrapping\",\"callerid\":\"Northwind Telecom Co\",\"callerName\":\"Northwind\"}, " +
			"  { \"id\":\"9085550101\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
			"\"annotation\":\"Hey b\",\"callerid\":\"1234441212\",\"callerName\":\"Home\"}, " +
			"  { \"id\":\"9085550102\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
			"\"annotation\":\"Hey c\",\"callerid\":\"7325550100\",\"callerName\":\"\"}, " +
			"  { \"id\":\"1234.5681\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
			"\"annotation\":\"Hey d\",\"callerid\":\"1234441212\",\"callerName\":\"\"}, " +
			"  { \"id\":\"1234.5682\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
			"\"annotation\":\"Hey e\",\"callerid\":\"5555551212\",\"callerName\":\"\"}, " +
			"  { \"id\":\"1234.5683\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
			"\"annotation\":\"Hey let's make this one a little longer too so that the wrapping can be shown here too.  Is this long enough? I sure hope so.\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\"}, " +
			"  { \"id\":\"1234.5684\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
			"\"annotation\":\"Hey g\",\"callerid\":\"1234441212\",\"callerName\":\"Jane Sample\"}, " +
			"  { \"id\":\"1234.5685\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
			"\"annotation\":\"Hey h\",\"callerid\":\"1234441212\",\"callerName\":\"Teacher's Pet\"}, " +
			"  { \"id\":\"1234.5686\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
			"\"annotation\":\"Hey i\",\"callerid\":\"1234441212\",\"callerName\":\"Flounder\"}, " +
			"  { \"id\":\"1234.5687\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
			"\"annotation\":\"Hey j\",\"callerid\":\"1234441212\",\"callerName\":\"Bit Post\"} " +
			" ] }, " +
		"{ \"folder\":\"Trash\",   \"msglist\": [ " +
			"  { \"id\":\"5678.1234\"} " +
			"  ] } " +
		"]" +
	"}" +
"}";
	
	//DEBUG: Sample single message response
	public static final String DEBUG_CSF_MESSAGE_RESPONSE_STRING = 
	"{ \"success\": " +
		"  { \"id\":\"1234.5678\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
		"\"annotation\":\"Hey a\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\"}" +
	"}";
	
	//DEBUG: Sample offers response
	//"has" refers to offers we have already selected
	//"pending" refers to any purchases we have made that have processing pending (payment declined? etc)
	public static final String DEBUG_CSF_GETOFFERS_RESPONSE_STRING = 
			"{\"success\":{\"personid\":\"123456\",\"has\":[\"trial\"],\"had\":[\"\"],\"available\":[\"paid\", \"onhold\"],\"pending\":[\"\"],\"daysleft\":\"25\", \"injeopardy\":\"false\", \"account\":\"active\"}}";
	
	//DEBUG: Sample response when accepting an offer
	public static final String DEBUG_CSF_ACCEPT_OFFER_RESPONSE_STRING = 
			"{\"success\":{\"personid\":\"123\",\"has\":[\"Some Offer\"],\"pending\":[\"Some Offer\"]}}";
	
	//DEBUG: Sample response when removing a pending offer
	public static final String DEBUG_CSF_REMOVE_PENDING_OFFER_RESPONSE_STRING = 
			"{\"success\":{\"personid\":\"123\",\"has\":[\"Some Offer\"],\"pending\":[\"Some Offer\"]}}";
	
	//DEBUG: Sample response carrying the device's GCM registration id
	public static final String DEBUG_CSF_REGISTRATION_ID_RESPONSE_STRING = 
			"{\"success\":{\"regid\":\"GCM_REGISTRATION_ID_PLACEHOLDER\"}}";
	
	//Greeting defaults
	public static final int CSF_DEFAULT_MAX_PERSONAL_GREETINGS = 1;
	/**
	 * Goes with a maximum of one personal greeting, which is why only the "personal1" slot has its
	 * own URIs.
	 */
	public static final int CSF_DEFAULT_GREETING_LENGTH_SECS = 60;
	
	/**
	 * Here "success" is an array of objects keyed by greeting type. The value is a string ("15"),
	 * not a number.
	 */
	public static final String DEBUG_CSF_CREATE_UPDATE_PERSONAL_GREETING_RESPONSE_STRING = 
			"{\"success\":[" +
				"{\"personal1\":\"15\"}" +
			"]}";
			
	//REST String keys
	public static final String CSF_REGID_ID = "regid";
	
	/**
	 * These keys match DEBUG_CSF_REGISTER_RESPONSE_STRING. There "access" is a number, while
	 * "personid" and "pin" are strings.
	 */
	public static final String CSF_REG_PERSON_ID = "personid";
	public static final String CSF_REG_PIN = "pin";
	public static final String CSF_REG_FWD = "fwd";
	public static final String CSF_REG_VMAIL_ACCESS_NUM = "access";
	public static final String CSF_REG_UNFWD = "unfwd";
	public static final String CSF_REG_AANUM = "aanum";
	/**
	 * In the sample reply this key holds the string "false", not a JSON boolean.
	 */
	public static final String CSF_REG_REGISTERED = "pickup";	//Yeah I know, get and post don't match
	public static final String CSF_REG_OFFER = "offer";	//Yeah I know, get and post don't match
	
	/**
	 * Same text as CSF_CONTACT_MSID. Changing one constant does not change the other.
	 */
	public static final String CSF_GRP_MSID = "msid";
	public static final String CSF_GRP_GID = "gid";
	
	public static final String CSF_CONTACT_ABID = "abid";
	public static final String CSF_CONTACT_MSID = "msid";
	
	/**
	 * An error reply carries a "code" and a "human" message under the "error" key.
	 */
	public static final String CSF_ERROR_CODE = "code";
	public static final String CSF_ERROR_MSG = "human";	
	
	/**
	 * "name" is also CSF_SETTINGS_NAME, and "fwd"/"unfwd" also appear as the CSF_REG_ and
	 * CSF_SETTINGS_ keys. Each constant must be kept in step on its own.
	 */
	public static final String CSF_PREF_NAME = "name";
	public static final String CSF_PREF_DATA = "data";
	
	public static final String CSF_PLAY_URL = "url";
	
	/**
	 * Each reply holds its payload under one of these two top-level keys. All the sample replies
	 * use "success".
	 */
	public static final String CSF_REQ_SUCCESS = "success";
	public static final String CSF_REQ_ERROR = "error";
	
	public static final String CSF_MSGLIST = "msglist";
	public static final String CSF_MSGLIST_FOLDERLIST = "folderlist";
	/**
	 * Lowercase while the server sends "Inbox". CSFFolder.getFolderByName compares ignoring case,
	 * so this still matches.
	 */
	public static final String CSF_MSGLIST_INBOX = "inbox";	//Inbox is the default folder name
	/**
	 * Capitalised like the "New" state in the sample messages. The server's state values are
	 * compared against this text.
	 */
	public static final String CSF_MSG_READ = "Read";	//String for newly read message

	//Account setup 	
	//"has" refers to offers we have already selected
	//"had" refers to past offers
	//"available" refers to offers that the user can sign up for if the has is empty
	//"pending" refers to any purchases we have made that have processing pending (payment declined? etc)
	public static final String CSF_ALACARTE_OFFER = "alacarte";
	/**
	 * In the sample offers reply, "had" and "pending" are [""] when empty, so an array of length 1
	 * does not mean one offer. "daysleft" and "injeopardy" arrive as strings ("25", "false").
	 */
	public static final String CSF_CREDITS = "credits";	
	public static final String CSF_HAS_OFFER = "has";
	public static final String CSF_HAD_OFFER = "had";
	public static final String CSF_AVAILABLE_OFFER = "available";
	public static final String CSF_PENDING_OFFER = "pending";
	//Has the user started pairing the device and filled out the appropriate forward/unforward settings
	public static final String CSF_SETTINGS_FWD = "fwd";
	public static final String CSF_SETTINGS_UNFWD = "unfwd";
	public static final String CSF_SETTINGS_VVM = "vvm";
	//Send info on the account so that we can unenroll (*45454545)
	public static final String CSF_ACCOUNT_STATE = "account";
	//IS this user running the vmapp and under what connection is it registered SMS/PUSH
	public static final String CSF_SETTINGS_REACHME = "reachme";
	public static final String CSF_SETTINGS_SMS = "sms";
	//Will the user be notified about new msgs via email?
	public static final String CSF_SETTINGS_EMAIL = "email";
	public static final String CSF_SETTINGS_EMAIL_ADDRESS ="emailaddr";
	//Do we have access to the users contact list
	public static final String CSF_SETTINGS_NAME = "name";
	//Is transcription allowed
	public static final String CSF_SETTINGS_TRANSCRIBE = "transcribe";
	//How many days are left before the trial ends
	public static final String CSF_SERVICE_DAYS_LEFT = "daysleft";
	//Is the service in jeopardy due to a failed payment?
	public static final String CSF_SERVICE_INJEOPARDY = "injeopardy";
	
	//What id do we use to track notification emails/sms
	public static final String CSF_HARDWARE_CID= "cid";
	//Do we want to receive notifications via email and or sms
	public static final String CSF_EMAILNOTIF = "emailnotif";
	public static final String CSF_SMSNOTIF = "smsnotif";
	
	//Who sent us the pin
	public static final String CSF_SENDING_PIN_SRC = "src";
	
	//Greeting Types
	public static final String CSF_GREETING_PERSONAL = "personal1";
	/**
	 * These values name greeting types. "personal1" is also the last path segment of the personal
	 * greeting URIs.
	 */
	public static final String CSF_GREETING_MAXEXTPERSONAL = "maxextpersonal";	//Max extension personal
	public static final String CSF_GREETING_ENTERPRISEINT = "enterpriseint";	//Enterprise intro
	public static final String CSF_GREETING_DEFAULT = "default";
	public static final String CSF_GREETING_SYSTEM = "system";
	/**
	 * Uses an underscore, unlike the other keys here.
	 */
	public static final String CSF_GREETING_LENGTH = "greeting_length";
	
	//Share greeting URLs
	public static final String CSF_SHARE_URL = "turl";
	/**
	 * Same "id" key as a message id in the message list replies.
	 */
	public static final String CSF_SHARE_MESSAGE_ID = "id";
	
	//Verify forwarding checks
	public static final String CSF_VERIFY_FORWARDING_CHECK_JOB_STATUS = "status";
	/**
	 * Goes with the "status" key above when checking a forwarding job.
	 */
	public static final String CSF_VERIFY_FORWARDING_JOBID = "jobid";  
	
     
	
}
