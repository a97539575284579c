/*
 * Runs VRRequest calls against the stub server for the number A, with B registered only where an
 * SMS needs a recipient. setUp keeps the server account and its VrState box, so tests can assert
 * on what each call stored. The areas covered are registration and offers, status and settings,
 * calls and activities, SMS with uploads, notes, and customers. The last test covers the error
 * paths, including replies the client cannot parse.
 */
package com.norrolor.api.vr;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norrolor.android.cimvvm.TestSupport;
import com.norrolor.api.ExcludeSettings;
import com.norrolor.api.MySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Req;
import stubserver.State;
import stubserver.StubServer;
import stubserver.VrState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** VRRequest against the replacement server, one test per group of calls, then the error paths. */
@RunWith(RobolectricTestRunner.class)
public class VRRequestTest {
	private static final String A = "2125551000", B = "3125552000";
	private StubServer server;
	private State.Account account;
	private VrState.Box box;
	private String sPin;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		// The PIN comes from the registration response and authenticates every later call for A.
		sPin = VRRequest.register("cimvvm", "gp", A, "1.0", "dev1", "android", null, null).m_sPin;
		account = server.state.account(A);
		box = VrState.of(server.state).box(account);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registrationVerificationAndOffersActOnTheAccount() {
		assertEquals(account.sPin, sPin);
		// sendPIN reports the number the server sends its SMS from.
		assertEquals(server.state.sSmsSource, VRRequest.sendPIN(A).m_sPhoneSrc);
		assertTrue(VRRequest.verifyNumber(A, sPin, "6175550123").isSuccess());
		// The verification code is read from the server's code map for that number, standing in
		// for the SMS the user would receive.
		assertTrue(VRRequest.checkCode(A, sPin, "6175550123", server.state.hmCodes.get("6175550123").sCode).isSuccess());
		assertTrue(account.hsVerified.contains("6175550123"));
		VRRequest.setCID(A, sPin, "cid2");
		assertEquals("cid2", account.sCid);
		assertTrue(VRRequest.isAccountRegistered(A, sPin, "cimvvm", null));
		VROfferResponse offers = VRRequest.getOffers(A, sPin, "cimvvm");
		assertEquals(Integer.parseInt(account.sPersonId), offers.getPersonID());
		assertEquals(account.accountState(State.now()), offers.m_sAccountState);
		// Accepting the offer "onhold" sets the account's state to that name.
		assertTrue(VRRequest.acceptOffer(A, sPin, "onhold", null).isSuccess());
		assertEquals("onhold", account.sState);
		// A pending offer is added directly to the server account so that the removal has
		// something to remove.
		account.alPending.add("gold");
		assertTrue(VRRequest.removePendingOffer(A, sPin, "gold").isSuccess());
		assertTrue(account.alPending.isEmpty());
	}

	@Test
	public void statusSettersAndSettingsAreStored() {
		VRRequest.serviceSettingsStatus(A, sPin, "me+vm@x.test");
		VRRequest.setAltEmail(A, sPin, "me+alt@x.test");
		// The note "a,b" stays one entry on the server, so the list is not split on commas.
		VRRequest.setPreNotes(A, sPin, new String[] { "call back", "a,b" });
		VRRequest.setTimezone(A, sPin, "+01:00", true);
		assertEquals("+01:00", box.sTz);
		// Setting a zone name replaces the "+01:00" offset stored just before, and the status
		// returned here reports m_iDst as 1.
		VRStatusResponse status = VRRequest.setTimeZone(A, sPin, "Etc/GMT+1");
		assertEquals("me+vm@x.test", account.sEmailAddr);
		assertEquals("me+alt@x.test", status.m_sAltEmail);
		assertEquals(Arrays.asList("call back", "a,b"), box.alPreNotes);
		assertEquals("Etc/GMT+1", box.sTz);
		assertEquals(1, status.m_iDst);

		// Settings are parsed with the same exclusion strategy as MySettings uses on the client,
		// so excluded fields stay out of the object that is saved back.
		Gson gson = new GsonBuilder().setExclusionStrategies(new ExcludeSettings()).create();
		MySettings settings = gson.fromJson(VRRequest.getSettings(A, sPin).getSettings().toString(), MySettings.class);
		settings.processExt();
		settings.setMenuplays(2);
		MySettings.Extensions ext = settings.getNewExtension();
		ext.setExt(3);
		ext.setName("Sales Desk");
		ext.setAction(ext.getNewAction());
		settings.getExt().add(ext);
		assertTrue(VRRequest.saveSettings(A, sPin, settings));
		assertEquals(2, box.hmSettings.get("menuplays"));
		// The server stores extensions as lists of fields, and index 2 of the first one holds the
		// name "Sales Desk".
		assertEquals("Sales Desk", ((List<?>) ((List<?>) box.hmSettings.get("extensions")).get(0)).get(2));
	}

	@Test
	public void callsAreRecordedListedAndHidden() throws Exception {
		// The dialled number is normalised: "+1 312 555 2000" comes back as "+13125552000".
		assertEquals("+13125552000", VRRequest.outdial(A, sPin, "+1 312 555 2000").m_sDial);
		assertTrue(VRRequest.testCall(A, sPin).isSuccess());
		// The outdial and the test call are each recorded, giving 2 calls in the box.
		assertEquals(2, box.alCalls.size());
		assertEquals(server.getBaseUrl() + "/_feed/" + box.sFeedToken, VRRequest.getEventFeed(A, sPin).m_sUrl);
		VRActivityListResponse calls = VRRequest.getActivityList(A, sPin, "2020-01-01T00:00:00+0000", "type=call");
		assertEquals(2, calls.m_jaSuccess.length());
		String sAid = box.alCalls.get(0).sAid;
		assertEquals("+13125552000", VRRequest.getActivity(A, sPin, sAid).m_jaSuccess.getJSONObject(0).getString("tnum"));
		assertTrue(VRRequest.deleteActivities(A, sPin, new ArrayList<>(Arrays.asList(sAid))).isSuccess());
		assertTrue(box.hsHidden.contains(sAid));
		// Deleting only hides the activity: its id goes into hsHidden and the unfiltered list
		// shows 1 remaining.
		assertEquals(1, VRRequest.getActivityList(A, sPin, null, null).m_jaSuccess.length());
	}

	@Test
	public void smsWithUploadedAttachmentsReachTheOtherAccount() throws Exception {
		String sPinB = VRRequest.register("cimvvm", "gp", B, "1.0", "dev2", "android", null, null).m_sPin;
		File f = File.createTempFile("pic", ".png");
		Files.write(f.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		VRUploadFile up = new VRUploadFile();
		up.uri = Uri.fromFile(f);
		up.type = "image/png";
		up.partname = "attach";
		up.name = "pic.png";
		String sHandle = VRRequest.uploadFile(A, sPin, up).m_oUploadFile.handle;
		VRUploadFile upBytes = new VRUploadFile();
		upBytes.name = "attach";
		upBytes.type = "note.txt";
		String sHandle2 = VRRequest.uploadFile(A, sPin, upBytes, "hi".getBytes()).m_oUploadFile.handle;
		// The file-based upload records the file's 7 bytes; the byte-array upload records its
		// name.
		assertEquals(7, server.state.hmUploads.get(sHandle).iSize);
		assertEquals("note.txt", server.state.hmUploads.get(sHandle2).sName);

		VRRequest.sendSms(A, sPin, B, A, "hello there", new ArrayList<>(Arrays.asList(sHandle, sHandle2)));
		VRSmsThread thread = VRRequest.getSmsThreads(B, sPinB, null).m_alSmsThreads.get(0);
		assertEquals(A, thread.getNumber());
		// Two attachments still make one message, so the thread length is 1.
		assertEquals(1, thread.getLength());
		VRSms sms = VRRequest.getSmsThread(B, sPinB, A).m_alSms.get(0);
		assertTrue(sms.isIncoming());
		assertEquals("hello there", sms.getTxt());
		assertEquals("pic.png", sms.getAttachments().get(0).name);
		VrState.Box boxB = VrState.of(server.state).box(server.state.account(B));
		// Cleared so that the last-pull entry checked below can only come from this mark-read
		// call.
		boxB.hmLastPull.clear();
		assertTrue(VRRequest.markSmsThreadAsRead(B, sPinB, A, null));
		assertTrue(boxB.hmLastPull.containsKey("external:" + A));
		String[] asMark = new String[1];
		// The route captures the "nomwi" parameter of the next thread request and answers with an
		// empty list.
		server.route("/urest1.0/vr/sms/thread/", true, r -> {
			asMark[0] = r.param("nomwi");
			return new ArrayList<>();
		});
		assertTrue(VRRequest.markSmsThreadAsRead(B, sPinB, A, null));
		// The mark-read request sends "nomwi" as "y".
		assertEquals("y", asMark[0]);
		assertTrue(VRRequest.deleteSMS(B, sPinB, sms.getId()).isSuccess());
		assertTrue(boxB.alSms.isEmpty());
	}

	@Test
	public void notesWithSpacesAreStoredListedAndDeleted() {
		VRRequest.createNote(A, sPin, "call back", "a1", 3);
		VRRequest.createNote(A, sPin, new VRNote("ask price", "a1", 0, 1, "missed", "(617) 555-0123"));
		VRRequest.createNote(A, sPin, "new lead", "c1", 7, 2);
		// Four overloads each add one note; only the last one's returned id is kept for the
		// delete.
		String sNid = VRRequest.createNote(A, sPin, "left message", "a1", 2, "617 555 0123").m_sNoteId;
		assertEquals(4, box.alNotes.size());
		// The phone number is stored as it was given, parentheses and all.
		assertEquals("(617) 555-0123", box.alNotes.get(1).sTNum);
		assertEquals("left message", box.alNotes.get(3).sTxt);
		List<VRNote> notes = VRRequest.getNotes(A, sPin).m_alNotes;
		assertEquals("call back", notes.get(0).getTxt());
		assertEquals("missed", notes.get(1).getCallType());
		assertEquals(7, notes.get(2).getAddrBkId());
		VRRequest.deleteNote(A, sPin, sNid);
		assertEquals(3, box.alNotes.size());
	}

	@Test
	public void customersAreCreatedMergedAndDeleted() {
		int iAnn = VRRequest.createUpdateCustomer(A, sPin, new VRCustomer(0, 3, null, "Ann", "Smith", 0,
				new ArrayList<>(Arrays.asList("+1 617 555 0123")), null, null, null)).m_iAbId;
		int iBob = VRRequest.createUpdateCustomer(A, sPin, new VRCustomer(0, 3, "Bob Co", "Bob", "", 0,
				null, new ArrayList<>(Arrays.asList("312-555-0000")), null, null)).m_iAbId;
		assertTrue(VRRequest.updateCustomerFavorite(A, sPin, iAnn, true).isSuccess());
		assertTrue(VRRequest.mergeCustomers(A, sPin, "" + iAnn, "" + iBob).isSuccess());
		assertEquals(1, box.alCustomers.size());
		VRCustomer c = VRRequest.getCustomers(A, sPin, -1, null, null).m_alCustomers.get(0);
		// The merged customer keeps Ann's names, so fileas is "Ann Smith".
		assertEquals("Ann Smith", c.getFileAs());
		assertEquals(1, c.getFavorite());
		// Numbers are normalised on save: "+1 617 555 0123" becomes "+16175550123" and
		// "312-555-0000" becomes "3125550000".
		assertEquals(Arrays.asList("+16175550123"), c.getMobile());
		assertEquals(Arrays.asList("3125550000"), c.getWork());
		assertTrue(VRRequest.deleteCustomer(A, sPin, c));
		assertTrue(box.alCustomers.isEmpty());
	}

	@Test
	public void errorsReachTheCaller() {
		// With a wrong PIN this call returns null, so the HTTP status is read from
		// getLastHttpResponseCode.
		assertNull(VRRequest.getNotes(A, "0000"));
		assertEquals(401, VRRequest.getLastHttpResponseCode());
		// a wrong PIN answers 401, which counts as registered; an unknown login does not
		assertTrue(VRRequest.isAccountRegistered(A, "0000", "", null));
		assertFalse(VRRequest.isAccountRegistered("9999999", "1", "", null));
		// Registering B with an empty device argument answers 202.
		assertEquals(202, VRRequest.register("cimvvm", "gp", B, "1.0", "", "android", null, null).getErrorCode());

		// a reply without a required key, or with a key that does not parse, fails with code 2
		server.route("/urest1.0/vr/outdialprep", false, r -> Req.obj("local", "1"));
		// The replaced reply holds only "local", so outdial reports code 2.
		assertEquals(2, VRRequest.outdial(A, sPin, "3125552000").getErrorCode());
		server.route("/urest1.0/vr/offers", false, r -> Req.obj("personid", "none"));
		// A "personid" that is not a number makes getOffers fail with code 2.
		assertEquals(2, VRRequest.getOffers(A, sPin, "").getErrorCode());
		// Once the offers reply no longer parses, isAccountRegistered answers false even with the
		// correct PIN.
		assertFalse(VRRequest.isAccountRegistered(A, sPin, "", null));
	}
}
