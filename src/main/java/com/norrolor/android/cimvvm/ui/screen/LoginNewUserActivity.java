package com.norrolor.android.cimvvm.ui.screen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CimVvmRequest;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.vvm.VvmRegisterResponse;
import com.norrolor.api.vvm.VvmStatusResponse;
import com.norrolor.api.vvm.VvmVerifyForwardingCheckJobResponse;
import com.norrolor.api.vvm.VvmVerifyForwardingResponse;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

/**
 * Sign-up of this phone's number, opened from the login screen. Registers the number, binds the
 * client id, has the PIN sent by SMS, verifies call forwarding, then logs in. When the login
 * fails the login screen opens with the number and PIN filled in.
 */
public class LoginNewUserActivity extends FragmentActivity {
	private static final String TAG = "LoginNewUser";
	private static final int MAX_JOB_CHECKS = 5;

	private TextView m_tvStatus;
	private Button m_btnSignUp;
	private SignUpTask m_task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_new_user);

		final String sNumber = AndroidUtils.getDeviceNumber(this);
		((TextView) findViewById(R.id.tv_newuser_number)).setText(getString(R.string.newuser_number, MyUtils.STR(sNumber)));
		m_tvStatus = (TextView) findViewById(R.id.tv_newuser_status);
		m_btnSignUp = (Button) findViewById(R.id.btn_newuser_signup);
		m_btnSignUp.setEnabled(MyUtils.notEmpty(sNumber));
		m_btnSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_task == null) {
					m_btnSignUp.setEnabled(false);
					m_task = new SignUpTask(sNumber);
					m_task.execute();
				}
			}
		});
	}

	private class SignUpTask extends AsyncTask<Void, Integer, Integer> {
		private final String m_sNumber;
		private String m_sPin = "";

		SignUpTask(String sNumber) {
			m_sNumber = sNumber;
		}

		/**
		 * Returns the id of the message that ends the sign-up; 0 when logged in.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			publishProgress(R.string.newuser_registering);
			VvmRegisterResponse oReg = CimVvmRequest.register(LoginNewUserActivity.this);
			if (oReg == null) {
				return R.string.error_network_text;
			}
			if (!oReg.isSuccess()) {
				if (MyLog.WARNING) MyLog.w(TAG, "register:failed code=" + oReg.getErrorCode());
				return (oReg.getErrorCode() == 202) ? R.string.newuser_error_client_id : R.string.newuser_error_register;
			}
			m_sPin = oReg.getPIN();
			CimVvmRequest.setCID(LoginNewUserActivity.this);

			publishProgress(R.string.newuser_sending_pin);
			CimVvmRequest.sendPIN(LoginNewUserActivity.this);

			publishProgress(R.string.newuser_verifying_forwarding);
			VvmVerifyForwardingResponse oVerify = CimVvmRequest.verifyForwarding(LoginNewUserActivity.this);
			boolean bForwarding = false;
			if (oVerify != null && oVerify.isSuccess()) {
				for (int i = 0; i < MAX_JOB_CHECKS && !bForwarding; i++) {
					VvmVerifyForwardingCheckJobResponse oJob = CimVvmRequest.checkJob(LoginNewUserActivity.this, oVerify.getJobID(), "10");
					bForwarding = oJob != null && oJob.isSuccess() && "success".equals(oJob.getStatus());
				}
			}
			if (!bForwarding) {
				return R.string.newuser_error_forwarding;
			}

			publishProgress(R.string.login_progress_creating_account);
			VvmStatusResponse oStatus = CimVvmRequest.login(LoginNewUserActivity.this, m_sNumber, m_sPin);
			return (oStatus != null && oStatus.isSuccess()) ? 0 : R.string.error_login_failed;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			m_tvStatus.setText(values[0]);
		}

		@Override
		protected void onPostExecute(Integer iResult) {
			m_task = null;
			if (iResult == 0) {
				VmUtils.initPush(LoginNewUserActivity.this, true);
				startActivity(new Intent(LoginNewUserActivity.this, MessageListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			} else if (MyUtils.notEmpty(m_sPin)) {
				// Registered: the person signs in with the new PIN from the login screen.
				Intent intent = new Intent(LoginNewUserActivity.this, LoginActivity.class);
				intent.putExtra(LoginActivity.EXTRA_EMAIL, m_sNumber);
				intent.putExtra(LoginActivity.EXTRA_PIN, m_sPin);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				m_tvStatus.setText(iResult);
				m_btnSignUp.setEnabled(true);
			}
		}
	}
}
