/*
 * Checks that MyLog stores warnings and errors, but not debug lines, in the local UmLibDb log
 * store. It also checks that AppLogIntentService uploads them to the stub server and removes them
 * once sent, keeping them after a failed upload. syncLogs runs one pass of the service for login
 * 2125550100 on the test thread. keptLines counts the entries still waiting, and serverLines reads
 * what the server received.
 */
package com.norrolor.service;

import android.content.Intent;
import android.database.Cursor;

import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.persistance.UmLibDb;
import com.norrolor.utils.MyLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLogIntentServiceTest {
	private StubServer m_server;

	@Before
	public void setUp() {
		// The log store is a process singleton that outlives the test's Application: reopen it here.
		ReflectionHelpers.setStaticField(UmLibDb.class, "mInstance", null);
		// MyLog holds its own reference to the store, so it is cleared too; otherwise MyLog and
		// getInstance could use different instances.
		ReflectionHelpers.setStaticField(MyLog.class, "m_umLibDb", null);
		m_server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	private static void syncLogs() {
		// Calls onHandleWork directly on a created service, so the upload has finished by the time
		// syncLogs returns.
		Robolectric.buildService(AppLogIntentService.class).create().get()
				.onHandleWork(new Intent(app(), AppLogIntentService.class).putExtra(AppLogIntentService.PARAM_LOGIN, "2125550100"));
	}

	private static int keptLines() {
		Cursor c = UmLibDb.getInstance(app()).fetchNewLogEntries();
		int n = c.getCount();
		c.close();
		return n;
	}

	private List<String> serverLines(StubServer server) {
		List<String> al = new ArrayList<>();
		synchronized (server.state) {
			for (State.LogLine l : server.state.alLogs) {
				assertEquals("2125550100", l.sLogin);
				// Drops everything before the first '|'; for MyLog.w("TagW", "disk low") the rest
				// is "|2|TagW|disk low".
				al.add(l.sTxt.substring(l.sTxt.indexOf('|')));
			}
		}
		return al;
	}

	@Test
	public void warningsAndErrorsAreKeptThenSentToTheServerLogAndRemoved() {
		MyLog.w("TagW", "disk low");
		MyLog.e("TagE", "it broke");
		MyLog.d("TagD", "not kept");
		// Two entries: the warning and the error; the debug line was not kept.
		assertEquals(2, keptLines());

		syncLogs();
		assertTrue(serverLines(m_server).contains("|2|TagW|disk low"));
		assertTrue(serverLines(m_server).contains("|1|TagE|it broke"));
		// Exactly two lines reached the server, so the debug line was not sent either.
		assertEquals(2, serverLines(m_server).size());
		assertEquals(0, keptLines());
	}

	@Test
	public void linesThatCouldNotBeSentAreKeptForTheNextPass() {
		MyLog.e("TagE", "it broke");
		// With the server stopped the upload fails, and the error must stay in the store.
		m_server.stop();
		syncLogs();
		assertEquals(1, keptLines());

		// The new server starts with no logs, so only the retried line can appear there.
		m_server = TestSupport.startServer();
		syncLogs();
		assertEquals(List.of("|1|TagE|it broke"), serverLines(m_server));
		assertEquals(0, keptLines());
	}
}
