package com.norrolor.persistance;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One row of the app-log table. The date is in epoch seconds.
 */
public class LogEntry {
	private int m_iLogId;
	private int m_iState;
	private int m_iLogLevel;
	private long m_lEpochDate;
	private String m_sLogTag;
	private String m_sLogMsg;

	public void init(int iLogId, int iState, int iLogLevel, long lEpochDate, String sLogTag, String sLogMsg) {
		m_iLogId = iLogId;
		m_iState = iState;
		m_iLogLevel = iLogLevel;
		m_lEpochDate = lEpochDate;
		m_sLogTag = sLogTag;
		m_sLogMsg = sLogMsg;
	}

	/**
	 * The entry at the cursor's current row, or null for a null cursor.
	 */
	public static LogEntry get(Cursor cLogs) {
		return UmLibDb.getLogEntry(cLogs);
	}

	public int getLogId() {
		return m_iLogId;
	}

	public int getState() {
		return m_iState;
	}

	public int getLogLevel() {
		return m_iLogLevel;
	}

	public long getEpochDate() {
		return m_lEpochDate;
	}

	public String getLogTag() {
		return m_sLogTag;
	}

	public String getLogMsg() {
		return m_sLogMsg;
	}

	/**
	 * The date as ISO-8601 in UTC, e.g. 2024-01-31T17:05:00Z.
	 */
	public String getDateStringForServer() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(m_lEpochDate * 1000L));
	}
}
