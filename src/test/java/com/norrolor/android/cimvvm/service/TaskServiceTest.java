/*
 * Checks the background fetches TaskService runs by task name. Each test sets up server state
 * inside synchronized blocks on server.state, hands a freshly built service an Intent whose action
 * is the app package plus the task name, and then reads what the fetch stored in preferences, the
 * database and the job scheduler. setUp clears JobIntentService's per-class enqueuer map before
 * starting the server. This ensures jobs scheduled during a test reach that test's own scheduler.
 */
package com.norrolor.android.cimvvm.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.android.cimvvm.Voicemails;
import com.norrolor.android.cimvvm.model.AppCapabilities;
import com.norrolor.android.cimvvm.model.CimVvmAppConfigsResponse;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.service.AppLogIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskServiceTest {
	private StubServer m_server;

	@Before
	public void setUp() {
		// JobIntentService keeps the scheduler of the first context seen per service; each test has its own.
		((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
		m_server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	/** JobScheduler runs nothing under Robolectric: hands the work to the service as it would. */
	private static void run(String sAction) {
		// A new service is built on every call, so nothing carries over between runs within one
		// test except what the app persisted.
		Robolectric.buildService(TaskService.class).create().get()
				.onHandleWork(new Intent("com.norrolor.android.cimvvm." + sAction).setClass(app(), TaskService.class));
	}

	/**
	 * getPendingJob returns null when no job with that id is pending. A test whose task did not
	 * schedule the job therefore fails on the getService call.
	 */
	private static JobInfo job(int nId) {
		return ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(nId);
	}

	@Test
	public void theAppResourceFetchStoresTheAppConfigs() {
		synchronized (m_server.state) {
			// Versions the appconfigs endpoint will serve; the fetch must copy both through
			// unchanged.
			m_server.state.sMinVer = "1.0.2";
			m_server.state.sNewVer = "1.1";
		}
		// Nothing is stored before the run, so the values read afterwards come from this fetch.
		assertNull(CimVvmPreference.getAppRes(app()));
		run("FETCH_APP_RES");

		CimVvmAppConfigsResponse cfg = CimVvmPreference.getAppRes(app());
		assertEquals("1.0.2", cfg.getMinVerString());
		assertEquals("1.1", cfg.getNewVerString());
		// The help URL resolves against the replacement server's base URL.
		assertEquals(m_server.getBaseUrl() + "/help", cfg.getHelpUrl(app()));
	}

	@Test
	public void theStartupFetchStoresConfigsOffersAndContactsAndStartsTheLogUpload() {
		// The account is given the s2t feature and one contact with address-book id 7 before the
		// startup fetch runs.
		State.Account a = Voicemails.signIn(m_server, true);
		synchronized (m_server.state) {
			a.alFeatures.add("s2t");
			State.Contact c = new State.Contact();
			c.iAbid = 7;
			c.sFirstName = "Ann";
			c.sCellPhone = "5551110001";
			a.alContacts.add(c);
		}
		run("FETCH_STARTUP");

		// This test sets no versions, so the stored minimum is 1.0, which shows the startup fetch
		// also stores the app configs.
		assertEquals("1.0", CimVvmPreference.getAppRes(app()).getMinVerString());
		assertEquals("[\"s2t\"]", CimVvmPreference.getFeatures(app()).toString());
		// Stored capabilities are compared as their JSON text, in server order.
		assertEquals("[\"E1\",\"E2\",\"E11\",\"E14\",\"E16\"]", CimVvmPreference.getCapabilities(app()).toString());
		// The stored account state is 1 here; the offers test below expects 4 once the account is
		// paid.
		assertEquals(1, CimVvmPreference.getIntPref(app(), "intAccountstate"));
		assertEquals("Ann", DBHelper.getInstance(app()).fetchContactsWithAddrBkIds().get(7).getFirstName());
		// Job 3001 is the log upload, scheduled on AppLogIntentService by the startup fetch.
		assertEquals(AppLogIntentService.class.getName(), job(3001).getService().getClassName());
	}

	@Test
	public void capabilitiesNotYetKnownStartTheOffersFetchWhichStoresThem() {
		State.Account a = Voicemails.signIn(m_server, true);
		synchronized (m_server.state) {
			// Marking the account paid is what lets the offers fetch grant the find-me capability
			// checked below.
			a.alHas.add("paid");
		}
		// With no capabilities stored yet, this AppCapabilities reports no find-me and schedules
		// job 2002 on TaskService.
		assertFalse(new AppCapabilities(app(), true).bHasFindMeCapability);
		assertEquals(TaskService.class.getName(), job(2002).getService().getClassName());

		run("FETCH_OFFERS");
		// A second AppCapabilities, built after the offers fetch, now reads the stored
		// capabilities and sees find-me.
		assertTrue(new AppCapabilities(app(), false).bHasFindMeCapability);
		assertEquals(4, CimVvmPreference.getIntPref(app(), "intAccountstate"));
	}
}
