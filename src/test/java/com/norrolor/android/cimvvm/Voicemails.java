package com.norrolor.android.cimvvm;

import android.content.Intent;
import android.os.Looper;

import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.android.cimvvm.ui.component.LoadingDialog;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the voicemail screens: an account on the replacement server the app is signed
 * in to, voicemails left for it, the pushes the server queued for the device, and waiting for
 * the app's background work.
 */
public final class Voicemails {
	public static final String NUMBER = "5551230000";
	public static final String PIN = "2468";
	public static final String REGID = "reg-test";

	/** Resets the app's singletons kept from an earlier test, creates the account, signs in. */
	public static State.Account signIn(StubServer server, boolean bTranscription) {
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(LoadingDialog.class, "instance", null);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		State.Account a;
		synchronized (server.state) {
			a = server.state.createAccount(NUMBER, PIN);
			a.bTranscribe = bTranscription;
			a.sRegId = REGID;
		}
		CimVvmPreference.setLoginInfo(TestSupport.app(), true, bTranscription, NUMBER, PIN);
		return a;
	}

	/** A voicemail of three seconds from sCaller, left lAgoMs before now. */
	public static State.Message leave(StubServer server, State.Account a, String sCaller, long lAgoMs, String sText) {
		synchronized (server.state) {
			State.Message m = server.state.leaveMessage(a, sCaller, "", wav(3), "audio/wav", 3, sText);
			m.lCreatedMs -= lAgoMs;
			return m;
		}
	}

	/** The pushes the server queued for the device since the last call, as the device delivers them. */
	public static Intent[] pushes(StubServer server) {
		List<Map<String, String>> al;
		synchronized (server.state) {
			al = server.state.hmPushQueues.remove(REGID);
		}
		if (al == null) return new Intent[0];
		Intent[] ai = new Intent[al.size()];
		for (int i = 0; i < ai.length; i++) {
			ai[i] = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(TestSupport.app().getPackageName());
			for (Map.Entry<String, String> e : al.get(i).entrySet()) ai[i].putExtra(e.getKey(), e.getValue());
		}
		return ai;
	}

	/** Runs the main looper until bDone holds (background work runs on real threads). */
	public static void waitFor(BooleanSupplier bDone) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (bDone.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	static byte[] wav(int nSeconds) {
		int nData = 8000 * nSeconds;
		ByteBuffer bb = ByteBuffer.allocate(44 + nData).order(ByteOrder.LITTLE_ENDIAN);
		bb.put("RIFF".getBytes()).putInt(36 + nData).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(nData);
		return bb.array();
	}
}
