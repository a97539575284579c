/*
 * Runs the login screen: it reads an account id and PIN, which intent extras may prefill, checks
 * their lengths against the configured bounds, and hands them to LoginTask, which works off the UI
 * thread. LoginTask fetches the app configs, falling back to the stored copy. It then tries each
 * configured site in order, or makes one login against the current server when no sites are
 * listed. On success it opens MessageListActivity and finishes this screen. On failure it shows an
 * error dialog chosen from error codes or flags. The m_LoginTask field is shared by both classes
 * and keeps a second login from starting while one is running.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CimVvmAppConfigsResponse;
import com.norrolor.android.cimvvm.model.CimVvmRequest;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.service.TaskService;
import com.norrolor.android.cimvvm.ui.component.CountryCodeAdapter;
import com.norrolor.android.cimvvm.util.ApplicationConfigurations;
import com.norrolor.android.cimvvm.util.PermissionUtils;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.ApiConfig;
import com.norrolor.api.vvm.VvmRequest;
import com.norrolor.api.vvm.VvmStatusResponse;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.ArrayList;

public class LoginActivity extends FragmentActivity
{
	public static final String TAG="LoginAct";
	/**
	 * Intent extra keys that onCreate reads to prefill the account id and PIN fields.
	 */
	public static final String EXTRA_EMAIL="com.norrolor.android.vml.ui.screen.loginactivity.extra.EMAIL";
	public static final String EXTRA_PIN="com.norrolor.android.vml.ui.screen.loginativity.extra.PIN";

	/*UI elements*/
	private View mLoginFormView;
	private View mLoginStatusView;
	private TextView mLoginStatusMessageView;

	private EditText m_etAccountId, m_etPin;
	private TextView m_tvInstructions;
	private Spinner mCountryCodeSpinner;
	
	/**
	 * After attemptLogin, m_sAccountId holds the country code joined to the typed id, and
	 * checkAccountIdFormat later checks that combined value.
	 */
	private String m_sAccountId, m_sPin;
	/**
	 * Set only by the spinner's selection listener, and attemptLogin puts it in front of the typed
	 * account id.
	 */
	private String m_sCountryCode;
	
	/**
	 * Non-null while a login runs, so attemptLogin returns at once; onPostExecute and onCancelled
	 * set it back to null.
	 */
	private LoginTask m_LoginTask = null;
	
	/**
	 * Counts taps on the logo and is never reset, so the 11th tap (count 11 > 10) and every tap
	 * after it show the build info toast.
	 */
	int m_iClickCount = 0;

	String[] countryCode;
	String[] countryName;
	
	CountryCodeAdapter countryCodeAdapter;
	
    PermissionUtils permissionUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

        permissionUtils = new PermissionUtils(this);

		if (!ApplicationConfigurations.Flavours.NONE.toString().equals("nteract")) {
			ImageView ivLogo = (ImageView) this.findViewById(R.id.logo);
			if (ivLogo != null) {
				ivLogo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MyLog.DEBUG)
							MyLog.d(TAG, "onClick: logout option...");

						m_iClickCount++;
						if (m_iClickCount > 10) {
							String sVersionCode = "Build: " + AndroidUtils.getAppVersionCode(LoginActivity.this);
							String sVersionName = "\nVersion: " + AndroidUtils.getAppVersionName(LoginActivity.this);
							String sFirstInstallDate = "\nInstall on: " + MyUtils.getISO8601Date(AndroidUtils.getAppFirstInstallTime(LoginActivity.this), false);
							String sLastUpdateDate = "\nUpdated on: " + MyUtils.getISO8601Date(AndroidUtils.getAppLastUpdateTime(LoginActivity.this), false);
							String sRestServer = "\nServer: " + MyUtils.STR(ApiConfig.getRestServer());
							String sLogLevel = "\nLogLevel: 5";
							String sSites = "";

							CimVvmAppConfigsResponse cfgs = CimVvmPreference.getAppRes(LoginActivity.this);
							if (cfgs != null) {
								ArrayList<CimVvmAppConfigsResponse.Site> alSites = cfgs.getSites();
								if (alSites != null && alSites.size() > 0) {
									// Sites are numbered from 1, so two sites add the lines
									// Site[1] rest/web and Site[2] rest/web.
									int i = 1;
									for (CimVvmAppConfigsResponse.Site site : alSites) {
										sSites += "\nSite[" + i + "] rest: " + site.sRestServer;
										sSites += "\nSite[" + i + "] web: " + site.sWebServer;
										i++;
									}
								}
							}

							String sAppCfgs = "\nConfigs url:=" + ApplicationConfigurations.APP_CONFIGS_URI;

							String sVersionText = sVersionCode + " " + sVersionName + " " + sRestServer + " " + sFirstInstallDate + " " + sLastUpdateDate + " " + sLogLevel + " " + sSites + " " + sAppCfgs;

							Toast.makeText(LoginActivity.this, sVersionText, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			TextView tvName2 = (TextView) this.findViewById(R.id.name2);
			ivLogo.setImageResource(R.drawable.vvm_login);
			tvName2.setText(getString(R.string.login_title));
		}

		// Fields are prefilled only when the extra is present and not empty; otherwise the
		// layout's content stays.
		m_sAccountId = getIntent().getStringExtra(EXTRA_EMAIL);
		m_sPin = getIntent().getStringExtra(EXTRA_PIN);

		m_etAccountId = (EditText) findViewById(R.id.login);
		if (MyUtils.notEmpty(m_sAccountId))
			m_etAccountId.setText(m_sAccountId);

		m_etPin = (EditText) findViewById(R.id.password);
		if (MyUtils.notEmpty(m_sPin))
			m_etPin.setText(m_sPin);
		
		mCountryCodeSpinner = (Spinner) findViewById(R.id.country_code);
		// The listener maps the spinner position straight into countryCode, so the country_name
		// and country_code arrays must have the same length and order.
		if (ApplicationConfigurations.Flavours.NTERACT.toString().equals("nteract")) {
			mCountryCodeSpinner.setVisibility(View.VISIBLE);

			countryName = getResources().getStringArray(R.array.country_name);
			countryCode = getResources().getStringArray(R.array.country_code);

			//add items in the list against each row and saving it in the object
			countryCodeAdapter = new CountryCodeAdapter(getApplicationContext(), countryName, countryCode);
			
			//attaching adapter class with spinner
			mCountryCodeSpinner.setAdapter(countryCodeAdapter);

			mCountryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
					m_sCountryCode=countryCode[position];
				}

				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
		}

		m_tvInstructions = (TextView) findViewById(R.id.instructions);
		m_etPin.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
			{
				// IME_NULL is the id passed when the enter key is pressed, so both the custom
				// login action and enter start a login.
				if (id == R.id.ime_action_id_login || id == EditorInfo.IME_NULL)
				{
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.register_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.register_status_message);

		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				attemptLogin();
			}
		});

		findViewById(R.id.tv_forgot_pin).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				VmUtils.showGenericDialog(LoginActivity.this, getString(R.string.login_forgot_pin_text), getString(R.string.forgot_password_text), false);
			}
		});

		findViewById(R.id.tv_newuser_click_here).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent=new Intent();
				intent.setClass(LoginActivity.this, LoginNewUserActivity.class);
				startActivity(intent);
			}
		});

        // Asked for last, after all views and listeners are wired.
        permissionUtils.requestAllPermissions();
	}

	/**
	 * Checks the form and starts LoginTask. Only the first invalid field gets an error and focus,
	 * and no task starts while one is running.
	 */
	public void attemptLogin()
	{
		if (m_LoginTask != null)
			return;

		// Reset errors.
		m_etAccountId.setError(null);
		m_etPin.setError(null);

		// The country code comes first: "1" plus "5551234" gives "15551234", and that 8-character
		// combined string is what the length bounds below are checked against.
		m_sAccountId = m_sCountryCode+""+m_etAccountId.getText().toString();
		m_sPin = m_etPin.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// A length below the minimum or above the maximum is rejected, so both bounds count as
		// valid. The PIN is checked only when the account id passes.
		if (MyUtils.isEmpty(m_sAccountId) || m_sAccountId.length()< ApplicationConfigurations.getLoginMin() || m_sAccountId.length() > ApplicationConfigurations.getLoginMax())
		{
			m_etAccountId.setError(getString(R.string.error_invalid_login));
			focusView = m_etAccountId;
			cancel = true;
		}
		else if (MyUtils.isEmpty(m_sPin) || m_sPin.length() < ApplicationConfigurations.getPasswordMin() || m_sPin.length() > ApplicationConfigurations.getPasswordMax())
		{
			m_etPin.setError(getString(R.string.error_invalid_password));
			focusView = m_etPin;
			cancel = true;
		}

		if (cancel)
		{
			// There was an error; don't attempt login and focus the first form field with an error.
			focusView.requestFocus();
		}
		else
		{
			// Show a progress spinner
			mLoginStatusMessageView.setText(R.string.login_progress_creating_account);
			// The form is hidden and the status view shown before the task starts, so the user
			// sees progress at once.
			showProgress(true);

			m_LoginTask = new LoginTask(LoginActivity.this, m_sAccountId, m_sPin);
			m_LoginTask.execute((Void) null);
		}
	}

	/**
	 * Shows or hides the progress UI and the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show)
	{
		mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);

		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// Both views are made visible first so the cross-fade can be seen, and each
			// onAnimationEnd then sets the final visibility, leaving the faded-out view GONE.
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});

			mLoginFormView.setVisibility(View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		}
		else
		{
			// The ViewPropertyAnimator APIs are not available, so simply show and hide the relevant UI components.
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Background login. doInBackground picks single or multi-site mode and records why it failed.
	 * onPostExecute runs on the UI thread and reads m_iSiteMode to decide whether the error comes
	 * from m_iErrorCode or from the multi-site flags.
	 */
	public class LoginTask extends AsyncTask<Void, Void, Boolean>
	{
		private static final String TAG = "LoginTask";
		public static final int NO_ERROR = 0;
		public static final int ERROR_SERVICE_NOT_ALLOWED = 1;
		public static final int ERROR_NETWORK = 2;
		public static final int ERROR_AUTH = 3;

		public static final int SITE_MODE_SINGLE = 1;
		public static final int SITE_MODE_MULTI = 2;

		/**
		 * m_iErrorCode holds the reason for a single-site failure and stays NO_ERROR until a
		 * failure path sets it.
		 */
		int m_iErrorCode=NO_ERROR, m_iSiteMode = SITE_MODE_SINGLE;

		Context m_Ctx;
		String m_sAccountId, m_sPin;

		/**
		 * In multi-site mode these flags build up across sites: any site that fails in a given way
		 * sets its flag, and nothing clears it within the loop.
		 */
		boolean m_bMultiSite_ServiceNotAllowed = false;
		boolean m_bMultiSite_NetworkError = false;
		boolean m_bMultiSite_AuthError = false;

		public LoginTask(Context ctx, String sAccountId, String sPin)
		{
			m_Ctx = ctx;
			m_sAccountId = sAccountId;
			m_sPin = sPin;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			boolean bResult = false;

			try
			{
				// Configs from the network come first, and a null result falls back to the stored
				// copy. When both are null or the site list is empty, single-site mode uses
				// whatever server ApiConfig already holds.
				CimVvmAppConfigsResponse cfgs = CimVvmRequest.getAppConfigs(m_Ctx);
				if (cfgs == null)
				{
					cfgs = CimVvmPreference.getAppRes(m_Ctx);
				}

				ArrayList<CimVvmAppConfigsResponse.Site> alSites = (cfgs != null) ? cfgs.getSites() : null;
				if (alSites != null && alSites.size() > 0)
				{
					m_iSiteMode = SITE_MODE_MULTI;

					m_bMultiSite_ServiceNotAllowed = false;
					m_bMultiSite_NetworkError = false;
					m_bMultiSite_AuthError = false;

					bResult = doMultiSiteLogin(alSites);
				}
				else
				{
					m_iSiteMode = SITE_MODE_SINGLE;
					bResult = doSingleSiteLogin(null);
				}
			}
			catch (Exception e)
			{
				// An exception here leaves bResult false, so onPostExecute shows the error chosen
				// from whatever codes or flags were already set; if none were set, that is the
				// login error.
				if (MyLog.ERROR) {MyLog.e(TAG, "Login:failed ex=" + e.toString());}
			}

			return bResult;
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			// Cleared first so that attemptLogin can start a new task after this result.
			m_LoginTask = null;

			if (success) {StartApplication();}
			else
			{
				showProgress(false);

				String sErrTitle, sErrMsg;

				// Multi-site priority: service-not-allowed, then auth, then network. For example,
				// one site answering 401 and another failing on the network shows the login error
				// and puts the error on the PIN field.
				if (m_iSiteMode == SITE_MODE_MULTI)
				{
					if (m_bMultiSite_ServiceNotAllowed)
					{
						sErrTitle = getResources().getString(R.string.error_service_not_allowed_title);
						sErrMsg = getResources().getString(R.string.error_service_not_allowed_text);
					}
					else if (m_bMultiSite_AuthError)
					{
						sErrTitle = getResources().getString(R.string.error_login_title);
						sErrMsg = getResources().getString(R.string.error_login_text);

						m_etPin.setError(getString(R.string.error_login_failed));
						m_etPin.requestFocus();

						checkAccountIdFormat();
					}
					else if (m_bMultiSite_NetworkError)
					{
						sErrTitle = getResources().getString(R.string.error_network_title);
						sErrMsg = getResources().getString(R.string.error_network_text);
					}
					else
					{
						sErrTitle = getResources().getString(R.string.error_login_title);
						sErrMsg = getResources().getString(R.string.error_login_text);

						m_etPin.setError(getString(R.string.error_login_failed));
						m_etPin.requestFocus();

						checkAccountIdFormat();
					}
				}
				else
				{
					// In single-site mode NO_ERROR also reaches the default branch, so an
					// unexplained failure is reported as a login error.
					switch (m_iErrorCode)
					{
						case ERROR_SERVICE_NOT_ALLOWED:
							sErrTitle = getResources().getString(R.string.error_service_not_allowed_title);
							sErrMsg = getResources().getString(R.string.error_service_not_allowed_text);
							break;

						case ERROR_NETWORK:
							sErrTitle = getResources().getString(R.string.error_network_title);
							sErrMsg = getResources().getString(R.string.error_network_text);
							break;

						case ERROR_AUTH:
						default:
							sErrTitle = getResources().getString(R.string.error_login_title);
							sErrMsg = getResources().getString(R.string.error_login_text);

							m_etPin.setError(getString(R.string.error_login_failed));
							m_etPin.requestFocus();

							checkAccountIdFormat();
							break;
					}
				}

				VmUtils.showGenericDialog(LoginActivity.this, sErrTitle, sErrMsg, false);
			}
		}

		/**
		 * CLEAR_TOP together with finish() removes this screen, so going back does not return to
		 * the login form.
		 */
		public void StartApplication()
		{
			Intent intent=new Intent();
			intent.setClass(LoginActivity.this, MessageListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

		@Override
		protected void onCancelled()
		{
			m_LoginTask = null;
			showProgress(false);
		}


		/**
		 * A site is used only when both its URLs are non-empty: ApiConfig is then pointed at them
		 * before the request. A null site, as in single mode, keeps the current URLs. The method
		 * returns true only for a successful response and sets the error code and the matching
		 * multi-site flag on failure.
		 */
		private boolean doSingleSiteLogin(CimVvmAppConfigsResponse.Site site)
		{
			boolean bResult = true;

			if (site != null && MyUtils.notEmpty(site.sRestServer) && MyUtils.notEmpty(site.sWebServer))
			{
				ApiConfig.overrideRestUrl(site.sRestServer);
				ApiConfig.overrideWebUrl(site.sWebServer);
			}

			VvmStatusResponse vvmStatusResp = null;

			try
			{
				vvmStatusResp = CimVvmRequest.login((Activity) m_Ctx, m_sAccountId, m_sPin);
			}
			catch (Exception e)
			{
				if (MyLog.ERROR) {MyLog.e(TAG, "dssLogin:failed ex=" + e.toString());}

				// no last error is available when the request throws, so treat it as a network error
				m_iErrorCode = ERROR_NETWORK;
				m_bMultiSite_NetworkError = true;

				return false;
			}

			if (vvmStatusResp != null)
			{
				if (vvmStatusResp.isSuccess())
				{
					if (MyLog.DEBUG) {MyLog.d(TAG, "doSingleSiteLogin:initializing cloud2device push...");}

					boolean bForce = true;
					// bForce is true, so push setup is forced at each successful login.
					VmUtils.initPush(LoginActivity.this, bForce);

					new Intent(LoginActivity.this, TaskService.class).setAction("com.norrolor.android.cimvvm.FETCH_MSG_LIST");

					bResult = true;
				}
				else
				{
					bResult = false;
					int iErrCode = vvmStatusResp.getErrorCode();
					String sErrMsg = vvmStatusResp.getErrorMessage();

					// Only error code 410 is mapped, to service-not-allowed; any other code leaves
					// m_iErrorCode unchanged, which onPostExecute then reports as a login error.
					if (iErrCode == 410)
					{
						m_iErrorCode = ERROR_SERVICE_NOT_ALLOWED;
						m_bMultiSite_ServiceNotAllowed = true;
					}

					if (MyLog.WARNING) {MyLog.w(TAG, "Login:failed code=" + iErrCode + " errmsg=" + MyUtils.STR(sErrMsg));}
				}
			}
			else
			{
				bResult = false;
				// A null response carries no status, so the cause comes from VvmRequest's
				// last-request state: HTTP 401 means bad credentials, and any other value counts
				// as a network error.
				int iLastHttpResponseCode = VvmRequest.getLastHttpResponseCode();
				int iLastResponseCode = VvmRequest.getLastResponseCode();
				String sLastExceptionString = VvmRequest.getLastExceptionString();

				if (iLastHttpResponseCode == 401)
				{
					m_iErrorCode = ERROR_AUTH;
					m_bMultiSite_AuthError = true;
				}
				else
				{
					m_iErrorCode = ERROR_NETWORK;
					m_bMultiSite_NetworkError = true;
				}

				if (MyLog.WARNING)
					MyLog.w(TAG, "Login:failed lastHttpRespCode=" + iLastHttpResponseCode + " last respCode=" + iLastResponseCode + " ex=" + MyUtils.STR(sLastExceptionString));
			}

			return bResult;
		}


		/**
		 * Tries the sites in list order and stops at the first success, so later sites are never
		 * contacted after one accepts the login. It returns false when every site fails; the
		 * caller calls it only when the list has at least one site.
		 */
		private boolean doMultiSiteLogin(ArrayList<CimVvmAppConfigsResponse.Site> alSites)
		{
			boolean bResult = false;

			for (CimVvmAppConfigsResponse.Site site : alSites)
			{
				if (MyLog.INFO)
					MyLog.w(TAG, "Login:restUrl=" + MyUtils.STR(site.sRestServer) + " webUrl=" + MyUtils.STR(site.sWebServer));

				bResult = doSingleSiteLogin(site);
				if (bResult)
				{
					if (MyLog.INFO)
						MyLog.w(TAG, "Login:Success at site restUrl=" + MyUtils.STR(site.sRestServer) + " webUrl=" + MyUtils.STR(site.sWebServer));

					break;
				}
			}

			return bResult;
		}
	}

	//Forgot Pin code
	void showDialog()
	{
		// Stores 0 under the "num" argument, the only value this method supplies.
		DialogFragment newFragment = ForgotPinDialogFragment.newInstance(0);
		newFragment.show(getSupportFragmentManager(), "dialog");
	}

	public static class ForgotPinDialogFragment extends DialogFragment
	{
		int mNum;

		static ForgotPinDialogFragment newInstance(int num)
		{
			ForgotPinDialogFragment f = new ForgotPinDialogFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			// Both buttons have null listeners, so either one simply dismisses the dialog.
			return new AlertDialog.Builder(getActivity()).setView(getActivity().getLayoutInflater().inflate(R.layout.forgot_pin, null)).setTitle("Forgot Pin").setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
		}
	}

	public void doPositiveClick()
	{
	}

	public void doNegativeClick()
	{
	}

	private int getDisplayWidth()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Bounces the instructions text when the combined id is non-numeric or outside the length
	 * bounds. The check includes the country-code prefix, and a null id skips it.
	 */
	public void checkAccountIdFormat()
	{
		if (m_sAccountId!=null && (!MyUtils.isNumeric(m_sAccountId) || m_sAccountId.length()< ApplicationConfigurations.getLoginMin() || m_sAccountId.length() > ApplicationConfigurations.getLoginMax()))
			bounceText(m_tvInstructions);
	}

	public void bounceText(TextView tvText)
	{
		if (tvText == null)
		{
			if (MyLog.DEBUG)
				MyLog.d(TAG, "bounceText:invalid textView");

			return;
		}

		boolean bBounce = true;
		int iBounceCount = 3;
		int iStartDelayMs = 2000;
		int iHideHeight = tvText.getHeight();
		int iYStart = -20;
		int iYEnd = 0;

		int iDurationMs = 1000;//1 sec
		tvText.clearAnimation();
		// Moves the view vertically from 20 pixels above its place down to its place, and
		// BounceInterpolator makes it settle with bounces.
		TranslateAnimation transAnim = new TranslateAnimation(0, 0, iYStart, iYEnd);
		transAnim.setStartOffset(iStartDelayMs);
		transAnim.setDuration(iDurationMs);
		// Keeps the final position, which is the view's normal place, after the animation ends.
		transAnim.setFillAfter(true);
		transAnim.setInterpolator(new BounceInterpolator());

		if (bBounce)
		{
			transAnim.setRepeatMode(Animation.RESTART);
			// A repeat count of 3 gives four 1000 ms runs in total, the first one after the 2000
			// ms start offset.
			transAnim.setRepeatCount(iBounceCount);
		}

		tvText.startAnimation(transAnim);
	}
}
