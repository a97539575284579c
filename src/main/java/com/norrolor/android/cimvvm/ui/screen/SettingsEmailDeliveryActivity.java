/*
 * Lets the user view and change an email address setting, which may hold several addresses
 * separated by commas. On creation a static fetch task refreshes status in the background. It then
 * fills the field from preferences and starts watching edits. Accept always validates and saves.
 * Back or up first asks whether to save, but only if the field was edited. A valid entry is saved
 * by EmailTask, which writes preferences first, sends the address to the server, and restores the
 * old value if the request fails. Only a successful save leaves the screen, for the message list
 * or the settings screen.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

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

public class SettingsEmailDeliveryActivity extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = "SetEmailAct";

	EditText m_etEmailAddr = null;
	ImageButton m_ibAccept = null;
	ImageButton m_ibCancel = null;
	ImageView m_ibActBarMsgs = null;
	ProgressBar m_progressBar = null;

	/**
	 * Last address read from preferences or from the field. EmailTask reads it on its background
	 * thread, so it must be set before that task starts.
	 */
	String m_sEmailAddr;

	/**
	 * Set by the watcher from trackTextChanges. It decides whether back or up asks to save before
	 * leaving.
	 */
	boolean m_bChangeWasMade = false;
	/**
	 * Chooses where leaving goes: the message list when true, otherwise the settings screen.
	 */
	boolean m_bActionBarMsgRedirect = false;

	private void findViews() {
		m_etEmailAddr = (EditText) findViewById(R.id.id_edit_email);
		m_ibAccept = (ImageButton) findViewById(R.id.id_btn_accept);
		m_ibCancel = (ImageButton) findViewById(R.id.id_btn_cancel);
	}

	/**
	 * Rereads preferences rather than using the value loaded in onCreate, because the fetch task
	 * runs first and may have refreshed the stored settings.
	 */
	public void displayEmail() {
		if (m_etEmailAddr != null) {
			m_sEmailAddr = CimVvmPreference.getEmailAddr(this);
			m_etEmailAddr.setText(MyUtils.STR(m_sEmailAddr));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.email_delivery_view);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.actionbar_title_email_delivery));
		}

		//find views related to this layout
		findViews();

		//load current email address
		m_sEmailAddr = CimVvmPreference.getEmailAddr(this);

		//fetch data
		if (m_etEmailAddr != null) {
			// The fetch is started only when the layout has the email field. Its completion fills
			// that field and attaches the edit watcher.
			fetchStatus(this);
		}

		if (m_ibAccept != null) m_ibAccept.setOnClickListener(this);
		if (m_ibCancel != null) m_ibCancel.setOnClickListener(this);
		if (m_ibActBarMsgs != null) m_ibActBarMsgs.setOnClickListener(this);
	}

	/**
	 * beforeTextChanged clears the flag, but onTextChanged and afterTextChanged set it again
	 * during the same edit. So any edit ends with the flag true, and typing the old text back does
	 * not clear it. Each call adds another watcher.
	 */
	public void trackTextChanges() {
		if (m_etEmailAddr != null) {
			m_etEmailAddr.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					m_bChangeWasMade = true;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
					m_bChangeWasMade = false;
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					m_bChangeWasMade = true;
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		CimVvm cimvvm = (CimVvm) getApplication();
		GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(),
				getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * OK runs validation. On success that saves and leaves the screen. On failure it shows a toast
	 * and stays. Cancel discards the edit and opens the message list or the settings screen,
	 * according to the redirect flag.
	 */
	public void changesMadeShowAlertDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage("You've made changes, do you want to save them?");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						ValidateEmailAddress();

					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();
						if (m_bActionBarMsgRedirect) {
							Intent iMessageList = new Intent(
									SettingsEmailDeliveryActivity.this,
									MessageListActivity.class);
							startActivity(iMessageList);
							finish();
						} else {
							Intent i = new Intent(SettingsEmailDeliveryActivity.this, SettingsActivity.class);
							startActivity(i);
							finish();
						}
					}
				});

		alertDialog.show();
	}

	public boolean ValidateEmailAddress() {
		boolean rv = true;
		boolean valid=true;
		if (m_etEmailAddr != null) {
			m_sEmailAddr = m_etEmailAddr.getText().toString();
			if(m_sEmailAddr!=null)
				m_sEmailAddr=m_sEmailAddr.replace(" ","");
		}
		if (!MyUtils.isEmpty(m_sEmailAddr)) {
			String []emails=m_sEmailAddr.split(",");
			if(emails!=null && emails.length>0)
			{
				for(int i=0;i<emails.length;i++)
				{
					valid&=MyUtils.isValidEmail(emails[i]);
					if(!valid)break;
				}
			}
		}

		if (valid)
		{
			// The save runs asynchronously, so returning true does not mean the server accepted
			// the address.
			new EmailTask().execute();
		}
		else {
			rv=false;
			Toast.makeText(this, getString(R.string.email_settings_invalid), Toast.LENGTH_LONG).show();
		}
		return rv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_btn_accept:
				ValidateEmailAddress();
				break;
			// Cancel leaves without saving and without asking, even after edits.
			case R.id.id_btn_cancel:
				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);
				finish();
				break;
		}

	}

	@Override
	public void onBackPressed() {
		// With edits, leaving waits for the user's answer in the save prompt. Otherwise the
		// settings screen opens and this one finishes.
		if (m_bChangeWasMade)
			changesMadeShowAlertDialog();
		else {
			Intent i = new Intent(this, SettingsActivity.class);
			startActivity(i);
			finish();
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv;
		switch (item.getItemId()) {
			// The up arrow goes through onBackPressed, so it gets the same save prompt as the back
			// key.
			case android.R.id.home:
				onBackPressed();
				rv = true;
				break;
			default:
				rv = super.onOptionsItemSelected(item);
		}
		return rv;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change pins the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	public static void fetchStatus(SettingsEmailDeliveryActivity activity) {
		fetchSettingsTask fst = new fetchSettingsTask(activity);
		if (fst == null) {
			if (MyLog.ERROR) MyLog.e(TAG, "fetchStatus:failed to create asynctask");
		} else {
			fst.execute();
		}
	}

	/**
	 * Being static, it reaches the activity only through the reference passed to its constructor.
	 * onPreExecute shows a spinner, doInBackground refreshes status, and onPostExecute dismisses
	 * the spinner and updates the screen.
	 */
	public static class fetchSettingsTask extends AsyncTask<Void, Void, Boolean> {

		SettingsEmailDeliveryActivity m_SettingsActivity = null;
		ProgressDialog m_dialogProgress;

		fetchSettingsTask(SettingsEmailDeliveryActivity activity) {
			m_SettingsActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			if (MyLog.DEBUG) MyLog.d(TAG, "fetchSettingsTask:pre execute");
			try {
				// If the dialog cannot be shown, the failure is only logged. onPostExecute then
				// finds a null dialog and skips dismissing it.
				m_dialogProgress = ProgressDialog.show(m_SettingsActivity,
						"",
						m_SettingsActivity.getString(R.string.email_settings_loading),
						true);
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
					if (MyLog.ERROR)
						MyLog.e(TAG, "fetchSettingsTask:Couldn't dismiss dialog e:" + ex);
				}
			} else if (MyLog.ERROR) MyLog.e(TAG, "fetchSettingsTask:dialog==null");

			// The field is filled from preferences even when the fetch failed. The watcher is
			// attached only afterwards, so this fill does not mark the screen as edited.
			m_SettingsActivity.displayEmail();
			m_SettingsActivity.trackTextChanges();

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

	/**
	 * Saves m_sEmailAddr. m_bFailed is written in doInBackground and read in onPostExecute to
	 * decide whether to show the error message.
	 */
	private class EmailTask extends AsyncTask<Void,Void,Void>
	{
		ProgressDialog m_dialogProgress=null;
		boolean m_bFailed = false;

		@Override
		protected void onPreExecute() {
			try {
				m_dialogProgress = ProgressDialog.show(SettingsEmailDeliveryActivity.this, "",
						SettingsEmailDeliveryActivity.this.getString(R.string.saving), true);
			} catch (Exception e) {
				if (MyLog.ERROR) MyLog.e(TAG, "EmailTask error saving email addr:" + e);
			}
		}

		@Override
		protected void onPostExecute(Void param) {
			if (m_dialogProgress != null) {
				try {
					m_dialogProgress.dismiss();
				} catch (Exception ex) {
					if (MyLog.ERROR) MyLog.e(TAG, "EmailTask couldn't dismiss dialog e:" + ex);
				}
			}
			if (m_bFailed) {
				VmUtils.showErrorMsg(SettingsEmailDeliveryActivity.this);
			}
		}
		@Override
		protected Void doInBackground(Void ... params) {
			String sPrevEmailAddress = CimVvmPreference.getEmailAddr(SettingsEmailDeliveryActivity.this);

			// The new address is stored locally before the request. The value read just above is
			// what gets written back when the server call returns null or reports failure.
			CimVvmPreference.setEmailAddr(SettingsEmailDeliveryActivity.this,
					SettingsEmailDeliveryActivity.this.m_sEmailAddr);
			VvmUpdateSettingsResponse oSettingsResp = CimVvmRequest
					.updateEmailAddr(SettingsEmailDeliveryActivity.this,
							SettingsEmailDeliveryActivity.this.m_sEmailAddr);
			if (oSettingsResp == null || !oSettingsResp.isSuccess()) {
				CimVvmPreference.setEmailAddr(SettingsEmailDeliveryActivity.this,
						sPrevEmailAddress);
				if (MyLog.ERROR)
					MyLog.e(TAG, "ReachMeTask:failed to update reachme="
							+ MyUtils.STR(SettingsEmailDeliveryActivity.this.m_sEmailAddr));
				m_bFailed = true;
				return null;
			}


			// The screen is left only when the server accepted the address.
			if (m_bActionBarMsgRedirect) {
				Intent iMessageList = new Intent(
						SettingsEmailDeliveryActivity.this,
						MessageListActivity.class);
				startActivity(iMessageList);
				finish();
			} else {
				Intent i = new Intent(SettingsEmailDeliveryActivity.this,
						SettingsActivity.class);
				startActivity(i);
				finish();
			}
			return null;
		}
	}//end EmailTask


}// end activity
