/*
 * Checks the message shown when a status refresh fails. An answer that does not parse gives the
 * system error text, and an unreachable server gives the network error text. Async tasks run
 * inline on the calling thread, so opening the screen and idling the main looper is enough for the
 * refresh to finish and its toast to appear.
 */
package com.norrolor.android.cimvvm.util;

import android.os.Looper;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.android.cimvvm.Voicemails;
import com.norrolor.android.cimvvm.ui.screen.SettingsFindmeSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import stubserver.Req;
import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VmUtilsTest {
	private StubServer m_server;

	@Before
	public void setUp() {
		// Runnable::run makes each AsyncTask execute on the thread that starts it, so its result
		// is posted to the main looper before the idle in the helper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		m_server = TestSupport.startServer();
		Voicemails.signIn(m_server, true);
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	/** Opens a screen that refreshes the status and returns the message it shows for a failure. */
	private static String statusRefreshError() {
		Robolectric.buildActivity(SettingsFindmeSettingsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aFailedStatusRefreshTellsAnAnswerThatDoesNotParseFromAnUnreachableServer() {
		// The reply is HTTP 200 but carries HTML, so the request succeeds at the transport level
		// and fails only when the body is parsed.
		m_server.route("/urest1.0/vvm/status", true,
				r -> new Req.Raw(200, "text/html", "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8)));
		assertEquals(app().getString(R.string.core_error_system_text), statusRefreshError());

		// Stopping the server mid-test makes the next refresh fail to connect, which selects the
		// network error text.
		m_server.stop();
		assertEquals(app().getString(R.string.core_error_network_text), statusRefreshError());
	}
}
