/*
 * Drives the push path against the replacement server. A voicemail left on the server queues a
 * push. That push is broadcast as the device would deliver it, and the receiver schedules
 * VmlGcmIntentService as a job, which the test then hands to the service itself. Each test starts
 * its own server and signs in with transcription on, and the server is stopped afterwards. The
 * second test calls the service directly, covering a push without its count and a bare sync push,
 * and checks the ticker each notification gets.
 */
package com.norrolor.android.cimvvm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.android.cimvvm.Voicemails;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.android.cimvvm.ui.screen.MessageListActivity;
import com.norrolor.utils.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {
	/**
	 * A new server per test; TestSupport.startServer binds port 0, so each run gets a free port.
	 */
	private StubServer server;
	private State.Account account;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		// Sign in only after the server is up. signIn creates the account in server state and sets
		// its REGID, so pushes for this account land in the queue that Voicemails.pushes drains.
		account = Voicemails.signIn(server, true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aNewVoicemailPushAddsTheMessageNotifiesAndUpdatesAnOpenList() {
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.message_list);
		// The list fetches when it opens. Waiting for the refresh spinner to stop makes the empty
		// count below reflect the server's answer, not a list that has not loaded yet.
		Voicemails.waitFor(() -> !((SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh)).isRefreshing());
		assertEquals(0, lv.getCount());

		// Leaving a voicemail makes the server queue a push for REGID. The test takes the first
		// one queued since sign-in.
		State.Message m = Voicemails.leave(server, account, "5551110001", 0, null);
		Intent push = Voicemails.pushes(server)[0];
		assertEquals("newmsg", push.getStringExtra("mt"));
		// Broadcasting through the app delivers the push to the app's receiver. Its only visible
		// effect is a pending job, hence the wait on jobs().
		TestSupport.app().sendBroadcast(push);
		Voicemails.waitFor(() -> !jobs().isEmpty());
		assertEquals(VmlGcmIntentService.class.getName(), jobs().get(0).getService().getClassName());

		// JobScheduler runs nothing under Robolectric: hand the work over as it would.
		Robolectric.buildService(VmlGcmIntentService.class).create().get()
				.onHandleWork(new Intent(push).setClass(TestSupport.app(), VmlGcmIntentService.class));
		// The service fetches the message in the background, so wait until the open list shows it
		// before reading the database.
		Voicemails.waitFor(() -> lv.getCount() == 1);
		Cursor c = DBHelper.getInstance(list).fetchMsgByMsgId(m.sId);
		// A non-empty audio blob shows the message body was downloaded and stored, not only its
		// header.
		assertTrue(c.moveToFirst() && c.getBlob(c.getColumnIndex("audio")).length > 0);
		c.close();
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The expected text is the "from" label, the caller number formatted for the default
		// locale, and the (1/1) counter.
		assertEquals(list.getString(R.string.notification_from) + " "
				+ MyUtils.formatPhoneNumber("5551110001", Locale.getDefault()) + " (1/1)", shadowOf(n).getContentText().toString());
	}

	@Test
	public void aPushWithoutCountsAndASyncPushStillNotify() {
		// One service instance handles both pushes, so its NotificationManager sees the
		// notification from each.
		VmlGcmIntentService service = Robolectric.buildService(VmlGcmIntentService.class).create().get();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Voicemails.leave(server, account, "5551110001", 0, null);
		Intent push = new Intent(Voicemails.pushes(server)[0]).setClass(service, VmlGcmIntentService.class);
		// Removing the mc extra gives a new-message push without its count. It must still notify,
		// with the generic voicemail ticker.
		push.removeExtra("mc");
		service.onHandleWork(push);
		assertEquals(service.getString(R.string.notification_voicemail), ticker(nm));

		// A sync push carries only the account number under TotalPlay and message=sync. It yields
		// the new-message ticker.
		service.onHandleWork(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(service, VmlGcmIntentService.class)
				.putExtra("TotalPlay", account.sNumber).putExtra("message", "sync"));
		assertEquals(service.getString(R.string.notification_new_message), ticker(nm));
	}

	/**
	 * Ticker of the first notification posted, or null when none was posted.
	 */
	private static String ticker(NotificationManager nm) {
		List<Notification> al = shadowOf(nm).getAllNotifications();
		return al.isEmpty() ? null : al.get(0).tickerText.toString();
	}

	/**
	 * Jobs the app has scheduled. They stay pending here, so they can be read back after the
	 * receiver runs.
	 */
	private static List<JobInfo> jobs() {
		return ((JobScheduler) TestSupport.app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
	}
}
