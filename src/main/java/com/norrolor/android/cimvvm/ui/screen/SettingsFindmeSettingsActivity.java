/*
 * Shows a single toggle for a find-me setting, kept in preferences as the string "on" or "off". On
 * creation a static task refreshes status in the background and then sets the toggle from
 * preferences. Each change of the toggle starts FindMeSettingTask. That task writes the new value
 * to preferences and sends it to the server. On failure it restores the previous value and resets
 * the toggle with its listener detached, so the reset does not start another save.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.norrolor.android.cimvvm.CimVvm;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CimVvmRequest;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.vvm.VvmUpdateSettingsResponse;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.GoogleAnalyticsUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

public class SettingsFindmeSettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = "SettingsFindmeSettingsActivity";
    ToggleButton findme_toggle_button = null;

    ImageView m_ibActBarMsgs = null;

    /**
     * Value being saved. It is set on the UI thread in onCheckedChanged and read by
     * FindMeSettingTask on its background thread.
     */
    String fmfmState=null;
    boolean m_bChangeWasMade = false;
    boolean m_bActionBarMsgRedirect = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findme_settings_view);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.actionbar_title_findme_setting));
        }

        // Capture our button from layout
        findme_toggle_button = (ToggleButton) findViewById(R.id.findme_toggle_button);
        // The listener is attached before the fetch completes, so it is already in place when
        // updateToggle first sets the toggle.
        if (findme_toggle_button != null) findme_toggle_button.setOnCheckedChangeListener(this);

        //fetch data
        fetchStatus(this);
    }

    /**
     * Only the exact string "on" checks the toggle. Null, "off" or any other stored value leaves
     * it unchecked.
     */
    public void updateToggle() {
        fmfmState = CimVvmPreference.getFmFm(this);
        if (findme_toggle_button != null) {
            if (fmfmState!=null && fmfmState.equals("on"))
                findme_toggle_button.setChecked(true);
            else findme_toggle_button.setChecked(false);
        }
    }

    public static void fetchStatus(SettingsFindmeSettingsActivity activity) {
        fetchSettingsTask fst = new fetchSettingsTask(activity);
        if (fst == null) {
            if (MyLog.ERROR) MyLog.e( TAG, "fetchStatus:failed to create asynctask");
        } else {
            fst.execute();
        }
    }


    /**
     * Being static, it reaches the activity only through the reference passed to its constructor.
     * It shows a spinner, refreshes status in the background, then sets the toggle.
     */
    public static class fetchSettingsTask extends AsyncTask<Void, Void, Boolean> {

        SettingsFindmeSettingsActivity m_SettingsActivity = null;
        ProgressDialog m_dialogProgress;

        fetchSettingsTask(SettingsFindmeSettingsActivity activity) {
            m_SettingsActivity = activity;
        }

        @Override
        protected void onPreExecute() {
            if (MyLog.DEBUG) MyLog.d(TAG, "fetchSettingsTask:pre execute");
            try {
                // If the dialog cannot be shown, the failure is only logged. onPostExecute then
                // sees a null dialog and skips dismissing it.
                m_dialogProgress = ProgressDialog.show(m_SettingsActivity, "",
                        m_SettingsActivity.getString(R.string.findme_settings_loading), true);
            } catch (Exception e) {
                if (MyLog.ERROR) MyLog.e(TAG, "fetchSettinsgTask:Couldn't create dialog e:" + e);
            }
        }

        @Override
        protected void onPostExecute(Boolean bResult) {
            if (MyLog.DEBUG) MyLog.d(TAG, "fetchSettingsTask:post execute");
            if (m_dialogProgress != null) {
                try {
                    m_dialogProgress.dismiss();
                } catch (Exception ex) {
                    if (MyLog.ERROR) MyLog.e(TAG, "fetchSettingsTask:Couldn't dismiss dialog e:" + ex);
                }
            } else if (MyLog.ERROR) MyLog.e(TAG, "fetchSettingsTask:dialog==null");

            // The toggle is set from preferences whether or not the fetch succeeded, so a failed
            // fetch shows the last stored value.
            m_SettingsActivity.updateToggle();

            if (!bResult) {
                String s = "Error: " + AndroidUtils.getLastErrorCode() + " : "
                        + AndroidUtils.getLastErrorMsg();
                VmUtils.showErrorMsg(m_SettingsActivity);
            }
        }// end onPostExecute

        @Override
        protected Boolean doInBackground(Void... params) {
            if (MyLog.DEBUG) MyLog.d(TAG,"fetchSettingsTask:background");
            boolean bResult = VmUtils.fetchStatus_NO_UI_THREAD(m_SettingsActivity);
            if (bResult) {
                // The fetched-status flag is set only on success. A failure leaves it as it was.
                CimVvmPreference.setFetchedStatus(m_SettingsActivity, true);
            }
            return bResult;
        }
    }//end fetchSettingsTask

    //OnStart
    @Override
    protected void onStart() {
        super.onStart();

        CimVvm cimvvm = (CimVvm) getApplication();
        GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(),
                getClass().getSimpleName());
    }

    //OnStop
    @Override
    protected void onStop() {
        super.onStop();
    }

    /* (non-Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton fmToggle, boolean isChecked)
    {
        // The new state is kept in fmfmState because the task reads it from there rather than
        // taking a parameter.
        fmfmState =isChecked ? "on" : "off";
        new FindMeSettingTask().execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change pins the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * m_bSaveFailed is written in doInBackground and read in onPostExecute to decide whether to
     * undo the toggle and show the error message.
     */
    private class FindMeSettingTask extends AsyncTask<Void,Void,Void>
    {


        ProgressDialog m_dialogProgress=null;
        boolean m_bSaveFailed = false;

        @Override
        protected void onPreExecute() {
            try {
                m_dialogProgress = ProgressDialog.show(SettingsFindmeSettingsActivity.this, "",
                        SettingsFindmeSettingsActivity.this.getString(R.string.saving), true);
            } catch (Exception e) {
                if (MyLog.ERROR) MyLog.e(TAG, "FindMeTask error saving Find Me setting:" + e);
            }
        }

        @Override
        protected void onPostExecute(Void param) {
            if (m_dialogProgress != null) {
                try {
                    m_dialogProgress.dismiss();
                } catch (Exception ex) {
                    if (MyLog.ERROR) MyLog.e(TAG, "FindMeTask couldn't dismiss dialog e:" + ex);
                }
            }
            if (m_bSaveFailed) {
                // The listener is removed while resetting, because setChecked would otherwise call
                // onCheckedChanged and start a save of the restored value. updateToggle reads the
                // preference that doInBackground has already rolled back.
                if (findme_toggle_button != null) findme_toggle_button.setOnCheckedChangeListener(null);
                updateToggle();
                if (findme_toggle_button != null) findme_toggle_button.setOnCheckedChangeListener(SettingsFindmeSettingsActivity.this);
                VmUtils.showErrorMsg(SettingsFindmeSettingsActivity.this);
            }
        }
        @Override
        protected Void doInBackground(Void ... params) {
            // The previous value is read before it is overwritten, so it can be restored if the
            // request fails.
            String prevFmFmState=CimVvmPreference.getFmFm(SettingsFindmeSettingsActivity.this);
            CimVvmPreference.setFmFm(SettingsFindmeSettingsActivity.this,
                    fmfmState);
            VvmUpdateSettingsResponse oSettingsResp = CimVvmRequest
                    .updateFmFm(SettingsFindmeSettingsActivity.this,
                            fmfmState);
            // A null response counts as a failure, just like one that reports no success. Either
            // way the old preference is put back and the toggle is reset in onPostExecute.
            if (oSettingsResp == null || !oSettingsResp.isSuccess()) {
                CimVvmPreference.setFmFm(SettingsFindmeSettingsActivity.this, prevFmFmState);
                m_bSaveFailed = true;
                if (MyLog.ERROR)
                    MyLog.e(TAG, "ReachMeTask:failed to update findme="
                            + MyUtils.STR(fmfmState));
            }
            return null;
        }
    }//end FindMeSettingTask
}//end SettingsFindmeSettingsActivity
