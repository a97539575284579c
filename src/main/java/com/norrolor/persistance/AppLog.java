/*
 * Stores application log records in a SQLite table and manages them through static helpers that
 * each take an already-open SQLiteDatabase. createTable must run before any insert. createLogEntry
 * adds rows in STATE_NEW, and fetchNewLogEntries returns up to SYNC_LIMIT of those rows as a
 * cursor. updateLogEntryState changes a row's state by logId, and deleteSynchedLogEntries or
 * deleteOldLogEntries prune the table. Every data method checks that the database is non-null and
 * open, and returns a failure value instead of touching it when that check fails; timestamps are
 * stored as epoch seconds.
 */
package com.norrolor.persistance;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrolor.utils.DbUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;



/**
 * Provides access to the LOG database.
 * 
 * Fully static class
 * 
 *  Simple implementation
 */
public class AppLog   implements AppLogColumns  {

	private static final String  TAG = "AppLog";
	
	 /** table we are dealing with  */
    public static final String DATABASE_TABLE = "applog";
    
    /**
     * Used as the ORDER BY clause of fetchNewLogEntries.
     */
    public final static String SORT_BY_STATE ="state ASC";
    
    //Creating log  sql
    static final String DATABASE_CREATE ="CREATE TABLE IF NOT EXISTS "
    		+ DATABASE_TABLE
    		+" (logId INTEGER PRIMARY KEY AUTOINCREMENT,"
    		+ "state INTEGER,"
    		+ "logLevel INTEGER,"
    		+ "epochdate INTEGER,"
    		+ "logTag TEXT,"
    		+ "logMsg TEXT"
    		+")";
    		
    /**
     * Run by dropTable; IF EXISTS lets it succeed even when the table was never created.
     */
    private static final String DATABASE_DROP =      		
   	 	"DROP TABLE IF EXISTS " + DATABASE_TABLE;
    
    
    
    
    //Log Levels
    public static final int LOG_LEVEL_CRITICAL=0;
    /**
     * Lower numbers are more severe; createLogEntry accepts only values from LOG_LEVEL_CRITICAL
     * (0) through LOG_LEVEL_TRACE (5).
     */
    public static final int LOG_LEVEL_MAJOR=1;
    public static final int LOG_LEVEL_MINOR=2;
    public static final int LOG_LEVEL_FYI=3; //fyi only
    
    public static final int LOG_LEVEL_DEBUG=4; //debugging
    public static final int LOG_LEVEL_TRACE=5; //everything

    
    /**
     * Values of the state column: inserted rows always start at STATE_NEW, and the new-row
     * selections here all test for 0.
     */
    public final static int STATE_NEW=0;
    /**
     * Rows reach this state only through updateLogEntryState, and deleteSynchedLogEntries removes
     * exactly these rows.
     */
    public final static int STATE_SYNCHED=1;
    
    //Synch attempt limit
    static final int SYNC_LIMIT=100; //only try to synch this many at a time
    
    /**
     * Literal form of the state test, matching STATE_NEW's value 0.
     */
    static final String WHERE_STATE_NEW="state = 0";

    /**
     * Expands to "select * from  applog where state=0 order by EPOCHDATE ASC"; SQLite column names
     * are case-insensitive, so EPOCHDATE matches epochdate.
     */
    public static final String SELECT_NEW_LOGS="select * from " +
			" " + DATABASE_TABLE + " where state=" + STATE_NEW
			+  " order by EPOCHDATE ASC";

    /**
     * List of all columns
     */
    static final String[] ALL_COLUMNS = new String[] {
		"logId",
		"state",
		"logLevel",
		"epochdate",
		"logTag",
		"logMsg"
    };
    
    
    // private ctor, we will be static
    private AppLog() {
    	
    }
    
	
    /**
     * Returns list of all columns, concatenated with sTable prefix
     * @param sTable
     * @return string of all columns prefixed by sTable
     */
    public static String getColumns(String  sTable	) {
    	String sAllColumns = "";
    	StringBuffer sColumns = new StringBuffer("");
    	int nIdx=0;
    	int nLen=ALL_COLUMNS.length;
    	
    	// Each column gets the table prefix, e.g. sTable "a" gives
    	// "a.logId,a.state,a.logLevel,a.epochdate,a.logTag,a.logMsg".
    	String sPrefix = sTable+".";
    	for (String sCol : ALL_COLUMNS) {
    		sColumns.append(sPrefix).append(sCol);
    		// A comma follows every column except the last, so the list never ends with a
    		// separator.
    		if (nIdx!=(nLen-1)) {
    			sColumns.append(",");
    		}
    		nIdx++;
    	}
    	sAllColumns = sColumns.toString();
		return sAllColumns;
	}
    
    //This is safe to call if it's already been called
	public static void createTable(SQLiteDatabase dbData) {
		
		if (MyLog.DEBUG) {
			MyLog.d(TAG,"createTable:" + DATABASE_CREATE);
		}
		
		
    	dbData.execSQL(DATABASE_CREATE);
	}


	public static void createTriggers(SQLiteDatabase dbData) {
	}
	
	
	/**
	 * Removes the table and all its rows; createTable can rebuild it afterwards.
	 */
	public static void dropTable(SQLiteDatabase dbData) {
		if (MyLog.DEBUG) {
			MyLog.d(TAG,"dropTable:" + DATABASE_DROP);
		}
		dbData.execSQL(DATABASE_DROP);
	}

	
	/**
	 * No triggers are defined for this table.
	 * @param dbData
	 */
	public static void dropTriggers(SQLiteDatabase dbData) {
	}


	/**
	 * Creates Log Entry from a LogEntry
	 */
	protected static boolean createLogEntry(SQLiteDatabase db, LogEntry logEntry) {
		boolean bLogged=false;
		
		int iLogLevel = logEntry.getLogLevel();
		String sLogTag = logEntry.getLogTag();
		String sLogMsg = logEntry.getLogMsg();
		
		// Only level, tag and message are taken from the entry; the insert assigns logId, state
		// and timestamp itself.
		bLogged = createLogEntry(db, iLogLevel, sLogTag, sLogMsg);
		
		return bLogged;
	}
	
	/**
	 * Creates Log Entry
	 * @param db
	 * @param iLogLevel
	 * @param sLogTag
	 * @param sLogMsg
	 * @return true if the row was inserted
	 */
	protected static boolean createLogEntry(SQLiteDatabase db, 
			int iLogLevel,
			String sLogTag,
			String sLogMsg) {
		
		if (MyLog.DEBUG) {
			MyLog.d(TAG,"createLogEntry");
		}
		
		boolean bSuccess=false;
		
		// With a null or closed database nothing is inserted and false is returned.
		if ((db==null) 
				|| (!db.isOpen())
				) {
			if (MyLog.WARNING) {
				MyLog.lw(TAG, "createLogEntry:DB isn't open");
			}
			return bSuccess;
		}
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.clear();
		//Defaults:None

		initialValues.put("state", STATE_NEW);
		
	
		// Out-of-range levels are replaced, not rejected: -1 or 7 both become LOG_LEVEL_FYI (3),
		// while 0 through 5 pass through unchanged.
		if ((iLogLevel<LOG_LEVEL_CRITICAL)
				|| (iLogLevel>LOG_LEVEL_TRACE)) {
			iLogLevel = LOG_LEVEL_FYI;
		}
		initialValues.put("logLevel", iLogLevel);
		
		
		// Seconds, not milliseconds, so the value deleteOldLogEntries compares against must also
		// be in seconds.
		final long epochDate = System.currentTimeMillis()/1000;
		initialValues.put("epochdate", epochDate);
		if (MyUtils.notEmpty(sLogTag)) {
			initialValues.put("logTag", sLogTag);
		}

		// An empty tag ends the method with false before the insert, so entries without a tag are
		// never stored.
		if (MyUtils.isEmpty(sLogTag)) {
			if (MyLog.WARNING) {
				MyLog.lw(TAG, "createSms:number is empty");
			}
			return bSuccess;
		}

		initialValues.put("logMsg", sLogMsg);
	
		
		// SQLiteDatabase.insert returns the new row id or -1 on error, so only ret>0 counts as
		// success.
		long ret = db.insert(DATABASE_TABLE, null, initialValues);
			
		if (MyLog.VERBOSE) {
			MyLog.lv(TAG, "createLogEntry:Id=" + ret);
		}
				
		if (ret>0) {
			bSuccess=true;
		}
		return bSuccess;
		
	}

	
	/**
	 * Removes old log entries
	 */
	protected static int deleteOldLogEntries(SQLiteDatabase db, long lEpochDate) {
		if (MyLog.DEBUG) {
			MyLog.d(TAG,"deleteOldLogEntries");
		}
		// -1 means the database was null or closed; 0 is returned both when no row matched and
		// when delete threw.
		int iNumDeletes=-1;
		
		if ((db==null) 
				|| (!db.isOpen())
				) {
			if (MyLog.WARNING) {
				MyLog.w(TAG, "deleteOldLogEntries:DB isn't open");
			}
			return iNumDeletes;
		}
		String[] args = null;

		// Deletes rows strictly older than the cutoff: a cutoff of 1000 removes epochdate 999 but
		// keeps 1000.
		String where= "epochdate<" + lEpochDate;
		iNumDeletes=0;
		
		try {
			iNumDeletes = db.delete(DATABASE_TABLE, where, args);
		} catch (Exception ex) {
			if (MyLog.WARNING) {
				MyLog.w(TAG, "deleteOldLogEntries: trouble with Query" + ex);
			}
		}
		
	
		if (MyLog.DEBUG) {
			MyLog.ld(TAG, "deleteOldLogEntries: deleted " + iNumDeletes + " entries");
		}
		
		
		return iNumDeletes;
	}

	
	
	/**
	 * 	
	 * Removes entry from log
	 * @param db
	 * @param logEntry
	 * @return
	 */
	protected static boolean deleteLogEntry(SQLiteDatabase db, LogEntry logEntry) {
		if (MyLog.DEBUG) {
			MyLog.d(TAG,"deleteLogEntry");
		}
		boolean bDeleted=false;
		
		if ((db==null) 
				|| (!db.isOpen())
				) {
			if (MyLog.WARNING) {
				MyLog.w(TAG, "deleteLogEntry:DB isn't open");
			}
			return bDeleted;
		}
		String[] args = null;

		// logId is the primary key, so at most one row can match and the result is true only if it
		// existed.
		String where= "logId=" + logEntry.getLogId();
		int iNumDeletes=0;
		
		try {
			iNumDeletes = db.delete(DATABASE_TABLE, where, args);
		} catch (Exception ex) {
			if (MyLog.WARNING) {
				MyLog.w(TAG, "deleteLogEntry: trouble with Query" + ex);
			}
		}
		
	
		if (MyLog.DEBUG) {
			MyLog.ld(TAG, "deleteLogEntry: deleted " + iNumDeletes + " entries");
		}
		
		if (iNumDeletes>0) {
			bDeleted=true;
		}
		
		return bDeleted;
	}
	
	
	protected static int deleteSynchedLogEntries(SQLiteDatabase db) {
		if (MyLog.DEBUG) {
			MyLog.d(TAG,"deleteSynchedLogEntries");
		}
		int iNumDeletes=-1;
		
		if ((db==null) 
				|| (!db.isOpen())
				) {
			if (MyLog.WARNING) {
				MyLog.w(TAG, "deleteSynchedLogEntries:DB isn't open");
			}
			return iNumDeletes;
		}
		String[] args = null;

		// Removes every synced row at once, regardless of age.
		String where= "state=" + STATE_SYNCHED;
		iNumDeletes=0;
		
		try {
			iNumDeletes = db.delete(DATABASE_TABLE, where, args);
		} catch (Exception ex) {
			if (MyLog.WARNING) {
				MyLog.w(TAG, "deleteSynchedLogEntries: trouble with Query" + ex);
			}
		}
		
	
		if (MyLog.DEBUG) {
			MyLog.ld(TAG, "deleteSynchedLogEntries: deleted " + iNumDeletes + " entries");
		}
		
		
		return iNumDeletes;
	}


	protected static boolean updateLogEntryState(SQLiteDatabase db, LogEntry logEntry, int iNewState) {
		boolean updated = false;
		// A null entry is checked before the database, so it returns false even when the database
		// is closed.
		if (logEntry==null) {
			if (MyLog.DEBUG) {
				MyLog.ld(TAG, "updateLogEntryState:invalid LogEntry");
			}
			return updated;
		}

		if (MyLog.VERBOSE) {
			MyLog.lv(TAG, "updateLogEntry logid=" + logEntry.getLogId());
		}

		if ((db==null) 
				|| (!db.isOpen())
				) {
			if (MyLog.WARNING) {
				MyLog.lw(TAG, "updateLogEntry:DB isn't open");
			}
			return updated;
		}
		

		String[] args = null;
		String sFilter;
		int nRowsChanged;

		// The row is located only by logId; other fields of the passed entry are ignored.
		sFilter = "logId=" + logEntry.getLogId() ;

		try {
			ContentValues cvArgs = new ContentValues();

			cvArgs.clear();
			// Only the state column is written, and any int is stored as given, not just STATE_NEW
			// or STATE_SYNCHED.
			cvArgs.put("state", iNewState);

			nRowsChanged = db.update(DATABASE_TABLE, cvArgs, sFilter, args);

			if (nRowsChanged >0) {
				updated=true;
			}         
			if (MyLog.VERBOSE) {
				MyLog.lv(TAG, "updateLogEntryState: rowsChanged=" + nRowsChanged);
			}

		} catch (Exception ex) {
			if (MyLog.WARNING) {
				MyLog.lw(TAG, "updateLogEntryState:Failed to update state logId=" + logEntry.getLogId() + " ex:" + ex);
			}
		}


		return updated;
	}

	protected static Cursor fetchNewLogEntries(SQLiteDatabase db ) {
		if (MyLog.DEBUG) {
			MyLog.d(TAG,"fetchNewLogEntries");
		}
		// Caps each fetch at 100 rows so a single sync pass handles a bounded batch; older rows
		// wait for the next call.
		int iMaxRows=SYNC_LIMIT; //our max
		
		Cursor cLogs=null;
		
		if ((db==null) 
				|| (!db.isOpen())
				) {
			if (MyLog.INFO) {
				MyLog.i(TAG, "fetchNewLogEntries:DB isn't open");
			}
			
			return cLogs;
		}
		
		
		try {
		    String sSelection="state = 0";  
		    String sGroupBy=null;
		    String sHaving=null;
		    String[] asSelectionArgs = null;
		    String sSortBy=SORT_BY_STATE;
		    // SQLiteDatabase.query takes the row limit as a string.
		    String sLimit=iMaxRows + "";
		    	
			cLogs = db.query(DATABASE_TABLE, 
					ALL_COLUMNS, 
					sSelection,  
					asSelectionArgs,
					sGroupBy, 
					sHaving,
					sSortBy,
					sLimit
					);
		} catch (Exception ex) {
			// On failure cLogs stays null and is returned as null.
			if (MyLog.ERROR) {
				MyLog.e(TAG, "fetchNewLogEntries:Query failed:" + ex);
			}
		}
		 
		
		// The row dump below runs only when debug logging is on; with it off the cursor is
		// returned untouched.
		if (MyLog.DEBUG) {
			if (cLogs==null) {
				if (MyLog.INFO) {
					MyLog.li(TAG, "fetchNewLogEntries:cursor=null");
				}
				// Returns null just as the final return would, but skips the dump loop.
				return cLogs;
			}
			
			// Dump the fetched rows to the debug log
			try {
				int iIndex=1;
				int iCount = cLogs.getCount();
				// The loop leaves the cursor past its last row, so a caller must reposition it
				// (e.g. moveToFirst) before reading.
				cLogs.moveToFirst();
				while (cLogs.isAfterLast() == false) {
		
					
					int nLogId = DbUtils.getInt(cLogs, "logId");
					int nState = DbUtils.getInt(cLogs, "state");
					int iLogLevel = DbUtils.getInt(cLogs, "logLevel");
					long lEpochdate = DbUtils.getLong(cLogs, "epochdate");
					String  sLogTag = DbUtils.getString(cLogs, "logTag");
					String  sLogMsg = DbUtils.getString(cLogs, "logMsg");
					if (MyLog.DEBUG) {
						MyLog.ld(TAG, "fLogs:[" + iIndex + "/" + iCount + "] " 
							+ "logid=" + nLogId 
							+ " state=" + nState
							+ " tag=" + MyUtils.STR(sLogTag)
							+ " msg=" + MyUtils.STR(sLogMsg)
							);
					}
					
					iIndex++;
					cLogs.moveToNext();
				}
			} catch (Exception e) {
				// A failure while dumping is logged and swallowed; the cursor is still returned.
				MyLog.ld(TAG, "flogs:iterate error " + e);
			}
		}
		
		
		// The caller receives the open cursor and is responsible for closing it; it may be null.
		return cLogs;
	}
	
	
	
}
