/*
 * Runs background fetch and sync jobs chosen by an intent action string, queued through
 * JobIntentService. Callers use the static helpers, which build an intent aimed at this service.
 * On Android O and later they enqueue it under job ID 2002, and before O they start it as a plain
 * service. onHandleWork then maps the action to one or more calls on the request, offer, contact
 * and message helpers, run one after another on the worker thread. Actions that touch the message
 * list first open the shared DBHelper instance and pass it along.
 */
package com.norrolor.android.cimvvm.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.norrolor.android.cimvvm.model.CimVvmRequest;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.service.AppLogIntentService;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

public class TaskService extends JobIntentService {
    private static final String TAG = "TaskService";
    /**
     * The service itself, kept as a Context and passed to the message-list fetches in
     * onHandleWork.
     */
    Context m_context = this;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String sAction = null;
        try {
            sAction = intent.getAction();
            // A null or empty action is logged as an error and the job ends without work.
            if (MyUtils.isEmpty( sAction )) {
                if (MyLog.ERROR) MyLog.e(TAG, "onHandleI: missing action");
                return;
            }
            if (MyLog.DEBUG) MyLog.d(TAG, "onHandleI: action=" + sAction);
            if (sAction.equals("com.norrolor.android.cimvvm.FETCH_APP_RES")) {
                CimVvmRequest.getAppConfigs( this );
            }
            else if (sAction.equals("com.norrolor.android.cimvvm.FETCH_OFFERS")) {
                VmUtils.getOffers( this );
            }
            else if (sAction.equals("com.norrolor.android.cimvvm.FETCH_OFFERS_APP_RES")) {
                VmUtils.getOffers( this );
                CimVvmRequest.getAppConfigs( this );
            }
            else if (sAction.equals("com.norrolor.android.cimvvm.FETCH_MSG_LIST")) {
                // The DBHelper must be open before fetchMsgList_NO_UI reads or writes through it.
                DBHelper m_DBHelper = DBHelper.getInstance(this);
                m_DBHelper.open();
                // The recent-only flag is passed as false.
                boolean bRecentOnly = false;
                VmUtils.fetchMsgList_NO_UI( m_context, m_DBHelper, bRecentOnly);
            }
            else if (sAction.equals("com.norrolor.android.cimvvm.FETCH_GRP_LIST") ||
                     sAction.equals("com.norrolor.android.cimvvm.FETCH_FRIENDS") ) {
            }
            else if (sAction.equals("com.norrolor.android.cimvvm.FETCH_CONTACTS_OFFERS_APP_RES")) {
                VmUtils.getOffers( this );
                // Offers, contacts and app configs run strictly in sequence, each finishing before
                // the next starts.
                CvSyncUtils.fetchContacts( this );
                CimVvmRequest.getAppConfigs( this );
            }
            else if (sAction.equals("com.norrolor.android.cimvvm.FETCH_GREETINGS")) {
                CvSyncUtils.fetchGreetings_NO_UI( this, true );
            }
            else if (sAction.equals("com.norrolor.android.cimvvm.FETCH_STARTUP")) {
                CimVvmRequest.getAppConfigs( this );
                VmUtils.getOffers( this );
                CvSyncUtils.fetchContacts( this );
                CvSyncUtils.fetchGreetings_NO_UI( this, true );
                // The app-log service is started last, keyed by the user handle from preferences.
                AppLogIntentService.start( this, CimVvmPreference.getUserHandle( this ) );
            }
            else if (sAction.equals("com.norrolor.android.cimvvm.FETCH_CONTACTS")) {
                // The local push runs to completion before the contact fetch starts.
                CvSyncUtils.pushLocalContacts(this);
                CvSyncUtils.fetchContacts(this);
            }
            else if (sAction.equals("com.norrolor.android.cimvvm.PUSH_LOCAL")) {
                CvSyncUtils.pushLocalContacts(this);
            }
            else if (sAction.equals("com.norrolor.android.cimvvm.FETCH_ALL")) {
                DBHelper dbHelper = DBHelper.getInstance(this);
                // The message-list fetch at the end of this action reuses this opened helper.
                dbHelper.open();
                VmUtils.getOffers( this );
                CvSyncUtils.fetchContacts(this);
                CimVvmRequest.getAppConfigs( this );
                boolean bRecentOnly = false;
                VmUtils.fetchMsgList_NO_UI( m_context, dbHelper, bRecentOnly);
            }
        } catch(Exception ex) {
            if (MyLog.ERROR) MyLog.e(TAG, "onHandleI:Error action=" + MyUtils.STR(sAction) + " :Ex=" + ex);
        }

    }

    /**
     * Builds an intent for this service carrying sAction and hands it to the platform. On O and
     * later the work is enqueued under job ID 2002, and oCN keeps the component built here, so the
     * success message is logged. Before O, oCN is replaced by the result of startService, which is
     * null when the service could not be started.
     */
    public static void startTaskService(Context context, String sAction, String sLabel) {
        Intent iTaskService = new Intent(context, TaskService.class);
        iTaskService.setAction(sAction);
        ComponentName oCN = new ComponentName(context.getPackageName(),TaskService.class.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobIntentService.enqueueWork(context, TaskService.class, 2002, iTaskService.setComponent(oCN));
        }
        else {
            // Start a service and pass it this intent
            oCN = context.startService(iTaskService);
        }
        if (oCN != null) {
            MyLog.d(TAG, ":taskservice started name="+oCN.toString());
        }
        else {
            MyLog.e(TAG, "taskService couldn't be started");
        }
    }

    /**
     * Queues a PUSH_LOCAL job through the same two paths as startTaskService, without logging the
     * start result.
     */
    public static void pushLocalContacts(Context context, String sLabel) {
        Intent iTaskService = new Intent(context, TaskService.class);
        iTaskService.setAction("com.norrolor.android.cimvvm.PUSH_LOCAL");
        ComponentName oCN = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same job ID as startTaskService: JobIntentService allows one ID per service.
            JobIntentService.enqueueWork(context, TaskService.class, 2002, iTaskService.setComponent(oCN));
        }
        else {
            context.startService(iTaskService);
        }
    }

    /**
     * Queues FETCH_CONTACTS, which pushes local contacts and then fetches contacts.
     */
    public static void fetchContacts(Context context, String sLabel) {
        startTaskService(context, "com.norrolor.android.cimvvm.FETCH_CONTACTS", sLabel);
    }

    /**
     * Queues FETCH_GREETINGS, which calls fetchGreetings_NO_UI with true.
     */
    public static void fetchGreetings(Context context, String sLabel) {
        startTaskService(context, "com.norrolor.android.cimvvm.FETCH_GREETINGS", sLabel);
    }

    /**
     * Queues FETCH_OFFERS, which only refreshes offers.
     */
    public static void fetchOffers(Context context, String sLabel) {
        startTaskService(context, "com.norrolor.android.cimvvm.FETCH_OFFERS", sLabel);
    }

    /**
     * Queues FETCH_APP_RES, which only calls getAppConfigs.
     */
    public static void fetchAppConfigs(Context context, String sLabel) {
        startTaskService(context, "com.norrolor.android.cimvvm.FETCH_APP_RES", sLabel);
    }
   
}
