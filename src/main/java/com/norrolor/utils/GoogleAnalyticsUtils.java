/*
 * Wraps the Google Analytics SDK: it builds trackers, sends screen-view and event hits, sets the
 * SDK logger level and dry-run mode, and forwards Play Store install referrers as campaign data.
 * The opt-out flag is kept through a private PersistentPreference subclass and pushed to the
 * GoogleAnalytics singleton; initOptOut applies the stored value, false by default, and setOptOut
 * saves and applies a new one.
 */
package com.norrolor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norrolor.persistance.PersistentPreference;

public class GoogleAnalyticsUtils {
	
	public final static String CATEGORY_ERROR = "Error";
	
	public final static String ACTION_ERROR_SYSTEM = "System";
	public final static String ACTION_ERROR_NETWORK = "Network";
	public final static String ACTION_ERROR_UNKNOWN = "Unknown";
	
	public final static String LABEL_ERROR_SYNC = "Sync";
	public final static String LABEL_ERROR_GENERIC = "Generic";
	
	/**
	 * Empty strings for callers that must pass an action or label but have none.
	 */
	public final static String LABEL_NA = "";
	public final static String ACTION_NA = "";
	
	  /**
	   * Each call asks the singleton for a new tracker, so callers that want one shared tracker
	   * must keep the returned instance.
	   */
	  public static synchronized Tracker getTracker(Context context, String sPropertyId)
	  {
		  GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

		  Tracker t = analytics.newTracker(sPropertyId);

	    return t;
	  }
	  
	  /**
	   * The screen name is the activity's simple class name, for example MainActivity for
	   * a.b.MainActivity.
	   */
	  public static void sendScreenView(Tracker tracker, Activity activity)
	  {
		  String sScreenName = activity.getClass().getSimpleName(); 
		  GoogleAnalyticsUtils.sendScreenView(tracker, sScreenName);
	  }
	  
	  /**
	   * The name is set on the tracker itself, so this hit and later hits from the same tracker
	   * carry it until it is set again.
	   */
	  public static void sendScreenView(Tracker tracker, String sScreenName)
	  {
		  tracker.setScreenName(sScreenName);
		  tracker.send(new HitBuilders.AppViewBuilder().build());
	  }
	  
	  public static void activityStop(Activity activity)
	  {
	  }
	  
	  /**
	   * The overloads differ only in how many fields they set; an action, label or value that is
	   * not set is left out of the hit.
	   */
	  public static void trackEvent(Tracker oTracker, String sCategory)
	  {
		  oTracker.send(new HitBuilders.EventBuilder()
		  						.setCategory(sCategory)
                                .build());
	  }
	  
	  public static void trackEvent(Tracker oTracker, String sCategory, String sAction)
	  {
		  oTracker.send(new HitBuilders.EventBuilder()
		  						.setCategory(sCategory)
                                .setAction(sAction)
                                .build());
	  }
	  
	  public static void trackEvent(Tracker oTracker,
			  						String sCategory, String sAction, String sLabel)
	  {
		  oTracker.send(new HitBuilders.EventBuilder()
					  					.setCategory(sCategory)
                                        .setAction(sAction)
                                        .setLabel(sLabel)
                                        .build());
	  }
	  
	  public static void trackEvent(Tracker oTracker,
			  String sCategory, String sAction,
			  					String sLabel, Long lOptVal)
	  {
		  oTracker.send(new HitBuilders.EventBuilder()
				  					.setCategory(sCategory)
				  					.setAction(sAction)
				  					.setLabel(sLabel)
				  					.setValue(lOptVal)
                                  .build());
	  }
	  
	  /**
	   * The sDebugLevel argument is ignored by all four setDebugLevel methods; each applies the
	   * fixed level named in its comment.
	   */
	  public static void setDebugLevelVerbose(Context oContext, String sDebugLevel)
	  {
		  // 0 = verbose
		  GoogleAnalytics.getInstance(oContext).getLogger().setLogLevel(0);
	  }
	  
	  public static void setDebugLevelInfo(Context oContext, String sDebugLevel)
	  {
		  // 1 = info
		  GoogleAnalytics.getInstance(oContext).getLogger().setLogLevel(1);
	  }
	  
	  public static void setDebugLevelWarning(Context oContext, String sDebugLevel)
	  {
		  // 2 = warning
		  GoogleAnalytics.getInstance(oContext).getLogger().setLogLevel(2);
	  }
	  
	  public static void setDebugLevelError(Context oContext, String sDebugLevel)
	  {
		  // 3 = error
		  GoogleAnalytics.getInstance(oContext).getLogger().setLogLevel(3);
	  }
	  
	  /**
	   * In dry-run mode the SDK builds hits but does not send them.
	   */
	  public static void setDryRun(Context oContext, boolean bDryRun)
	  {
		  GoogleAnalytics.getInstance(oContext).setDryRun(bDryRun);
	  }

	  /**
	   * Reads the stored flag, false when it was never set, and applies it to the singleton so a
	   * choice saved earlier takes effect in this process.
	   */
	  public static void initOptOut(Context context)
	  {
		  boolean bDefault = false;
		  boolean bOptOut = GoogleAnalyticsPreferences.getOptOut(context, bDefault);
		  GoogleAnalytics.getInstance(context).setAppOptOut(bOptOut);
	  }
	  
	  /**
	   * Saves first and then applies, so the stored flag and the SDK setting agree.
	   */
	  public static void setOptOut(Context oContext, boolean bOptOut)
	  {
		  GoogleAnalyticsPreferences.setOptOut(oContext, bOptOut);
		  GoogleAnalytics.getInstance(oContext).setAppOptOut(bOptOut);
	  }
	  
	  public static void getOptOut(Context oContext)
	  {
		  GoogleAnalyticsPreferences.getOptOut(oContext);
	  }
	  
	  /**
	   * Acts only on an INSTALL_REFERRER intent with a non-empty referrer extra; the SDK parses
	   * the campaign parameters from that referrer and attaches them to a screen-view hit.
	   */
	  public static void forwardCampaignTracking(Tracker oTracker, Intent data)
	  {
		  if((data != null) &&
		     "com.android.vending.INSTALL_REFERRER".equals(data.getAction()))
		  {
	          String sReferrer = data.getStringExtra("referrer");
	          if(!MyUtils.isEmpty(sReferrer))
	          {
	        	  oTracker.send(new HitBuilders.ScreenViewBuilder()
	        	  .setCampaignParamsFromUrl(sReferrer)
	        	  .build());
	          }
		  }
	  }
	  
	  private static class GoogleAnalyticsPreferences extends PersistentPreference
	    {
	        private final static String TAG = "GaPrefs";
	        
	        private static final String PREF_BOOL_OPT_OUT = "google_analytics_opt_out";

	        /**
	         * Registers an anonymous listener on the default shared preferences that copies any
	         * change to PREF_BOOL_OPT_OUT into the SDK, using false when the key has no value.
	         */
	        public static void registerOptOutListener_DONT_NEED(final Context context) {
	            SharedPreferences userPrefs = PreferenceManager
	                    .getDefaultSharedPreferences(context);
	            userPrefs
	                    .registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {

	                        @Override
	                        public void onSharedPreferenceChanged(
	                                SharedPreferences sharedPreferences,
	                                String key)
	                        {
	                            if (key.equals(PREF_BOOL_OPT_OUT))
	                            {
	                                GoogleAnalytics
	                                        .getInstance(context)
	                                        .setAppOptOut(
	                                                sharedPreferences.getBoolean(key,
	                                                        false));
	                            }
	                        }
	                    });
	        }

	        public static void setOptOut(Context context, boolean optOut) {
	            setBoolPref(context, PREF_BOOL_OPT_OUT, optOut);
	        }

	        public static boolean getOptOut(Context context, boolean fallbackValue) {
	            boolean bOptedOut = getBoolPref(context, PREF_BOOL_OPT_OUT, fallbackValue);
	            return bOptedOut;
	        }

	        /**
	         * Reads the same key as the two-argument form, with false as the fallback.
	         */
	        public static boolean getOptOut(Context context) {
	        	boolean bDefault = false;
	            boolean bOptedOut = getBoolPref(context, PREF_BOOL_OPT_OUT, bDefault);
	            return bOptedOut;
	        }
	    }
}
