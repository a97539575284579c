// Stand-in replacement for the app's REST server: a test/dev double, not the real server.
// The /urest1.0/sc/ endpoints: user registration and login, presence, reach-me, VoIP account,
// outdial, the call log, team feeds (teams, posts, comments, likes, hashtags, pins), and the
// customers, SMS, settings, uploads and event feed shared with vr. State: VrState.
package stubserver;

import static stubserver.Req.obj;
import static stubserver.VrApi.auth;
import static stubserver.VrApi.needUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ScApi {

	static final String P = "/urest1.0/sc/";

	static void register(StubServer s) {
		s.route(P + "register", false, ScApi::registerUser);
		s.route(P + "sendpin", false, r -> {
			VrState.User u = VrState.of(r.state).hmUsers.get(r.need("email").trim().toLowerCase());
			if (u == null)
				throw new Req.Fail(404, "no such user");
			r.state.sms("pin-email", u.sUser, "Your PIN is " + r.state.account(u.sNumber).sPin);
			return obj();
		});
		StubServer.Handler hStatus = auth(true, false, ScApi::status);
		s.route(P + "status", false, r -> r.sUser == null && r.param("user") != null && r.param("pin") != null ? login(r) : hStatus.handle(r));
		s.route(P + "offers", false, auth(false, true, (r, vs, u) -> VvmApi.offers(r)));
		s.route(P + "changepin", false, auth(false, false, (r, vs, u) -> {
			String sPin = r.need("pin");
			if (!sPin.matches("[0-9]{4,10}"))
				throw new Req.Fail(400, "a PIN has 4-10 digits");
			r.oAccount.sPin = sPin;
			return obj();
		}));
		s.route(P + "setcid", false, auth(false, false, VrApi.vvm(s, "setcid")));
		s.route(P + "outdialprep", false, auth(true, false, ScApi::outdial));
		s.route(P + "eventurl", false, auth(true, false, VrApi::eventUrl));
		s.route(P + "voip", false, auth(true, false, (r, vs, u) -> {
			u = needUser(u);
			return obj("user", u.sUid, "password", u.sSipPassword, "domain", vs.sSipDomain, "proxy", vs.sSipDomain, "port", vs.iSipPort);
		}));
		s.route(P + "reachme", false, auth(true, false, ScApi::reachMe));
		s.route(P + "customers", false, auth(true, false, VrApi::customers));
		s.route(P + "customer", false, auth(true, false, VrApi::customer));
		s.route(P + "settings", false, auth(true, false, VrApi::settings));
		s.route(P + "activity", false, auth(true, false, (r, vs, u) -> {
			List<Integer> alFeeds = ints(r.param("feed"));
			List<Map<String, Object>> al = new ArrayList<>();
			if (alFeeds.isEmpty())
				al.addAll(VrApi.personal(r, vs, r.oAccount, r.param("fmt", "amr")));
			for (VrState.Activity x : vs.alPosts)
				if (visible(vs, u, x) && (alFeeds.isEmpty() || alFeeds.contains(x.iFeedId)))
					al.add(postJson(r, vs, u, x));
			return list(r, al);
		}));
		s.route(P + "calls", false, auth(true, false, (r, vs, u) -> list(r, VrApi.personal(r, vs, r.oAccount, "amr"))));
		s.route(P + "tagged", false, auth(true, false, (r, vs, u) -> {
			List<Integer> alTids = ints(r.param("tid")), alFeeds = ints(r.param("feed"));
			List<Map<String, Object>> al = new ArrayList<>();
			for (VrState.Activity x : vs.alPosts) {
				boolean bTagged = false;
				for (String sTag : x.hsTags)
					bTagged |= alTids.contains(vs.hmTagIds.get(sTag));
				if (bTagged && visible(vs, u, x) && (alFeeds.isEmpty() || alFeeds.contains(x.iFeedId)))
					al.add(postJson(r, vs, u, x));
			}
			return list(r, al);
		}));
		s.route(P + "tags", false, auth(true, false, (r, vs, u) -> {
			List<Integer> alFeeds = ints(r.param("feed"));
			Map<String, Integer> hmCounts = new LinkedHashMap<>();
			for (VrState.Activity x : vs.alPosts)
				if (visible(vs, u, x) && (alFeeds.isEmpty() || alFeeds.contains(x.iFeedId)))
					for (String sTag : x.hsTags)
						hmCounts.merge(sTag, 1, Integer::sum);
			List<Object> al = new ArrayList<>();
			for (Map.Entry<String, Integer> e : hmCounts.entrySet())
				al.add(obj("tid", vs.hmTagIds.get(e.getKey()), "name", e.getKey(), "count", e.getValue()));
			return al;
		}));
		s.route(P + "feeds", false, auth(true, false, ScApi::feeds));
		s.route(P + "join", false, auth(true, false, (r, vs, u) -> follow(r, vs, u, true)));
		s.route(P + "unjoin", false, auth(true, false, (r, vs, u) -> follow(r, vs, u, false)));
		s.route(P + "team", false, auth(true, false, ScApi::team));
		s.route(P + "directory", false, auth(true, false, (r, vs, u) -> {
			int iTeam = VrApi.intParam(r, "teamid", -1);
			VrState.Team t = vs.hmTeams.get(iTeam);
			if (iTeam != -1 && t == null)
				throw new Req.Fail(404, "no such team " + iTeam);
			List<Object> al = new ArrayList<>();
			for (VrState.User x : vs.hmUsers.values())
				if (t == null || t.alUids.contains(x.sUid)) {
					Map<String, Object> m = statusJson(r.state.account(x.sNumber), x);
					VrApi.pinned(m, vs.box(r.oAccount), "uid", x.sUid);
					al.add(m);
				}
			return al;
		}));
		s.route(P + "post", false, auth(true, false, ScApi::post));
		s.route(P + "comment", false, auth(true, false, ScApi::comment));
		s.route(P + "like", false, auth(true, false, (r, vs, u) -> {
			u = needUser(u);
			VrState.Activity x = post(vs, u, r.need("aid"));
			if (Req.isTrue(r.param("like", "true")))
				x.hsLikes.add(u.sUid);
			else
				x.hsLikes.remove(u.sUid);
			return obj("likes", x.hsLikes.size());
		}));
		s.route(P + "pin", false, auth(true, false, ScApi::pin));
		s.route(P + "unpin", false, auth(true, false, (r, vs, u) -> {
			int iPin = VrApi.intParam(r, "pinid", -1);
			if (!vs.box(r.oAccount).alPins.removeIf(p -> p.iPinId == iPin))
				throw new Req.Fail(404, "no such pin " + iPin);
			return obj();
		}));
		s.route(P + "sms/threads", false, auth(true, false, VrApi::smsThreads));
		s.route(P + "sms/thread/", false, auth(true, false, (r, vs, u) -> VrApi.smsThread(r, vs, P + "sms/thread/")));
		s.route(P + "sms/send", false, auth(true, false, VrApi::smsSend));
		s.route(P + "upload", false, auth(true, false, VrApi::upload));
	}

	// ---------------------------------------------------------------- users

	/**
	 * register?user&copnum: a new login bound to the account of copnum (created on trial when the
	 * number has none). 202 when the user exists, 409 when the number has another user.
	 */
	static Object registerUser(Req r) throws Req.Fail {
		State st = r.state;
		VrState vs = VrState.of(st);
		String sUser = r.need("user").trim().toLowerCase();
		String sNumber = State.number(r.need("copnum"));
		if (sNumber.isEmpty())
			throw new Req.Fail(400, "bad copnum");
		if (vs.hmUsers.containsKey(sUser))
			throw new Req.Fail(202, "user " + sUser + " already registered");
		if (vs.userByNumber(sNumber) != null)
			throw new Req.Fail(409, "number " + sNumber + " belongs to another user");
		State.Account a = st.account(sNumber);
		if (a == null)
			a = st.createAccount(sNumber, st.digitsCode(4));
		VrState.User u = new VrState.User();
		u.sUser = sUser;
		u.sUid = String.valueOf(vs.m_iNextUid++);
		u.sNumber = a.sNumber;
		u.sReachNumber = a.sNumber;
		u.sSipPassword = st.token();
		vs.hmUsers.put(sUser, u);
		device(r, a);
		return obj("personid", a.sPersonId, "uid", u.sUid, "pin", a.sPin, "user", u.sUser, "copnum", a.sNumber);
	}

	static void device(Req r, State.Account a) {
		a.sAppDomain = r.param("appdomain", a.sAppDomain);
		for (String sKey : new String[] { "hwid", "os", "cv", "as", "asref", "mfg", "mod", "bra", "prod" })
			if (r.param(sKey) != null)
				a.hmDevice.put(sKey, r.param(sKey));
	}

	/** status?user&pin without credentials: the login; error 401 for a wrong user or PIN. */
	static Object login(Req r) throws Req.Fail {
		VrState vs = VrState.of(r.state);
		VrState.User u = vs.hmUsers.get(r.param("user").trim().toLowerCase());
		State.Account a = u == null ? null : r.state.account(u.sNumber);
		if (a == null || !a.sPin.equals(r.param("pin")))
			throw new Req.Fail(401, "wrong user or PIN");
		r.oAccount = a;
		r.needService();
		device(r, a);
		return statusJson(a, u);
	}

	static Map<String, Object> statusJson(State.Account a, VrState.User u) {
		return obj("uid", u.sUid, "user", u.sUser, "name", a.sName, "copnum", u.sNumber, "status", u.sStatus, "msg", u.sMsg);
	}

	/** The user's presence; status and msg set it. */
	static Object status(Req r, VrState vs, VrState.User u) throws Req.Fail {
		u = needUser(u);
		if (r.param("status") != null)
			u.sStatus = r.param("status");
		if (r.param("msg") != null)
			u.sMsg = r.param("msg");
		return statusJson(r.oAccount, u);
	}

	/** number and enabled (y/n) set where calls reach the user; a schedule param, or a query of neither, is the schedule. */
	static Object reachMe(Req r, VrState vs, VrState.User u) throws Req.Fail {
		u = needUser(u);
		String sEnabled = r.param("enabled");
		if (sEnabled != null && !sEnabled.equalsIgnoreCase("y") && !sEnabled.equalsIgnoreCase("n"))
			throw new Req.Fail(400, "enabled is y or n");
		if (sEnabled != null)
			u.sReachEnabled = sEnabled.toLowerCase();
		if (r.param("number") != null)
			u.sReachNumber = VrApi.dial(r.param("number"));
		String sQuery = r.oEx.getRequestURI().getRawQuery();
		if (r.param("schedule") != null)
			u.sSchedule = r.param("schedule");
		else if (sEnabled == null && r.param("number") == null && sQuery != null && !sQuery.isEmpty())
			u.sSchedule = Req.decode(sQuery);
		return obj("number", u.sReachNumber, "enabled", u.sReachEnabled, "schedule", u.sSchedule);
	}

	/** dial (a number) or idial (a uid: that user's reach-me number when enabled, else its copnum); recorded as a call. */
	static Object outdial(Req r, VrState vs, VrState.User u) throws Req.Fail {
		String sDial;
		if (r.param("dial") != null) {
			sDial = VrApi.dial(r.param("dial"));
		} else {
			VrState.User x = vs.userByUid(r.need("idial").trim());
			if (x == null)
				throw new Req.Fail(404, "no such user " + r.param("idial"));
			sDial = x.sReachEnabled.equals("y") ? x.sReachNumber : x.sNumber;
		}
		int iTeam = VrApi.intParam(r, "teamid", 0);
		if (iTeam > 0 && !vs.hmTeams.containsKey(iTeam))
			throw new Req.Fail(404, "no such team " + iTeam);
		String sCallerId = State.number(r.param("callerid", r.param("copnum", r.oAccount.sNumber)));
		VrApi.call(vs, r.oAccount, 1, sDial, sCallerId, iTeam, "");
		return obj("dial", sDial);
	}

	// ---------------------------------------------------------------- lists

	/** Integers of a comma list; digits only, so a stray "null" after one is dropped. */
	static List<Integer> ints(String s) {
		List<Integer> al = new ArrayList<>();
		for (String x : VvmApi.list(s == null ? "" : s))
			if (!State.digits(x).isEmpty() && State.digits(x).length() < 10)
				al.add(Integer.parseInt(State.digits(x)));
		return al;
	}

	/** Newest first, narrowed by start, end, type and max. tz is not used: times are epochs. */
	static List<Map<String, Object>> list(Req r, List<Map<String, Object>> al) throws Req.Fail {
		al.sort((x, y) -> Long.compare((Long) y.get("when"), (Long) x.get("when")));
		return VrApi.filter(al, VrApi.time(r.param("start")), VrApi.time(r.param("end")), VvmApi.list(r.param("type", "")),
				VrApi.intParam(r, "max", -1));
	}

	// ---------------------------------------------------------------- team feeds

	/** A post is seen by the members of its feed's team and by the feed's followers. */
	static boolean visible(VrState vs, VrState.User u, VrState.Activity x) {
		VrState.Feed f = vs.hmFeeds.get(x.iFeedId);
		return u != null && f != null && (vs.hmTeams.get(f.iTeamId).alUids.contains(u.sUid) || f.hsFollowers.contains(u.sUid));
	}

	static VrState.Activity post(VrState vs, VrState.User u, String sAid) throws Req.Fail {
		for (VrState.Activity x : vs.alPosts)
			if (x.sAid.equals(sAid)) {
				if (!visible(vs, u, x))
					throw new Req.Fail(403, "not a member or follower of feed " + x.iFeedId);
				return x;
			}
		throw new Req.Fail(404, "no such post " + sAid);
	}

	static Map<String, Object> postJson(Req r, VrState vs, VrState.User u, VrState.Activity x) {
		VrState.User author = vs.userByUid(x.sUid);
		State.Account a = author == null ? null : r.state.account(author.sNumber);
		List<Object> alComments = new ArrayList<>();
		for (VrState.Comment c : x.alComments)
			alComments.add(obj("id", c.sId, "uid", c.sUid, "txt", c.sTxt, "when", c.lWhenMs / 1000, "attachments", VrApi.attJson(r, c.alAttach)));
		Map<String, Object> m = obj("aid", x.sAid, "type", x.sType, "feedid", x.iFeedId, "uid", x.sUid,
				"user", author == null ? "" : author.sUser, "name", a == null ? "" : a.sName, "txt", x.sTxt, "when", x.lWhenMs / 1000,
				"attachments", VrApi.attJson(r, x.alAttach), "likes", x.hsLikes.size(), "liked", u != null && x.hsLikes.contains(u.sUid),
				"comments", alComments, "tags", new ArrayList<>(x.hsTags));
		VrApi.pinned(m, vs.box(r.oAccount), "aid", x.sAid);
		return m;
	}

	/** Every feed; with details its team, members, followers, the caller's place and the post count. */
	static Object feeds(Req r, VrState vs, VrState.User u) {
		List<Object> al = new ArrayList<>();
		for (VrState.Feed f : vs.hmFeeds.values()) {
			Map<String, Object> m = obj("feedid", f.iFeedId, "name", f.sName);
			if (Req.isTrue(r.param("details"))) {
				VrState.Team t = vs.hmTeams.get(f.iTeamId);
				long lLast = 0;
				int iPosts = 0;
				for (VrState.Activity x : vs.alPosts)
					if (x.iFeedId == f.iFeedId) {
						iPosts++;
						lLast = Math.max(lLast, x.lWhenMs / 1000);
					}
				m.putAll(obj("teamid", t.iTeamId, "members", new ArrayList<>(t.alUids), "followers", new ArrayList<>(f.hsFollowers),
						"member", u != null && t.alUids.contains(u.sUid), "following", u != null && f.hsFollowers.contains(u.sUid),
						"posts", iPosts, "last", lLast));
			}
			VrApi.pinned(m, vs.box(r.oAccount), "feedid", String.valueOf(f.iFeedId));
			al.add(m);
		}
		return al;
	}

	static Object follow(Req r, VrState vs, VrState.User u, boolean bJoin) throws Req.Fail {
		u = needUser(u);
		VrState.Feed f = vs.hmFeeds.get(VrApi.intParam(r, "feedid", -1));
		if (f == null)
			throw new Req.Fail(404, "no such feed " + r.param("feedid"));
		if (bJoin)
			f.hsFollowers.add(u.sUid);
		else
			f.hsFollowers.remove(u.sUid);
		return obj();
	}

	/** No teamid: a new team (name, uids; the caller is a member) with its own feed. teamid: a member renames it or sets its uids. */
	static Object team(Req r, VrState vs, VrState.User u) throws Req.Fail {
		u = needUser(u);
		List<String> alUids = null;
		if (r.param("uids") != null) {
			alUids = new ArrayList<>();
			alUids.add(u.sUid);
			for (String sUid : VrApi.list(r, "uids")) {
				if (vs.userByUid(sUid) == null)
					throw new Req.Fail(404, "no such user " + sUid);
				if (!alUids.contains(sUid))
					alUids.add(sUid);
			}
		}
		int iTeam = VrApi.intParam(r, "teamid", -1);
		VrState.Team t;
		if (iTeam == -1) {
			t = new VrState.Team();
			t.sName = r.need("name");
			t.iTeamId = vs.m_iNextTeam++;
			t.alUids.addAll(alUids != null ? alUids : List.of(u.sUid));
			VrState.Feed f = new VrState.Feed();
			f.iFeedId = vs.m_iNextFeed++;
			f.sName = t.sName;
			f.iTeamId = t.iTeamId;
			f.hsFollowers.addAll(t.alUids);
			t.iFeedId = f.iFeedId;
			vs.hmTeams.put(t.iTeamId, t);
			vs.hmFeeds.put(f.iFeedId, f);
		} else {
			t = vs.hmTeams.get(iTeam);
			if (t == null)
				throw new Req.Fail(404, "no such team " + iTeam);
			if (!t.alUids.contains(u.sUid))
				throw new Req.Fail(403, "not a member of team " + iTeam);
			if (!r.param("name", "").isEmpty()) {
				t.sName = r.param("name");
				vs.hmFeeds.get(t.iFeedId).sName = t.sName;
			}
			if (alUids != null) {
				t.alUids.clear();
				t.alUids.addAll(alUids);
			}
		}
		return obj("teamid", t.iTeamId, "feedid", t.iFeedId);
	}

	static final Pattern HASHTAG = Pattern.compile("#(\\w+)", Pattern.UNICODE_CHARACTER_CLASS);

	/** No aid: a new post of txt (and attach1..N) on feedid; aid: its author changes it. Its #hashtags are its tags. */
	static Object post(Req r, VrState vs, VrState.User u) throws Req.Fail {
		u = needUser(u);
		List<String> alAttach = VrApi.attachments(r, r.oAccount, VrApi.numbered(r, "attach"));
		VrState.Activity x;
		if (r.param("aid") == null) {
			x = new VrState.Activity();
			x.iFeedId = VrApi.intParam(r, "feedid", -1);
			if (!vs.hmFeeds.containsKey(x.iFeedId))
				throw new Req.Fail(404, "no such feed " + x.iFeedId);
			if (!visible(vs, u, x))
				throw new Req.Fail(403, "not a member or follower of feed " + x.iFeedId);
			if (r.param("txt", "").isEmpty() && alAttach.isEmpty())
				throw new Req.Fail(400, "missing parameter txt");
			x.sAid = vs.nextId("a");
			x.sType = "post";
			x.sOwner = u.sNumber;
			x.sUid = u.sUid;
			x.lWhenMs = State.now();
			vs.alPosts.add(x);
			VrState.Feed f = vs.hmFeeds.get(x.iFeedId);
			for (VrState.User y : vs.hmUsers.values())
				if (y != u && (vs.hmTeams.get(f.iTeamId).alUids.contains(y.sUid) || f.hsFollowers.contains(y.sUid)))
					vs.event(y.sNumber, obj("type", "post", "aid", x.sAid, "feedid", x.iFeedId, "uid", u.sUid));
		} else {
			x = post(vs, u, r.param("aid"));
			if (!x.sUid.equals(u.sUid))
				throw new Req.Fail(403, "not the author of " + x.sAid);
		}
		if (r.param("txt") != null)
			x.sTxt = r.param("txt");
		if (!alAttach.isEmpty()) {
			x.alAttach.clear();
			x.alAttach.addAll(alAttach);
		}
		x.hsTags.clear();
		for (Matcher m = HASHTAG.matcher(x.sTxt); m.find();) {
			String sTag = m.group(1).toLowerCase();
			x.hsTags.add(sTag);
			vs.hmTagIds.putIfAbsent(sTag, vs.hmTagIds.size() + 1);
		}
		return obj("aid", x.sAid);
	}

	/** aid: a new comment of txt (and attach1..N) on that post; id: its author changes it. */
	static Object comment(Req r, VrState vs, VrState.User u) throws Req.Fail {
		u = needUser(u);
		List<String> alAttach = VrApi.attachments(r, r.oAccount, VrApi.numbered(r, "attach"));
		VrState.Comment c = null;
		if (r.param("id") != null) {
			for (VrState.Activity x : vs.alPosts)
				for (VrState.Comment y : x.alComments)
					if (y.sId.equals(r.param("id")) && visible(vs, u, x))
						c = y;
			if (c == null)
				throw new Req.Fail(404, "no such comment " + r.param("id"));
			if (!c.sUid.equals(u.sUid))
				throw new Req.Fail(403, "not the author of " + c.sId);
		} else {
			VrState.Activity x = post(vs, u, r.need("aid"));
			if (r.param("txt", "").isEmpty() && alAttach.isEmpty())
				throw new Req.Fail(400, "missing parameter txt");
			c = new VrState.Comment();
			c.sId = vs.nextId("c");
			c.sUid = u.sUid;
			c.lWhenMs = State.now();
			c.sTxt = "";
			x.alComments.add(c);
			if (!x.sUid.equals(u.sUid))
				vs.event(x.sOwner, obj("type", "comment", "aid", x.sAid, "id", c.sId, "uid", u.sUid));
		}
		if (r.param("txt") != null)
			c.sTxt = r.param("txt");
		if (!alAttach.isEmpty()) {
			c.alAttach.clear();
			c.alAttach.addAll(alAttach);
		}
		return obj("id", c.sId);
	}

	/** A pin of the account on an activity (aid), feed, user, message (id, type) or SMS thread. */
	static Object pin(Req r, VrState vs, VrState.User u) throws Req.Fail {
		VrState.Pin p = new VrState.Pin();
		p.sAid = r.param("aid", "");
		p.sFeedId = r.param("feedid", "");
		p.sUid = r.param("uid", "");
		p.sId = r.param("id", "");
		p.sType = r.param("type", "");
		p.sThread = r.param("thread", "");
		if ((p.sAid + p.sFeedId + p.sUid + p.sId + p.sThread).isEmpty())
			throw new Req.Fail(400, "nothing to pin");
		if (!p.sAid.isEmpty() && vs.activity(r.oAccount, p.sAid) == null && r.oAccount.message(p.sAid) == null)
			throw new Req.Fail(404, "no such activity " + p.sAid);
		if (!p.sFeedId.isEmpty() && !vs.hmFeeds.containsKey(ints(p.sFeedId).isEmpty() ? -1 : ints(p.sFeedId).get(0)))
			throw new Req.Fail(404, "no such feed " + p.sFeedId);
		if (!p.sUid.isEmpty() && vs.userByUid(p.sUid) == null)
			throw new Req.Fail(404, "no such user " + p.sUid);
		p.iPinId = vs.m_iNextPin++;
		p.lWhenMs = State.now();
		vs.box(r.oAccount).alPins.add(p);
		return obj("pinid", p.iPinId);
	}
}
