/*
 * Runs ScRequest calls against the stub server, whose VrState view holds users, teams, feeds,
 * posts and per-account boxes. Setup registers alice, and bob or carol are registered where a test
 * needs more users. Each test checks the response fields and also the server state the calls
 * changed, so a pass shows that the request and its parsing agree with the server. Later calls
 * authenticate with the login and the PIN that registration returned.
 */
package com.norrolor.api.sc;

import android.net.Uri;

import com.norrolor.android.cimvvm.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.Req;
import stubserver.State;
import stubserver.StubServer;
import stubserver.VrState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ScRequest against the replacement server, one test per group of calls, then the error paths. */
@RunWith(RobolectricTestRunner.class)
public class ScRequestTest {
	/**
	 * The logins are email-style strings; the phone numbers passed at registration identify the
	 * server accounts.
	 */
	private static final String ALICE = "alice@co.test", BOB = "bob@co.test";
	private StubServer server;
	private VrState vs;
	private ScRegisterResponse alice;
	private String sPin;

	@Before
	public void setUp() {
		server = TestSupport.startServer();
		vs = VrState.of(server.state);
		alice = ScRequest.register(TestSupport.app(), null, "2125553000", ALICE);
		// The PIN issued at registration, used by every later alice call until the PIN-change test
		// replaces it.
		sPin = alice.m_sPin;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ScRegisterResponse bob() {
		// Bob gets his own number, so his account and box are separate from alice's.
		return ScRequest.register(TestSupport.app(), null, "3125554000", BOB);
	}

	@Test
	public void aUserRegistersLogsInAndChangesItsPin() {
		State.Account a = server.state.account("2125553000");
		// The server account for the registered number holds the same PIN the response returned.
		assertEquals(a.sPin, sPin);
		assertEquals(vs.hmUsers.get(ALICE).sUid, alice.m_sUid);
		assertTrue(ScRequest.isAccountRegistered(ALICE, sPin, "cimvvm"));
		// The expected account state is computed at State.now(), the same clock the server answers
		// with.
		assertEquals(a.accountState(State.now()), ScRequest.getOffers(ALICE, sPin).m_sAccountState);
		assertEquals("2125553000", ScRequest.doLogin(TestSupport.app(), null, ALICE, sPin).m_sCoPNum);
		assertTrue(ScRequest.sendPin(ALICE).isSuccess());
		// The newest outbox entry is the PIN message sent to the login address, and its body
		// contains the current PIN.
		State.Sms mail = server.state.alOutbox.get(server.state.alOutbox.size() - 1);
		assertEquals(ALICE, mail.sTo);
		assertTrue(mail.sBody.contains(sPin));
		assertTrue(ScRequest.changePIN(ALICE, sPin, "2468").isSuccess());
		// After the change, the server account holds "2468", so the next call has to use it.
		assertEquals("2468", a.sPin);
		assertEquals("sc1", ScRequest.setCID(ALICE, "2468", "sc1").m_sCID);
		assertEquals("sc1", a.sCid);
	}

	@Test
	public void presenceReachMeVoipAndCallsActOnTheUser() throws Exception {
		VrState.User u = vs.hmUsers.get(ALICE);
		ScStatus status = new ScStatus();
		status.status = "busy";
		status.msg = "In a meeting";
		// The object form stores the message; the string form "status=away" sets the status and
		// echoes it back.
		ScRequest.getSetStatus(ALICE, sPin, status);
		assertEquals("In a meeting", u.sMsg);
		assertEquals("away", ScRequest.getSetStatus(ALICE, sPin, "status=away").m_sStatus);
		assertEquals("away", u.sStatus);
		ScNorrolorMe me = new ScNorrolorMe();
		me.number = "6175550199";
		me.enabled = "y";
		// With reach-me enabled ("y"), that number is where calls to alice are sent, as the first
		// outdial below shows.
		ScRequest.getSetReachMe(ALICE, sPin, me);
		ScRequest.setSchedule(ALICE, sPin, "mon=0900-1700");
		assertEquals("6175550199", u.sReachNumber);
		assertEquals("mon=0900-1700", u.sSchedule);
		ScVoipResponse voip = ScRequest.getVoipParameters(ALICE, sPin);
		assertEquals(u.sUid, voip.m_sUser);
		assertEquals(u.sSipPassword, voip.m_sPassword);

		String sPinB = bob().m_sPin;
		// Dialling alice by uid returns her reach-me number; dialling a typed number drops the
		// dashes, so "617-555-0000" becomes "6175550000".
		assertEquals("6175550199", ScRequest.outdial(BOB, sPinB, "3125554000", "3125554000", null, u.sUid, null, 0).m_sDial);
		assertEquals("6175550000", ScRequest.outdial(BOB, sPinB, "3125554000", "3125554000", "617-555-0000", null, null, 0).m_sDial);
		// Both outdials are recorded on bob's side, so his call list since the given date has 2
		// entries.
		JSONArray calls = ScRequest.getCallList(BOB, sPinB, "2020-01-01T00:00:00Z", null, null, null, null).getJSON().getJSONArray("success");
		assertEquals(2, calls.length());
		VrState.Box boxB = vs.box(server.state.account("3125554000"));
		// The feed URL is the server base URL, "/_feed/", and the token kept in bob's box.
		assertEquals(server.getBaseUrl() + "/_feed/" + boxB.sFeedToken, ScRequest.getEventFeed(BOB, sPinB).m_sUrl);
	}

	@Test
	public void customersAreCreatedFoundMergedAndDeleted() {
		VrState.Box box = vs.box(server.state.account("2125553000"));
		// The returned abid identifies Acme for the favourite and merge calls below.
		int iAcme = ScRequest.createUpdateCustomer(ALICE, sPin, new ScCustomer(0, 3, "Acme Inc", null, null, 0,
				new ArrayList<>(Arrays.asList("5551")), null, null, null, true)).m_iAbId;
		ScCustomerGson carl = new ScCustomerGson();
		carl.firstname = "Carl";
		carl.lastname = "Doe";
		carl.favorite = true;
		carl.mobile = new ArrayList<>(Arrays.asList("5552", "5553"));
		// Passing a customer object creates it, and the server fills fileas from the names: "Carl"
		// and "Doe" give "Carl Doe".
		ScCustomerGson made = ScRequest.getCustomer(ALICE, sPin, carl, null).m_oCustomer;
		assertEquals("Carl Doe", made.fileas);
		// Index 1 is Carl because Acme was created first.
		assertTrue(box.alCustomers.get(1).bFavorite);
		assertTrue(ScRequest.getCustomers(ALICE, sPin, -1, null, null).m_alCustomers.get(0).isCompany());
		// A lookup by "5553" finds Carl through his second mobile number.
		assertEquals(made.abid, ScRequest.getCustomerList(ALICE, sPin, -1, -1, -1, -1, -1, "5553").m_alCustomers.get(0).getAbId());
		assertTrue(ScRequest.updateCustomerFavorite(ALICE, sPin, iAcme, true).isSuccess());
		// Merging Carl into Acme leaves one customer, with the mobiles combined in order: "5551",
		// then "5552" and "5553".
		assertTrue(ScRequest.mergeCustomers(ALICE, sPin, "" + iAcme, "" + made.abid).isSuccess());
		assertEquals(1, box.alCustomers.size());
		assertEquals(Arrays.asList("5551", "5552", "5553"), box.alCustomers.get(0).alMobile);
		// The customer to delete is fetched again, so the object carries the merged record's id.
		assertTrue(ScRequest.deleteCustomer(ALICE, sPin, ScRequest.getCustomers(ALICE, sPin, -1, null, null).m_alCustomers.get(0)));
		assertTrue(box.alCustomers.isEmpty());
	}

	@Test
	public void teamFeedsCarryPostsCommentsLikesTagsAndPins() throws Exception {
		ScRegisterResponse bob = bob();
		String sPinB = bob.m_sPin;
		String sPinC = ScRequest.register(TestSupport.app(), null, "6175556000", "carol@co.test").m_sPin;
		ScTeamCreateUpdate team = new ScTeamCreateUpdate();
		team.name = "Sales";
		team.uids = new ArrayList<>(Arrays.asList(bob.m_sUid));
		ScTeamCreateUpdateResponse made = ScRequest.createUpdateTeam(ALICE, sPin, team);
		// The creator is added to the team ahead of the listed uids, so alice precedes bob.
		assertEquals(Arrays.asList(alice.m_sUid, bob.m_sUid), vs.hmTeams.get(made.m_iTeamId).alUids);
		ScTeamDirectory dir = new ScTeamDirectory();
		dir.teamid = made.m_iTeamId;
		// The team directory lists both members, and bob sees the team's feed named "Sales".
		assertEquals(2, ScRequest.getDirectoryList(BOB, sPinB, dir).getJSON().getJSONArray("success").length());
		assertEquals("Sales", ScRequest.getFeedList(BOB, sPinB).getJSON().getJSONArray("success").getJSONObject(0).getString("name"));
		ScFollow follow = new ScFollow();
		follow.feedid = made.m_iFeedId;
		assertTrue(ScRequest.followFeed("carol@co.test", sPinC, follow, true).isSuccess());
		// The feed counts 3 followers: alice and bob as team members, plus carol after following.
		assertEquals(3, vs.hmFeeds.get(made.m_iFeedId).hsFollowers.size());

		ScUploadFile up = new ScUploadFile();
		up.name = "attach";
		up.type = "note.txt";
		// The returned upload handle is later attached to the post by passing it in the list.
		String sHandle = ScRequest.uploadFileBytes(BOB, sPinB, up, "hi".getBytes()).m_oUploadFile.handle;
		ScCreateUpdatePost post = new ScCreateUpdatePost();
		post.feedid = made.m_iFeedId;
		// The "#win" hashtag in the text creates the tag "win" that the tag list returns below.
		post.txt = "Big deal #win";
		String sAid = ScRequest.createUpdatePost(BOB, sPinB, post, new ArrayList<>(Arrays.asList(sHandle))).m_sActivityId;
		ScActivityComment comment = new ScActivityComment();
		comment.aid = sAid;
		comment.txt = "nice one";
		ScRequest.createUpdateComment(ALICE, sPin, comment, null);
		ScActivityLike like = new ScActivityLike();
		like.aid = sAid;
		assertEquals(1, ScRequest.likeUnlike("carol@co.test", sPinC, like).m_iLikes);
		// Each user's like raises the count by one: carol's gives 1, then alice's gives 2.
		assertEquals(2, ScRequest.likeUnlike(ALICE, sPin, like).m_iLikes);
		VrState.Activity x = vs.alPosts.get(0);
		assertEquals("nice one", x.alComments.get(0).sTxt);
		assertEquals(Arrays.asList(sHandle), x.alAttach);

		JSONObject tag = ScRequest.getTagList(ALICE, sPin, null).getJSON().getJSONArray("success").getJSONObject(0);
		assertEquals("win", tag.getString("name"));
		// The tag id from the tag list is passed as a string to find activities carrying that tag.
		JSONArray tagged = ScRequest.getTaggedActivityList(ALICE, sPin, new ArrayList<>(Arrays.asList("" + tag.getInt("tid"))), "").getJSON().getJSONArray("success");
		assertEquals(sAid, tagged.getJSONObject(0).getString("aid"));
		// Pinning passes the activity id with -1 as the last argument; unpinning below passes null
		// for the activity and the returned pin id instead.
		int iPin = ScRequest.pinUnpin(ALICE, sPin, sAid, null, null, null, null, null, -1).m_iPinId;
		JSONObject shown = ScRequest.getActivityList(ALICE, sPin, new ArrayList<>(Arrays.asList(made.m_iFeedId)), 10, null, null, null, null, null, null)
				.getJSON().getJSONArray("success").getJSONObject(0);
		// The listed activity carries the pin id and both likes, so pins and likes show through
		// the feed view.
		assertEquals(iPin, shown.getInt("pinid"));
		assertEquals(2, shown.getInt("likes"));
		assertTrue(ScRequest.pinUnpin(ALICE, sPin, null, null, null, null, null, null, iPin).isSuccess());
		assertTrue(vs.box(server.state.account("2125553000")).alPins.isEmpty());
	}

	@Test
	public void smsGoesToUsersTeamsAndNumbers() throws Exception {
		ScRegisterResponse bob = bob();
		String sPinB = bob.m_sPin;
		File f = File.createTempFile("pic", ".png");
		// Seven bytes in total; the server records the uploaded size.
		Files.write(f.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		ScUploadFile up = new ScUploadFile();
		up.uri = Uri.fromFile(f);
		up.type = "image/png";
		up.partname = "attach";
		up.name = "pic.png";
		String sHandle = ScRequest.uploadFile(ALICE, sPin, up).m_oUploadFile.handle;

		// Three kinds are sent: "internal" to bob's uid with an attachment, "adteam" from bob to
		// alice's uid, and "external" to bob's number from alice's number.
		ScRequest.sendSms(ALICE, sPin, "internal", bob.m_sUid, null, "hi bob", new ArrayList<>(Arrays.asList(sHandle)));
		ScRequest.sendSms(BOB, sPinB, "adteam", alice.m_sUid, null, "team hi", null);
		ScRequest.sendSms(ALICE, sPin, "external", "3125554000", "2125553000", "ext msg", null);
		// Bob ends up with three threads, one for each kind, and three messages in his box.
		assertEquals(3, ScRequest.getSmsThreads(BOB, sPinB, null).m_alSmsThreads.size());
		assertEquals(3, vs.box(server.state.account("3125554000")).alSms.size());
		ScSmsThreadResponse internal = ScRequest.getSmsThread(BOB, sPinB, alice.m_sUid, "internal");
		assertEquals("hi bob", internal.m_alSms.get(0).getTxt());
		assertEquals("pic.png", internal.m_alSms.get(0).getAttachments().get(0).name);
		assertTrue(ScRequest.markSmsThreadAsRead(BOB, sPinB, "2125553000", "external"));
		// Marking a thread read records a last-pull entry keyed by kind and number, here
		// "external:2125553000".
		assertTrue(vs.box(server.state.account("3125554000")).hmLastPull.containsKey("external:2125553000"));
		assertEquals("ext msg", ScRequest.getSmsThread(BOB, sPinB, "2125553000", "external", 5, null, "2020-01-01T00:00:00Z").m_alSms.get(0).getTxt());
	}

	@Test
	public void errorsReachTheCaller() {
		// Registering an already used login with a different number answers 202.
		assertEquals(202, ScRequest.register(TestSupport.app(), null, "6175550000", ALICE).getErrorCode());
		assertEquals(401, ScRequest.doLogin(TestSupport.app(), null, ALICE, "0000").getErrorCode());
		// On a wrong PIN this call returns null, so the HTTP status is read from
		// getLastHttpResponseCode.
		assertNull(ScRequest.getVoipParameters(ALICE, "0000"));
		assertEquals(401, ScRequest.getLastHttpResponseCode());
		// a wrong PIN answers 401, which counts as registered; an unknown login does not
		assertTrue(ScRequest.isAccountRegistered(ALICE, "0000", "cimvvm"));
		assertFalse(ScRequest.isAccountRegistered("nobody@co.test", "1", "cimvvm"));

		// The replaced voip reply carries only user and domain, and the client reports code 2
		// instead of returning a partial result.
		server.route("/urest1.0/sc/voip", false, r -> Req.obj("user", "1001", "domain", "sip.example.test"));
		assertEquals(2, ScRequest.getVoipParameters(ALICE, sPin).getErrorCode());
	}
}
