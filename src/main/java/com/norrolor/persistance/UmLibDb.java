/*
 * Wraps the app's SQLite log table behind one shared helper instance: callers get it through
 * getInstance, and each data method first calls open(), then checks that the cached handle exists
 * and is open before handing it to static AppLog routines. The writable handle is obtained lazily
 * and kept in m_sqldb. Because close() does nothing, the same connection serves every later call.
 * When the database is not open, the data methods return false, -1 or null instead of touching it.
 * fetchNewLogEntries and getLogEntry work as a pair: the first returns a cursor over pending rows,
 * and the second turns that cursor's current row into a LogEntry.
 */
package com.norrolor.persistance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norrolor.utils.DbUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

//=======================================================================
public class UmLibDb extends UmLibDbOpenHelper
//=======================================================================
{
    private static final String TAG = "umLibDb";
    /**
     * Cached writable handle, null until the first successful open and then reused by every data
     * method, since close() never clears it.
     */
    private SQLiteDatabase m_sqldb;
    Context m_context;

    /**
     * Single shared instance. Only the Context passed on the first getInstance call is kept, and
     * the ones passed on later calls are ignored.
     */
    private static UmLibDb mInstance = null;

    //=======================================================================
    private UmLibDb(Context ctx)
    //=======================================================================
    {
        super(ctx);
        m_context = ctx;
    }

    //=======================================================================
    public static UmLibDb getInstance(Context ctx)
    //=======================================================================
    {
        if (mInstance == null)
            mInstance = new UmLibDb(ctx);

        return mInstance;
    }

    //=======================================================================
    public boolean open()
    //=======================================================================
    {
        // A non-forced open keeps an already cached handle instead of asking the helper again.
        boolean bForceOpen = false;
        return open(bForceOpen);
    }

    //=======================================================================
    public boolean open(boolean bForce)
    //=======================================================================
    {
        if (MyLog.VERBOSE) MyLog.lv(TAG, "open:get a writeable DB");
        // The cached handle is reused unless bForce is set. A forced call fetches a handle from
        // the helper again and overwrites m_sqldb.
        if (m_sqldb != null && !bForce){
            if (MyLog.VERBOSE) MyLog.lv(TAG, "open:Already Open");
        }
        else {
            try {
                if (MyLog.VERBOSE) MyLog.lv(TAG, "open:Opening");
                m_sqldb = this.getWritableDatabase();
            } catch (SQLiteException sqlexp) {
                // A SQLiteException is only logged: m_sqldb keeps its previous value and the
                // method still returns true. Every caller therefore checks m_sqldb and isOpen()
                // itself instead of relying on the return value.
                if (MyLog.ERROR_LOCAL) MyLog.le(TAG, "open:failed to open db:SqlExp=" + sqlexp);
            } catch (Exception ex) {
                // Any other exception makes open report false.
                if (MyLog.ERROR_LOCAL) MyLog.le(TAG, "open:failed to open db:ex=" + ex);
                return false;
            }
        }
        return true;
    }

    // The shared database stays open for the lifetime of the singleton.
    @Override
    //=======================================================================
    public void close()
    //=======================================================================
    {
    }

    //=======================================================================
    public boolean createLogEntry(int iLogLevel, String sLogTag, String sLogMsg)
    //=======================================================================
    {
        if (MyLog.VERBOSE) MyLog.lv(TAG, "createLogEntry");

        boolean bCreated = false;
        open();
        // The result of open() is ignored here. The null and isOpen() test is the real guard,
        // covering both a first open that failed and a handle that is no longer open.
        if (m_sqldb != null && m_sqldb.isOpen()){
            bCreated = AppLog.createLogEntry(m_sqldb, iLogLevel, sLogTag, sLogMsg);
            if (MyLog.VERBOSE) MyLog.lv(TAG, "createLogEntry:created = " + bCreated);
        }
        else {
            if (MyLog.INFO) MyLog.li(TAG, "createLogEntry:DB isn't open");
        }
        return bCreated;
    }

    //=======================================================================
    public boolean updateLogEntry(LogEntry logEntry, int iNewState)
    //=======================================================================
    {
        if (MyLog.VERBOSE) MyLog.lv(TAG, "updateLogEntry");

        boolean bUpdated = false;
        open();
        if (m_sqldb != null && m_sqldb.isOpen()){
            bUpdated = AppLog.updateLogEntryState(m_sqldb, logEntry, iNewState);
            if (MyLog.VERBOSE) MyLog.lv(TAG, "updateLogEntry:created = " + bUpdated);
        }
        else {
            if (MyLog.INFO) MyLog.li(TAG, "updateLogEntry:DB isn't open");
        }
        return bUpdated;
    }

    //=======================================================================
    public boolean deleteLogEntry(LogEntry logEntry)
    //=======================================================================
    {
        if (MyLog.VERBOSE) MyLog.lv(TAG, "deleteLogEntry");

        boolean bDeleted = false;
        open();
        if (m_sqldb != null && m_sqldb.isOpen()){
            bDeleted = AppLog.deleteLogEntry(m_sqldb, logEntry);
            if (MyLog.VERBOSE) MyLog.lv(TAG, "deleteLogEntry:deleted = " + bDeleted);
        }
        else {
            if (MyLog.INFO) MyLog.li(TAG, "deleteLogEntry:DB isn't open");
        }
        return bDeleted;
    }

    //=======================================================================
    public int deleteSynchedLogEntries()
    //=======================================================================
    {
        if (MyLog.VERBOSE) MyLog.lv(TAG, "deleteSynchedLogEntries");

        // -1 means nothing was attempted because the database was not open, which is distinct from
        // a count of zero.
        int iNumDeleted = -1;
        open();
        if (m_sqldb != null && m_sqldb.isOpen()){
            iNumDeleted = AppLog.deleteSynchedLogEntries(m_sqldb);
            if (MyLog.DEBUG) MyLog.ld(TAG, "deleteSynchedLogEntries:num deleted = " + iNumDeleted);
        }
        else {
            if (MyLog.INFO) MyLog.li(TAG, "deleteLogEntry:DB isn't open");
        }
        return iNumDeleted;
    }

    //=======================================================================
    public int pruneLogEntries(int iDaysToKeep)
    //=======================================================================
    {
        if(MyLog.DEBUG) MyLog.d(TAG, "pruneLogEntries:days=" + iDaysToKeep);
        // -1 is returned when the database is not open, as in deleteSynchedLogEntries.
        int iNumDeleted = -1;
        open();
        if (m_sqldb != null && m_sqldb.isOpen()){
            // The cutoff is in epoch seconds. For iDaysToKeep = 7, 3600*24*7 = 604800, so
            // lEpochDate is the current second minus 604800.
            long nowInSecs = (System.currentTimeMillis() / 1000);
            // The product is computed in int arithmetic, so it is exact only for iDaysToKeep up to
            // 24855.
            long lEpochDate = nowInSecs - (3600 * 24 * iDaysToKeep);
            iNumDeleted = AppLog.deleteOldLogEntries(m_sqldb, lEpochDate);
            if (MyLog.DEBUG) MyLog.ld(TAG, "deleteOldLogEntries:num deleted = " + iNumDeleted);
        }
        else {
            if (MyLog.INFO) MyLog.li(TAG, "deleteLogEntry:DB isn't open");
        }
        return iNumDeleted;
    }

    //=======================================================================
    public int deleteOldLogEntries(long lEpochDate)
    //=======================================================================
    {
        if(MyLog.DEBUG) MyLog.d(TAG, "deleteOldLogEntries");
        // Takes the cutoff directly in epoch seconds, where pruneLogEntries derives it from a day
        // count.
        int iNumDeleted = -1;
        open();
        if (m_sqldb != null && m_sqldb.isOpen()){
            iNumDeleted = AppLog.deleteOldLogEntries(m_sqldb, lEpochDate);
            if (MyLog.DEBUG) MyLog.ld(TAG, "deleteOldLogEntries:num deleted = " + iNumDeleted);
        }
        else {
            if (MyLog.INFO) MyLog.li(TAG, "deleteLogEntry:DB isn't open");
        }
        return iNumDeleted;
    }

    //=======================================================================
    public Cursor fetchNewLogEntries()
        //=======================================================================
    {
        if (MyLog.DEBUG) MyLog.ld(TAG, "fetchNewLogEntries");

        // Stays null when the database is not open or the query throws, so callers must null-check
        // it. A non-null cursor belongs to the caller, who must close it.
        Cursor cLogs = null;
        open();
        if (m_sqldb != null && m_sqldb.isOpen()) {
            try {
                // Returns a Cursor over up to 100 rows that are still in the new state.
                cLogs = m_sqldb.query("applog",
                      AppLog.ALL_COLUMNS,
                      "state = 0",
                      null, null, null,
                      "logId ASC",
                      "100");
            } catch (Exception ex) {
                if (MyLog.ERROR) MyLog.le(TAG, "fetchNewLogEntries:Query failed:"+ex);
            }

            // log the fetched entries
            if (MyLog.DEBUG) {
                // This debug-only pass walks the whole result and leaves the cursor after its last
                // row, so callers must reposition it before reading.
                try {
                    cLogs.moveToFirst();
                    while (!cLogs.isAfterLast()) {
                        int iLogId = DbUtils.getInt(cLogs,"logId");
                        int iState = DbUtils.getInt(cLogs,"state");
                        int iLogLevel = DbUtils.getInt(cLogs,"logLevel");
                        long fepochdate = DbUtils.getLong(cLogs,"epochdate");
                        String sLogTag= DbUtils.getString(cLogs,"logTag");
                        String sLogMsg = DbUtils.getString(cLogs,"logMsg");

                        if (MyLog.DEBUG) MyLog.ld(TAG, "fLogs:logid=" + iLogId + " state=" + iState
                            + " msg=" + MyUtils.STR(sLogMsg));
                        cLogs.moveToNext();
                    }
                } catch (Exception ex9) {
                    MyLog.ld(TAG, "flogs:iterate error " + ex9);
                }
            }
        } else {
            if (MyLog.INFO) MyLog.li(TAG, "fetchNewLogEntries:DB isn't open");
        }
        return cLogs;
    }

    //=======================================================================
    public static LogEntry getLogEntry(Cursor cLogs)
    //=======================================================================
    {
        if (MyLog.DEBUG) MyLog.ld(TAG, "getLogEntry");

        // Reads the cursor's current row, so the caller must already have moved it onto a valid
        // row. The result is null only for a null cursor.
        LogEntry o = null;
        if (cLogs != null) {
            o = new LogEntry();
            int iLogId = DbUtils.getInt(cLogs,"logId");
            int iState = DbUtils.getInt(cLogs,"state");
            int iLogLevel = DbUtils.getInt(cLogs,"logLevel");
            long lDateEpoch = DbUtils.getLong(cLogs,"epochdate");
            String sLogTag= DbUtils.getString(cLogs,"logTag");
            String sLogMsg = DbUtils.getString(cLogs,"logMsg");

            o.init(iLogId, iState, iLogLevel, lDateEpoch, sLogTag, sLogMsg);
        }
        return o;
    }
}
