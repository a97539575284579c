// Stand-in replacement for the app's REST server: a test/dev double, not the real server.
// State of the /urest1.0/vr/ and /urest1.0/sc/ endpoints, kept beside State (one VrState per
// State, see of()). Accounts stay in State: a vr login is an account number, an sc login is a
// user handle bound to the account of its copnum (one handle per number), both with the account
// PIN. What the endpoints keep per account is in a Box keyed by the account number. All sc users
// form one company: one directory, teams with one feed each. Access under synchronized (state).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class VrState {

	/** An sc login. */
	public static class User {
		/** the handle in lower case: the Basic login */
		public String sUser;
		public String sUid;
		/** copnum: the number of the State.Account it logs in to */
		public String sNumber;
		public String sStatus = "available";
		public String sMsg = "";
		public String sReachNumber;
		/** y or n */
		public String sReachEnabled = "n";
		public String sSchedule = "";
		public String sSipPassword;
	}

	/** One copy of an SMS in one account's box. */
	public static class Sms {
		public String sId;
		/** external (thread = a phone number), internal (thread = a uid) or adteam (thread = uids) */
		public String sType;
		public String sThread;
		public String sFrom;
		public String sTxt;
		public String sLoc = "";
		/** 0 in, 1 out */
		public int iDir;
		public long lWhenMs;
		/** upload handles */
		public final List<String> alAttach = new ArrayList<>();
	}

	public static class Note {
		public String sNid;
		public String sTxt;
		public String sAid = "";
		public int iAbid;
		public int iColor;
		public String sCallType = "";
		public String sTNum = "";
		public long lCreatedMs;
	}

	public static class Customer {
		public int iAbid;
		public String sFileAs = "";
		public String sFirstName = "";
		public String sLastName = "";
		public boolean bCompany;
		public boolean bFavorite;
		public List<String> alMobile = new ArrayList<>();
		public List<String> alWork = new ArrayList<>();
		public List<String> alHome = new ArrayList<>();
		public List<String> alOther = new ArrayList<>();
		public long lCreatedMs;
		public long lModifiedMs;
		/** last write, call or SMS with one of its numbers */
		public long lTouchedMs;
	}

	/** A call of one account (iFeedId 0), or a post in a team feed. */
	public static class Activity {
		public String sAid;
		/** call or post */
		public String sType;
		/** the account number of the call's owner or of the post's author */
		public String sOwner;
		public String sUid = "";
		public int iFeedId;
		public int iDir;
		public String sTNum = "";
		public String sCallerId = "";
		public int iTeamId;
		public String sTxt = "";
		public long lWhenMs;
		public final List<String> alAttach = new ArrayList<>();
		/** uids */
		public final Set<String> hsLikes = new LinkedHashSet<>();
		public final List<Comment> alComments = new ArrayList<>();
		/** hashtags of the text, lower case */
		public final Set<String> hsTags = new LinkedHashSet<>();
	}

	public static class Comment {
		public String sId;
		public String sUid;
		public String sTxt;
		public long lWhenMs;
		public final List<String> alAttach = new ArrayList<>();
	}

	public static class Team {
		public int iTeamId;
		public String sName;
		public final List<String> alUids = new ArrayList<>();
		public int iFeedId;
	}

	public static class Feed {
		public int iFeedId;
		public String sName;
		public int iTeamId;
		public final Set<String> hsFollowers = new LinkedHashSet<>();
	}

	public static class Pin {
		public int iPinId;
		public String sAid = "";
		public String sFeedId = "";
		public String sUid = "";
		public String sId = "";
		public String sType = "";
		public String sThread = "";
		public long lWhenMs;
	}

	/** What the vr and sc endpoints keep for one account. */
	public static class Box {
		public String sAltEmail = "";
		public final List<String> alPreNotes = new ArrayList<>();
		public String sTz = "";
		public int iDst;
		/** the call-routing settings document, in the MySettings JSON keys */
		public final Map<String, Object> hmSettings = new LinkedHashMap<>();
		public final List<Sms> alSms = new ArrayList<>();
		/** "type:thread" to the epoch ms of the last read */
		public final Map<String, Long> hmLastPull = new HashMap<>();
		public final List<Note> alNotes = new ArrayList<>();
		public final List<Customer> alCustomers = new ArrayList<>();
		public final List<Activity> alCalls = new ArrayList<>();
		/** activity ids hidden by activity/hide */
		public final Set<String> hsHidden = new LinkedHashSet<>();
		public final List<Pin> alPins = new ArrayList<>();
		/** events waiting for the event feed */
		public final List<Map<String, Object>> alEvents = new ArrayList<>();
		public String sFeedToken;
	}

	static final Map<State, VrState> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

	public final State state;
	/** sc users by handle */
	public final Map<String, User> hmUsers = new LinkedHashMap<>();
	/** boxes by account number */
	public final Map<String, Box> hmBoxes = new HashMap<>();
	/** event feed tokens to account numbers */
	public final Map<String, String> hmFeedTokens = new HashMap<>();
	public final List<Activity> alPosts = new ArrayList<>();
	public final Map<Integer, Team> hmTeams = new LinkedHashMap<>();
	public final Map<Integer, Feed> hmFeeds = new LinkedHashMap<>();
	/** hashtag to tag id */
	public final Map<String, Integer> hmTagIds = new LinkedHashMap<>();
	/** the SIP domain and port voip hands out */
	public String sSipDomain = "sip.example.test";
	public int iSipPort = 5060;

	int m_iNextUid = 1001;
	int m_iNextId = 1;
	int m_iNextAbid = 1;
	int m_iNextTeam = 1;
	int m_iNextFeed = 1;
	int m_iNextPin = 1;

	VrState(State st) {
		state = st;
	}

	/** The VrState of a server's State. */
	public static VrState of(State st) {
		return INSTANCES.computeIfAbsent(st, VrState::new);
	}

	public Box box(State.Account a) {
		Box b = hmBoxes.get(a.sNumber);
		if (b == null) {
			b = new Box();
			b.sFeedToken = state.token();
			b.hmSettings.put("menuplays", 0);
			b.hmSettings.put("whisper", 0);
			b.hmSettings.put("usevm", "n");
			b.hmSettings.put("action", new LinkedHashMap<>(Map.of("type", "")));
			b.hmSettings.put("schedule", new ArrayList<>());
			b.hmSettings.put("emergency", new ArrayList<>());
			b.hmSettings.put("extensions", new ArrayList<>());
			hmBoxes.put(a.sNumber, b);
			hmFeedTokens.put(b.sFeedToken, a.sNumber);
		}
		return b;
	}

	public String nextId(String sPrefix) {
		return sPrefix + (m_iNextId++);
	}

	public User userByUid(String sUid) {
		for (User u : hmUsers.values())
			if (u.sUid.equals(sUid))
				return u;
		return null;
	}

	public User userByNumber(String sNumber) {
		for (User u : hmUsers.values())
			if (u.sNumber.equals(sNumber))
				return u;
		return null;
	}

	/** A call of the account, or a post, by aid; null when none. */
	public Activity activity(State.Account a, String sAid) {
		for (Activity x : box(a).alCalls)
			if (x.sAid.equals(sAid))
				return x;
		for (Activity x : alPosts)
			if (x.sAid.equals(sAid))
				return x;
		return null;
	}

	/** Marks the customers having this number touched now. */
	public void touch(State.Account a, String sNumber) {
		String sDigits = State.number(sNumber);
		if (sDigits.isEmpty())
			return;
		for (Customer c : box(a).alCustomers)
			for (List<String> al : List.of(c.alMobile, c.alWork, c.alHome, c.alOther))
				for (String s : al)
					if (State.number(s).equals(sDigits))
						c.lTouchedMs = State.now();
	}

	/** Queues an event for the account's event feed. */
	public void event(String sNumber, Map<String, Object> hmEvent) {
		State.Account a = state.account(sNumber);
		if (a != null) {
			hmEvent.put("when", State.now() / 1000);
			box(a).alEvents.add(hmEvent);
		}
	}
}
