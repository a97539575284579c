/*
 * Robolectric tests of the settings screen, always opened the way a user would, through the
 * information screen's menu. Each test first logs in through ScreenTestSupport.login. With that
 * helper's server, background tasks run inline, so one idle() of the main looper after setup is
 * enough for the screen to show refreshed data. The tests check which rows appear for the
 * account's capabilities and that log-out asks first, then clears the login and restarts the app
 * at StartupActivity.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.util.VmUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
public class SettingsActivityTest {

	private StubServer m_server;

	@Before
	public void setUp() {
		m_server = ScreenTestSupport.startServer();
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	private SettingsActivity openFromInformationMenu() {
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
		// Clicks the menu item on the information screen; the settings screen is then built from
		// the intent that click started.
		shadowOf(info).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Drains the work the settings screen posted while starting, so its status refresh is done
		// before any check.
		idle();
		return settings;
	}

	@Test
	public void opensFromTheMenuRefreshesTheStatusAndShowsTheAccountsRows() {
		State.Account a = login(m_server);
		synchronized (m_server.state) {
			// Set on the server before opening; the "on" found in the preferences afterwards shows
			// that opening the screen copied it.
			a.sFmFm = "on";
		}
		SettingsActivity settings = openFromInformationMenu();

		assertEquals("on", CimVvmPreference.getFmFm(app()));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.greeting_layout).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.email_delivery_layout).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.fmenable_layout).getVisibility());
		String sLogout = ((TextView) settings.findViewById(R.id.tvLogout)).getText().toString();
		// Only the digits of the log-out label are compared, so formatting does not matter; they
		// must end with the number that login used.
		assertTrue(sLogout, sLogout.replaceAll("[^0-9]", "").endsWith("2125550100"));
	}

	@Test
	public void withoutTheEmailAndFindMeCapabilitiesTheirRowsAreHidden() {
		State.Account a = login(m_server);
		synchronized (m_server.state) {
			// Without these two capabilities, and after getOffers is called again, the email and
			// find-me rows are hidden.
			a.alCapabilities.remove("E14");
			a.alCapabilities.remove("E16");
		}
		VmUtils.getOffers(app());
		SettingsActivity settings = openFromInformationMenu();

		assertEquals(View.GONE, settings.findViewById(R.id.email_delivery_layout).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.fmenable_layout).getVisibility());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) settings.findViewById(R.id.logout_layout).getLayoutParams();
		// With those rows gone, the log-out row is placed directly below the greeting border.
		assertEquals(R.id.border_greeting, lp.getRules()[RelativeLayout.BELOW]);
	}

	@Test
	public void logOutAsksFirstThenClearsTheDataAndStartsAgainAtTheStart() {
		login(m_server);
		SettingsActivity settings = openFromInformationMenu();

		settings.findViewById(R.id.logout_layout).performClick();
		// Cancelling leaves the registration in place and starts no activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(CimVvmPreference.isRegistered(app()));
		assertNull(shadowOf(settings).getNextStartedActivity());

		settings.findViewById(R.id.logout_layout).performClick();
		// Confirming clears the registration and empties the PIN, then starts StartupActivity with
		// FLAG_ACTIVITY_CLEAR_TASK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(CimVvmPreference.isRegistered(app()));
		assertEquals("", CimVvmPreference.getPIN(app()));
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
