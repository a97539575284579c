/*
 * Exercises the greetings screen and its recorder against the replacement server. The radio
 * choices are read from, and written back to, the signed-in account. The recorder records through
 * the ToneMediaRecorder shadow, plays, saves, cancels and deletes. Each test clears CSFGreetings,
 * starts a server, signs in, grants RECORD_AUDIO and makes every media file report one second.
 * Recorder results are passed back by hand: openRecorder keeps the Intent the greetings screen
 * started, and returnResult feeds the recorder's result code and data back to the greetings
 * screen.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CSFGreetings;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.csf.CSFRequest;
import com.norrolor.utils.MyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import devicestub.ToneMediaRecorder;
import stubserver.State;
import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static com.norrolor.android.cimvvm.ui.screen.ScreenTestSupport.idle;
import static com.norrolor.android.cimvvm.ui.screen.ScreenTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToneMediaRecorder.class)
public class GreetingAltActivityTest {

	/**
	 * Payload for upload(); the tests check which greeting is chosen or present, not these bytes.
	 */
	private static final byte[] AUDIO = "RIFF-a-recorded-greeting".getBytes();

	private StubServer m_server;
	private State.Account m_account;
	/**
	 * Intent of the recorder opened last, kept so returnResult answers that exact request.
	 */
	private Intent m_recorderIntent;

	@Before
	public void setUp() throws Exception {
		// Cleared first, so no greeting list left from an earlier test in the same process is
		// shown.
		CSFGreetings.clear();
		m_server = ScreenTestSupport.startServer();
		m_account = login(m_server);
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// One-second media lets playback finish within the two seconds the record-and-save test
		// idles.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	private void upload(String sId) {
		// Goes through the app's own request API with the account's credentials; a failed upload
		// stops the test here.
		assertTrue(CSFRequest.createUpdateGreeting(m_account.sNumber, m_account.sPin, AUDIO, sId).isSuccess());
	}

	private GreetingAltActivity openGreetings() {
		GreetingAltActivity greetings = Robolectric.buildActivity(GreetingAltActivity.class).setup().get();
		// Idling after setup lets the screen's server fetch finish before tests read the radios.
		idle();
		return greetings;
	}

	/** Taps a row's edit button and opens the recorder the greetings screen asks for. */
	private NewGreetingActivity openRecorder(GreetingAltActivity greetings, int iEditId) {
		greetings.findViewById(iEditId).performClick();
		idle();
		// The next started activity is the recorder the tap asked for. It is launched with that
		// same Intent, so it sees the screen's extras.
		m_recorderIntent = shadowOf(greetings).getNextStartedActivity();
		assertEquals(NewGreetingActivity.class.getName(), m_recorderIntent.getComponent().getClassName());
		NewGreetingActivity recorder = Robolectric.buildActivity(NewGreetingActivity.class, m_recorderIntent).setup().get();
		idle();
		return recorder;
	}

	private void returnResult(GreetingAltActivity greetings, NewGreetingActivity recorder) {
		// Hands the recorder's result code and Intent to the greetings screen as the answer to
		// m_recorderIntent, then idles so any server call it starts can finish.
		shadowOf(greetings).receiveResult(m_recorderIntent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
		idle();
	}

	private void record(NewGreetingActivity recorder) {
		// Record then stop at once. The shadow recorder writes the file, which a later check
		// requires to be longer than a 44-byte WAV header.
		recorder.findViewById(R.id.player_record).performClick();
		recorder.findViewById(R.id.player_stop).performClick();
	}

	private static String status(NewGreetingActivity recorder) {
		return ((TextView) recorder.findViewById(R.id.player_status)).getText().toString();
	}

	@Test
	public void theListComesFromTheServerAndTheChoicesReachIt() {
		// Both greetings already exist on the server, so choosing them needs no recording.
		upload("personal1");
		upload("busy");
		GreetingAltActivity greetings = openGreetings();
		CompoundButton personal = greetings.findViewById(R.id.pvoice_radio);
		CompoundButton busy = greetings.findViewById(R.id.busy_radio);
		// No greeting has been chosen yet, so the system radio is checked.
		assertTrue(((CompoundButton) greetings.findViewById(R.id.system_radio)).isChecked());
		assertFalse(busy.isChecked());

		personal.performClick();
		idle();
		busy.performClick();
		idle();

		// Both clicks must have reached the server: personal1 becomes the default and busy is on.
		synchronized (m_server.state) {
			assertEquals("personal1", m_account.sDefGreeting);
			assertTrue(m_account.bBusy);
		}
		assertTrue(personal.isChecked());
		assertFalse(((CompoundButton) greetings.findViewById(R.id.system_radio)).isChecked());
		assertTrue(busy.isChecked());
	}

	@Test
	public void choosingAGreetingThatHasNoRecordingAsksToRecordItFirst() {
		GreetingAltActivity greetings = openGreetings();

		// The name greeting has no recording on the server in this test.
		greetings.findViewById(R.id.pname_radio).performClick();
		idle();

		assertEquals(greetings.getString(R.string.greeting_please_record), ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(greetings).getNextStartedActivity();
		// The recorder is asked for the name greeting with recording forced, and the server keeps
		// the system default since nothing was chosen.
		assertEquals("name", intent.getStringExtra("greetingid"));
		assertTrue(intent.getBooleanExtra("greetingforced", false));
		synchronized (m_server.state) {
			assertEquals("system", m_account.sDefGreeting);
		}
	}

	@Test
	public void okOnAMissingRecordingFallsBackToTheStandardGreetingAndKeepsExtendedAbsence() {
		// The default, personal1, has no recording while extended absence does. Opening the screen
		// therefore shows a dialog, and OK must reset only the default.
		upload("extended");
		synchronized (m_server.state) {
			m_account.sDefGreeting = "personal1";
			m_account.bExtAbs = true;
		}
		openGreetings();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		synchronized (m_server.state) {
			assertEquals("system", m_account.sDefGreeting);
			assertTrue(m_account.bExtAbs);
		}
	}

	@Test
	public void aRecordedGreetingPlaysAndIsSavedToTheServerWhichServesItWhileACanceledOneIsDropped() throws Exception {
		GreetingAltActivity greetings = openGreetings();
		NewGreetingActivity recorder = openRecorder(greetings, R.id.pvoice_edit);
		record(recorder);
		// The recorder writes to greetingfolder/ plus the greeting id under the app files
		// directory.
		File fRecording = new File(app().getFilesDir(), "greetingfolder/personal1");
		assertTrue(fRecording.length() > 44);
		recorder.findViewById(R.id.btn_cancel).performClick();
		assertTrue(recorder.isFinishing());
		// Cancel deletes the recording file and closes the recorder.
		assertFalse(fRecording.exists());

		recorder = openRecorder(greetings, R.id.pvoice_edit);
		// Reopening after the cancel shows the empty-player status.
		assertEquals(recorder.getString(R.string.greeting_player_empty), status(recorder));
		record(recorder);
		byte[] abRecorded = MyUtils.toByteArray(fRecording);
		recorder.findViewById(R.id.player_play).performClick();
		assertEquals(recorder.getString(R.string.greeting_player_playing), status(recorder));
		// Advancing two seconds, past the one-second media, lets playback complete so the status
		// returns to ready.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(recorder.getString(R.string.greeting_player_ready), status(recorder));

		recorder.findViewById(R.id.btn_save).performClick();
		idle();
		assertTrue(recorder.isFinishing());
		// Reads the greeting back through the app's URL builder. The bytes served must equal the
		// file recorded before saving.
		String sUrl = CSFRequest.getGreetingUrl(m_account.sNumber, m_account.sPin, "personal1").getUrl();
		try (InputStream in = new URL(sUrl).openStream()) {
			assertArrayEquals(abRecorded, in.readAllBytes());
		}
		// The recorded file starts with a RIFF header.
		assertEquals("RIFF", new String(Arrays.copyOf(abRecorded, 4)));
	}

	@Test
	public void afterALogOutAndSignInTheGreetingsAreTheNewAccountsOwn() {
		// The first account has the name greeting recorded and set as its default.
		upload("name");
		synchronized (m_server.state) {
			m_account.sDefGreeting = "name";
		}
		assertTrue(((CompoundButton) openGreetings().findViewById(R.id.pname_radio)).isChecked());

		// Clearing app data logs out. A second account with no greetings is then signed in through
		// preferences only.
		VmUtils.clearApplicationData(app());
		synchronized (m_server.state) {
			m_server.state.createAccount("3125550111", "4321");
		}
		CimVvmPreference.setLoginInfo(app(), true, false, "3125550111", "4321");
		GreetingAltActivity greetings = openGreetings();

		// The new account has no default, so the system radio is shown and the first account's
		// choice is not kept.
		assertTrue(((CompoundButton) greetings.findViewById(R.id.system_radio)).isChecked());
		assertFalse(((CompoundButton) greetings.findViewById(R.id.pname_radio)).isChecked());
	}

	@Test
	public void aSavedBusyGreetingReopensToPlayAndDeletingItTurnsOnlyBusyOff() {
		synchronized (m_server.state) {
			// Extended absence is on from the start and must still be on after busy is deleted.
			m_account.bExtAbs = true;
		}
		GreetingAltActivity greetings = openGreetings();
		// With no busy greeting yet, tapping the busy radio opens the recorder instead of choosing
		// busy.
		NewGreetingActivity recorder = openRecorder(greetings, R.id.busy_radio);
		record(recorder);
		recorder.findViewById(R.id.btn_save).performClick();
		idle();
		// Passing the save result back is what turns busy on at the server.
		returnResult(greetings, recorder);
		synchronized (m_server.state) {
			assertTrue(m_account.bBusy);
		}

		// With a recording saved, busy_edit reopens the recorder ready to play it.
		recorder = openRecorder(greetings, R.id.busy_edit);
		recorder.findViewById(R.id.player_play).performClick();
		assertEquals(recorder.getString(R.string.greeting_player_playing), status(recorder));
		// Delete followed by save asks for confirmation; OK removes the busy greeting on the
		// server.
		recorder.findViewById(R.id.btn_delete).performClick();
		recorder.findViewById(R.id.btn_save).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(recorder.isFinishing());
		synchronized (m_server.state) {
			assertNull(m_account.hmGreetings.get("busy"));
		}

		// Returning the delete result shows another dialog; OK turns busy off and leaves extended
		// absence on.
		returnResult(greetings, recorder);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		synchronized (m_server.state) {
			assertFalse(m_account.bBusy);
			assertTrue(m_account.bExtAbs);
		}
	}
}
