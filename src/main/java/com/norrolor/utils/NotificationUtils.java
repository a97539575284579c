/*
 * Posts status-bar notifications through the platform NotificationManager, in two styles. The two
 * showMessageNotification overloads build a fixed-form notification: default sound, vibration and
 * lights, auto-cancel, and an activity launch on tap. The shorter overload delegates to the longer
 * one with a null tag. addNotification sets each text, icon and big-text field only when it is
 * supplied, and adds the big-text style only on Jelly Bean or later. Both paths choose build() or
 * getNotification() by SDK level, and the first showMessageNotification call caches the manager in
 * a static field.
 */
package com.norrolor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public class NotificationUtils {
	
    private final static String TAG = "NotifUtls";
    /**
     * Static, so one cached manager is shared by every caller; it is looked up on the first
     * showMessageNotification call and reused afterwards. addNotification does not use it and
     * fetches its own manager each time.
     */
    private static NotificationManager mNM = null;

	/**
	 * With a null tag the notification is identified by iNotificationID alone.
	 */
	public static void showMessageNotification(Context context, int iNotifResId, int iNotificationID, CharSequence csTickerText, CharSequence csContentTitle, CharSequence csContentText, Intent notificationIntent)
    {
    	//same as below, without an aggregation tag
    	String sAggregationTag = null; 
    	showMessageNotification(context, iNotifResId, iNotificationID, sAggregationTag, csTickerText, csContentTitle, csContentText, notificationIntent);
    }
    
    
	@SuppressWarnings("deprecation")
	public static void showMessageNotification(Context context, int iNotifResId, int iNotificationID, String sAggregationTag, CharSequence csTickerText, CharSequence csContentTitle, CharSequence csContentText, Intent notificationIntent)
	{
		MyLog.i(TAG, "showMsgNot:tag=" + MyUtils.STR(sAggregationTag));
		Notification mNotification = null;
		
		// Tapping the notification starts the activity that notificationIntent describes.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		
    	Notification.Builder notificationBuilder =
    			new Notification.Builder(context)
    				.setSmallIcon(iNotifResId)
    				.setDefaults(Notification.DEFAULT_ALL)
    				.setAutoCancel(true)
    				.setTicker(csTickerText)		
    				.setContentText(csContentText)	
    				.setContentTitle(csContentTitle)
    				.setContentIntent(pIntent);      	
    	// The lookup uses the Context of the first call only; later calls reuse the cached manager
    	// whatever context they pass.
    	if (mNM == null) mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// build() exists from Jelly Bean (API 16). Older platforms fall back to getNotification(),
    	// which is why the method suppresses deprecation warnings.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    		mNotification = notificationBuilder.build();
    	} else {
    		mNotification = notificationBuilder.getNotification();
    	}
    	// Posting again with the same tag and id replaces the notification already shown under them.
    	mNM.notify(sAggregationTag, iNotificationID, mNotification);
	}
	
	
	/**
	 * Add notification, optionally tagged and with big text style (Jelly Bean and later).
	 */
	@SuppressWarnings("deprecation")
	public void addNotification(Context context, int iNotifResId, int iNotifLargeResId, String sNotifTag, int iNotifId
			, String sTicker, String sInfo, String sTitle, String sText, int iDefaults
			, String sBigText, String sBigSummary, String sBigTitle 
			, Intent notifIntent) 
	{
	  // Each text is set only when MyUtils.notEmpty holds, so a null or empty argument leaves that
	  // field unset rather than blank.
	  Notification.Builder mBuilder = new Notification.Builder(context);
	  if (MyUtils.notEmpty(sTicker)) mBuilder.setTicker(sTicker);
	  if (MyUtils.notEmpty(sInfo)) mBuilder.setContentInfo(sInfo);
	  if (MyUtils.notEmpty(sTitle)) mBuilder.setContentTitle(sTitle);	
	  if (MyUtils.notEmpty(sText)) mBuilder.setContentText(sText);
	  // iDefaults is passed straight through, for example Notification.DEFAULT_ALL for sound,
	  // vibration and lights, or 0 for none.
	  mBuilder.setDefaults(iDefaults);
	  // Resource ids of 0 or below count as absent, and the small icon is then left unset.
	  if (iNotifResId > 0) mBuilder.setSmallIcon(iNotifResId);
	  
	  if (iNotifLargeResId > 0) {
		  // The large icon is decoded into a new bitmap on every call.
		  Bitmap bm = BitmapFactory.decodeResource(context.getResources(), iNotifLargeResId);
		  mBuilder.setLargeIcon(bm);
	  }
	  
	  // The big style is used if any one of the three big strings is non-empty. Before Jelly Bean
	  // all three are ignored and only the standard content shows.
	  boolean bHaveBig = MyUtils.notEmpty(sBigText) || MyUtils.notEmpty(sBigSummary) || MyUtils.notEmpty(sBigTitle);	  
	  if ( bHaveBig && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
	    Notification.BigTextStyle bigTextStyleNotif = new Notification.BigTextStyle();
	    if (MyUtils.notEmpty(sBigText)) bigTextStyleNotif.bigText(sBigText);
	    if (MyUtils.notEmpty(sBigSummary)) bigTextStyleNotif.setSummaryText(sBigSummary);
	    if (MyUtils.notEmpty(sBigTitle)) bigTextStyleNotif.setBigContentTitle(sBigTitle);
	    mBuilder.setStyle(bigTextStyleNotif);
	  }
	  
	  // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the extras of
	  // notifIntent, so the tap carries the latest data.
	  PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT );
	  mBuilder.setContentIntent(contentIntent);
	  NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	  
  	  Notification notif = null;
  	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
  		  notif = mBuilder.build();
  	  } else {
  		  notif = mBuilder.getNotification();
  	  }
	  // A non-null tag makes the pair (tag, id) the key, so the same id under different tags gives
	  // separate notifications.
	  if (sNotifTag != null) {	  
	      mNotificationManager.notify(sNotifTag, iNotifId, notif);
	  } else {
	      mNotificationManager.notify(iNotifId, notif);
	  }
	}

}
