/*
 * Robolectric tests of the new-user sign-up screen against a local stub server, each reached the
 * way a user would, through the login screen's "new user" link. setUp starts the server and sets
 * the device number and ANDROID_ID. signUp() then drives the flow, and each test checks where it
 * leads: the message list, the login screen, an error status, or the contacts rows. The server's
 * shared state is only read or changed inside synchronized (m_server.state), because the server's
 * own threads touch it too.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import devicestub.ContactsStandIn;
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
public class LoginNewUserActivityTest {
	/**
	 * The device number set in setUp; the screen must show it, and the server account and outgoing
	 * SMS are keyed by it.
	 */
	private static final String NUMBER = "2125550100";
	private StubServer m_server;

	@Before
	public void setUp() {
		m_server = ScreenTestSupport.startServer();
		synchronized (m_server.state) {
			// Changed under the state's lock, like every other access to m_server.state in this
			// class, so the server threads see the zero value.
			m_server.state.lJobDelayMs = 0;
		}
		TestSupport.setDeviceNumber(NUMBER);
		// Every sign-up in these tests sends this id, and the first test expects it back as the
		// account's sCid.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	/** Opens sign-up from the login screen's link and taps the sign-up button. */
	private LoginNewUserActivity signUp() {
		// LoginActivity is the entry point; the new-user screen is built from the intent its link
		// starts, so any extras that link adds are carried over.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_newuser_click_here).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(LoginNewUserActivity.class.getName(), intent.getComponent().getClassName());
		LoginNewUserActivity a = Robolectric.buildActivity(LoginNewUserActivity.class, intent).setup().get();
		assertTrue(((TextView) a.findViewById(R.id.tv_newuser_number)).getText().toString().contains(NUMBER));
		a.findViewById(R.id.btn_newuser_signup).performClick();
		// Runs whatever the click posted to the main looper, so on return the screen already shows
		// its outcome and any next activity has been started.
		idle();
		return a;
	}

	private static String status(LoginNewUserActivity a) {
		return ((TextView) a.findViewById(R.id.tv_newuser_status)).getText().toString();
	}

	/**
	 * The whole happy path: the account takes the device id, one SMS ending in the account's PIN
	 * goes to the device number, one job is queued, and the stored PIN matches the server's.
	 */
	@Test
	public void signUpRegistersThePhoneSendsThePinVerifiesForwardingAndLogsIn() {
		LoginNewUserActivity a = signUp();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageListActivity.class.getName(), next.getComponent().getClassName());
		synchronized (m_server.state) {
			State.Account acct = m_server.state.account(NUMBER);
			assertEquals("a1b2c3d4e5f60718", acct.sCid);
			State.Sms sms = m_server.state.alOutbox.get(0);
			assertEquals(NUMBER, sms.sTo);
			assertTrue(sms.sBody.endsWith(acct.sPin));
			assertEquals(1, m_server.state.hmJobs.size());
			assertEquals(acct.sPin, CimVvmPreference.getPIN(app()));
		}
		assertTrue(CimVvmPreference.isRegistered(app()));
	}

	@Test
	public void whenForwardingIsNotVerifiedTheLoginScreenOpensWithNumberAndPin() {
		// Replaces the forwarding check with a 503 failure, so registration and the PIN step
		// succeed and only the last step fails.
		m_server.route("/urest1.0/vvm/verifyforward", true, r -> {
			throw new Req.Fail(503, "forwarding check unavailable");
		});
		LoginNewUserActivity a = signUp();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		String sPin;
		synchronized (m_server.state) {
			sPin = m_server.state.account(NUMBER).sPin;
		}
		// Built from the intent the new-user screen started, so the prefilled login and password
		// fields show what that intent carried.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals(NUMBER, ((EditText) login.findViewById(R.id.login)).getText().toString());
		assertEquals(sPin, ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void aRegistrationRefusedOrUnreachableIsShownAndSignUpCanBeTriedAgain() {
		// With ANDROID_ID blank, registration is refused: the status shows the client-id error, no
		// account exists, and the button stays enabled for another try.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
		LoginNewUserActivity a = signUp();
		assertEquals(a.getString(R.string.newuser_error_client_id), status(a));
		assertTrue(a.findViewById(R.id.btn_newuser_signup).isEnabled());
		assertFalse(a.isFinishing());
		synchronized (m_server.state) {
			assertNull(m_server.state.account(NUMBER));
		}

		// With the server gone, the second try fails at the network, which shows a different
		// status string than the refusal.
		m_server.stop();
		a.findViewById(R.id.btn_newuser_signup).performClick();
		idle();
		assertEquals(a.getString(R.string.error_network_text), status(a));
		assertTrue(a.findViewById(R.id.btn_newuser_signup).isEnabled());
	}

	@Test
	public void registeringAgainKeepsOneAppContactHoldingTheNewForwardingCodes() {
		ContactsStandIn.install();
		signUp();
		synchronized (m_server.state) {
			// Changes the account's access number between the two sign-ups, so the second one has
			// new values to write into the contact.
			m_server.state.account(NUMBER).sAccess = "3125550100";
		}
		signUp();

		// The MIME type is cut after its last slash, so "vnd.android.cursor.item/phone_v2" becomes
		// "phone_v2"; each row reads as "type value".
		List<String> alRows = new ArrayList<>();
		try (Cursor c = app().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 }, null, null, null)) {
			while (c.moveToNext())
				alRows.add(c.getString(0).replaceFirst(".*/", "") + " " + c.getString(1));
		}
		// Exactly three rows after two sign-ups means a single contact, with the new access number
		// "3125550100" in its first phone row.
		assertEquals(List.of("name " + app().getString(R.string.app_name), "phone_v2 *723125550100", "phone_v2 *73"), alRows);
	}
}
