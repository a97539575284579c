package com.norrolor.android.cimvvm.ui.screen;

import android.os.Looper;

import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.util.VmUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the settings, greeting and information screens: a server with one logged-in trial account,
 * background tasks run in order as they are started, and the UI thread's queue run on demand.
 */
public final class ScreenTestSupport {

	static StubServer startServer() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return TestSupport.startServer();
	}

	/** Logs in as the app does after a successful login: stored credentials and offers. */
	static State.Account login(StubServer server) {
		State.Account a;
		synchronized (server.state) {
			a = server.state.createAccount("2125550100", "1234");
		}
		CimVvmPreference.setLoginInfo(TestSupport.app(), true, false, a.sNumber, a.sPin);
		assertTrue(VmUtils.getOffers(TestSupport.app()));
		return a;
	}

	/** Counts the requests for sPath that reach the server; each still goes to its own handler. */
	static AtomicInteger countRequests(StubServer server, String sPath) throws Exception {
		Field fRoutes = StubServer.class.getDeclaredField("m_hmRoutes");
		fRoutes.setAccessible(true);
		Object route = ((Map<?, ?>) fRoutes.get(server)).get(sPath);
		Field fHandler = route.getClass().getDeclaredField("oHandler");
		fHandler.setAccessible(true);
		StubServer.Handler handler = (StubServer.Handler) fHandler.get(route);
		AtomicInteger count = new AtomicInteger();
		server.route(sPath, true, r -> {
			count.incrementAndGet();
			return handler.handle(r);
		});
		return count;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
