/*
 * Routes app log calls to Android's Log under one shared tag, LOGTAG, prefixing each message with
 * a level letter and, for calls limited to local logs, an "l" marker. Static flags set by init
 * decide which levels print, and a separate local-logs switch gates the l-prefixed methods.
 * Warnings and errors sent through the two-argument w and e, and levels 4 to 6 sent through a, are
 * also stored in UmLibDb while app logs are enabled. The database is opened lazily with the
 * Context saved by init, so init should run first.
 */
package com.norrolor.utils;

import android.content.Context;
import android.util.Log;

import com.norrolor.persistance.UmLibDb;

public class MyLog {
	public static String LOGTAG = "UMOB";
	/**
	 * Before init runs, only warnings and errors print.
	 */
	public static boolean VERBOSE = false;
	public static boolean DEBUG = false;
	public static boolean INFO = false;
	public static boolean WARNING = true;	
	public static boolean ERROR = true;
	
	private static boolean m_bEnableAppLogs = true;
	private static boolean m_bEnableLocalLogs = false;
	
	/**
	 * These copy m_bEnableLocalLogs only at class load; init and setEnableLocalLogs refresh them.
	 */
	public static boolean ERROR_LOCAL = m_bEnableLocalLogs;
	public static boolean WARNING_LOCAL = m_bEnableLocalLogs;
	public static boolean INFO_LOCAL = false;
	
	public static final int nLogLevel = 5;  //this level includes E,W
	public static final String LOG_ERROR_TAG =   "E";
	public static final String LOG_WARNING_TAG = "W";
	public static final String LOG_INFO_TAG =    "I";
	public static final String LOG_DEBUG_TAG =   "D";
	public static final String LOG_VERBOSE_TAG = "V";

	/**
	 * Stays null until init_umlib runs, either from init with app logs on or lazily on the first
	 * stored or pruned entry.
	 */
	static UmLibDb m_umLibDb = null;
	static Context m_context = null;

	public static void init(Context context, int iLogLevel, String sLogTag, boolean bEnableAppLogs){
		boolean bEnableLocalLogs = false;
		init(context, iLogLevel, sLogTag, bEnableAppLogs, bEnableLocalLogs);
	}
	public static void init(Context context, int iLogLevel, String sLogTag, boolean bEnableAppLogs, boolean bEnableLocalLogs){
		LOGTAG = sLogTag;
		init(context, iLogLevel, bEnableAppLogs, bEnableLocalLogs);
	}
	public static void init(Context context, int iLogLevel, boolean bEnableAppLogs){
		boolean bEnableLocalLogs = false;
		init(context, iLogLevel, bEnableAppLogs, bEnableLocalLogs);
	}
	/**
	 * Each flag is true when iLogLevel is at or below its threshold, so lower levels print more.
	 * E.g. 5 leaves VERBOSE, DEBUG and INFO false and WARNING and ERROR true; 7 or more silences
	 * every level-gated method.
	 */
	public static void init(Context context, int iLogLevel, boolean bEnableAppLogs, boolean bEnableLocalLogs){
		m_context = context;
		m_bEnableAppLogs = bEnableAppLogs;
		m_bEnableLocalLogs = bEnableLocalLogs;

		VERBOSE = iLogLevel <= 2;
		DEBUG = iLogLevel <= 3;
		INFO = iLogLevel <= 4;
		WARNING = iLogLevel <= 5;
		ERROR = iLogLevel <= 6;
		ERROR_LOCAL = m_bEnableLocalLogs;
		WARNING_LOCAL = m_bEnableLocalLogs;
		INFO_LOCAL = false;
		
		// With app logs off the database is not opened here; enabling them later opens it on the
		// first stored entry.
		if (m_bEnableAppLogs){
			init_umlib();
		}
	}


    /**
     * Only flips the flag; the next createLogEntry or pruneLogEntries opens the database if
     * needed.
     */
    public static void enableAppLogs () {
		m_bEnableAppLogs = true;
    }

	public static void disableAppLogs () {
		m_bEnableAppLogs = false;
	}

    public static void setEnableLocalLogs (boolean bValue) {
		m_bEnableLocalLogs = bValue;
		ERROR_LOCAL = m_bEnableLocalLogs;
		WARNING_LOCAL = m_bEnableLocalLogs;
		INFO_LOCAL = false;
    }

	public static boolean getEnableLocalLogs () {
		return m_bEnableLocalLogs;
	}

	/**
	 * Passes 7 as the days to keep. m_umLibDb is assigned before e runs, so the entry e stores for
	 * the prune count does not reopen the database.
	 */
	public static void init_umlib(){
		m_umLibDb = UmLibDb.getInstance(m_context);
		m_umLibDb.open();
		int iDeleted =  m_umLibDb.pruneLogEntries(7);
		if (iDeleted > 0 && MyLog.ERROR){
			MyLog.e("LOG", "init: Pruning to 7 days ... deleted " + iDeleted + " log entries");
		}
	}

	/**
	 * obj and ex are turned into text with toString, so neither may be null.
	 */
	public static void v(Object obj, Exception ex){
		if (VERBOSE)
			Log.v(LOGTAG, LOG_VERBOSE_TAG + "|" + obj.toString()+"|"+ex.toString());
	}
	
	public static void v(String msg){
		if (VERBOSE)
			Log.v(LOGTAG, LOG_VERBOSE_TAG + "|" + msg);
	}

	public static void v(String sLogTag, String msg){
		if (VERBOSE)
			Log.v(LOGTAG, LOG_VERBOSE_TAG + "|" + sLogTag + "|" + msg);
	}
	/**
	 * Prints at verbose level without checking the local-logs switch, unlike ld, li, lw and le.
	 */
	public static void lv(String sLogTag, String msg){
		if (VERBOSE)
			Log.v(LOGTAG, LOG_VERBOSE_TAG + "l|" + sLogTag + "|" + msg);
	}
	
	public static void d(String msg){
		if (DEBUG)
			Log.d(LOGTAG, LOG_DEBUG_TAG + "|" + msg);
	}
	
	public static void d(String sLogTag, String msg){
		if (DEBUG)
			Log.d(LOGTAG, LOG_DEBUG_TAG + "|" + sLogTag + "|" + msg);
	}
	public static void ld(String sLogTag, String msg){
		if (DEBUG && m_bEnableLocalLogs)
			Log.d(LOGTAG, LOG_DEBUG_TAG + "l|" + sLogTag + "|" + msg);
	}
	
	/**
	 * Appends the caller location from oSrcLoc.getInfo, and writes "D|" without the l marker
	 * though it still needs local logs on.
	 */
	public static void ld(String sLogTag, String msg, SrcLoc oSrcLoc){
		if (DEBUG && m_bEnableLocalLogs)
			Log.d(LOGTAG, LOG_DEBUG_TAG + "|" + sLogTag + "|" + msg + ":[" + oSrcLoc.getInfo() + "]");
	}

	public static void d(String sLogTag, String msg, SrcLoc oSrcLoc){
		if (DEBUG)
			Log.d(LOGTAG, LOG_DEBUG_TAG + "|" + sLogTag + "|" + msg + ":[" + oSrcLoc.getInfo() + "]");
	}
	
	public static void i(String msg){
		if (INFO)
			Log.i(LOGTAG, LOG_INFO_TAG + "|" + msg);
	}

	public static void i(String sLogTag, String msg){
		if (INFO)
			Log.i(LOGTAG, LOG_INFO_TAG + "|" + sLogTag + "|" + msg);
	}
	
	public static void li(String sLogTag, String msg){
		if (INFO && m_bEnableLocalLogs)
			Log.i(LOGTAG, LOG_INFO_TAG + "l|" + sLogTag + "|" + msg);
	}
	
	public static void w(String msg){
		if (WARNING)
			Log.w(LOGTAG, LOG_WARNING_TAG + "|" + msg);
	}

	public static void lw(String sLogTag, String msg){
		if (WARNING && m_bEnableLocalLogs)
			Log.w(LOGTAG, LOG_WARNING_TAG + "l|" + sLogTag + "|" + msg);
	}

	/**
	 * This two-argument form both prints and stores the message as entry level 2, while the
	 * one-argument form only prints.
	 */
	public static void w(String sLogTag, String sLogMsg) {
		if (WARNING) {
			Log.w(LOGTAG, LOG_WARNING_TAG + "|" + sLogTag + "|" + sLogMsg);
			createLogEntry(2, sLogTag, sLogMsg);
		}
	}
	
	public static void e(String msg){
		if (ERROR)
			Log.e(LOGTAG, LOG_ERROR_TAG + "|" + msg);
	}

	/**
	 * Stored as entry level 1.
	 */
	public static void e(String sLogTag, String sLogMsg) {
		if (ERROR) {
			Log.e(LOGTAG, LOG_ERROR_TAG + "|" + sLogTag + "|" + sLogMsg);
			createLogEntry(1, sLogTag, sLogMsg);
		}
	}
	
	public static void le(String sLogTag, String sLogMsg) {
		if (ERROR && m_bEnableLocalLogs) {
			Log.e(LOGTAG, LOG_ERROR_TAG + "l|" + sLogTag + "|" + sLogMsg);
		}
	}
	
	public static void le(String sLogTag, String msg, SrcLoc oSrcLoc) {
		if (ERROR && m_bEnableLocalLogs) 
			Log.e(LOGTAG, LOG_ERROR_TAG + "|" + sLogTag + "|" + msg + ":[" + oSrcLoc.getInfo() + "]");
	}		
	
	public static void e(String sLogTag, String msg, SrcLoc oSrcLoc){
		if (ERROR) 
			Log.e(LOGTAG, LOG_ERROR_TAG + "|" + sLogTag + "|" + msg + ":[" + oSrcLoc.getInfo() + "]");
	}	
	/**
	 * Uses sLogTag as the Android tag instead of LOGTAG and stores no entry.
	 */
	public static void e(String sLogTag, String sMsg, Exception ex){
		if (ERROR)
			Log.e(sLogTag, LOG_ERROR_TAG + "|" + sLogTag+"|"+sMsg +":"+ex.toString());
	}

	/**
	 * la and a ignore the level flags. la prints only when local logs are on and never stores,
	 * while a always prints and stores levels 4 to 6.
	 */
	public static void la(int iLogLevel, String sLogTag, String sMsg) {
		final boolean bLocal = true;
		logAlways(bLocal, sLogTag, iLogLevel, sMsg);
	}

	public static void a(int iLogLevel, String sLogTag, String sMsg) {
		final boolean bLocal = false;
		logAlways(bLocal, sLogTag, iLogLevel, sMsg);
	}

	// levels: 2 verbose, 3 debug, 4 info, 5 warning, 6 error
	public static void logAlways (boolean bLocal, String sAppLogTag, int iLogLevel, String sLogMsg) {
		String sLogLevelTag = "";

		if (bLocal && !m_bEnableLocalLogs)
			return;

		// Levels 2 and 3 only print, while 4, 5 and 6 also store entries at 3, 2 and 1 when not
		// local. E.g. a(5, "Net", "x") prints "W|Net|x" at warning and stores level 2.
		switch (iLogLevel) {
			case 2: {
				if (bLocal) {
					sLogLevelTag = LOG_VERBOSE_TAG + "l|";
				}
				else {
					sLogLevelTag = LOG_VERBOSE_TAG + "|";
				}
				Log.v(LOGTAG, sLogLevelTag + sAppLogTag + "|" + sLogMsg);
				break;
			}

			case 3: {
				if (bLocal) {
					sLogLevelTag = LOG_DEBUG_TAG + "l|";
				}
				else {
					sLogLevelTag = LOG_DEBUG_TAG + "|";
				}
				Log.d(LOGTAG,sLogLevelTag + sAppLogTag + "|" + sLogMsg);
				break;
			}

			case 4: {
				if (bLocal) {
					sLogLevelTag = LOG_INFO_TAG + "l|";
				}
				else {
					sLogLevelTag = LOG_INFO_TAG + "|";
				}
				Log.i(LOGTAG, sLogLevelTag + sAppLogTag + "|" + sLogMsg);

				if (!bLocal) {
					createLogEntry(3, sAppLogTag, sLogMsg);
				}
				break;
			}

			case 5: {
				if (bLocal) {
					sLogLevelTag = LOG_WARNING_TAG + "l|";
				}
				else {
					sLogLevelTag = LOG_WARNING_TAG + "|";
				}
				Log.w(LOGTAG, sLogLevelTag + sAppLogTag + "|" + sLogMsg);

				if (!bLocal) {
					createLogEntry(2, sAppLogTag, sLogMsg);
				}
				break;
			}

			case 6: {
				if (bLocal) {
					sLogLevelTag = LOG_ERROR_TAG + "l|";
				}
				else {
					sLogLevelTag = LOG_ERROR_TAG + "|";
				}
				Log.e(LOGTAG, sLogLevelTag + sAppLogTag + "|" + sLogMsg);


				if (!bLocal) {
					createLogEntry(1, sAppLogTag, sLogMsg);
				}
				break;
			}

			// An unknown level prints at info with no level letter, since sLogLevelTag is still
			// empty, and stores nothing.
			default:
				Log.i(LOGTAG, sLogLevelTag + sAppLogTag + "|" + sLogMsg);
		}
	}

	/**
	 * Does nothing while app logs are disabled; otherwise it opens the database on first use and
	 * stores the entry at the given level (1 error, 2 warning, 3 info, as the callers above use
	 * them).
	 */
	public static void createLogEntry (int iLogLevel, String sAppLogTag, String sLogMsg) {
		if (m_bEnableAppLogs) {
			if (m_umLibDb == null) {
				init_umlib();
			}

			if (m_umLibDb != null) {
				m_umLibDb.createLogEntry(iLogLevel, sAppLogTag, sLogMsg);
			}
		}
	}

	/**
	 *
	 * @param iDaysToKeep
	 * @return a value >=0 indicating the number of log entries deleted
	 */
	public static int pruneLogEntries (int iDaysToKeep) {
		// Opens the database on first use even when app logs are disabled.
		if (m_umLibDb == null) {
			init_umlib();
		}
		return (m_umLibDb != null) ? m_umLibDb.pruneLogEntries(iDaysToKeep) : 0;
	}

	/**
	 * Records where it was created: frame 1 of a fresh stack trace is the method that called new
	 * SrcLoc(), and frame 2 is its caller.
	 */
	public static class SrcLoc {
		public String sFile;
		public String sClass;
		public String sMethod;
		public int iLine;

		/**
		 * These parent fields are static, so all instances share them and getInfo reports the
		 * parent of the most recently created SrcLoc.
		 */
		public static String sParentFile;
		public static String sParentClass;
		public static String sParentMethod;
		public static int iParentLine;
		
		public SrcLoc() {
			// Any failure is ignored, leaving the fields null or 0.
			try {
				StackTraceElement[] ste = new Throwable().getStackTrace();
				if (ste != null && ste.length > 1) {
					sFile = ste[1].getFileName();
					sClass = ste[1].getClassName();
					sMethod = ste[1].getMethodName();
					iLine = ste[1].getLineNumber();
				} 
				if (ste != null && ste.length > 2) {
						sParentFile = ste[2].getFileName();
						sParentClass = ste[2].getClassName();
						sParentMethod = ste[2].getMethodName();
						iParentLine = ste[2].getLineNumber();
				}
			} catch (Exception ex) {
				
			}
		}
		
		/**
		 * getLineNumber gives a negative value when the line is unknown, and it is printed as is.
		 */
		public String getInfo() {
			return "f:" + MyUtils.STR(sFile) + " m:" + MyUtils.STR(sMethod) + " l:" + iLine + " "
						 + "pf:" + MyUtils.STR(sParentFile) + " pm:" + MyUtils.STR(sParentMethod) + " pl:" + iParentLine;
		}
	}
}
