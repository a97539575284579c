/*
 * Robolectric tests of the voicemail list screen against the stub server, plus small static
 * helpers that MessageDetailActivityTest reuses to open the list and read its rows. openList()
 * builds the activity and waits until m_fetchTask is null, so each check sees a completed fetch.
 * Messages are left with a time offset: a larger value lists lower, and a negative one lists above
 * offset 0. The tests cover row content and styling, refresh, the sort menu, the empty view, and
 * what happens when the server's PIN no longer matches.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.android.cimvvm.Voicemails;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.utils.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {
	private StubServer server;
	private State.Account account;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		account = Voicemails.signIn(server, true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static ListView list(MessageListActivity a) {
		return (ListView) a.findViewById(R.id.message_list);
	}

	static View row(MessageListActivity a, int nPosition) {
		// Builds a new view for the position with no recycled view, so each call reflects the
		// adapter's current data.
		return list(a).getAdapter().getView(nPosition, null, list(a));
	}

	static String text(View v, int nId) {
		return ((TextView) v.findViewById(nId)).getText().toString();
	}

	static String caller(MessageListActivity a, int nPosition) {
		return text(row(a, nPosition), R.id.name_number);
	}

	static MessageListActivity openList() {
		final MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		// A null m_fetchTask is taken as the sign that the first fetch has finished; the refresh
		// test waits the same way.
		Voicemails.waitFor(() -> a.m_fetchTask == null);
		return a;
	}

	static String formatted(String sNumber) {
		// Rows show numbers in this locale's format, so expected strings pass through the same
		// formatter.
		return MyUtils.formatPhoneNumber(sNumber, Locale.getDefault());
	}

	@Test
	public void listShowsTheServersVoicemailsNewestFirstAndRefreshes() {
		// With offsets 3600_000 and 0, "5551110002" is row 0 and the older, heard, flagged
		// "5551110001" is row 1.
		State.Message old = Voicemails.leave(server, account, "5551110001", 3600_000, "call me");
		Voicemails.leave(server, account, "5551110002", 0, "hello");
		synchronized (server.state) {
			old.sState = "Read";
			old.bFlag = true;
		}
		MessageListActivity a = openList();

		assertEquals(2, list(a).getCount());
		View newest = row(a, 0);
		assertEquals(formatted("5551110002"), text(newest, R.id.name_number));
		// An unheard row's caller is this blue, a heard one is black, and the star is shown only
		// for flagged messages.
		assertEquals(Color.rgb(0, 175, 238), ((TextView) newest.findViewById(R.id.name_number)).getCurrentTextColor());
		assertEquals(View.INVISIBLE, newest.findViewById(R.id.star).getVisibility());
		assertEquals("hello", text(newest, R.id.transcription));
		assertFalse(text(newest, R.id.date_time).isEmpty());
		View heard = row(a, 1);
		assertEquals(formatted("5551110001"), text(heard, R.id.name_number));
		assertEquals(Color.BLACK, ((TextView) heard.findViewById(R.id.name_number)).getCurrentTextColor());
		assertEquals(View.VISIBLE, heard.findViewById(R.id.star).getVisibility());

		// Offset -60_000 puts this message above the others, so after the refresh it is row 0 of
		// three.
		Voicemails.leave(server, account, "5551110003", -60_000, null);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
		Voicemails.waitFor(() -> a.m_fetchTask == null);
		assertEquals(3, list(a).getCount());
		assertEquals(formatted("5551110003"), caller(a, 0));
	}

	/**
	 * Flag sort puts the older flagged message first, while the group and date sorts both keep the
	 * newer one first.
	 */
	@Test
	public void sortMenuPutsFlaggedFirstAndGroupsKeepTheDateOrder() {
		State.Message flagged = Voicemails.leave(server, account, "5551110001", 3600_000, null);
		Voicemails.leave(server, account, "5551110002", 0, null);
		synchronized (server.state) {
			flagged.bFlag = true;
		}
		MessageListActivity a = openList();

		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_flag));
		assertEquals(formatted("5551110001"), caller(a, 0));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_group));
		assertEquals(2, list(a).getCount());
		assertEquals(formatted("5551110002"), caller(a, 0));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_date));
		assertEquals(formatted("5551110002"), caller(a, 0));
	}

	@Test
	public void anEmptyInboxShowsTheEmptyView() {
		MessageListActivity a = openList();
		assertEquals(0, list(a).getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void changedCredentialsLeadBackToTheStart() {
		Voicemails.leave(server, account, "5551110001", 0, null);
		MessageListActivity a = openList();
		synchronized (server.state) {
			// Changing the PIN on the server makes the next refresh fail its login, which brings
			// up the credentials-changed dialog.
			account.sPin = "1357";
		}
		a.onRefresh();
		Voicemails.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.credentials_changed), shadowOf(dialog).getMessage().toString());

		// The negative button clears the stored account and restarts at StartupActivity with
		// FLAG_ACTIVITY_CLEAR_TASK, started from the application.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Voicemails.waitFor(() -> !VmUtils.hasValidAccountInfo(a));
		Intent next = shadowOf(TestSupport.app()).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
