package com.norrolor.misc;

public class GcmConstants {
	private static final String TAG = "GcmConsts";
	
	// TODO: Change Sender ID if using new google project Id
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Key of the extra whose value is one of the MESSAGE_TYPE_* strings below.
	 */
	public static final String MESSAGE_TYPE_EXTRA = "mt";		// Extra Key name for Message type
		
	public static final String MESSAGE_TYPE_DEBUG = "debug";
	public static final String MESSAGE_TYPE_STATUS_REPORT = "report";
	public static final String MESSAGE_TYPE_API_CONFIG = "apicfg";
	public static final String MESSAGE_TYPE_ERROR_REPORT = "errrpt";
	public static final String MESSAGE_TYPE_PING = "ping";

	// API Config related patameters
	public static final String API_CONFIG_REST_URL = "resturl";
	public static final String API_CONFIG_APP_KEY = "appkey";
	public static final String API_CONFIG_APP_DOMAIN = "appdomain";
	public static final String API_CONFIG_WEB_URL = "weburl";
	public static final String API_CONFIG_RESET = "reset";
	
	// For C2DM Messages:
	public static final String C2DM_MESSAGE_TYPE_DEBUG = "debug";
	public static final String LOG_LEVEL_EXTRA_INT = "loglevel";
	public static final String C2DM_DEBUG_LEVEL_EXTRA_INT = "level";
	
	/**
	 * 2*24*3600*1000 = 172,800,000 ms. This still fits in an int, but spans past about 24.8 days
	 * would not.
	 */
	public static final int GCM_REGISTRATION_ID_EXPIRATION_MS = 2*24*3600*1000; // 2 days expiration
	/**
	 * 86,400,000 ms.
	 */
	public static final int MS_IN_DAY = 24*3600*1000; // milliseconds in 1 days
	public static final int GCM_NO_EXPIRATION = 0;
	
	
}
