/*
 * Checks the find-me toggle screen against a stub server. A tap saves the new state to the server
 * account, and reopening the screen shows the saved state. A save the server refuses leaves the
 * server, the stored preference and the toggle unchanged, with the generic error toast. openToggle
 * builds a fresh activity each time and waits for its load before returning the toggle.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.widget.ToggleButton;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsFindmeSettingsActivityTest {

	private StubServer m_server;
	private State.Account m_account;

	@Before
	public void setUp() {
		m_server = ScreenTestSupport.startServer();
		m_account = login(m_server);
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	private ToggleButton openToggle() {
		SettingsFindmeSettingsActivity act = Robolectric.buildActivity(SettingsFindmeSettingsActivity.class).setup().get();
		idle();
		return act.findViewById(R.id.findme_toggle_button);
	}

	private String serverFindMe() {
		synchronized (m_server.state) {
			return m_account.sFmFm;
		}
	}

	@Test
	public void theToggleIsSavedToTheServerAndShownAgainWhenTheScreenReopens() {
		ToggleButton toggle = openToggle();
		// A freshly logged-in account starts with find-me off.
		assertFalse(toggle.isChecked());

		toggle.performClick();
		idle();
		// The server stores the toggle as the strings "on" and "off".
		assertEquals("on", serverFindMe());

		// A second screen instance reads the state back from the app, so this checks the full
		// round trip and not just the toggle's own checked state.
		assertTrue(openToggle().isChecked());
	}

	@Test
	public void aSaveTheServerRefusesKeepsTheOldState() {
		ToggleButton toggle = openToggle();
		// A new server PIN makes the save fail, because the app sends the PIN it logged in with.
		synchronized (m_server.state) {
			m_account.sPin = "9999";
		}
		toggle.performClick();
		idle();

		assertEquals("off", CimVvmPreference.getFmFm(app()));
		assertEquals("off", serverFindMe());
		// The click checked the toggle, so finding it unchecked shows the screen reverts it when
		// the save fails.
		assertFalse(toggle.isChecked());
		assertEquals(toggle.getContext().getString(R.string.core_error_message), ShadowToast.getTextOfLatestToast());
	}
}
