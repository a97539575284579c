/*
 * Shared constants for sync work: intent keys, broadcast action names, time limits, and item and
 * sync state codes. It also holds the SyncState enum and helpers that convert between a SyncState
 * and a "state=value" parameter string. Parsing goes through MyUtils.parsePrefs and
 * SyncState.getEnum, and writing goes through getSyncState(SyncState), which uses
 * SyncState.toString(). getEnum maps an empty value, as judged by MyUtils.isEmpty, to SYNCED, the
 * LOCAL, PARTIAL and LOCAL_FAILED texts to their constants, and anything else to INVALID.
 */
package com.norrolor.misc;

import com.norrolor.utils.MyUtils;

import java.util.Map;

public class SyncConstants {

	// Intent's key names
	public static final String SERVICE_INTENT_CALLER = "ServiceCaller";
	public static final String SERVICE_INTENT_OPERATION = "ServiceOperation";
	public static final String SERVICE_INTENT_ELEMENT = "ServiceElement";

	// Constants for Sync Refresh Broadcast Intent
	public static final String BROADCAST_ACTION = "DATASET CHANGED INTENT";
	public static final String BROADCAST_ACTION_NEW_ITEM = "com.norrolor.NEW_ITEM";
	public static final String BROADCAST_ACTION_START_CONTACTS = "DATASET CHANGING INTENT CONTACTS";
	public static final String BROADCAST_ACTION_START_NOTES = "DATASET CHANGING INTENT NOTES";
	public static final String BROADCAST_ACTION_START_RECENT = "DATASET CHANGING INTENT RECENT";
	public static final String BROADCAST_REFRESH_START = "REFRESH STARTED";
	public static final String BROADCAST_REFRESH_END = "REFRESH ENDED";
	public static final String BROADCAST_LOGIN_ERROR = "LOGIN_ERROR";

	public static final String BROADCAST_ELEMENT = "ELEMENT";

	// Maximum delay between SMS Sent and Delivery
	public static final int SMS_MAX_WARNING_DELAY_SECONDS = 1 * 60;
	/**
	 * SMS_MAX_WARNING_DELAY_SECONDS and this value are in seconds (60 and 300), while the next
	 * limit is in milliseconds: 24*3600*1000 = 86,400,000, one day, which still fits in an int.
	 */
	public static final int SMS_MAX_RETRY_SECONDS = 5 * 60;
	public static final int MAX_TIME_RECENT_MILLISECONDS = 24 * 3600 * 1000;

	public enum SyncElement {
		CALLS, ACTIVITIES, ACTIVITIESLITE, CONTACTS, NOTES, SMS, SETTINGS, GREETINGS, ALL, OFFERS, APP_CONFIGS, POSTS, STATUS, PROFILE, FEEDS, LIKE, COMMENT, ATTACH, TAGS, ADHOC,
	}

	public enum SyncState {
		/**
		 * Each constant pairs the text written into sync parameter strings with an int; SYNCED's
		 * text is empty, so an empty state value reads back as SYNCED.
		 */
		INVALID("invalid", 0), SYNCED("", 1), LOCAL("local", 2), PARTIAL("partial", 3), LOCAL_FAILED("local_failed", 4);

		private String m_sValue = "invalid";
		private int m_iValue = 0;

		private SyncState(String sValue, int iValue) {
			m_sValue = sValue;
			m_iValue = iValue;
		}

		/**
		 * Returns the wire text rather than the constant name, so LOCAL_FAILED is written as
		 * "local_failed".
		 */
		public String toString() {
			return m_sValue;
		}

		/**
		 * Emptiness is checked first, then exact, case-sensitive matches; for example "partial"
		 * gives PARTIAL, while "LOCAL" or "synced" falls through to INVALID.
		 */
		public static SyncState getEnum(String sValue) {
			return MyUtils.isEmpty(sValue) ? SYNCED : sValue.equals(LOCAL.toString()) ? LOCAL : sValue.equals(PARTIAL.toString()) ? PARTIAL : sValue.equals(LOCAL_FAILED.toString()) ? LOCAL_FAILED : INVALID;
		}
	}

	public enum SyncPriority {
		REALTIME, HIGH, MED, BACKGROUND;
	}

	public enum SyncOperation {
		CREATE, UPDATE, DELETE, FETCH, FETCH_RECENT
	};

	public static final String SYNCPARAM_SYNC_STATE = "state";

	// Different Synchronization States for Items
	public static final int STATE_DEFAULT = 0;
	/**
	 * Item state codes count up from STATE_DEFAULT: READ is 1, UNREAD 2, and so on up to FLOATING
	 * at 15.
	 */
	public static final int STATE_READ = STATE_DEFAULT + 1;
	public static final int STATE_UNREAD = STATE_DEFAULT + 2;
	public static final int STATE_NEW = STATE_DEFAULT + 3;
	public static final int STATE_HIDDEN = STATE_DEFAULT + 4;
	public static final int STATE_DELETED = STATE_DEFAULT + 5;
	public static final int STATE_RECENT_DEFAULT = STATE_DEFAULT + 6;
	public static final int STATE_LOCAL = STATE_DEFAULT + 7;
	public static final int STATE_LOCAL_UPLOADED = STATE_DEFAULT + 8;
	public static final int STATE_LOCAL_FAILED = STATE_DEFAULT + 9;
	public static final int STATE_DOWNLOAD = STATE_DEFAULT + 10;
	public static final int STATE_DOWNLOADING = STATE_DEFAULT + 11;
	public static final int STATE_DOWNLOADED = STATE_DEFAULT + 12;
	public static final int STATE_THUMBED = STATE_DEFAULT + 13;
	public static final int STATE_THUMBED_GENERIC = STATE_DEFAULT + 14;
	public static final int STATE_FLOATING = STATE_DEFAULT + 15;
	
	// Different Synchronizatin States for Sync
	public static final int SYNC_STATE_INVALID = 100;
	/**
	 * Together with SYNC_STATE_INVALID these occupy 100 to 104, apart from the 0 to 15 item codes
	 * and from the SyncState enum's own 0 to 4 values.
	 */
	public static final int SYNC_STATE_SYNCED = 101;
	public static final int SYNC_STATE_LOCAL = 102;
	public static final int SYNC_STATE_PARTIAL = 103;
	public static final int SYNC_STATE_FAILED = 104;	

	public static final int CHOICE_DELETE = 0;
	public static final int CHOICE_EDIT = 1;
	public static final int CHOICE_CREATE = 1;

	/**
	 * Returns the parsePrefs map as is, with no default entries added.
	 */
	public static Map<String, String> getSyncParams(String sSyncParams) {
		Map<String, String> mapSyncParams = MyUtils.parsePrefs(sSyncParams);
		return mapSyncParams;
	}

	public static SyncState getSyncState(String sSyncParams) {
		SyncState state;

		// An empty parameter string returns SYNCED without parsing, matching the empty text SYNCED
		// writes.
		if (MyUtils.isEmpty(sSyncParams)) {
			state = SyncState.SYNCED;
		} else {
			Map<String, String> mapSyncParams = MyUtils.parsePrefs(sSyncParams);
			// A string without a state key gives null from Map.get, and that null is passed on to
			// getEnum.
			String sSyncState = mapSyncParams.get(SYNCPARAM_SYNC_STATE);
			state = SyncState.getEnum(sSyncState);
		}
		return state;
	}

	public static String getSyncState(SyncState syncState) {
		// Builds the form that getSyncState(String) reads back; for example LOCAL gives
		// "state=local" and SYNCED gives "state=".
		String sSyncParams = SYNCPARAM_SYNC_STATE + "=" + syncState.toString();
		return sSyncParams;
	}

}
