/*
 * Tests GcmUtils.sendRegistrationId and VmUtils.initPush against the stub server. The server's
 * account must hold the registration id the app sent, and GcmPreferences must record that id with
 * an expiry two days ahead and the app's version code. The second test shows that initPush
 * registers again only after the stored expiry has passed. It also shows that a refused
 * registration changes neither the server's id nor the local one.
 */
package com.norrolor.utils;

import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.persistance.GcmPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.State;
import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GcmUtilsTest {
	/**
	 * 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms.
	 */
	private static final long TWO_DAYS_MS = 2 * 24 * 60 * 60 * 1000L;
	private StubServer m_server;
	private State.Account m_account;

	@Before
	public void setUp() {
		// Runs AsyncTask work on the calling thread, so any background work started by the code
		// under test is done before the call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		m_server = TestSupport.startServer();
		synchronized (m_server.state) {
			m_account = m_server.state.createAccount("2125550100", "1234");
		}
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	private String serverRegId() {
		synchronized (m_server.state) {
			return m_account.sRegId;
		}
	}

	@Test
	public void theRegistrationIdSentIsHeldByTheServerAndKeptForTwoDays() {
		long lNow = System.currentTimeMillis();
		assertTrue(GcmUtils.sendRegistrationId(app(), "reg-1", "2125550100", "1234"));

		assertEquals("reg-1", serverRegId());
		assertEquals("reg-1", GcmPreferences.getGcmRegId(app()));
		long lExpires = GcmPreferences.getServerRegIdExpTimeMs(app());
		// The exact expiry is set inside the call, so it is bounded by two days after the times
		// taken before and after it.
		assertTrue(lExpires >= lNow + TWO_DAYS_MS && lExpires <= System.currentTimeMillis() + TWO_DAYS_MS);
		assertEquals(AndroidUtils.getAppVersionCode(app()), GcmPreferences.getAppVersion(app()));
	}

	@Test
	public void registrationRunsAgainOnlyOnceTheIdIsStaleAndARefusedIdIsNotKept() {
		CimVvmPreference.setLoginInfo(app(), true, true, "2125550100", "1234");
		assertTrue(GcmUtils.sendRegistrationId(app(), "reg-1", "2125550100", "1234"));
		synchronized (m_server.state) {
			// Clears the id on the server only; the local expiry is still fresh, so initPush must
			// not send again and the server stays empty.
			m_account.sRegId = "";
		}
		VmUtils.initPush(app(), false);
		assertEquals("", serverRegId());

		// Moves the stored expiry into the past, which must make initPush register again.
		GcmPreferences.setServerRegIdExpTimeMs(app(), System.currentTimeMillis() - 1);
		VmUtils.initPush(app(), false);
		// The new id is whatever the push client hands out, not necessarily reg-1, so the test
		// only checks that it is set and matches the local copy.
		assertNotEquals("", serverRegId());
		assertEquals(serverRegId(), GcmPreferences.getGcmRegId(app()));

		String sKept = serverRegId();
		// With the wrong PIN 9999 the call returns false, and both ids keep the earlier value.
		assertFalse(GcmUtils.sendRegistrationId(app(), "reg-2", "2125550100", "9999"));
		assertEquals(sKept, serverRegId());
		assertEquals(sKept, GcmPreferences.getGcmRegId(app()));
	}
}
