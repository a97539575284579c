package com.norrolor.api;

/**
 * String keys and values shared with the server API. Several constants share a value, such as
 * "abid", "msid", "url", "dial", "fwd" and "unfwd". Each constant is separate, so changing one
 * does not change the others.
 */
public class ApiConstants {
	private static final String TAG = "APIConsts";

    /**
     * -1 is the sentinel for an id that is not set.
     */
    public static final int    INVALID_INT_ID            = -1;
    public static final long   INVALID_LONG_ID            = -1;
    
    public static final String REQ_SUCCESS   = "success";
    public static final String REQ_ERROR     = "error";
    
    public static final String ERROR_CODE = "code";
    public static final String ERROR_MSG = "human";

    /**
     * Key for the hardware client id.
     */
    public static final String HARDWARE_CID = "cid";   //hardware client id
    public static final String REGID_ID = "regid";

    public static final String REG_OFFER = "offer";
    public static final String REG_AANUM = "aanum";
    public static final String REG_VMAIL_ACCESS_NUM = "access";
    public static final String REG_FWD = "fwd";
    public static final String REG_UNFWD = "unfwd";
    public static final String REG_PIN = "pin";
    public static final String REG_PICKUP = "pickup";
    public static final String REG_FEATURES = "features";
    public static final String REG_PERSON_ID = "personid";
    
    // Offers
    public static final String HAS_OFFER   = "has";      // customer has unexpired offer
    public static final String HAD_OFFER   = "had";      // customer had an offer that has expired
    public static final String PENDING_OFFER   = "pending"; // customer has an offer pending from another caller
    public static final String AVAILABLE_OFFER   = "available";  // offers are available, but customer has no offer yet
    public static final String ALACARTE_OFFER   = "alacarte";  // customer has no expiring offers
    public static final String CREDITS   = "credits";
    public static final String ACCOUNT_STATE   = "account";  // customer account information

    public static final String CSF_FILE_AS         = "fileas";
    public static final String CSF_FIRST_NAME      = "firstname";
    public static final String CSF_LAST_NAME       = "lastname";
    public static final String CSF_MOBILE          = "mobile";
    public static final String CSF_MOBILE_2        = "mobile2";
    public static final String CSF_OTHER           = "other";
    public static final String CSF_FAVORITE        = "favorite";
    public static final String CSF_OUTDIAL_LOCAL   = "local";
    public static final String CSF_OUTDIAL_DIAL    = "dial";
    public static final String CSF_ABID_ID         = "abid";
    public static final String CSF_ACTIVITY_ID         = "aid";
    public static final String CSF_NOTE_ID         = "nid";
    public static final String CSF_CREATED         = "created";
    public static final String CSF_UPDATED         = "updated";
    public static final String CSF_TOUCHED         = "touched";
    /**
     * Note that CUSTOMER_ADDRESS_BOOK_ID is "abid", the same as CSF_ABID_ID and CONTACT_ABID,
     * while ADDRESS_BOOK_ID is the different key "ab".
     */
    public static final String ADDRESS_BOOK_ID         = "ab";
    public static final String CUSTOMER_ADDRESS_BOOK_ID         = "abid";

    public static final String SENDING_PIN_SRC          = "src";

    public static final String SERVICE_DAYS_LEFT = "daysleft";
    public static final String SERVICE_INJEOPARDY = "injeopardy";

    public static final String EVENT_FEED_URL = "url";                // full url to the feed
    public static final String EVENT_FEED_PREFIX = "feedprefix";      // event feed prefix
    public static final String EVENT_FEED_HOST = "host";              // host part of the feed url
    public static final String EVENT_FEED_PORT = "port";              // port part of the feed url
    public static final String EVENT_FEED_PATH = "path";              // path part of the feed url
    public static final String EVENT_FEED_RECONNECT_URL = "rurl";     // reconnect url of the feed
    public static final String EVENT_FEED_RECONNECT_PATH = "rpath";   // reconnect path of the feed

    public static final String GREETING_DEFAULT = "default";     // default greeting
    public static final String GREETING_SYSTEM = "system";       // system greeting
    /**
     * The trailing digit is part of the value.
     */
    public static final String GREETING_PERSONAL = "personal1";  // personal greeting

    public static final String PLAY_URL = "url";     // url to the vmail

    public static final String SETTINGS_EMAIL = "email";     // user email
    public static final String SETTINGS_NAME = "name";     // user name
    public static final String SETTINGS_SMS = "sms";
    public static final String SETTINGS_REACHME = "reachme";     // current reachme
    public static final String SETTINGS_VVM = "vvm";
    public static final String SETTINGS_FMFM = "fmfm";
    public static final String SETTINGS_FWD = "fwd";
    public static final String SETTINGS_UNFWD = "unfwd";
    public static final String SETTINGS_EMAIL_ADDRESS = "emailaddr";  // the plus (+) address
    public static final String SETTINGS_TRANSCRIBE = "transcribe";     // the transcribe flag

    public static final String SHARE_MESSAGE_ID = "id";         // shared message id
    public static final String SHARE_URL        = "turl";       // shortened url

    public static final String VERIFY_FORWARDING_JOBID = "jobid";         // job id returned by verify forwarding request
    public static final String VERIFY_FORWARDING_CHECK_JOB_STATUS = "status";         // job status returned by verify forwarding request

    public static final String OUTDIAL_DIAL = "dial";

    public static final String CONTACT_ABID  = "abid";
    public static final String CONTACT_MSID  = "msid";
    public static final String GRP_GID  = "gid";
    public static final String GRP_MSID  = "msid";

    /**
     * The capital R is part of the value, so any exact string comparison must match it.
     */
    public static final String MSG_READ  = "Read";
    public static final String PHONE_NUMBER_TYPE    = "ptype";    //phone number type

    public static final String MSGLIST    = "msglist";    //open messagelist for archived messages
    public static final String MSGLIST_FOLDERLIST    = "folderlist";    //folder for archived messages
    public static final String MSGLIST_INBOX    = "inbox";    //inbox for archived messages
    
}
