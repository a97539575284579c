/*
 * Receives push messages, running the GcmIntentService handling first in onMessage and then
 * turning each message into local work. That work can be message, audio, video and thumbnail
 * fetches into the DBHelper database, com.norrolor.android.cimvvm.NEW_MESSAGE broadcasts for
 * listeners, and status-bar notifications. Each message gets two independent checks: a "sync"
 * message with a "TotalPlay" extra gives a bare broadcast and notification, and then the "mt"
 * extra picks the typed handling, which is skipped when VmUtils reports no valid account info.
 * Notifications go through showMessageNotification, which relies on the mNM field that onMessage
 * assigns before each call. When a message record cannot be fetched, the need-refresh preference
 * is set to true.
 */
package com.norrolor.android.cimvvm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.android.cimvvm.ui.screen.StartupActivity;
import com.norrolor.android.cimvvm.util.ApplicationConfigurations;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.vvm.VvmMessage;
import com.norrolor.service.GcmIntentService;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.Locale;

/**
 * Handles push messages selected by the "mt" extra. Each type drives fetches, a
 * com.norrolor.android.cimvvm.NEW_MESSAGE broadcast and a notification.
 */
public class VmlGcmIntentService extends GcmIntentService {

    /**
     * Log tag, also used as the service name that the no-argument constructor passes to the
     * superclass.
     */
    public static String TAG = "VmlGcmIntSvc";
    /**
     * Extra key that debug() reads for the requested log level, which is carried as a string.
     */
    public static final String LOG_LEVEL_EXTRA_INT = "loglevel";
    /**
     * Same value as the "mt" type that onMessage routes to debug().
     */
    public static final String MESSAGE_TYPE_DEBUG = "debug";

    public VmlGcmIntentService(String sName) {
        // The given name is forwarded to the superclass unchanged.
        super(sName);
        if (MyLog.INFO) MyLog.i(TAG, "Constructed:name=" + MyUtils.STR(sName));
    }
    public VmlGcmIntentService() {
        super(TAG);
        if (MyLog.INFO) MyLog.i(TAG, "Constructed");
    }

    /**
     * WakeLock
     */
    private static PowerManager.WakeLock mWakeLock;


    private static final String WAKELOCK_KEY = "GCM_LIB";

    @Override
    protected void onMessage(Context context, Intent intent) {
        // The superclass handling runs before anything below.
        super.onMessage(context, intent);
        String sMsgType = null;
        if (intent == null) {
            Log.d(TAG,"onMessage invalid intent\n");
        }
        else {
            try {
                // getExtras() returns null for an intent without extras. The resulting exception
                // is caught by the outer handler, logged, and ends processing of the message.
                String accountName = intent.getExtras().getString("TotalPlay");
                String message = intent.getExtras().getString("message");
                // This sync check is independent of the "mt" handling below, so one message can go
                // through both. The broadcast carries no extras, and the notification has ticker
                // text only, with an empty title and body.
                if ("sync".equals(message)) {
                    if (accountName != null) {
                        // Use a broadcast intent to tell listeners of this event
                            Intent newMesgIntent = new Intent("com.norrolor.android.cimvvm.NEW_MESSAGE");
                            context.sendBroadcast(newMesgIntent);
                            mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            showMessageNotification(context,
                                    getString(R.string.notification_new_message), "", "");

                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                Log.d(TAG, "Messaging request received for account " + accountName);
                            }

                    }
                }
                // The typed handling needs a non-null "mt"; without it, processing ends after the
                // sync check.
                sMsgType = intent.getExtras().getString("mt");
                if (MyLog.INFO) MyLog.i(TAG, "onMessage: msgtype=" + MyUtils.STR(sMsgType));
                if (null != sMsgType) {
                    // The account check comes before every type, including ping and debug, so
                    // without valid account info none of them runs.
                    if (!VmUtils.hasValidAccountInfo(this)) {
                        // Without valid account info the push is ignored
                        if (MyLog.ERROR) MyLog.e(TAG, "Ignoring incoming push notification");
                    } else if (sMsgType.equals("newmsg")) {
                        String sMsgID = intent.getExtras().getString("id");
                        String sCallerID = intent.getExtras().getString("ca");
                        String sTime = intent.getExtras().getString("ti");
                        String sMsgCnt = intent.getExtras().getString("mc");     // comma-separated counts: new, unread, read
                        String sMsgCntInfo = "";
                        // Holds the most recently parsed value before it is copied into one of the
                        // three counts.
                        int nCnt = 0;
                        int nNewCnt = 0, nUnReadCnt = 0, nReadCnt = 0;
                        // Turns false on the first entry that fails to parse and stays false for
                        // the rest of the loop.
                        boolean bMsgCntValid = true;
                        DBHelper oDBHelper = DBHelper.getInstance(this);
                        oDBHelper.open();

                        // The message record is fetched into the database before the counts are
                        // read. Its result decides further down whether media is downloaded or a
                        // refresh is flagged.
                        boolean bResult = VmUtils.fetchMessage_NO_UI(context, oDBHelper, sMsgID);
                            // With no "mc" extra, the else branch below shows a generic
                            // notification with no caller label, and no broadcast is sent.
                            String[] asMsgCnts = MyUtils.isEmpty(sMsgCnt) ? null : sMsgCnt.split(",");
                            if (asMsgCnts != null) {
                                for (int i = 0; i < asMsgCnts.length; i++) {
                                    // Indexes 0 to 2 fill the new, unread and read counts. Index 3
                                    // is parsed but falls into the default case, where it is
                                    // discarded with a log. Index 4 or later logs and stops the
                                    // loop.
                                    if (i <= 3) {
                                        try {
                                            nCnt = Integer.parseInt(asMsgCnts[i].trim());
                                        } catch (Exception e) {
                                            // After a parse failure, later entries are still
                                            // parsed but none is stored, and no count suffix is
                                            // shown.
                                            bMsgCntValid = false;
                                            if (MyLog.ERROR)
                                                MyLog.e(TAG, "Failed to parse msgcnt:" + sMsgCnt);
                                        }
                                        if (bMsgCntValid) {
                                            switch (i) {
                                                case 0:
                                                    nNewCnt = nCnt;
                                                    break;
                                                case 1:
                                                    nUnReadCnt = nCnt;
                                                    break;
                                                case 2:
                                                    nReadCnt = nCnt;
                                                    break;
                                                default:
                                                    nCnt = 0;
                                                    if (MyLog.ERROR)
                                                        MyLog.e(TAG, "Two many ints? msgCnt=" + sMsgCnt);
                                            }
                                        }

                                    } else {
                                        if (MyLog.ERROR) MyLog.e(TAG, "Two many ints? msgCnt=" + sMsgCnt);
                                        break;
                                    }
                                }
                                if (bMsgCntValid) {
                                    // Worked example: an "mc" of "2,3,5" gives new 2, unread 3,
                                    // read 5, total 10 and the suffix " (2/10)". An "mc" of
                                    // "2,x,5" leaves the suffix empty, but the message is still
                                    // broadcast and notified.
                                    int nTotCnt = nNewCnt + nUnReadCnt + nReadCnt;
                                    sMsgCntInfo = " (" + nNewCnt + "/" + nTotCnt + ")";
                                    if (MyLog.DEBUG) MyLog.d(TAG, "MsgCntInfo=" + sMsgCntInfo);
                                }

                                // Listeners receive the message ID under "_id" and the type
                                // "newmsg".
                                Intent newMesgIntent = new Intent("com.norrolor.android.cimvvm.NEW_MESSAGE");
                                newMesgIntent.putExtra("_id", sMsgID);
                                newMesgIntent.putExtra("mt", "newmsg");
                                context.sendBroadcast(newMesgIntent);
                                // mNM must be set before showMessageNotification runs, because its
                                // channel setup uses the field before the fallback lookup there.
                                mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                // The caller ID is formatted for the default locale. A non-empty
                                // result is replaced by a matching contact name when one is found,
                                // so the label shows a name when known and the formatted number
                                // otherwise.
                                String sLabel = MyUtils.formatPhoneNumber(MyUtils.STR(sCallerID), Locale.getDefault());
                                if (!MyUtils.isEmpty(sLabel)) {
                                    String sName = VmUtils.getNameFromNumber(context, sLabel);
                                    if (!MyUtils.isEmpty(sName)) sLabel = sName;
                                }
                                // send notification
                                String sNotification = sLabel + ": " + getString(R.string.notification_voicemail);
                                String sContentTitle = getString(R.string.notification_new_voicemail);
                                String sContentText = getString(R.string.notification_from) + " " + sLabel + sMsgCntInfo;
                                showMessageNotification(context, sNotification, sContentTitle, sContentText);

                                if (MyLog.DEBUG)
                                    MyLog.d(TAG, "NewMsg:notification" + sNotification);
                            } else {
                                // The generic notification reuses the voicemail strings, and its
                                // body is the "from" text followed by a space with no label.
                                String sNotification = getString(R.string.notification_voicemail);
                                String sContentTitle = getString(R.string.notification_new_voicemail);
                                String sContentText = getString(R.string.notification_from) + " ";
                                mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                showMessageNotification(context, sNotification, sContentTitle, sContentText);
                            }

                        // Media is downloaded only after a successful record fetch, and the media
                        // type is read from the stored record rather than from the push.
                        if (bResult) {
                            VvmMessage csfMsg = VmUtils.getMsgByMsgId(oDBHelper, sMsgID);
                            if (csfMsg != null) {
                                String sCSFMsgType = csfMsg.getType();
                                // 1 stands for audio and 2 for video. Any stored type other than
                                // "video", including null, takes the audio path.
                                int iMsgType = 1;
                                if ((sCSFMsgType != null) && sCSFMsgType.equals("video"))
                                    iMsgType = 2;

                                if (MyLog.INFO)
                                    MyLog.i(TAG, "NewMsg:retrieved msg, now fetch:" + sCSFMsgType);
                                if (iMsgType == 2) {
                                    // false is passed as the force flag to the video fetch.
                                    boolean bForce = false;
                                    if (VmUtils.fetchMsgVideo_NO_UI(context, oDBHelper, sMsgID, bForce)) {
                                        if (MyLog.INFO)
                                            MyLog.i(TAG, "NewMsg:fetched Video:msgID[" + sMsgID + "]");
                                        // fetch and save the video thumb image
                                        try {
                                            // The size parameters are appended with "&", extending
                                            // the query on the stored thumb URL. The download
                                            // authenticates with the user handle and PIN from
                                            // preferences.
                                            String sVideoThumbUrl = csfMsg.getThumbUrl() + "&w=800&h=480";
                                            String sLogin = CimVvmPreference.getUserHandle(this);
                                            String sPwd = CimVvmPreference.getPIN(this);
                                            byte[] abVideoThumb = AndroidUtils.saveUrlAsBytes(sLogin, sPwd, sVideoThumbUrl);
                                            // A null download leaves the stored thumb untouched
                                            // and logs nothing.
                                            if (abVideoThumb != null) {
                                                // save the image in DB
                                                boolean bTransaction = oDBHelper.updateMessageVideoThumb(sMsgID, abVideoThumb);
                                                if (bTransaction) {
                                                    if (MyLog.INFO) MyLog.i(TAG, "VideoThumb fetched and saved.");
                                                } else {
                                                    if (MyLog.ERROR) MyLog.e(TAG, "Failed to fetch and save VideoThumb!");
                                                }
                                            }
                                        }
                                        catch (Exception e) {
                                            // Thumbnail errors are caught here so they do not
                                            // reach the outer handler, which lets the rest of the
                                            // newmsg path, including closing the database, still
                                            // run.
                                            if (MyLog.ERROR) MyLog.e(TAG, "Exception: Failed to fetch and save Video Thumb! due to: " + e.toString());
                                        }
                                    } else if (MyLog.INFO)
                                        MyLog.i(TAG, "NewMsg:error fetching video:msgID[" + sMsgID + "]");
                                } else {
                                    // false is passed as the force flag to the audio fetch.
                                    boolean bForce = false;
                                    if (VmUtils.fetchMsgAudio_NO_UI(context, oDBHelper, sMsgID, bForce)) {
                                        if (MyLog.INFO)
                                            MyLog.i(TAG, "NewMsg:fetched Audio:msgID[" + sMsgID + "]");
                                    } else if (MyLog.INFO)
                                        MyLog.i(TAG, "NewMsg:error fetching audio:msgID[" + sMsgID + "]");
                                }
                            }
                        } else {
                            if (MyLog.INFO)
                                MyLog.i(TAG, "NewMsg:error retrieving:msgID[" + sMsgID + "] setting needRefresh");
                            // When the record fetch fails, the need-refresh flag is set and no
                            // media is downloaded.
                            CimVvmPreference.setNeedRefresh(context, true);
                        }
                        // Closed only after every database use in the newmsg path, including the
                        // record lookup and media saves.
                        oDBHelper.close();
                    } else if (sMsgType.equals("transc")) {
                        String sMsgID = intent.getExtras().getString("id");
                        DBHelper oDBHelper = DBHelper.getInstance(this);
                        oDBHelper.open();
                        // Only the record is refreshed for a transcript; no media is downloaded.
                        boolean bResult = VmUtils.fetchMessage_NO_UI(context, oDBHelper, sMsgID);
                        // The database is closed right after the single fetch, before the
                        // broadcast.
                        oDBHelper.close();
                        if (!bResult) {
                            CimVvmPreference.setNeedRefresh(context, true);
                        }
                        // Listeners get the message ID and the type "transc". No notification is
                        // posted for transcripts.
                        Intent newMesgIntent = new Intent("com.norrolor.android.cimvvm.NEW_MESSAGE");
                        newMesgIntent.putExtra("_id", sMsgID);
                        newMesgIntent.putExtra("mt", "transc");
                        context.sendBroadcast(newMesgIntent);
                        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        if (MyLog.DEBUG) MyLog.d(TAG, "Message Transcript arrived");
                    } else if (sMsgType.equals("newfwd")) {
                    } else if (sMsgType.equals("ping")) {
                        Log.d(TAG, "Msg TYPE=PING");
                    } else if (sMsgType.equals("report")) {
                        if (MyLog.WARNING) MyLog.w(TAG, "Reporting");
                    }
                    else if ( sMsgType.equals( "acctstat" ) ) {
                        // Refresh offers, so we can have latest account type
                        VmUtils.getOffers( context );
                    }
                    else if (sMsgType.equals( "alert" ) ) {
                        // The alert body comes from the "txt" extra.
                        String sAlertText = intent.getExtras().getString("txt");
                        String sTickerBroadCast = "Alert";
                        if ( !MyUtils.isEmpty( sAlertText ) ) sTickerBroadCast = getString(R.string.app_name);

                        // broadcast the intent so that the UI can be updated
                        Intent newMesgIntent = new Intent("com.norrolor.android.cimvvm.NEW_MESSAGE");
                        // The alert is broadcast under type "newmsg", the same type as a new
                        // voicemail, with its text under "txt" and no "_id".
                        newMesgIntent.putExtra("txt", sAlertText);
                        newMesgIntent.putExtra("mt", "newmsg");
                        context.sendBroadcast(newMesgIntent);
                        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        // The ticker and title are fixed English strings rather than resources;
                        // only the body carries the alert text.
                        String sNotification = "Alert";
                        String sContentTitle = "New Alert";
                        String sContentText = MyUtils.STR(sAlertText);
                        showMessageNotification(context, sNotification, sContentTitle, sContentText);

                        if (MyLog.DEBUG) MyLog.d(TAG, "AlertMsg:" + sContentText);
                    }
                    else if (sMsgType.equals("fwdoff") || sMsgType.equals("fwdon")) {
                    }
                    else if (sMsgType.equals("debug")) {
                        // Hands the intent to debug(), which stores the log level carried in the
                        // "loglevel" extra.
                        debug( context, intent );
                    }
                    else {
                        // Types not matched by any branch above are only logged.
                        if (MyLog.INFO) MyLog.i(TAG, "Unhandled message type=" + sMsgType);
                    }
                }
            }
            catch (Exception ex) {
                // Any exception from the handling above is logged together with the message type
                // and ends processing of this message.
                if (MyLog.ERROR) MyLog.e(TAG, "Trouble recv message MT=" + MyUtils.STR(sMsgType) + " ex=" + ex);
            }
        }
    }

    /**
     * Notification manager shared by both overloads; onMessage assigns it from getSystemService
     * before each notification.
     */
    private NotificationManager mNM;
    /**
     * Uses StartupActivity as the screen opened when the notification is tapped.
     */
    private void showMessageNotification(Context context, CharSequence csTickerText, CharSequence csContentTitle, CharSequence csContentText) {
        showMessageNotification( context, csTickerText, csContentTitle, csContentText, StartupActivity.class);
    }
    /**
     * Builds a notification on "my_channel_01" and posts it. A tap opens oClass and dismisses the
     * notification.
     */
    private void showMessageNotification(Context context, CharSequence csTickerText, CharSequence csContentTitle, CharSequence csContentText, Class oClass) {

        // an unregistered user is only logged, the notification is still shown
        boolean bRegistered = CimVvmPreference.isRegistered(context);
        // Registration status is only logged; the notification is built and posted either way.
        if (!bRegistered) {
            MyLog.w(TAG, "showMsgNotif:User is not registered");
        }

        int iNotifBarLogo = R.drawable.ic_notifbar_logo;
        // The small icon switches to vvm_notif whenever the string form of the NONE flavour
        // differs from "nteract".
        if (! ApplicationConfigurations.Flavours.NONE.toString().equals("nteract")) iNotifBarLogo = R.drawable.vvm_notif;

        Intent notificationIntent=null;
        // A null class leaves the intent null, and it is passed as is to
        // PendingIntent.getActivity.
        if (oClass != null)  notificationIntent = new Intent(this, oClass);

        String CHANNEL_ID= "my_channel_01";
        // On Android O and later a notification must name a channel. This creates the channel with
        // high importance, red lights, vibration and no badge, and the builder below uses the same
        // ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "my_channel";
            String Description = "This is my channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The pattern alternates wait and vibrate durations in milliseconds, starting with a
            // 100 ms wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);
            mNM.createNotificationChannel(mChannel);
        }

        // The PendingIntent to launch our activity if the user selects this notification
        NotificationCompat.Builder  m_builder = new NotificationCompat.Builder( context, CHANNEL_ID )
                .setDefaults( Notification.DEFAULT_ALL )
                .setAutoCancel( true )
                .setSmallIcon( iNotifBarLogo )
                .setTicker( csTickerText )    // Set the text that is displayed in the status bar when the notification is first created
                .setContentText( csContentText )
                .setContentTitle( csContentTitle )
                .setContentIntent( PendingIntent.getActivity( context, 0, notificationIntent, 0 ) );

        // Looks up the manager from the given context if the field is still null at this point.
        if (mNM == null) mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNM != null) {
            Notification notification = m_builder.build();

            // Every notification uses ID 1, so each new one replaces the one already shown.
            mNM.notify( 1, notification );
        }
    }

    /**
     * Reads the "loglevel" extra as a string and converts it with MyUtils.getInt before storing it
     * as the debug level. A value above 0 is logged as enabling and 0 or below as disabling, and
     * the level is saved in both cases.
     */
    protected void debug( Context context, Intent intent ) {
        int iLevel = MyUtils.getInt( intent.getExtras().getString( LOG_LEVEL_EXTRA_INT ) );
        if ( iLevel > 0 ) {
            if (MyLog.WARNING)
                MyLog.w( TAG, "debug:enabling debug level=" + iLevel );
        }
        else {
            if (MyLog.WARNING)
                MyLog.w( TAG, "debug:disabling debug level=" + iLevel );
        }
        CimVvmPreference.setDebugLevel( context, iLevel );
    }

}
