/*
 * Robolectric tests of the voicemail detail screen, which is always opened the way a user would:
 * by tapping the first row of the message list. Each test leaves messages on the stub server and
 * signs in. openFirst() records the list and the start intent in fields, so results can later be
 * returned to the list or a second screen built from the same intent. The tests cover playback,
 * heard and flag state, delete, the call, SMS and share intents, contacts, transcriptions and
 * resume-time refreshes. Because background work runs on other threads, each check polls with
 * Voicemails.waitFor and reads server state under its lock.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import devicestub.ContactsStandIn;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.android.cimvvm.Voicemails;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.android.cimvvm.service.VmlGcmIntentService;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.vvm.VvmMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Req;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {
	private static final String CALLER = "5551110001";
	private StubServer server;
	private State.Account account;
	/**
	 * Set by openFirst; the delete test hands the detail screen's result back to this list.
	 */
	private MessageListActivity list;
	/**
	 * The intent the list used to open the detail screen; reused to build a second instance and to
	 * match the result.
	 */
	private Intent opened;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		account = Voicemails.signIn(server, true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the list and taps its first row; the message screen then has its audio. */
	private ActivityController<MessageDetailActivity> openFirst() {
		list = MessageListActivityTest.openList();
		android.widget.ListView lv = MessageListActivityTest.list(list);
		// Position 0 is the newest message; passing a null view is enough for the list's
		// item-click listener.
		lv.performItemClick(null, 0, lv.getItemIdAtPosition(0));
		// Taken from the for-result queue because the list opens the detail screen expecting a
		// result.
		opened = shadowOf(list).getNextStartedActivityForResult().intent;
		ActivityController<MessageDetailActivity> c = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup();
		MessageDetailActivity d = c.get();
		// Waits until the media fetch is finished, so callers start with audio present or absent
		// but no longer loading.
		Voicemails.waitFor(() -> !d.m_bFetchingMedia);
		return c;
	}

	private ShadowMediaPlayer player(MessageDetailActivity d) {
		return shadowOf(d.m_mediaPlayer);
	}

	private static VvmMessage shown(MessageDetailActivity d) {
		// m_mesg is private, so it is read by reflection; the flag tests poll its getFlag() to see
		// the screen's own copy change.
		return ReflectionHelpers.getField(d, "m_mesg");
	}

	private static String text(Activity a, int nId) {
		return ((TextView) a.findViewById(nId)).getText().toString();
	}

	/**
	 * The fetched audio leaves the player PREPARED. The play button toggles between STARTED and
	 * PAUSED, and the speaker choice outlives the activity.
	 */
	@Test
	public void openFetchesTheAudioThatPlaysPausesSeeksAndTheSpeakerChoiceIsKept() {
		Voicemails.leave(server, account, CALLER, 0, null);
		MessageDetailActivity d = openFirst().get();
		assertTrue(d.m_bHasMedia);
		assertEquals(ShadowMediaPlayer.State.PREPARED, player(d).getState());

		d.findViewById(R.id.play_btn).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player(d).getState());
		SeekBar sb = (SeekBar) d.findViewById(R.id.seekbar_play);
		// Calls the listener directly with fromUser true, as a drag to 1500 ms would, then waits
		// for the player position to get there.
		shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 1500, true);
		Voicemails.waitFor(() -> d.m_mediaPlayer.getCurrentPosition() >= 1500);
		d.findViewById(R.id.play_btn).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player(d).getState());

		AudioManager am = (AudioManager) d.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(am.isSpeakerphoneOn());
		d.findViewById(R.id.speaker_select).performClick();
		assertFalse(am.isSpeakerphoneOn());
		// A new instance built from the same intent starts with the speaker toggle unchecked, so
		// the choice was stored outside the first activity.
		MessageDetailActivity again = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
		assertFalse(((ToggleButton) again.findViewById(R.id.speaker_select)).isChecked());
	}

	@Test
	public void playingMarksItHeardAndFlagAndUnflagReachTheServer() {
		State.Message m = Voicemails.leave(server, account, CALLER, 0, null);
		MessageDetailActivity d = openFirst().get();
		// Play followed by pause is enough for the server message to become "Read".
		d.findViewById(R.id.play_btn).performClick();
		d.findViewById(R.id.play_btn).performClick();
		Voicemails.waitFor(() -> { synchronized (server.state) { return m.sState.equals("Read"); } });

		d.findViewById(R.id.star).performClick();
		// Each tap is checked twice: first on the screen's message, then on the server's bFlag.
		Voicemails.waitFor(() -> shown(d).getFlag());
		synchronized (server.state) {
			assertTrue(m.bFlag);
		}
		d.findViewById(R.id.star).performClick();
		Voicemails.waitFor(() -> !shown(d).getFlag());
		synchronized (server.state) {
			assertFalse(m.bFlag);
		}
	}

	@Test
	public void aFlagTheServerRefusesIsPutBack() {
		State.Message m = Voicemails.leave(server, account, CALLER, 0, null);
		MessageDetailActivity d = openFirst().get();
		synchronized (server.state) {
			// Removing the message on the server makes the flag request fail, which brings the
			// error toast; the stored row's flag is still false.
			account.alMessages.remove(m);
		}
		d.findViewById(R.id.star).performClick();
		Voicemails.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(d.getString(R.string.msg_detail_error_fav), ShadowToast.getTextOfLatestToast());
		assertFalse(VmUtils.getMsgByMsgId(DBHelper.getInstance(d), m.sId).getFlag());
	}

	@Test
	public void deleteRemovesItFromTheServerAndTheListButCancelKeepsIt() {
		State.Message m = Voicemails.leave(server, account, CALLER, 0, null);
		MessageDetailActivity d = openFirst().get();

		// The first trash tap is cancelled, which keeps the screen open and the row in the
		// database; the second is confirmed.
		d.findViewById(R.id.id_btn_trash).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Voicemails.waitFor(() -> !dialog.isShowing());
		assertFalse(d.isFinishing());
		assertNotNull(VmUtils.getMsgByMsgId(DBHelper.getInstance(d), m.sId));

		d.findViewById(R.id.id_btn_trash).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Voicemails.waitFor(d::isFinishing);
		Voicemails.waitFor(() -> { synchronized (server.state) { return m.sFolder.equals("Trash"); } });
		// Hands the detail screen's result to the list as the system would; after that the list
		// shows no rows.
		shadowOf(list).receiveResult(opened, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(0, MessageListActivityTest.list(list).getCount());
	}

	@Test
	public void callSmsAndShareStartTheirIntents() {
		// "call me" is the text the share intent is expected to carry as EXTRA_TEXT.
		Voicemails.leave(server, account, CALLER, 0, "call me");
		MessageDetailActivity d = openFirst().get();

		d.findViewById(R.id.id_btn_call).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:" + CALLER), call.getData());

		d.findViewById(R.id.id_btn_sms).performClick();
		Intent sms = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:" + CALLER), sms.getData());

		d.findViewById(R.id.id_btn_share).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent, which also carries the audio as a content URI
		// from the app's provider authority.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("call me", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.norrolor.android.cimvvm.provider", stream.getAuthority());
	}

	@Test
	public void aCallerAddedToContactsIsShownByName() {
		ContactsStandIn.install();
		Voicemails.leave(server, account, CALLER, 0, null);
		MessageDetailActivity d = openFirst().get();
		// The add-contact button shows while the caller is not yet a contact.
		assertEquals(View.VISIBLE, d.findViewById(R.id.add_contact_btn).getVisibility());

		d.findViewById(R.id.add_contact_btn).performClick();
		Intent edit = shadowOf(d).getNextStartedActivityForResult().intent;
		ContactEditActivity e = Robolectric.buildActivity(ContactEditActivity.class, edit).setup().get();
		((EditText) e.findViewById(R.id.first_name)).setText("Ann");
		((EditText) e.findViewById(R.id.last_name)).setText("Smith");
		e.findViewById(R.id.save_btn).performClick();
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());

		// Delivers the edit screen's RESULT_OK back to the detail screen, which then shows "Ann
		// Smith" and hides the button.
		shadowOf(d).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("Ann Smith", text(d, R.id.name));
		assertEquals(View.GONE, d.findViewById(R.id.add_contact_btn).getVisibility());
	}

	@Test
	public void theTranscriptionShowsAndALateOneUpdatesTheOpenMessage() {
		State.Message pending = Voicemails.leave(server, account, CALLER, 0, null);
		MessageDetailActivity d = openFirst().get();
		// A message with no transcription yet shows the pending text.
		assertEquals(d.getString(R.string.transcription_pending), text(d, R.id.transcript).trim());

		Voicemails.pushes(server);
		// a bare NEW_MESSAGE (the "sync" push sends one) is ignored
		TestSupport.app().sendBroadcast(new Intent("com.norrolor.android.cimvvm.NEW_MESSAGE"));
		synchronized (server.state) {
			server.state.transcribe(account, pending.sId, "see you at noon");
		}
		Intent push = Voicemails.pushes(server)[0];
		// The push is run through the service's onHandleWork, as the push path would; that updates
		// the open screen and leaves the loading toast.
		Robolectric.buildService(VmlGcmIntentService.class).create().get()
				.onHandleWork(push.setClass(TestSupport.app(), VmlGcmIntentService.class));
		Voicemails.waitFor(() -> text(d, R.id.transcript).contains("see you at noon"));
		assertEquals(d.getString(R.string.msg_detail_transcription_loading), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTranscriptionThePushCouldNotFetchIsFetchedHereAndShown() {
		State.Message pending = Voicemails.leave(server, account, CALLER, 0, null);
		MessageDetailActivity d = openFirst().get();
		synchronized (server.state) {
			server.state.transcribe(account, pending.sId, "see you at noon");
		}
		// the row here is still pending, so the screen fetches it itself
		TestSupport.app().sendBroadcast(new Intent("com.norrolor.android.cimvvm.NEW_MESSAGE")
				.putExtra("_id", pending.sId).putExtra("mt", "transc"));
		Voicemails.waitFor(() -> text(d, R.id.transcript).contains("see you at noon"));
	}

	@Test
	public void resumingWithARefreshDueFetchesWhileTheScreenGoesOn() {
		Voicemails.leave(server, account, CALLER, 0, null);
		ActivityController<MessageDetailActivity> c = openFirst();
		CountDownLatch resumed = new CountDownLatch(1);
		boolean[] abResumedFirst = new boolean[2];
		// The handler waits up to 10 s for the latch and records whether it was released. If the
		// resume fetched on the main thread, countDown would only come after the wait, and
		// abResumedFirst[0] would be false.
		server.route("/urest1.0/vvm/message/", true, r -> {
			abResumedFirst[0] = resumed.await(10, TimeUnit.SECONDS);
			abResumedFirst[1] = true;
			// Fails the fetch, so the test checks only the timing and not what a refresh does.
			throw new Req.Fail(503, "busy");
		});
		CimVvmPreference.setNeedRefresh(c.get(), true);
		c.pause().resume();
		resumed.countDown();
		// abResumedFirst[1] marks that the handler ran at all, so the check on [0] that follows is
		// meaningful.
		Voicemails.waitFor(() -> abResumedFirst[1]);
		assertTrue(abResumedFirst[0]);
	}

	@Test
	public void aMessageDeletedMeanwhileClosesTheOpenScreen() {
		State.Message m = Voicemails.leave(server, account, CALLER, 0, null);
		ActivityController<MessageDetailActivity> c = openFirst();
		synchronized (server.state) {
			account.alMessages.remove(m);
		}
		// Syncs the local database with the server, which no longer has the message; on the next
		// resume the screen finishes.
		VmUtils.fetchMsgList_NO_UI(TestSupport.app(), DBHelper.getInstance(TestSupport.app()), false);
		c.pause().resume();
		assertTrue(c.get().isFinishing());
	}
}
