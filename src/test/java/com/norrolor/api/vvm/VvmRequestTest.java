/*
 * Exercises VvmRequest calls against an in-process stub server, with a fresh server and subscriber
 * account made for each test and the server stopped afterwards. Each test drives the client API
 * with the account's number and PIN. It then checks the outcome in the returned response or
 * directly in the server's state, which is inspected inside blocks synchronized on that state. The
 * cases are sharing a message by link, uploading a file and sending it, cancelling service, and
 * verifying a number by a texted code.
 */
package com.norrolor.api.vvm;

import android.net.Uri;

import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.utils.AndroidUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.State;
import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VvmRequestTest {
	private static final String NUMBER = "2125550100";
	private static final String PIN = "1234";
	/**
	 * Not real audio; the tests only compare these bytes and their length, so the content never
	 * has to decode.
	 */
	private static final byte[] AUDIO = "RIFF....WAVEfmt not really audio".getBytes();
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

	@Test
	public void aShareLinkServesTheMessageWithoutCredentials() {
		State.Message m;
		synchronized (m_server.state) {
			// The message is planted straight into server state rather than left through the
			// client, so only getShareUrl is under test.
			m = m_server.state.leaveMessage(m_account, "5551110001", "", AUDIO, "audio/wav", 3, null);
		}
		VvmShareUrlResponse share = VvmRequest.getShareUrl(NUMBER, PIN, m.sId);

		assertEquals(m.sId, share.getMessageId());
		// Fetching the share URL needs no number or PIN, and it must return exactly the stored
		// bytes.
		assertArrayEquals(AUDIO, AndroidUtils.saveUrlAsBytes(share.getShareUrl()));
	}

	@Test
	public void anUploadedFileIsSentAsAMessageToAnotherSubscriber() throws Exception {
		State.Account to;
		synchronized (m_server.state) {
			// A second subscriber as the recipient; its message list is checked after sending.
			to = m_server.state.createAccount("3125550111", "5678");
		}
		File f = new File(app().getCacheDir(), "hello.wav");
		Files.write(f.toPath(), AUDIO);
		VvmUploadFile params = new VvmUploadFile();
		params.uri = Uri.fromFile(f);
		params.name = "hello.wav";
		params.type = "audio/wav";

		// The server's reply to the upload echoes the size (AUDIO.length) and type, and it carries
		// the handle that sendMessage uses next.
		VvmUploadFile up = VvmRequest.uploadFile(NUMBER, PIN, params).getResponse();
		assertEquals(AUDIO.length, up.size);
		assertEquals("audio/wav", up.type);
		// The upload is named only by its handle, so the recipient's message must reach the same
		// bytes through its media token.
		assertTrue(VvmRequest.sendMessage(NUMBER, PIN, "3125550111", up.handle).isSuccess());
		synchronized (m_server.state) {
			// The recipient starts with no messages, so index 0 is the one just sent.
			State.Message m = to.alMessages.get(0);
			assertEquals(NUMBER, m.sCallerId);
			assertArrayEquals(AUDIO, m_server.state.hmMedia.get(m.sMediaToken).abData);
		}
	}

	@Test
	public void quittingCancelsTheAccountSoTheServiceIsNoLongerAllowed() {
		// After cancelling, status fails with 410, and the offers report the account as cancelled
		// with an empty offer list.
		assertTrue(VvmRequest.cancelService(NUMBER, PIN).isSuccess());

		VvmStatusResponse status = VvmRequest.status(NUMBER, PIN);
		assertFalse(status.isSuccess());
		assertEquals(410, status.getErrorCode());
		VvmOfferResponse offers = VvmRequest.getOffers(NUMBER, PIN, "cimvvm");
		assertEquals("cancelled", offers.getAccountState());
		assertEquals(0, offers.getHasOffers().length());
	}

	@Test
	public void aNumberIsVerifiedOnlyWithTheCodeTextedToIt() {
		assertTrue(VvmRequest.verifyNumber(NUMBER, PIN, "5551112222").isSuccess());
		String sCode;
		synchronized (m_server.state) {
			// verifyNumber must queue an SMS to the number being verified; it is the first entry
			// in the server's outbox.
			State.Sms sms = m_server.state.alOutbox.get(0);
			assertEquals("5551112222", sms.sTo);
			// Keeps only the digits of the body, so the test does not depend on the SMS wording.
			sCode = sms.sBody.replaceAll("[^0-9]", "");
		}
		// A wrong code is refused with 403; the correct code then succeeds and adds the number to
		// the account's verified set.
		assertEquals(403, VvmRequest.checkCode(NUMBER, PIN, "5551112222", "x").getErrorCode());
		assertTrue(VvmRequest.checkCode(NUMBER, PIN, "5551112222", sCode).isSuccess());
		synchronized (m_server.state) {
			assertTrue(m_account.hsVerified.contains("5551112222"));
		}
	}
}
