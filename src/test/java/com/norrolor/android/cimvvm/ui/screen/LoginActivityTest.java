/*
 * Drives the sign-in screen as a person would, typing a number and PIN and tapping sign-in,
 * against a server holding one account, 2125550100 with PIN 1234. Each outcome is read from the
 * screen: the next activity started, a field's error, or the title and text of the latest alert
 * dialog. The signIn overload that takes an activity lets a test sign in again on the same screen
 * after a failure. Later tests cover an account on hold, a stopped server, several sites listed in
 * the app configs, and the forgot-PIN help.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.api.ApiConfig;
import com.norrolor.api.vvm.VvmRequest;
import com.norrolor.persistance.GcmPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Req;
import stubserver.State;
import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static com.norrolor.android.cimvvm.ui.screen.ScreenTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StubServer m_server;
	private State.Account m_account;

	@Before
	public void setUp() {
		m_server = ScreenTestSupport.startServer();
		synchronized (m_server.state) {
			// The account exists before each test; like every other change to server state, it is
			// created under the state lock.
			m_account = m_server.state.createAccount("2125550100", "1234");
		}
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	/** Types the number and PIN as a person would, taps sign-in and lets the login finish. */
	static void signIn(LoginActivity a, String sNumber, String sPin) {
		((EditText) a.findViewById(R.id.login)).setText(sNumber);
		((EditText) a.findViewById(R.id.password)).setText(sPin);
		// Idling after the tap lets the login request and its result handling finish before
		// anything is asserted.
		a.findViewById(R.id.login_button).performClick();
		idle();
	}

	/**
	 * Opens a new screen, lets its startup work settle, then signs in on it.
	 */
	static LoginActivity signIn(String sNumber, String sPin) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();
		signIn(a, sNumber, sPin);
		return a;
	}

	static void assertDialog(int nTitle, int nText) {
		// Reads the latest dialog shown in this test; its title and message are compared as
		// resolved strings.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(nTitle), shadowOf(dialog).getTitle().toString());
		assertEquals(app().getString(nText), shadowOf(dialog).getMessage().toString());
	}

	static CharSequence error(LoginActivity a, int nId) {
		return ((EditText) a.findViewById(nId)).getError();
	}

	@Test
	public void aGoodPinOpensTheMessageListAndRegistersForPush() {
		LoginActivity a = signIn("2125550100", "1234");

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("1234", CimVvmPreference.getPIN(app()));
		assertEquals("[\"E1\",\"E2\",\"E11\",\"E14\",\"E16\"]", CimVvmPreference.getCapabilities(app()).toString());
		synchronized (m_server.state) {
			// Registering for push gave the account a non-empty registration id, and the device
			// stored that same id.
			assertFalse(m_account.sRegId.isEmpty());
			assertEquals(m_account.sRegId, GcmPreferences.getGcmRegId(app()));
		}
	}

	@Test
	public void aWrongPinShowsTheLoginErrorAndForgetsTheCredentials() {
		LoginActivity a = signIn("2125550100", "9999");

		assertFalse(a.isFinishing());
		assertDialog(R.string.error_login_title, R.string.error_login_text);
		assertEquals(a.getString(R.string.error_login_failed), error(a, R.id.password).toString());
		// A failed login leaves the app unregistered.
		assertFalse(CimVvmPreference.isRegistered(app()));
	}

	@Test
	public void aTooShortNumberOrPinShowsTheFieldErrorAndSendsNothing() throws Exception {
		// Counts status calls, so the test can show that no request was sent for bad input.
		AtomicInteger status = ScreenTestSupport.countRequests(m_server, "/urest1.0/vvm/status");

		// Six digits are rejected as a number, and no PIN error is shown alongside.
		LoginActivity a = signIn("212555", "1234");
		assertEquals(a.getString(R.string.error_invalid_login), error(a, R.id.login).toString());
		assertNull(error(a, R.id.password));

		// On the same screen, an empty PIN is now the only field error.
		signIn(a, "2125550100", "");
		assertNull(error(a, R.id.login));
		assertEquals(a.getString(R.string.error_invalid_password), error(a, R.id.password).toString());

		assertEquals(0, status.get());
		// Neither case produced a request or a dialog, only field errors.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aCancelledAccountShowsServiceNotAllowed() {
		// Putting the account on hold through the offer API makes the next login get
		// service-not-allowed.
		assertTrue(VvmRequest.acceptOffer("2125550100", "1234", "onhold").isSuccess());
		LoginActivity a = signIn("2125550100", "1234");

		assertFalse(a.isFinishing());
		assertDialog(R.string.error_service_not_allowed_title, R.string.error_service_not_allowed_text);
	}

	@Test
	public void anUnreachableServerShowsTheNetworkError() {
		// Stopping the server before sign-in makes every request fail to connect.
		m_server.stop();
		LoginActivity a = signIn("2125550100", "1234");

		assertFalse(a.isFinishing());
		assertDialog(R.string.error_network_title, R.string.error_network_text);
	}

	@Test
	public void withSeveralSitesEachIsTriedTheLoginErrorOutranksTheNetworkOneAndTheFirstToAcceptWins() throws Exception {
		// A server started and stopped at once gives a base URL that nothing answers, used for the
		// first site.
		StubServer gone = StubServer.start(0);
		gone.stop();
		String sSites = "[{\"name\":\"a\",\"restServer\":\"" + gone.getBaseUrl() + "\",\"webServer\":\"" + gone.getBaseUrl() + "\"},"
				+ "{\"name\":\"b\",\"restServer\":\"" + m_server.getBaseUrl() + "\",\"webServer\":\"" + m_server.getBaseUrl() + "\"}]";
		// The served app configs list the dead site first and the live site second.
		m_server.route("/appconfigs/", false, r -> new Req.Raw(200, "application/json",
				("{\"version\":{\"minVer\":\"1.0\",\"supVer\":\"1.0\",\"newVer\":\"1.0\"},\"sites\":" + sSites + "}").getBytes()));

		// With a wrong PIN, the live site refuses and the dead site fails to connect; the login
		// error is shown, not the network error.
		LoginActivity a = signIn("2125550100", "9999");
		assertFalse(a.isFinishing());
		assertDialog(R.string.error_login_title, R.string.error_login_text);

		signIn(a, "2125550100", "1234");
		assertTrue(a.isFinishing());
		// After the good PIN, the REST port in use is the live server's, so the second site is the
		// one kept.
		assertEquals(m_server.getPort(), ApiConfig.getRestServerPort());
	}

	@Test
	public void forgotPinExplainsHowToResetIt() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No idle is needed; the help dialog is shown directly on the tap.
		a.findViewById(R.id.tv_forgot_pin).performClick();

		assertDialog(R.string.login_forgot_pin_text, R.string.forgot_password_text);
	}
}
