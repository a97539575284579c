/*
 * String constants naming each app-log column; renaming one here changes the name used by
 * everything that reads these constants.
 */
package com.norrolor.persistance;

/**
 * Column names of the app-log table.
 */
public interface AppLogColumns {
	public static final String LOG_ID = "logId";
	public static final String STATE = "state";
	public static final String LOG_LEVEL = "logLevel";
	public static final String EPOCHDATE = "epochdate";
	public static final String LOG_TAG = "logTag";
	public static final String LOG_MSG = "logMsg";
}
