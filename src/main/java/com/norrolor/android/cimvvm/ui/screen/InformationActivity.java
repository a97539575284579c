/*
 * Shows an information screen with an optional help entry and the app version, and reacts to taps
 * on them through one click handler. onCreate reads the help URL from stored app configs into
 * m_sHelpUrl, which onClick later uses to choose between a toast and a web view task. A tap
 * counter shared by the version row and version text reveals build, server, install and site
 * details from the sixth tap on. A nested async task accepts an offer, dials unforward digits and
 * clears preferences; its request code makes onActivityResult move the task to the back and
 * finish.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolor.android.cimvvm.BuildConfig;
import com.norrolor.android.cimvvm.CimVvm;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CimVvmAppConfigsResponse;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.ui.component.LoadWebViewTask;
import com.norrolor.android.cimvvm.util.ApplicationConfigurations;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.ApiConfig;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.GoogleAnalyticsUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;

public class InformationActivity extends AppCompatActivity implements View.OnClickListener
{
	private static final String TAG = "InfoAct";
	
	private static final int INFORMATION_ACTIVITY = 0;
	/**
	 * Request code passed to VmUtils.dialUnFwdDigits by CancelServiceTask and matched in
	 * onActivityResult to end this screen.
	 */
	private static final int ACTIVITY_RESULT_UNFORWARD = 1;
	
	View m_vHelp = null;
	View m_vBorderHelp = null;
	View m_vVersion = null;
	/**
	 * Shared by both version click cases and never reset, so every tap after the fifth redraws the
	 * details with the new count.
	 */
	int m_iVersionClickCount = 0;
	
	TextView m_tvVersion = null;
	
	ImageView m_ibActBarMsgs = null;
	ImageView m_ibActBarGrps = null;
	
	ProgressBar m_progressBar = null;
	
	View m_vSendComment = null;
	View m_vDialCustomerService = null;
	
	/**
	 * Stays null when no app configs are stored, which hides the help row and makes a help tap
	 * show a toast.
	 */
	String m_sHelpUrl = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info_view);
        
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.actionbar_title_info));
		}

        findViews();

		// Help URL
		CimVvmAppConfigsResponse appCfgResp = CimVvmPreference.getAppRes(this);
		// Cleared before the lookup so missing configs leave no stale URL from an earlier
		// onCreate.
		m_sHelpUrl = null;
		if (appCfgResp != null)
			m_sHelpUrl = appCfgResp.getHelpUrl(this);
		
		if (m_vHelp != null)
		{
			// Visibility follows the same emptiness test onClick uses, so the row is only shown
			// when a tap can open a page.
			if (MyUtils.isEmpty(m_sHelpUrl))
			{
				m_vHelp.setVisibility(View.GONE);
			}
			else
			{
				m_vHelp.setVisibility(View.VISIBLE);
			}
		}

		// check BuildConfig.ENV & display correctly
		if (m_tvVersion != null)
		{
			String sVersionName = AndroidUtils.getAppVersionName(this);
			if (!MyUtils.isEmpty(sVersionName))
			{
				// For example, name "1.2", code 42 and env "qa" give "1.2 DebugInfo(Build:42
				// Env:qa)", while "prod" shows just "1.2".
				if (BuildConfig.ENV.equals("prod"))
					m_tvVersion.setText(sVersionName);
				else
				{
					int iVersionCode = AndroidUtils.getAppVersionCode(this);
					m_tvVersion.setText(sVersionName + " DebugInfo(Build:" + iVersionCode + " Env:"+ BuildConfig.ENV + ")");
				}
			}
		}
    }
    
    @Override
    public void onStart()
    {
        super.onStart();  // Always call the superclass method first
        
        CimVvm cimvvm = (CimVvm) getApplication();
        
        // The screen name reported is the simple class name, "InformationActivity".
        GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(), this.getClass().getSimpleName());
    }

    @Override
    public void onStop()
    {
    	super.onStop();  // Always call the superclass method first
    }
    
    private void findViews()
    {
    	// Each found view routes its taps to onClick, and the null checks let a layout leave any
    	// of these views out.
    	m_vHelp = findViewById(R.id.help_layout);
    	if (m_vHelp != null)
    		m_vHelp.setOnClickListener(this);  	
    	m_vBorderHelp = findViewById(R.id.border_help);
  
    	m_vVersion = findViewById(R.id.version_layout);
    	if (m_vVersion != null)
    		m_vVersion.setOnClickListener(this);
    		
    	m_tvVersion = (TextView)findViewById(R.id.version_txt);
    	if (m_tvVersion != null)
    		m_tvVersion.setOnClickListener(this);

    }
    
	@Override
	public void onClick(View v)
	{
		
		switch (v.getId())
		{
			case R.id.help_layout:	
				// Help is only available when a Help URL is configured on the server
				if (MyUtils.isEmpty(m_sHelpUrl))
				{
					if (MyLog.INFO) MyLog.d(TAG, "onClick: logout option...");

					Toast.makeText(this, this.getString(R.string.help_unavailable), Toast.LENGTH_LONG).show();
				}
				else
				{
					// The task gets the URL and a localized title and is started at once on each
					// tap.
					LoadWebViewTask task = new LoadWebViewTask(this, m_sHelpUrl, this.getString(R.string.info_view_help));
					task.execute();
				}
				break;
				
			case R.id.version_layout:
				m_iVersionClickCount++;

				// Nothing changes for the first five taps; the sixth and later ones replace the
				// version text.
				if (m_iVersionClickCount > 5)
				{
					
					// The "LO" prefix marks a tap on the row, as "TXT" below marks a tap on the
					// text itself, and the bracket shows the current count.
					String sVersionCode = "LO Build: "+ AndroidUtils.getAppVersionCode(this) +"       [" + m_iVersionClickCount + "]";
					String sVersionName = "\nVersion: "+ AndroidUtils.getAppVersionName(this);
					
					String sFirstInstallDate = "\nInstall on: " + MyUtils.getISO8601Date(AndroidUtils.getAppFirstInstallTime(this), false);
					String sLastUpdateDate = "\nUpdated on: " + MyUtils.getISO8601Date(AndroidUtils.getAppLastUpdateTime(this), false);

					String sRestServer = "\nServer: " + MyUtils.STR(ApiConfig.getRestServer());
					
					String sVersionText = sVersionCode + " " + sVersionName + " " + sRestServer + " " + sFirstInstallDate + " " + sLastUpdateDate;
					
					m_tvVersion.setText(sVersionText);
				}
				break;
			case R.id.version_txt:
				
				m_iVersionClickCount++;

				if (m_iVersionClickCount > 5)
				{
					String sVersionCode = "TXT Build: "+ AndroidUtils.getAppVersionCode(this) +"       [" + m_iVersionClickCount + "]";
					String sVersionName = "\nVersion: "+ AndroidUtils.getAppVersionName(this);
					
					String sFirstInstallDate = "\nInstall on: " + MyUtils.getISO8601Date(AndroidUtils.getAppFirstInstallTime(this), false);
					String sLastUpdateDate = "\nUpdated on: " + MyUtils.getISO8601Date(AndroidUtils.getAppLastUpdateTime(this), false);

					String sRestServer = "\nServer: " + MyUtils.STR(ApiConfig.getRestServer());
					
					// The log level shown is a fixed text, not read from the logger.
					String sLogLevel = "\nLogLevel: 5";
					
					String sSites = "";	
					
					CimVvmAppConfigsResponse cfgs = CimVvmPreference.getAppRes(this);
					
					if(cfgs != null)
					{
						ArrayList<CimVvmAppConfigsResponse.Site> alSites;
						alSites = cfgs.getSites();
						
						// Sites are numbered from 1, and each adds one rest line and one web line,
						// so two sites add four lines.
						if(alSites != null && alSites.size() > 0)
						{
							int i = 1;
							
							for(CimVvmAppConfigsResponse.Site site: alSites)
							{
								sSites = sSites + "\nSite["+ i +"] rest: " + site.sRestServer;
								sSites = sSites + "\nSite["+ i +"] web: " + site.sWebServer;
								i++;
							}
						}
					}
					
					String sAppCfgs = "\nConfigs url:=" + ApplicationConfigurations.APP_CONFIGS_URI;
					
					// The text view receives the parts joined in this order, each separated by a
					// space before its own newline.
					String sVersionText = sVersionCode + " " + sVersionName + " " + sRestServer + " " + sFirstInstallDate + " " + sLastUpdateDate + " " + sLogLevel + " " + sSites + " " + sAppCfgs;
					
					m_tvVersion.setText(sVersionText);
				}
				break;
			default:
				break;
		}
	}

    
    @Override
	public void onBackPressed()
	{
			// Back always opens MessageListActivity and then finishes this screen instead of using
			// the default back behaviour.
			Intent i = new Intent(this, MessageListActivity.class);		
			startActivity(i);
			
		
		finish();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.actionbar_main_tab_activity_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	MenuItem menuItemInfo = menu.findItem(R.id.menu_info);
    	
    	// The info item is hidden and disabled because the user is already on this screen.
    	menuItemInfo.setEnabled(false).setVisible(false);
    	
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Home and settings count as handled; any other item is left to the superclass result.
    	boolean bHandled = true;

        switch (item.getItemId())
        {
        case android.R.id.home:
            // Goes to the parent activity declared for this one in the manifest.
            NavUtils.navigateUpFromSameTask(this);
            break;
        case R.id.menu_settings:
        {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            break;
        }
        default:
        	bHandled = super.onOptionsItemSelected(item);
            break;
        }

    	return bHandled;
    }
	
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    	// Always stay in portrait
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onWindowFocusChanged(boolean bHasFocus)
    {
    	super.onWindowFocusChanged(bHasFocus);
    	
    	if (bHasFocus)
    	{
			if (MyLog.DEBUG) MyLog.d(TAG, "InfoAct Gaining focus");
		}
		else
		{
			if (MyLog.DEBUG) MyLog.d(TAG, "InfoAct Losing focus");
		}
    }
    
    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent iData)
    {
    	super.onActivityResult(nRequestCode, nResultCode, iData);
    	
    	// A non-OK result is only logged; the request code switch below runs whatever the result.
    	if(nResultCode != RESULT_OK)
    	{
    		if (MyLog.DEBUG) MyLog.d(TAG, "OnActivityResult:result !=RESULT_OK:"+nResultCode);
		}
    	
    	if (MyLog.DEBUG) MyLog.d(TAG, "OnActivityResult:requestcode="+nRequestCode+" resultcode="+nResultCode);
    	
		switch (nRequestCode)
		{
			case ACTIVITY_RESULT_UNFORWARD :
			{
				// The task is sent to the background before this activity closes, so the app
				// leaves the screen after the unforward dial returns.
				moveTaskToBack(true);
				finish();
				break;
			}	
			default : 
				break;
		}

    }

    
	/**
	 * Walks the tree depth first, deleting children before their parent, and stops at the first
	 * child that fails, returning false; a plain file skips the loop and is deleted directly.
	 */
	private static boolean deleteDir(File dir)
	{
		if ((dir != null) && dir.isDirectory())
		{
			String[] children = dir.list();

			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteDir(new File(dir, children[i]));

				if (!success)
				{
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Schedules StartupActivity one second ahead on the wall clock and then ends the process with
	 * status 2; the alarm must be set first, because nothing runs after System.exit.
	 */
	private void restart()
	{
		AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	
		Intent iStartupActivity = new Intent(this, StartupActivity.class);

		// FLAG_ONE_SHOT lets the pending intent be sent only once.
		PendingIntent restartIntent = PendingIntent.getActivity(getBaseContext(), 0, iStartupActivity, PendingIntent.FLAG_ONE_SHOT);

		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1s = 1000ms
		
		System.exit(2);
		
	}
    
    /**
     * Runs in three steps: a wait dialog on the UI thread, VmUtils.acceptOffer with "onhold" off
     * the UI thread, then on the UI thread the dialog is dismissed and either the unforward number
     * is dialed and all preferences removed, or a failure toast is shown.
     */
    public class CancelServiceTask extends AsyncTask<Void, Void, Boolean> {
    	
    	String m_sUnFwdNum;
		ProgressDialog m_dialogProgress = null;

		@Override
		protected void onPreExecute() {

			if (MyLog.DEBUG) MyLog.d(TAG, "cancelServiceTask:pre execute");

            // Catch an unexpected error
            try
            {
                // A failure to show the dialog is only logged, leaving m_dialogProgress null, a
                // case onPostExecute checks before dismissing.
                m_dialogProgress = ProgressDialog.show(InformationActivity.this, "", InformationActivity.this.getString(R.string.please_wait), true);
            }
            catch (Exception e)
            {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "cancelServiceTask:Couldn't create dialog e:"+e);
            }
		}

		@Override
		protected void onPostExecute(Boolean bSuccess) {
			
			if (MyLog.DEBUG) MyLog.d(TAG, "cancelService:post execute");

            // Catch an unexpected error
            if (m_dialogProgress != null)
            {
                try
                {
                    m_dialogProgress.dismiss();
                }
                catch (Exception ex)
                {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "cancelService:Couldn't dismiss dialog e:"+ex);
                }
            }
            else
            {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "cancelService:dialog==null");
            }

			// Preferences are cleared only after the dial request is sent, and only when the offer
			// was accepted.
			if (bSuccess) {
							
				VmUtils.dialUnFwdDigits(InformationActivity.this, m_sUnFwdNum, ACTIVITY_RESULT_UNFORWARD);
				
				//cleanup all the saved data
				CimVvmPreference.removeAll(InformationActivity.this);

				
			} else {
				Toast.makeText(InformationActivity.this, "We were unable to Cancel you account at this time.  Please try again later.", Toast.LENGTH_LONG)
					.show();
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {

			if (MyLog.DEBUG) MyLog.d(TAG, "cancelService:background");

			boolean bAcceptOffer = VmUtils.acceptOffer(InformationActivity.this, "onhold");
			// The boolean from acceptOffer is returned as is, so the result is never null.
			return (bAcceptOffer) ? true : false;
		}
	}
}
