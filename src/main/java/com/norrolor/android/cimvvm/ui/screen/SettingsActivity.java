/*
 * Settings screen that starts a background status request, then shows rows for greeting, email
 * delivery, find-me and logout, whose visibility and placement follow AppCapabilities. Row clicks
 * open sub-screens, or a logout dialog that clears app data and restarts at StartupActivity.
 * Results from activities started here come back through onActivityResult by request code: 1000
 * completes Facebook authorization, and ACTIVITY_RESULT_UNFORWARD, used when dialing unforward
 * digits after CancelServiceTask succeeds, sends the task to the back. Back press returns to
 * MessageListActivity.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.norrolor.android.cimvvm.CimVvm;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.AppCapabilities;
import com.norrolor.android.cimvvm.model.CimVvmRequest;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.util.FBConstants;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.interfaces.IRunASyncTask;
import com.norrolor.utils.GoogleAnalyticsUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;
import com.norrolor.utils.SyncUtils;

import java.util.Locale;

/**
 * Acts as the click listener for every row wired in findViews and as the callback target for the
 * status task started in onCreate.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener,IRunASyncTask {
    private final static String TAG="SettingsAct";

    /**
     * Request codes checked in onActivityResult; they must stay distinct from the Facebook code
     * 1000 handled there.
     */
    private static final int ACTIVITY_RESULT_FORWARD=1;
    private static final int ACTIVITY_RESULT_UNFORWARD=2;

    /**
     * Assigned in LinkFacebookShare and read by FacebookAuthorize and by the 1000 case of
     * onActivityResult, so it must be set before either runs.
     */
    Facebook m_facebook=null;

    View m_vGreeting=null;
    View m_vFindMe=null;
    View m_vEmailDelivery=null;
    View m_vLinkFacebook =null;

    CheckBox m_cbFmEnabled=null;
    ImageView m_ibActBarMsgs=null;
    ProgressBar m_progressBar=null;
    TextView m_tvCancel=null;
    TextView m_tvCancelDescription=null;
    View m_vLogout =null;
    TextView m_tvLogout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // status request sets up values needed by all the pages
        String sBlockingText=getString(R.string.please_wait);
        // This activity is both the context and the IRunASyncTask callback, so the task's
        // background step calls IRunASyncTask_doInBackground; it starts before setContentView, so
        // the request is already running while the layout is built.
        SyncUtils.RunASyncTask rt = new SyncUtils.RunASyncTask(this, this, true,sBlockingText);
        rt.execute((Void[])null);

        setContentView(R.layout.settings_view);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.actionbar_title_settings));
        }
        findViews();

        // m_tvLogout is found in findViews, so this must run after it; the stored user handle is
        // formatted for the default locale and inserted into the logout label.
        if(m_tvLogout!=null){

            String sUserHandle = CimVvmPreference.getUserHandle(SettingsActivity.this);
            String sText=getString(R.string.settings_view_log_out,
                    MyUtils.formatPhoneNumber(sUserHandle, Locale.getDefault()));

            m_tvLogout.setText(sText);


        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        CimVvm cimvvm = (CimVvm)getApplication();
        // The screen name sent is the class's simple name, and it is sent on every start,
        // including when returning from a sub-screen.
        GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(), this.getClass().getSimpleName());
    }
    

    private void findViews() {

        m_vGreeting = findViewById(R.id.greeting_layout);
        if (m_vGreeting != null)
            m_vGreeting.setOnClickListener(this);

        m_vEmailDelivery = findViewById(R.id.email_delivery_layout);

        boolean bAutoFetch=true;
        // The capability flags read below decide which rows are visible and where the logout row
        // is anchored.
        AppCapabilities caps=new AppCapabilities(this,bAutoFetch);
        if(m_vEmailDelivery!=null){
            if(caps.bHasEmailNotif) {
                m_vEmailDelivery.setVisibility(View.VISIBLE);
                m_vEmailDelivery.setOnClickListener(this);
            }
            else
                m_vEmailDelivery.setVisibility(View.GONE);
        }
        m_vFindMe = findViewById(R.id.fmenable_layout);
        // The layout must contain fmenable_layout, because its visibility is set here before any
        // null check.
        if (caps.bHasFindMeCapability == false)
            m_vFindMe.setVisibility(View.GONE);

        if (m_vFindMe != null)
            m_vFindMe.setOnClickListener(this);

        m_vLogout = findViewById(R.id.logout_layout);
        if (m_vLogout != null) {
            // without the email delivery row, logout goes right below the greeting row
            if (caps.bHasEmailNotif==false){
                // The cast needs the logout row's parent to be a RelativeLayout; the row is
                // re-anchored below border_greeting so no gap is left where the hidden email row
                // was.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)m_vLogout.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, R.id.border_greeting);
                m_vLogout.setLayoutParams(lp);

            }
            m_vLogout.setOnClickListener(this);

        }
        m_tvLogout=(TextView)findViewById(R.id.tvLogout);


    }



    /**
     * Dispatches on the clicked view's id; only rows given this listener in findViews reach here,
     * and an unmatched id falls to the default case and does nothing.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.fmenable_layout: {

                final Intent findmeSettingsIntent = new Intent(SettingsActivity.this, SettingsFindmeSettingsActivity.class);
                startActivity(findmeSettingsIntent);
                break;
            }
            case R.id.logout_layout: {
                if (MyLog.DEBUG)
                    MyLog.d(TAG, "onClick: logout option...");

                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Logout");
                alertDialog.setTitle(getString(R.string.settings_view_logout));
                alertDialog.setMessage(getString(R.string.settings_view_logout_sure));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // App data is cleared before the restart, so StartupActivity begins from
                        // the cleared state.
                        VmUtils.clearApplicationData(SettingsActivity.this);
                        MyUtils.restart(SettingsActivity.this, StartupActivity.class);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button only closes the dialog; nothing is changed.
                        alertDialog.cancel();
                    }
                });
                alertDialog.show();
                break;
            }
            case R.id.greeting_layout: {
                Intent i = new Intent(SettingsActivity.this, GreetingAltActivity.class);
                i.setAction(android.content.Intent.ACTION_EDIT);
                i.putExtra("mode", 2);

                startActivity(i);
                break;
            }

            case R.id.email_delivery_layout: {

                Intent emailDeliveryIntent = new Intent(SettingsActivity.this, SettingsEmailDeliveryActivity.class);
                startActivity(emailDeliveryIntent);
                break;
            }

            
            default: {
                break;
            }
            
        }
    }

    /**
     * AsyncTask whose onPreExecute and onPostExecute run on the UI thread around doInBackground on
     * a worker thread; the progress dialog is created in the first phase and dismissed in the
     * last.
     */
    public class CancelServiceTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog m_dialogProgress = null;
        String m_sUnFwdNum;

        @Override
        protected void onPreExecute() {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "cancelServiceTask:pre execute");

            try {
                // If showing the dialog throws, the error is logged and m_dialogProgress stays
                // null; onPostExecute checks for that before dismissing.
                m_dialogProgress = ProgressDialog.show(SettingsActivity.this, "", getString(R.string.please_wait), true);

            } catch (Exception e) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "cancelServiceTask:Couldn't create dialog e:" + e);
            }
        }

        @Override
        protected void onPostExecute(Boolean bSuccess) {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "cancelService:post execute");
            if (m_dialogProgress != null) {
                try {
                    m_dialogProgress.dismiss();
                } catch (Exception ex) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "cancelService:Couldn't dismiss dialog e:" + ex);
                }
            } else {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "cancelService:dialog==null");
            }

            // bSuccess comes from doInBackground, which always returns a boxed true or false, so
            // it is never null here.
            if (bSuccess == true) {
                // success: dial the unforward digits, put the account on hold and close
                VmUtils.dialUnFwdDigits(SettingsActivity.this, m_sUnFwdNum,ACTIVITY_RESULT_UNFORWARD);
                CimVvmPreference.setAccountStateToOnHold(SettingsActivity.this);
                SettingsActivity.this.finish();
            }
            else {
                Toast.makeText(SettingsActivity.this,
                        ((String)"We were unable to Cancel you account at this time.  Please try again later."), Toast.LENGTH_LONG).show();

            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "cancelService:background");
            // The background result is just whether the "onhold" offer was accepted; true leads to
            // the success branch in onPostExecute.
            boolean bAcceptOffer = VmUtils.acceptOffer(SettingsActivity.this, "onhold");
            if (bAcceptOffer == true) {
                return true;
            }
            return false;
        }
    }

    private void LinkFacebookShare() {
        // The stored Facebook object is loaded first because FacebookAuthorize calls authorize on
        // m_facebook.
        m_facebook = CimVvmPreference.getFacebook(this);
        FacebookAuthorize();
    }

    public void FacebookAuthorize() {
        if (MyLog.INFO)
            MyLog.i(TAG, "FacebookAuthorize: Facebook session authorizing");

        CimVvm cimvvm = (CimVvm)getApplication();
        GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(), "/facebook/settings/authorize");

        // This code must match case 1000 in onActivityResult, which passes the result to
        // authorizeCallback so the listener below receives it; change both together.
        int nActivityCode=1000;
        try {
            m_facebook.authorize(this, FBConstants.FB_PERMISSIONS, nActivityCode,
                    new Facebook.DialogListener() {
                @Override
                public void onComplete(Bundle values) {
                    if (MyLog.INFO)
                        MyLog.i(TAG, "facebook.authorize onComplete");

                    CimVvm cimvvm = (CimVvm)getApplication();
                    GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(), "/facebook/authorize/success");

                    // Only a successful authorization saves the session back to preferences; the
                    // error and cancel callbacks below just report and leave the stored session as
                    // it was.
                    CimVvmPreference.setFacebook(SettingsActivity.this, m_facebook);
                    Toast.makeText(SettingsActivity.this, getString(R.string.settings_view_facebook_authorized),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFacebookError(FacebookError error) {
                    if (MyLog.INFO)
                        MyLog.i(TAG, "facebook.authorize onFacebookError:" + error);

                    CimVvm cimvvm = (CimVvm)getApplication();
                    GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(), "/facebook/authorize/fberror");

                    // The message is the error's string form.
                    Toast.makeText(SettingsActivity.this, "" + error,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(DialogError e) {
                    if (MyLog.INFO)
                        MyLog.i(TAG, "facebook.authorize onError:" + e);

                    CimVvm cimvvm = (CimVvm)getApplication();
                    GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(), "/facebook/authorize/error");

                    Toast.makeText(SettingsActivity.this, getString(R.string.settings_view_facebook_error) + ":" + e,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    if (MyLog.INFO)
                        MyLog.i(TAG, "facebook.authorize onCancel");

                    CimVvm cimvvm = (CimVvm)getApplication();
                    GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(), "/facebook/authorize/cancel");

                    Toast.makeText(SettingsActivity.this, getString(R.string.settings_view_facebook_canceled),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception ex) {
            // Any exception from authorize, including a null m_facebook, is logged at debug level
            // only, and the user sees no message.
            if (MyLog.DEBUG)
                MyLog.d(TAG, "FBAuthorize exception:" + ex);
        }
    }

    @Override
    public void onBackPressed() {
        // With CLEAR_TOP, if MessageListActivity is already in the task, the activities above it
        // are removed, and this one is finished as well.
        Intent i = new Intent(this, MessageListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After any configuration change delivered here, the screen is requested back to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
        super.onActivityResult(nRequestCode, nResultCode, data);

        // The result code is only logged; each case below runs whether or not it is RESULT_OK, so
        // a cancelled Facebook login is still passed to authorizeCallback.
        if (nResultCode != RESULT_OK && MyLog.DEBUG) {
            MyLog.d(TAG, "OnActivityResult:result !=RESULT_OK:" + nResultCode);
        }
        if (MyLog.DEBUG) {
            MyLog.d(TAG, "OnActivityResult:requestcode=" + nRequestCode + " resultcode=" + nResultCode);
        }
        switch (nRequestCode) {

            case ACTIVITY_RESULT_FORWARD: {
                // Shown for any result code returned under this request code.
                Toast.makeText(this, "Service is Reconnected", Toast.LENGTH_SHORT).show();
                break;
            }

            case ACTIVITY_RESULT_UNFORWARD: {
                // leave the app
                moveTaskToBack(true);
                finish();
                break;
            }

            case 1000: {
                // Lets the Facebook object finish authorization, which ends in one of the
                // DialogListener callbacks set in FacebookAuthorize.
                m_facebook.authorizeCallback(nRequestCode, nResultCode, data);
                break;
            }

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled = false;

        switch (item.getItemId()) {
            case android.R.id.home: {
                // The up arrow returns to the parent activity; every other item is left to the
                // superclass, whose return value is passed on.
                NavUtils.navigateUpFromSameTask(this);
                bHandled = true;
                break;
            }

            default: {
                bHandled = super.onOptionsItemSelected(item);
            }
        }
        return bHandled;
    }

    // restarts the entire app (begins at StartupActivity again)
    private void restart2() {
        Intent intent = new Intent(this, StartupActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing StartupActivity to the top instead of
        // creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishes every activity below this one in the task that shares its affinity, so only
        // StartupActivity remains.
        ActivityCompat.finishAffinity(this);

    }

    // schedules StartupActivity in one second and kills the process
    private void restart() {
        Intent mStartActivity = new Intent(this, StartupActivity.class);
        // FLAG_ONE_SHOT lets the pending intent fire once; an RTC alarm launches it 1000 ms after
        // now, for example a currentTimeMillis of 5000 sets the alarm for 6000.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, mStartActivity,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
        // Ends the process right away; the alarm set above then starts StartupActivity in a new
        // process.
        System.exit(2);
    }

    @Override
    public void IRunASyncTask_onPreExcecute() {

    }

    @Override
    public boolean IRunASyncTask_doInBackground() {
        // Runs on the task's worker thread; the value returned is always false, and the
        // post-execute callback does nothing with it.
        CimVvmRequest.status(this);

        return false;
    }

    @Override
    public void IRunASyncTask_onPostExcecute(boolean bResult) {

    }

    @Override
    public void IRunASyncTask_onCancelled(boolean bCancelled) {

     }
 
     @Override
     public void IRunASyncTask_onProgressUpdate(Integer... values) {
 
     }
}
