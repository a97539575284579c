/*
 * Opens the web portal screen with a shadow web engine pointed at the stub server. It checks that
 * the page shows the logged-in number and that the spinner is hidden. It then taps Buy, waits for
 * exactly one accept-offer request, and confirms that the purchase is not marked paid and the
 * locally stored account state is unchanged. Finally it taps Close and expects the screen to
 * finish.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.view.View;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.api.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.atomic.AtomicInteger;

import devicestub.WebEngine;
import stubserver.State;
import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static com.norrolor.android.cimvvm.ui.screen.ScreenTestSupport.idle;
import static com.norrolor.android.cimvvm.ui.screen.ScreenTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebEngine.class)
public class WebViewActivityTest {

	private StubServer m_server;

	@Before
	public void setUp() {
		m_server = ScreenTestSupport.startServer();
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	@Test
	public void thePortalLogsInToBuyAndThePurchaseStaysUnpaid() throws Exception {
		State.Account a = login(m_server);
		// The portal is loaded from the stub server's base URL, so its pages and requests stay
		// inside the test.
		ApiConfig.overrideWebUrl(m_server.getBaseUrl());
		// The counter is registered before the screen opens, so every accept-offer request the
		// page makes is counted.
		AtomicInteger acceptOffers = ScreenTestSupport.countRequests(m_server, "/urest1.0/vvm/acceptoffer");
		// Captured before the purchase so the final comparison shows the buy left the stored state
		// alone.
		int iStateBefore = CimVvmPreference.getIntPref(app(), "intAccountstate");

		WebViewActivity portal = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		idle();
		WebEngine page = Shadow.extract(portal.findViewById(R.id.webview));
		assertTrue(page.text(), page.text().contains("Number: " + a.sNumber));
		assertEquals(View.GONE, portal.findViewById(R.id.progress_spinner).getVisibility());

		page.tap("Buy");
		idle();
		// The request arrives on a server thread after the page's own work, so the test polls up
		// to 100 times at 50 ms, about five seconds, for the first one.
		for (int i = 0; i < 100 && acceptOffers.get() == 0; i++)
			Thread.sleep(50);
		// A further 200 ms gives any duplicate request time to arrive before asserting the count
		// is exactly one.
		Thread.sleep(200);
		assertEquals(1, acceptOffers.get());
		synchronized (m_server.state) {
			// Read under the state's monitor because the server thread writes the account.
			assertFalse(a.alHas.contains("paid"));
		}
		assertEquals(iStateBefore, CimVvmPreference.getIntPref(app(), "intAccountstate"));

		page.tap("Close");
		idle();
		assertTrue(portal.isFinishing());
	}
}
