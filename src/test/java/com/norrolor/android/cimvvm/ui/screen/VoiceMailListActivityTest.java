/*
 * Opens the voicemail list after login and checks three things. It registers for push once and
 * keeps the same registration id when opened again. Its greetings button opens the greeting
 * manager. The greeting manager's info menu item opens the information screen.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.google.android.c2dm.C2DMessaging;
import com.norrolor.android.cimvvm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceMailListActivityTest {

	private StubServer m_server;

	@Before
	public void setUp() {
		m_server = ScreenTestSupport.startServer();
		ScreenTestSupport.login(m_server);
	}

	@After
	public void tearDown() throws Exception {
		m_server.stop();
		// the registration broadcast queued push work; JobIntentService keeps this test's scheduler for it
		Field f = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
	}

	@Test
	public void registersForPushOnceAndItsButtonOpensTheGreetingsPageWithTheAppMenu() {
		VoiceMailListActivity list = Robolectric.buildActivity(VoiceMailListActivity.class).setup().get();
		String sRegId = C2DMessaging.getRegistrationId(app());
		// A non-empty registration id shows the first open registered for push.
		assertTrue(sRegId.length() > 0);
		// A second instance on the same app must not register again; the unchanged id below shows
		// the first registration is reused.
		Robolectric.buildActivity(VoiceMailListActivity.class).setup();
		assertEquals(sRegId, C2DMessaging.getRegistrationId(app()));

		list.findViewById(R.id.manage_greetings_button_id).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ManageGreetingActivity.class.getName(), intent.getComponent().getClassName());
		ManageGreetingActivity manage = Robolectric.buildActivity(ManageGreetingActivity.class, intent).setup().get();

		// The greeting screen's options menu includes the info item, and clicking it starts the
		// information screen.
		shadowOf(manage).clickMenuItem(R.id.menu_info);
		assertEquals(InformationActivity.class.getName(),
				shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
	}
}
