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
import static org.junit.Assert.assertNotEquals;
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
			m_account = m_server.state.createAccount(NUMBER, PIN);
		}
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	private static MyNumberPool.AreaCodes area(ArrayList<MyNumberPool.AreaCodes> al, String sNpa) {
		for (MyNumberPool.AreaCodes ac : al)
			if (ac.npa.equals(sNpa))
				return ac;
		throw new AssertionError("no area " + sNpa);
	}

	@Test
	public void numberPoolsListTheirAreaCodesAndTheNumbersNoAccountHolds() {
		ArrayList<MyNumberPool.AreaCodes> alAll = CSFRequest.getPremiumAreaCodes(NUMBER, PIN).mNumPool.getmAreaCodes();
		ArrayList<MyNumberPool.AreaCodes> alFree = CSFRequest.getPoolAreaCodes(NUMBER, PIN).mNumPool.getmAreaCodes();
		assertEquals(4, alAll.size());
		assertEquals("New York", area(alAll, "212").statelong);
		// the account holds one of the 212 numbers
		assertEquals(10, area(alAll, "212").count);
		assertEquals(9, area(alFree, "212").count);

		ArrayList<MyNumberPool.AvailableNumbers> alPool = CSFRequest.getPoolNumbers(NUMBER, PIN, "212", 3).mNumPool.getmAvailNumbers();
		assertEquals(3, alPool.size());
		for (MyNumberPool.AvailableNumbers n : alPool) {
			assertNotEquals(NUMBER, n.number);
			assertEquals("212", n.npa);
			assertEquals(n.number.substring(3, 6), n.nxx);
		}
		ArrayList<MyNumberPool.AvailableNumbers> alPremium = CSFRequest.getPremiumNumbers(NUMBER, PIN, "312", 2).mNumPool.getmAvailNumbers();
		assertEquals(2, alPremium.size());
		assertEquals("Chicago", alPremium.get(0).city);
	}

	@Test
	public void aPreferenceIsStoredOnTheServerAndRetrievedByName() {
		assertTrue(CSFRequest.setPreference(NUMBER, PIN, "ui.theme", "dark & blue"));
		synchronized (m_server.state) {
			assertEquals("dark & blue", m_account.hmPrefs.get("ui.theme"));
		}
		assertEquals("dark & blue", CSFRequest.getPreference(NUMBER, PIN, "ui.theme").getData());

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

		CSFInjectEventResponse bad = CSFRequest.injectEvent(NUMBER, PIN, "call from 5551110001");
		assertEquals(400, bad.getErrorCode());
		synchronized (m_server.state) {
			assertEquals(1, m_server.state.alEvents.size());
		}
	}
}
