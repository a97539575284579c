/*
 * Shows a splash screen, starts a background fetch through TaskService, and after a two-second
 * delay sends the user on to privacy-policy confirmation, login or the message list, depending on
 * stored preferences. onCreate picks which task to start from the stored PIN and registration
 * flag, then builds the layout. onResume checks connectivity and calls fetchAndSend, which posts
 * one delayed timer message to mHandler. The handler reads preferences at delivery time, starts
 * the next activity and finishes this one. The update manager is registered in onCreate and
 * unregistered in onPause, and the crash manager is registered on every resume.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolor.android.cimvvm.CimVvm;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.AppVersion;
import com.norrolor.android.cimvvm.model.CimVvmAppConfigsResponse;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.service.TaskService;
import com.norrolor.android.cimvvm.util.ApplicationConfigurations;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.net.NetworkUtils;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.GoogleAnalyticsUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class StartupActivity extends Activity {
	private static final String TAG = "Startup";
	public static final int MESSAGE_TIMER = 1;
	/**
	 * Holds the stored user handle, read once in onCreate.
	 */
	private String m_sRegNum; 
	private boolean m_bTermsAccepted;
	/**
	 * Set by fetchAndSend and only ever set to true here, so onResume running more than once on
	 * the same instance cannot queue the screen transition twice.
	 */
	private boolean m_bDelayedMessageSent;
	
	
	/**
	 * Logs a Base64 SHA digest for each signing certificate of the named package; if the package
	 * or the digest algorithm is not found, the exception is swallowed and nothing is logged.
	 */
	public void produceFacebookHashKey()
	{
		  // Add code to print out the key hash
		    try {
		        PackageInfo info = getPackageManager().getPackageInfo(
		                "com.norrolor.android.vml", 
		                PackageManager.GET_SIGNATURES);
		        for (Signature signature : info.signatures) {
		            MessageDigest md = MessageDigest.getInstance("SHA");
		            md.update(signature.toByteArray());
		            MyLog.w("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		        }
		    } 
		    catch (PackageManager.NameNotFoundException e) 
		    {
		    } 
		    catch (NoSuchAlgorithmException e) 
		    {
			}
	}
	
   @SuppressLint("NewApi")
public String localFormatPhoneNumber(String sNumber,Locale locale)
	{
		int iFormatType;
		int api_level = Build.VERSION.SDK_INT;
		String sFormatted_number = null;
		if (api_level >= android.os.Build.VERSION_CODES.LOLLIPOP) 
		{
			String sC = locale.getCountry();
			sFormatted_number = PhoneNumberUtils.formatNumber(sNumber,locale.getCountry());  
			MyLog.d(TAG, "Format "+sC + " is " + sFormatted_number);
			sFormatted_number = PhoneNumberUtils.formatNumber(sNumber,locale.getCountry());
		}
		else
		{
			iFormatType = PhoneNumberUtils.getFormatTypeForLocale(locale);
			// The legacy formatNumber overload rewrites the Editable it is given rather than
			// returning a value, so the number is wrapped first and read back afterwards.
			Editable e=new SpannableStringBuilder(MyUtils.STR(sNumber));
			PhoneNumberUtils.formatNumber(e, iFormatType);
			sFormatted_number = MyUtils.STR(e.toString());
		}
		return sFormatted_number 
				;
	}
   /**
    * Runs both formatting helpers on two sample numbers under the default, German-language and
    * Germany locales, and logs the MyUtils results; the results of the bare calls are discarded.
    */
   public void testFormat()
   {
  String sPhone = "678901234567";
   MyUtils.formatPhoneNumber(sPhone, Locale.getDefault());
   MyUtils.formatPhoneNumber(sPhone, Locale.GERMAN);
   MyUtils.formatPhoneNumber(sPhone, Locale.GERMANY);
   
   localFormatPhoneNumber(sPhone, Locale.getDefault());
   localFormatPhoneNumber(sPhone, Locale.GERMAN);
   localFormatPhoneNumber(sPhone, Locale.GERMANY);
   
   //for default Locale
   MyLog.d(TAG,"Format for defaultLocale = " +
   MyUtils.formatPhoneNumber(sPhone, Locale.getDefault()));
   MyLog.d(TAG,"Format for defaultLocale[" +
		   Locale.getDefault().toString() + "] = " +
           MyUtils.formatPhoneNumber(sPhone, Locale.getDefault()));
   MyLog.d(TAG,"Format for defaultLocale[" +
		   Locale.GERMAN.toString() + "] = " +
           MyUtils.formatPhoneNumber(sPhone, Locale.GERMAN));
   
	   sPhone = "4930220000";
	   MyUtils.formatPhoneNumber(sPhone, Locale.getDefault());
	   MyUtils.formatPhoneNumber(sPhone, Locale.getDefault());
	   MyUtils.formatPhoneNumber(sPhone, Locale.GERMAN);
	   
	  //for default Locale
	   MyLog.d(TAG,"Format for defaultLocale = " +
	   MyUtils.formatPhoneNumber(sPhone, Locale.getDefault()));
	   MyLog.d(TAG,"Format for defaultLocale[" +
			   Locale.getDefault().toString() + "] = " +
	           MyUtils.formatPhoneNumber(sPhone, Locale.getDefault()));
	   MyLog.d(TAG,"Format for defaultLocale[" +
			   Locale.GERMAN.toString() + "] = " +
	           MyUtils.formatPhoneNumber(sPhone, Locale.GERMAN));
   }
   
   @Override
   protected void onStart() {
	   super.onStart();
	   // Reports a screen view named by the class's simple name, here "StartupActivity", each time
	   // the activity becomes visible.
	   CimVvm myAppInst = ((CimVvm) this.getApplication());
	   GoogleAnalyticsUtils.sendScreenView(myAppInst.getTracker(), this.getClass().getSimpleName());
   }
   
   /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        configureClose();
        //Determine what activity next needs to go to
        boolean bRegistered = CimVvmPreference.isRegistered(StartupActivity.this);
        String sPIN = CimVvmPreference.getPIN(StartupActivity.this);
    	// A registered user with a non-empty PIN gets push set up without forcing it, plus the
    	// FETCH_STARTUP task; anyone else gets only the FETCH_APP_RES task.
    	if (!MyUtils.isEmpty(sPIN) && bRegistered)
    	{
    		boolean bForce = false;
    		VmUtils.initPush(this, bForce);
    		TaskService.startTaskService(this, "com.norrolor.android.cimvvm.FETCH_STARTUP","StartupAct");
    	}
    	else
    	{
        	TaskService.startTaskService(this, "com.norrolor.android.cimvvm.FETCH_APP_RES","StartupAct");
    	}
    	
        // requestWindowFeature must run before setContentView; calling it after the content is set
        // makes the framework throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.startup);
       
        if(!"nteract".equals(ApplicationConfigurations.Flavours.NONE.toString()))
		{
			// Overrides the layout's logo, background colour, title text and text colour with the
			// splash resources.
			ImageView Imglogo = (ImageView) findViewById(R.id.logo);
			TextView CustomText = (TextView) findViewById(R.id.CustomText);
			RelativeLayout lRL = (RelativeLayout) findViewById(R.id.RL1);

			Imglogo.setImageResource(R.drawable.vvm_splash);
			lRL.setBackgroundColor(getResources().getColor(R.color.splash_background_color));
			CustomText.setText(R.string.splash_title);
			CustomText.setTextColor(getResources().getColor(R.color.splash_text_color));
		}
		if(MyLog.DEBUG)
		{
			MyLog.d(TAG, "onCreate: OSVersion SDK:"+ Build.VERSION.SDK + 
			" incremental:"+ Build.VERSION.INCREMENTAL + 
			" release:"+ Build.VERSION.RELEASE);
		}
		// The device number and the forwarding digits below are used only for debug logging.
		String sMyNumber = AndroidUtils.getDeviceNumber(this);

		if(MyLog.DEBUG)MyLog.d(TAG, "onCreate: myNumber="+sMyNumber);
		m_sRegNum = CimVvmPreference.getUserHandle(StartupActivity.this);
		if(MyLog.DEBUG)
		{
			String sFwd = CimVvmPreference.getFwdDigits(StartupActivity.this);
			String sunFwd = CimVvmPreference.getUnFwdDigits(StartupActivity.this);
			MyLog.d(TAG, "onCreate: myNumber="+sMyNumber);
			if(!MyUtils.isEmpty(sFwd))
				MyLog.d(TAG, "onCreate: fwd="+sFwd);
			if(!MyUtils.isEmpty(sunFwd))
				MyLog.d(TAG, "onCreate: unfwd="+sunFwd);
		}
		// Paired with unregisterManagers in onPause.
		this.checkForUpdates();
    }

    @Override
    protected void onDestroy() {
            // A null token removes every pending callback and message, so a queued timer cannot
            // start the next screen after this activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
            super.onDestroy();
    }
    
    /**
     * Builds a MESSAGE_TIMER message and posts it to mHandler; both the registered and
     * unregistered branches deliver it after 2000 ms.
     */
    public void fetchAndSend()
    {
		{
			if(m_bDelayedMessageSent == false)
			{
				m_bDelayedMessageSent = true;
				Message msg = mHandler.obtainMessage();	        	
				Bundle b = new Bundle();
				b.putInt("type", MESSAGE_TIMER);
				msg.setData(b);
				boolean bRegistered = CimVvmPreference.isRegistered(StartupActivity.this);
				//switch to next activity
				if ( bRegistered )
				{
					mHandler.sendMessageDelayed(msg, 2000);
				}
				else
				{
	                mHandler.sendMessageDelayed(msg, 2000);
				}
			}
			else
			{
				if(MyLog.INFO)MyLog.i(TAG,"onResume: Alreayd Sent DelayedMessage to transition to next screen");
			}
		}
    }
    
    private void configureClose()
    {
        VmUtils.addToHistory("numverifyblockhist", this);
    }
    
    /**
     * Compares the installed version name with the minimum, supported and newest versions from the
     * cached app configs, and acts only on the first tier that matches. Below the minimum it shows
     * a dialog whose EXIT button finishes the activity, and it returns false. For example, with
     * current 1.2, minimum 1.0 and supported 1.5, it shows the long "no longer supported" toast
     * and returns true. If no configs are cached, it also returns true.
     */
    public boolean checkAppVersion() {
    	// check to see if the App needs to be upgraded
    		CimVvmAppConfigsResponse oAppConfigsResp =
    				CimVvmPreference.getAppRes(StartupActivity.this);
    		if ( oAppConfigsResp != null ) {			
    			AppVersion vMin = oAppConfigsResp.getMinVer();
    			AppVersion vSup = oAppConfigsResp.getSupVer();
    			AppVersion vNew = oAppConfigsResp.getNewVer();

    			String sCurrent = AndroidUtils.getAppVersionName(this);
    			AppVersion vCurrent = new AppVersion(sCurrent);
    			if( vCurrent != null && vMin != null) {
	        		// first, compare min and current version
	        		if(  vCurrent.isLessThan(vMin) ) {
	        			if(MyLog.DEBUG)MyLog.d(TAG,"Startup:AppVersion Too OLD current:"+
	        					vCurrent.toString() +" min="+vMin.toString());
	        			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        			alertDialog.setTitle("Version unsupported.");
	        			alertDialog.setMessage("You must update your current version to continue using this application.");
	        			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "EXIT", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                    	   alertDialog.cancel();
                    	   finish();
                       }
	        			});

	        			alertDialog.show();
	        			return false;
	        		} else if( vCurrent.isLessThan(vSup) ) {
	        			Toast.makeText(this, "This version is no longer supported.  Please update your version.",
	        						Toast.LENGTH_LONG).show();
	        		} else if( vCurrent.isLessThan(vNew) ) {
	        			Toast.makeText(this, "A new version of this application is now available.",
        						   	   Toast.LENGTH_SHORT).show();
	        		} else {
	        			if(MyLog.DEBUG)MyLog.d(TAG, "Startup:app is uptodate");
	        		}
    			}
    		}

    		return true;
    }
    
   /**
     * Called when your activity has become visible to the user.
     */
    @Override
    public void onResume() {
    		super.onResume();
            	boolean bContinue = true;
            	if(bContinue)
            	{
            		// When offline, an error dialog is shown and the transition starts only after
            		// the user taps OK, since its handler also calls fetchAndSend; when online, it
            		// starts right away.
            		if(NetworkUtils.isOnline(this) == false)
            		{
            			final AlertDialog alertDialog = VmUtils.getErrorDialog(this,
            					1);
            			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        						alertDialog.cancel();
        						fetchAndSend();
        					}
        				});
            			alertDialog.show();
            		}
            		else
            		{
            			fetchAndSend();
            		}
                	
                }
            	// Registers the crash manager on every resume.
            	checkForCrashes();
    }
    
    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the activity, so the screen switch runs on the main thread.
     */
    final Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		Bundle b = msg.getData();
    		if(b != null)
    		{
    			int nType = b.getInt("type");
    			switch(nType)
    			{
    			
    			case MESSAGE_TIMER:
    				
    				// The state is read when the timer fires rather than when it was posted, so
    				// the route reflects preferences as they stand 2 seconds later.
    				boolean isPrivacyPolicyConfirmed = CimVvmPreference.isPrivacyPolicyConfirmed(StartupActivity.this);
    				boolean bRegistered = CimVvmPreference.isRegistered(StartupActivity.this);
    				
    				String sLogin = CimVvmPreference.getUserHandle(StartupActivity.this);
    				String sPIN = CimVvmPreference.getPIN(StartupActivity.this);
    				
    				// The message list opens only when the policy is confirmed, a PIN is stored
    				// and the user is registered. Otherwise an unconfirmed policy always wins: for
    				// example, a registered user with a PIN but no confirmation goes to
    				// PrivacyPolicyConfirmationActivity. A confirmed policy with an empty PIN goes
    				// to LoginActivity.
    				if(isPrivacyPolicyConfirmed && !MyUtils.isEmpty(sPIN) && bRegistered)
    				{
    					boolean bAlwaysLogin = false;
    					if(bAlwaysLogin)
    					{
    						Intent intent = new Intent().setClass(StartupActivity.this, LoginActivity.class);
    						intent.putExtra("com.norrolor.android.vml.ui.screen.loginactivity.extra.EMAIL", sLogin);
    						intent.putExtra("com.norrolor.android.vml.ui.screen.loginativity.extra.PIN", sPIN);
    				 		startActivity(intent); 
    				 		finish();
    				 	
    					}
    					else
    					{
	    					if(MyLog.DEBUG)
	    						MyLog.d(TAG, "handleMessage: exiting StartupActivity ... starting next activity...");
	    					// CLEAR_TOP means that if a MessageListActivity is already in the
	    					// task, the activities above it are removed and it is brought to the
	    					// front.
	    					Intent intent = new Intent(StartupActivity.this, MessageListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);;
	    					startActivity(intent);
	    					finish();
    					}
    				}
    				else
    				{
    					//Provide more information to users based on various start up scenarios
    					if(isPrivacyPolicyConfirmed==false)
    					{
    						Intent intPrivacyPolicy = new Intent(StartupActivity.this, PrivacyPolicyConfirmationActivity.class);
    						startActivity(intPrivacyPolicy);
    						finish();
    					}
    					else
    					{
    						//login screen
    						Intent intent = new Intent().setClass(StartupActivity.this, LoginActivity.class);
    						startActivity(intent); 
    						finish();
    					}
    				}
    				break;
    			}
    		}
    	}//end of Handler
    };

    private void checkForCrashes() {
        CrashManager.register(this);
    }
    
    private void checkForUpdates() {
        UpdateManager.register(this);
    }

    /**
     * Unregisters only the update manager; the crash manager registered in onResume is left as is.
     */
    private void unregisterManagers() {
        UpdateManager.unregister();
    }
    /**
     * Called when the focus state of this window is changed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
            super.onConfigurationChanged(newConfig);
            // This callback fires only for configuration changes the activity handles itself, and
            // each one forces the screen back to portrait.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    protected void onPause() {
      super.onPause();
      // Undoes the update-manager registration made in onCreate.
      unregisterManagers();
    }
}
