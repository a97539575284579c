/*
 * Drives the email delivery settings screen against a stub server under Robolectric and checks
 * what the server account, the stored preference and the screen end up with after a save. Each
 * test starts a server and logs in, then seeds the account's notification address; the server is
 * stopped after each test. The helper opens the screen, confirms the seeded address is shown,
 * types a new list and taps accept, letting the main looper run between steps so the screen's
 * server calls complete before anything is asserted.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.widget.EditText;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static com.norrolor.android.cimvvm.ui.screen.ScreenTestSupport.idle;
import static com.norrolor.android.cimvvm.ui.screen.ScreenTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsEmailDeliveryActivityTest {

	private StubServer m_server;
	private State.Account m_account;

	@Before
	public void setUp() {
		m_server = ScreenTestSupport.startServer();
		m_account = login(m_server);
		// Account fields are written and read under the server state's monitor because the stub
		// server answers requests on its own threads.
		synchronized (m_server.state) {
			m_account.sEmailNotif = "old@example.org";
		}
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	private SettingsEmailDeliveryActivity openAndEnter(String sAddresses) {
		SettingsEmailDeliveryActivity act = Robolectric.buildActivity(SettingsEmailDeliveryActivity.class).setup().get();
		// Without this idle the screen's load would not have finished, and the seeded-address
		// check below could see an empty field.
		idle();
		EditText etEmail = act.findViewById(R.id.id_edit_email);
		assertEquals("old@example.org", etEmail.getText().toString());
		etEmail.setText(sAddresses);
		act.findViewById(R.id.id_btn_accept).performClick();
		idle();
		return act;
	}

	private String serverAddresses() {
		synchronized (m_server.state) {
			return m_account.sEmailNotif;
		}
	}

	@Test
	public void showsTheStoredAddressesAndSavesAValidListToTheServer() {
		SettingsEmailDeliveryActivity act = openAndEnter("a@example.org, b@example.net");

		assertEquals("a@example.org,b@example.net", serverAddresses());
		assertEquals("a@example.org,b@example.net", CimVvmPreference.getEmailAddr(app()));
		assertTrue(act.isFinishing());
		assertEquals(SettingsActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBadAddressIsRefusedWithItsMessageAndNothingIsSent() {
		// One bad entry refuses the whole list, so even the valid first address is not sent and
		// the screen stays open.
		SettingsEmailDeliveryActivity act = openAndEnter("a@example.org,bob@example");

		assertEquals(act.getString(R.string.email_settings_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals("old@example.org", serverAddresses());
		assertFalse(act.isFinishing());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void aSaveTheServerRefusesKeepsTheOldAddresses() {
		SettingsEmailDeliveryActivity act = Robolectric.buildActivity(SettingsEmailDeliveryActivity.class).setup().get();
		idle();
		// Changing the PIN on the server after the screen has loaded makes the server refuse the
		// save, because the app still sends the old PIN.
		synchronized (m_server.state) {
			m_account.sPin = "9999";
		}
		((EditText) act.findViewById(R.id.id_edit_email)).setText("new@example.org");
		act.findViewById(R.id.id_btn_accept).performClick();
		idle();

		// The local preference keeps the old address, so it is not updated when the server refuses
		// the save.
		assertEquals("old@example.org", CimVvmPreference.getEmailAddr(app()));
		assertEquals("old@example.org", serverAddresses());
		assertFalse(act.isFinishing());
		assertEquals(act.getString(R.string.core_error_message), ShadowToast.getTextOfLatestToast());
	}
}
