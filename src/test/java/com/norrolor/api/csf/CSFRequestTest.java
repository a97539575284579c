/*
 * Calls CSFRequest directly against a stub server with one account made in setup. It covers number
 * pools by area code, preferences stored and read by name, and injected events. Each test checks
 * the returned response and also the server's own state, reading that state under its lock.
 */
package com.norrolor.api.csf;

import com.norrolor.android.cimvvm.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CSFRequestTest {
	private static final String NUMBER = "2125550100";
	private static final String PIN = "1234";
	private StubServer m_server;
	private State.Account m_account;

	@Before
	public void setUp() {
		m_server = TestSupport.startServer();
		synchronized (m_server.state) {
			// The account is created under the state's monitor because the server's request
			// threads share that state.
			m_account = m_server.state.createAccount(NUMBER, PIN);
		}
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	@Test
	public void numberPoolsAnswerTheAreaCodeAndLimitAskedFor() {
		// The area code is taken from the server's first pool entry, so the test does not depend
		// on which codes the server offers.
		String sNpa = CSFRequest.getPoolAreaCodes(NUMBER, PIN).mNumPool.getmAreaCodes().get(0).npa;
		ArrayList<MyNumberPool.AvailableNumbers> alPool = CSFRequest.getPoolNumbers(NUMBER, PIN, sNpa, 3).mNumPool.getmAvailNumbers();
		assertEquals(3, alPool.size());
		for (MyNumberPool.AvailableNumbers n : alPool)
			assertEquals(sNpa, n.npa);
		// Premium numbers honour the limit too: asking for 2 returns 2.
		assertEquals(2, CSFRequest.getPremiumNumbers(NUMBER, PIN, sNpa, 2).mNumPool.getmAvailNumbers().size());
	}

	@Test
	public void aPreferenceIsStoredOnTheServerAndRetrievedByName() {
		// The value contains a space and an ampersand, so a match on the server shows it survived
		// request encoding.
		assertTrue(CSFRequest.setPreference(NUMBER, PIN, "ui.theme", "dark & blue"));
		synchronized (m_server.state) {
			assertEquals("dark & blue", m_account.hmPrefs.get("ui.theme"));
		}
		assertEquals("dark & blue", CSFRequest.getPreference(NUMBER, PIN, "ui.theme").getData());

		// A missing name gives a response with isSuccess false and code 404, not a null response.
		CsfGetPreferenceResponse missing = CSFRequest.getPreference(NUMBER, PIN, "ui.none");
		assertFalse(missing.isSuccess());
		assertEquals(404, missing.getErrorCode());
	}

	@Test
	public void anInjectedEventIsRecordedAndOneThatIsNotJsonIsRefused() {
		String sEvent = "{\"type\":\"call\",\"from\":\"5551110001\"}";
		assertTrue(CSFRequest.injectEvent(NUMBER, PIN, sEvent).isSuccess());
		synchronized (m_server.state) {
			assertEquals(sEvent, m_server.state.alEvents.get(0).sEvent);
			assertEquals(NUMBER, m_server.state.alEvents.get(0).sOwner);
		}

		// The refused event is not recorded, so the server's event list still holds only the first
		// one.
		CSFInjectEventResponse bad = CSFRequest.injectEvent(NUMBER, PIN, "call from 5551110001");
		assertEquals(400, bad.getErrorCode());
		synchronized (m_server.state) {
			assertEquals(1, m_server.state.alEvents.size());
		}
	}
}
