/*
 * Uploads locally stored log rows to the server in the background. start checks that the service
 * is declared in the manifest and prunes old rows if it is not. Then, if no instance is running,
 * it enqueues work on Android 8.0 and later or starts the service directly on older versions,
 * carrying the login as an extra. onHandleWork passes that login to syncAppLogs, which prunes
 * entries older than seven days, fetches up to 100 pending rows from the shared UmLibDb instance
 * and sends them one at a time. A row the server accepts is marked sent and deleted, and the first
 * failure ends the run, leaving the remaining rows for a later one.
 */
package com.norrolor.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.JobIntentService;

import com.norrolor.api.csf.CSFRequest;
import com.norrolor.api.csf.CsfLogResponse;
import com.norrolor.persistance.LogEntry;
import com.norrolor.persistance.UmLibDb;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

/**
 * A JobIntentService that sends the locally stored app log entries to the server.
 */
public class AppLogIntentService extends JobIntentService {
    public static final String TAG = "appLogIntSvc";

    /**
     * Intent extra key for the login. start sets it only when the login is non-empty, so
     * onHandleWork may read null here.
     */
    public static final String PARAM_LOGIN = "login";

    public AppLogIntentService() {
        MyLog.lw(TAG, "AppLogIntentService");
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same JobIntentService, but it will not hold up anything else.
     * When all requests have been handled, the JobIntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The Intent passed via {@link Context#startService(Intent)}
     */
    @Override
    //=======================================================================
    protected void onHandleWork(Intent intent)
    //=======================================================================
    {
        String sLogin = intent.getStringExtra(PARAM_LOGIN);

        Context context = this.getApplicationContext();
        // A null context is only logged, and processing continues with it.
        if (context == null) MyLog.lw(TAG, "onHandleIntent:CONTEXT == null");

        MyLog.li(TAG, "onHandleIntent:Syncing logs with server");
        syncAppLogs(context, sLogin);
    }


    //=======================================================================
    public static boolean isServiceRunning(Context context)
    //=======================================================================
    {
        String  svcname = AppLogIntentService.class.getName();
        if (MyLog.DEBUG) MyLog.d(TAG, "isSvcRunning:checking for existing proc, svcname="+MyUtils.STR(svcname));
        // The fully qualified class name is what AndroidUtils.isServiceRunning is given to look
        // for.
        boolean isRunning = AndroidUtils.isServiceRunning(context, svcname);
        if (MyLog.DEBUG) MyLog.d(TAG, "isSvcRunning: isRunning="+isRunning);
        return isRunning;
    }

    //=======================================================================
    public static void start(Context context, String sLogin)
    //=======================================================================
    {
        try {
            ComponentName myComponentName = new ComponentName(context, AppLogIntentService .class);

            //Check if Service Defined
            if (!AndroidUtils.isServiceDeclared(context, myComponentName)) {
                // An undeclared service is only reported and its old rows pruned. Execution does
                // not stop here: it still goes on to the running check and the launch attempt.
                MyLog.e(TAG, "WARNING Service:[" + myComponentName.toShortString()
                        + "] is not defined in the Manifest. Pruning Logs");
                pruneLogEntries(context);
            }

            // Work is started only when no instance is running, so a call during an active sync
            // adds nothing.
            if (!isServiceRunning(context)) {
                MyLog.d(TAG, "start:Service Not running, restarting");
                    Intent intentEvents = new Intent(context, AppLogIntentService.class);
                    if (MyUtils.notEmpty(sLogin)) {
                        intentEvents.putExtra(PARAM_LOGIN, sLogin);
                    }

                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android 8.0 Oreo
                        // enqueueWork expects every call for the same component to use the same
                        // job ID, so this value has to stay the same on every call.
                        enqueueWork(context, myComponentName, 3001, intentEvents);
                    } else {
                        context.startService(intentEvents);
                    }
                MyLog.d(TAG, "runintentsvc: started");
            } else {
                MyLog.d(TAG, "start:Service ALREADY running");
            }
        } catch (Exception e) {
            // Any failure while starting is logged and swallowed, and the caller gets no signal.
            MyLog.w(TAG, "start:Error starting service e="+e);
        }
    }

    //=======================================================================
    public static void dbg_LogAppLogs(Context context)
    //=======================================================================
    {
        try
        {
            // Logs pending rows without sending, updating or deleting them. The finally block
            // below closes the cursor even if reading a row throws.
            if (MyLog.INFO) MyLog.li(TAG, "dbg_LogAppLogs:Syncing AppLogs");
            UmLibDb umlibdb = UmLibDb.getInstance(context);

            // fetchNewLogEntries may already have walked this cursor to its end in its own debug
            // pass, which is why the loop rewinds it first.
            Cursor cAppLog = umlibdb.fetchNewLogEntries();
            if (cAppLog == null) {
                if (MyLog.WARNING) MyLog.lw(TAG, "dbg_LogAppLogs:sy invalid cursor");
            }
            else {
                try {
                // position before the first row so the loop visits every entry
                cAppLog.moveToPosition(-1);
                while (cAppLog.moveToNext()) {
                    LogEntry logEntry = LogEntry.get(cAppLog);
                    if (logEntry == null) continue;
                    int nLogID = logEntry.getLogId();

                    if (MyLog.VERBOSE) {
                        MyLog.lv(TAG, "dbg_LogAppLogs:id=" + logEntry.getLogId() + " state=" + logEntry.getState()
                                + " level=" + logEntry.getLogLevel()
                                + " epochdate=" + logEntry.getEpochDate()
                                + " servdate=" + logEntry.getDateStringForServer()
                                + " tag=" + logEntry.getLogTag()
                                + " msg=" + logEntry.getLogMsg());
                    }
                }
                } finally {
                    cAppLog.close();
                }
            }

        } catch (Exception ex) {
            if (MyLog.ERROR_LOCAL) MyLog.le(TAG, "dbg_LogAppLogs:sync failed e:"+ex);
        }
    }

    // =======================================================================
    public static void pruneLogEntries(Context context)
    //-------------------------------------------------------------------
    {
        // Seven days becomes a cutoff of the current epoch second minus 604800 inside
        // UmLibDb.pruneLogEntries.
        int daysToKeep = 7;
        try {
            if (MyLog.INFO) MyLog.li(TAG, "pruneLogEntries daysToKeep=" + daysToKeep);
            UmLibDb umlibdb = UmLibDb.getInstance(context);
            int deleted = umlibdb.pruneLogEntries(daysToKeep);
            // UmLibDb returns -1 when the database is not open, so only a real positive count is
            // reported.
            if (deleted > 0) {
                if (MyLog.WARNING) MyLog.w(TAG, "syncAppLogs keep ["+daysToKeep
                        +"]days:deleted " + deleted + " log entries");
            }
        } catch (Exception ex) {
            if (MyLog.WARNING) MyLog.w(TAG, "pruneLogEntries ex="+ex.toString());
        }
    }

    // =======================================================================
    public static void syncAppLogs(Context context, String sLogin)
    //-------------------------------------------------------------------
    {
        // An empty login is replaced with the device number. If that lookup throws, the given
        // value is kept and the lookup is retried for each entry below.
        if (MyUtils.isEmpty(sLogin)) {
            try {
                sLogin = AndroidUtils.getDeviceNumber(context);
            } catch (Exception ex) {
                // keep the given login
            }
        }
        String sPassword = "";

        try
        {
            if (MyLog.INFO) MyLog.li(TAG, "SyncAppLogs:Syncing AppLogs");
            UmLibDb umlibdb = UmLibDb.getInstance(context);

            // Pruning runs before the fetch, so entries outside the seven-day window are deleted
            // rather than sent.
            pruneLogEntries(context);

            Cursor cAppLog = umlibdb.fetchNewLogEntries();
            if (cAppLog == null) {
                if (MyLog.WARNING) MyLog.lw(TAG, "SyncAppLogs:sy invalid cursor");
            }
            else {
                try {
                // position before the first row so the loop visits every entry
                cAppLog.moveToPosition(-1);
                while (cAppLog.moveToNext()) {
                    LogEntry logEntry = LogEntry.get(cAppLog);
                    if (logEntry == null) {
                        if (MyLog.WARNING) MyLog.lw(TAG, "SyncAppLogs:failed to retrieve logentry. continue");
                        continue;
                    }
                    int nLogID = logEntry.getLogId();

                    // line sent to the server: date|level|tag|message
                    StringBuilder sbLine = new StringBuilder();
                    // For a row with level 4, tag net and message timeout, the line reads
                    // <date>|4|net|timeout, where the date comes from getDateStringForServer.
                    sbLine.append(MyUtils.STR(logEntry.getDateStringForServer()));
                    sbLine.append("|");
                    sbLine.append(logEntry.getLogLevel());
                    sbLine.append("|");
                    sbLine.append(MyUtils.STR(logEntry.getLogTag()));
                    sbLine.append("|");
                    sbLine.append (MyUtils.STR(logEntry.getLogMsg()));

                    if (MyLog.DEBUG) {
                        MyLog.ld(TAG, "SyncAppLogs:id=" + logEntry.getLogId() + " state=" + logEntry.getState()
                                + " level=" + logEntry.getLogLevel()
                                + " epochdate=" + logEntry.getEpochDate()
                                + " servdate=" + logEntry.getDateStringForServer()
                                + " tag=" + logEntry.getLogTag()
                                + " msg=" + logEntry.getLogMsg());
                    }

                    // The lookup is retried here in case the earlier one failed. An exception at
                    // this point is not caught locally, so it ends the whole sync through the
                    // outer catch, after the finally block closes the cursor.
                    if (MyUtils.isEmpty(sLogin)) {
                        sLogin = AndroidUtils.getDeviceNumber(context);
                    }
                    CsfLogResponse oLogResp = CSFRequest.log (sLogin, sPassword, sbLine.toString());

                    // A null response counts as a failure, the same as a response that does not
                    // report success.
                    if (oLogResp != null && oLogResp.isSuccess()){
                        // Sets the row to state 1 and then deletes it. fetchNewLogEntries selects
                        // only state 0, so a sent row is not fetched again.
                        umlibdb.updateLogEntry(logEntry, 1);
                        umlibdb.deleteLogEntry(logEntry);
                    }
                    else {
                        if (MyLog.INFO) MyLog.li(TAG, "SyncAppLogs:fail to send to server, skipping sync");
                        // Stops at the first rejected line, so later rows keep their pending state
                        // for the next run, and the finally block still closes the cursor. Each
                        // run handles at most the 100 rows the fetch returns.
                        return;
                    }
                }
                } finally {
                    cAppLog.close();
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from CSFRequest.log, ends the sync and is only logged.
            if (MyLog.ERROR_LOCAL) MyLog.le(TAG, "SyncAppLogs:sync failed e:"+ex);
        }
    }//SyncAppLogs
}
