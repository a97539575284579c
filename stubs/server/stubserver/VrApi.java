// Stand-in replacement for the app's REST server: a test/dev double, not the real server.
// The /urest1.0/vr/ endpoints and what the /urest1.0/sc/ ones share with them (login, status
// of calls, activity, SMS, customers, settings, uploads, event feed). Registration, PIN,
// verification, client id and offers are the vvm handlers on the same accounts. State: VrState.
package stubserver;

import static stubserver.Req.obj;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

class VrApi {

	static final String P = "/urest1.0/vr/";
	/** the event feed eventurl hands out: GET /_feed/<token> gives and clears the account's events */
	static final String FEED = "/_feed/";

	/** A handler that also gets the VrState and the sc user of the login (null when none). */
	interface Call {
		Object call(Req r, VrState vs, VrState.User u) throws Exception;
	}

	static void register(StubServer s) {
		s.route(P + "register", false, r -> {
			Object o = VvmApi.registerAccount(r);
			if (r.param("preferred") != null)
				r.state.account(r.param("pnum")).hmDevice.put("preferred", r.param("preferred"));
			return o;
		});
		s.route(P + "sendpin", false, VvmApi::sendPin);
		for (String sName : new String[] { "verify", "checkcode", "setcid", "removepending" })
			s.route(P + sName, false, auth(false, false, vvm(s, sName)));
		s.route(P + "offers", false, auth(false, true, (r, vs, u) -> VvmApi.offers(r)));
		s.route(P + "acceptoffer", false, auth(false, false, (r, vs, u) -> VvmApi.acceptOffer(r)));
		s.route(P + "status", false, auth(true, false, VrApi::status));
		s.route(P + "outdialprep", false, auth(true, false, (r, vs, u) -> {
			String sDial = dial(r.need("dial"));
			call(vs, r.oAccount, 1, sDial, r.oAccount.sNumber, 0, "");
			return obj("dial", sDial);
		}));
		s.route(P + "testcall", false, auth(true, false, (r, vs, u) -> {
			// the server rings the phone (or the ani given) from the access number
			State.Account a = r.oAccount;
			call(vs, a, 0, a.sAccess, a.sAccess, 0, "test call to " + dial(r.param("ani", a.sNumber)));
			return obj();
		}));
		s.route(P + "eventurl", false, auth(true, false, VrApi::eventUrl));
		s.route(FEED, false, r -> {
			VrState vs = VrState.of(r.state);
			String sNumber = vs.hmFeedTokens.get(r.tail(FEED));
			if (sNumber == null)
				throw new Req.Fail(404, "no such feed");
			List<Map<String, Object>> al = vs.box(r.state.account(sNumber)).alEvents;
			List<Object> alOut = new ArrayList<>(al);
			al.clear();
			return alOut;
		});
		s.route(P + "activity", false, auth(true, false, (r, vs, u) -> {
			List<Map<String, Object>> al = personal(r, vs, r.oAccount, r.param("fmt", "amr"));
			String sAid = r.param("aid");
			if (sAid == null)
				return filter(al, time(r.param("start")), -1, VvmApi.list(r.param("type", "")), -1);
			for (Map<String, Object> m : al)
				if (m.get("aid").equals(sAid))
					return List.of(m);
			throw new Req.Fail(404, "no such activity " + sAid);
		}));
		s.route(P + "activity/hide", false, auth(true, false, (r, vs, u) -> {
			List<String> alAids = values(r, "aid");
			int iHidden = 0;
			for (Map<String, Object> m : personal(r, vs, r.oAccount, "amr"))
				if (alAids.contains(m.get("aid")) && vs.box(r.oAccount).hsHidden.add((String) m.get("aid")))
					iHidden++;
			if (iHidden == 0)
				throw new Req.Fail(404, "no such activity");
			return obj();
		}));
		s.route(P + "sms/threads", false, auth(true, false, VrApi::smsThreads));
		s.route(P + "sms/thread/", false, auth(true, false, (r, vs, u) -> smsThread(r, vs, P + "sms/thread/")));
		s.route(P + "sms/send", false, auth(true, false, VrApi::smsSend));
		s.route(P + "sms/delete/", false, auth(true, false, VrApi::smsDelete));
		s.route(P + "notes", false, auth(true, false, (r, vs, u) -> {
			List<Object> al = new ArrayList<>();
			for (VrState.Note n : vs.box(r.oAccount).alNotes)
				al.add(obj("nid", n.sNid, "txt", n.sTxt, "aid", n.sAid, "abid", n.iAbid, "color", n.iColor,
						"calltype", n.sCallType, "tnum", n.sTNum, "created", n.lCreatedMs / 1000));
			return al;
		}));
		s.route(P + "note", false, auth(true, false, VrApi::note));
		s.route(P + "customers", false, auth(true, false, VrApi::customers));
		s.route(P + "customer", false, auth(true, false, VrApi::customer));
		s.route(P + "settings", false, auth(true, false, VrApi::settings));
		s.route(P + "upload", false, auth(true, false, VrApi::upload));
	}

	/** The vvm handler of an endpoint, run on the account the login opened. */
	static Call vvm(StubServer s, String sName) {
		StubServer.Handler h = s.m_hmRoutes.get(VvmApi.P + sName).oHandler;
		return (r, vs, u) -> h.handle(r);
	}

	/**
	 * Basic login: an account number or an sc user handle, with the account PIN; else HTTP 401. An
	 * unknown login on offers gets the 404 error instead (isAccountRegistered reads 401 as
	 * "registered"). bService: HTTP 200 error 410 unless the account may use the service.
	 */
	static StubServer.Handler auth(boolean bService, boolean bOffers, Call c) {
		return r -> {
			VrState vs = VrState.of(r.state);
			String sLogin = r.sUser == null ? "" : r.sUser.trim();
			VrState.User u = vs.hmUsers.get(sLogin.toLowerCase());
			State.Account a = r.state.account(u != null ? u.sNumber : sLogin);
			if (a == null && bOffers && !sLogin.isEmpty())
				throw new Req.Fail(404, "no account " + sLogin);
			if (a == null || !a.sPin.equals(r.sPassword))
				return new Req.Raw(401, "application/json; charset=utf-8",
						r.m_server.errorJson(401, "bad or missing credentials").getBytes(StandardCharsets.UTF_8));
			r.oAccount = a;
			if (bService)
				r.needService();
			return c.call(r, vs, u != null ? u : vs.userByNumber(a.sNumber));
		};
	}

	// ---------------------------------------------------------------- parameters

	/** Every value of a parameter, decoded, in order (repeats kept). */
	static List<String> values(Req r, String sName) {
		List<String> al = new ArrayList<>();
		for (String[] as : r.alPairs)
			if (Req.decode(as[0]).equals(sName))
				al.add(Req.decode(as[1]));
		return al;
	}

	/** Every value of a parameter, each split at its raw commas, decoded; empty items dropped. */
	static List<String> list(Req r, String sName) {
		List<String> al = new ArrayList<>();
		for (String[] as : r.alPairs)
			if (Req.decode(as[0]).equals(sName))
				for (String s : as[1].split(","))
					if (!Req.decode(s).trim().isEmpty())
						al.add(Req.decode(s).trim());
		return al;
	}

	/** The values of attach1, attach2, ... up to the first gap. */
	static List<String> numbered(Req r, String sName) {
		List<String> al = new ArrayList<>();
		for (int i = 1; r.param(sName + i) != null; i++)
			al.add(r.param(sName + i));
		return al;
	}

	static int intParam(Req r, String sName, int iDef) throws Req.Fail {
		try {
			return Integer.parseInt(r.param(sName, String.valueOf(iDef)).trim());
		} catch (NumberFormatException e) {
			throw new Req.Fail(400, "bad " + sName);
		}
	}

	/** A number to dial: digits and + * # kept. */
	static String dial(String s) throws Req.Fail {
		String sDial = s.replaceAll("[^0-9+*#]", "");
		if (sDial.isEmpty())
			throw new Req.Fail(400, "bad number " + s);
		return sDial;
	}

	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm[:ss][.SSS][XXX][XX]");

	/** Epoch ms of epoch seconds or ms, or of an ISO 8601 time (UTC when it has no offset); -1 when absent. */
	static long time(String s) throws Req.Fail {
		if (s == null || s.trim().isEmpty())
			return -1;
		// a raw '+' of an offset arrives as a space
		s = s.trim().replace(' ', '+');
		try {
			if (s.matches("[0-9]+")) {
				long l = Long.parseLong(s);
				return l < 100000000000L ? l * 1000 : l;
			}
			if (s.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}"))
				return LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
			TemporalAccessor t = ISO.parseBest(s, OffsetDateTime::from, LocalDateTime::from);
			return t instanceof OffsetDateTime ? ((OffsetDateTime) t).toInstant().toEpochMilli()
					: ((LocalDateTime) t).toInstant(ZoneOffset.UTC).toEpochMilli();
		} catch (Exception e) {
			throw new Req.Fail(400, "bad time " + s);
		}
	}

	// ---------------------------------------------------------------- status, calls, activity, feed

	/** The status record; vmemail (the voicemail address), email, prenotes, tz and dst set it. */
	static Object status(Req r, VrState vs, VrState.User u) {
		State.Account a = r.oAccount;
		VrState.Box b = vs.box(a);
		if (!r.param("vmemail", "").isEmpty())
			a.sEmailAddr = r.param("vmemail");
		if (r.param("email") != null)
			b.sAltEmail = r.param("email");
		if (r.param("prenotes") != null) {
			// split before decoding: a comma inside a note arrives as %2C
			b.alPreNotes.clear();
			b.alPreNotes.addAll(list(r, "prenotes"));
		}
		if (r.param("tz") != null)
			b.sTz = r.param("tz");
		if (r.param("dst") != null)
			b.iDst = Req.isTrue(r.param("dst")) ? 1 : 0;
		return obj("vmemail", a.sEmailAddr, "email", b.sAltEmail, "prenotes", new ArrayList<>(b.alPreNotes), "tz", b.sTz, "dst", b.iDst);
	}

	/** Records a call in the account's activity. iDir 0 in, 1 out; sTNum the other party. */
	static VrState.Activity call(VrState vs, State.Account a, int iDir, String sTNum, String sCallerId, int iTeamId, String sTxt) {
		VrState.Activity x = new VrState.Activity();
		x.sAid = vs.nextId("a");
		x.sType = "call";
		x.sOwner = a.sNumber;
		x.iDir = iDir;
		x.sTNum = sTNum;
		x.sCallerId = sCallerId;
		x.iTeamId = iTeamId;
		x.sTxt = sTxt;
		x.lWhenMs = State.now();
		vs.box(a).alCalls.add(x);
		vs.touch(a, sTNum);
		return x;
	}

	/** Puts the id of the account's pin on this item into the object, when there is one. */
	static void pinned(Map<String, Object> m, VrState.Box b, String sField, String sValue) {
		for (VrState.Pin p : b.alPins)
			if ((sField.equals("aid") && p.sAid.equals(sValue)) || (sField.equals("uid") && p.sUid.equals(sValue))
					|| (sField.equals("thread") && p.sThread.equals(sValue))
					|| (sField.equals("feedid") && p.sAid.isEmpty() && p.sFeedId.equals(sValue)))
				m.put("pinid", p.iPinId);
	}

	/** The account's calls and inbox voicemails, newest first, without the hidden ones. */
	static List<Map<String, Object>> personal(Req r, VrState vs, State.Account a, String sFmt) {
		VrState.Box b = vs.box(a);
		List<Map<String, Object>> al = new ArrayList<>();
		for (VrState.Activity x : b.alCalls)
			if (!b.hsHidden.contains(x.sAid))
				al.add(obj("aid", x.sAid, "type", x.sType, "when", x.lWhenMs / 1000, "dir", x.iDir, "tnum", x.sTNum,
						"callerid", x.sCallerId, "teamid", x.iTeamId, "txt", x.sTxt));
		for (State.Message m : a.alMessages)
			if (m.sFolder.equals("Inbox") && !b.hsHidden.contains(m.sId))
				al.add(obj("aid", m.sId, "type", m.sType, "when", m.lCreatedMs / 1000, "dir", 0, "tnum", m.sCallerId,
						"name", m.sCallerName, "duration", m.iDuration, "txt", m.sAnnotation,
						"audioURL", r.mediaUrl(m.sMediaToken) + "?fmt=" + URLEncoder.encode(sFmt, StandardCharsets.UTF_8)));
		for (Map<String, Object> m : al)
			pinned(m, b, "aid", (String) m.get("aid"));
		al.sort((x, y) -> Long.compare((Long) y.get("when"), (Long) x.get("when")));
		return al;
	}

	/** Items (newest first) from lStartMs, up to lEndMs, of the types given, at most iMax (-1: all). */
	static List<Map<String, Object>> filter(List<Map<String, Object>> al, long lStartMs, long lEndMs, List<String> alTypes, int iMax) {
		List<Map<String, Object>> alOut = new ArrayList<>();
		for (Map<String, Object> m : al) {
			long lWhen = (Long) m.get("when");
			if ((lStartMs >= 0 && lWhen < lStartMs / 1000) || (lEndMs >= 0 && lWhen > lEndMs / 1000)
					|| (!alTypes.isEmpty() && !alTypes.contains(m.get("type"))))
				continue;
			if (iMax >= 0 && alOut.size() >= iMax)
				break;
			alOut.add(m);
		}
		return alOut;
	}

	/** The account's event feed on this server. */
	static Object eventUrl(Req r, VrState vs, VrState.User u) {
		String sBase = r.baseUrl();
		String sPath = FEED + vs.box(r.oAccount).sFeedToken;
		URI uri = URI.create(sBase);
		return obj("url", sBase + sPath, "feedprefix", sBase + FEED, "host", uri.getHost(),
				"port", uri.getPort() < 0 ? 80 : uri.getPort(), "path", sPath, "rurl", sBase + sPath, "rpath", sPath);
	}

	// ---------------------------------------------------------------- SMS

	/** external (thread = a number), internal (a uid) or adteam (uids). */
	static String smsType(String s) {
		s = s == null ? "" : s.trim().toLowerCase();
		return s.equals("internal") || s.equals("adteam") ? s : "external";
	}

	/** The thread as kept: a number (State.number), a uid, or the sorted uids of a team thread. */
	static String threadId(String sType, String s) {
		if (sType.equals("external"))
			return State.number(s);
		if (sType.equals("internal"))
			return s.trim();
		TreeSet<String> ts = new TreeSet<>();
		for (String x : s.split(","))
			if (!x.trim().isEmpty())
				ts.add(x.trim());
		return String.join(",", ts);
	}

	/** Upload handles of the account, each checked. */
	static List<String> attachments(Req r, State.Account a, List<String> alHandles) throws Req.Fail {
		for (String sHandle : alHandles) {
			State.Upload up = r.state.hmUploads.get(sHandle);
			if (up == null || !up.sOwner.equals(a.sNumber))
				throw new Req.Fail(404, "no such upload " + sHandle);
		}
		return alHandles;
	}

	static List<Object> attJson(Req r, List<String> alHandles) {
		List<Object> al = new ArrayList<>();
		for (String sHandle : alHandles) {
			State.Upload up = r.state.hmUploads.get(sHandle);
			if (up != null)
				al.add(obj("url", r.mediaUrl(up.sToken), "size", up.iSize, "mime", up.sType, "name", up.sName));
		}
		return al;
	}

	static Map<String, Object> smsJson(Req r, VrState.Sms m) {
		return obj("id", m.sId, "dir", m.iDir, "txt", m.sTxt, "thread", m.sThread, "type", m.sType, "from", m.sFrom,
				"loc", m.sLoc, "when", m.lWhenMs / 1000, "attachments", attJson(r, m.alAttach));
	}

	/** Stores one copy of a message in an account's box; an incoming one also goes to its event feed. */
	static VrState.Sms deliver(VrState vs, State.Account a, String sType, String sThread, String sFrom, int iDir,
			String sTxt, List<String> alAttach, long lNow) {
		VrState.Sms m = new VrState.Sms();
		m.sId = vs.nextId("s");
		m.sType = sType;
		m.sThread = sThread;
		m.sFrom = sFrom;
		m.iDir = iDir;
		m.sTxt = sTxt;
		m.lWhenMs = lNow;
		m.alAttach.addAll(alAttach);
		vs.box(a).alSms.add(m);
		if (sType.equals("external"))
			vs.touch(a, sThread);
		if (iDir == 0)
			vs.event(a.sNumber, obj("type", "sms", "id", m.sId, "thread", sThread, "smstype", sType));
		return m;
	}

	/**
	 * to (a number; a local account gets an incoming copy), touid (an sc user) or touids (an ad-hoc
	 * team of sc users); txt; attach handles. Answers the sender's copy.
	 */
	static Object smsSend(Req r, VrState vs, VrState.User u) throws Req.Fail {
		State.Account a = r.oAccount;
		String sTxt = r.need("txt");
		List<String> alAttach = attachments(r, a, values(r, "attach"));
		long lNow = State.now();
		if (r.param("touid") == null && r.param("touids") == null) {
			String sTo = State.number(r.need("to"));
			String sFrom = State.number(r.param("from", a.sNumber));
			if (sTo.isEmpty())
				throw new Req.Fail(400, "bad to");
			VrState.Sms m = deliver(vs, a, "external", sTo, sFrom, 1, sTxt, alAttach, lNow);
			State.Account to = r.state.account(sTo);
			if (to != null)
				deliver(vs, to, "external", sFrom.isEmpty() ? a.sNumber : sFrom, sFrom, 0, sTxt, alAttach, lNow);
			return smsJson(r, m);
		}
		VrState.User me = needUser(u);
		boolean bTeam = r.param("touid") == null;
		String sType = bTeam ? "adteam" : "internal";
		List<VrState.User> alTo = new ArrayList<>();
		for (String sUid : VvmApi.list(r.need(bTeam ? "touids" : "touid"))) {
			VrState.User x = vs.userByUid(sUid);
			if (x == null)
				throw new Req.Fail(404, "no such user " + sUid);
			if (x != me && !alTo.contains(x))
				alTo.add(x);
		}
		if (alTo.isEmpty() || (!bTeam && alTo.size() > 1))
			throw new Req.Fail(400, "bad recipients");
		StringBuilder sb = new StringBuilder(me.sUid);
		for (VrState.User x : alTo)
			sb.append(',').append(x.sUid);
		String sTeam = threadId("adteam", sb.toString());
		VrState.Sms m = deliver(vs, a, sType, bTeam ? sTeam : alTo.get(0).sUid, me.sUid, 1, sTxt, alAttach, lNow);
		for (VrState.User x : alTo)
			deliver(vs, r.state.account(x.sNumber), sType, bTeam ? sTeam : me.sUid, me.sUid, 0, sTxt, alAttach, lNow);
		return smsJson(r, m);
	}

	/** Threads touched (last message) since touched, newest first. */
	static Object smsThreads(Req r, VrState vs, VrState.User u) throws Req.Fail {
		VrState.Box b = vs.box(r.oAccount);
		long lTouched = time(r.param("touched"));
		Map<String, List<VrState.Sms>> hm = new LinkedHashMap<>();
		for (VrState.Sms m : b.alSms)
			hm.computeIfAbsent(m.sType + ":" + m.sThread, k -> new ArrayList<>()).add(m);
		List<Map<String, Object>> al = new ArrayList<>();
		for (Map.Entry<String, List<VrState.Sms>> e : hm.entrySet()) {
			VrState.Sms first = e.getValue().get(0), last = e.getValue().get(e.getValue().size() - 1);
			if (last.lWhenMs < lTouched)
				continue;
			Long lPull = b.hmLastPull.get(e.getKey());
			Map<String, Object> m = obj("thread", last.sThread, "type", last.sType, "first", (int) (first.lWhenMs / 1000),
					"last", (int) (last.lWhenMs / 1000), "lastsms", last.sTxt, "length", e.getValue().size(),
					"lastpull", lPull == null ? 0 : (int) (lPull / 1000));
			pinned(m, b, "thread", last.sThread);
			al.add(m);
		}
		al.sort((x, y) -> Integer.compare((Integer) y.get("last"), (Integer) x.get("last")));
		return al;
	}

	/**
	 * sms/thread/<thread>[?type]: the messages, oldest first; starttime keeps those from then on, id
	 * those before that message, max the newest max of them. Every read marks the thread read
	 * (lastpull), so max=0 only marks it.
	 */
	static Object smsThread(Req r, VrState vs, String sPrefix) throws Req.Fail {
		String sType = smsType(r.param("type"));
		String sThread = threadId(sType, r.tail(sPrefix));
		if (sThread.isEmpty())
			throw new Req.Fail(400, "missing thread");
		VrState.Box b = vs.box(r.oAccount);
		List<VrState.Sms> al = new ArrayList<>();
		for (VrState.Sms m : b.alSms)
			if (m.sType.equals(sType) && m.sThread.equals(sThread))
				al.add(m);
		String sId = r.param("id");
		if (sId != null) {
			int i = 0;
			while (i < al.size() && !al.get(i).sId.equals(sId))
				i++;
			if (i == al.size())
				throw new Req.Fail(404, "no such message " + sId);
			al = al.subList(0, i);
		}
		long lStart = time(r.param("starttime"));
		List<Object> alOut = new ArrayList<>();
		for (VrState.Sms m : al)
			if (m.lWhenMs >= lStart)
				alOut.add(smsJson(r, m));
		int iMax = intParam(r, "max", -1);
		if (iMax >= 0 && alOut.size() > iMax)
			alOut = alOut.subList(alOut.size() - iMax, alOut.size());
		b.hmLastPull.put(sType + ":" + sThread, State.now());
		return new ArrayList<>(alOut);
	}

	/** sms/delete/<id>: a message, or the whole thread of that number. */
	static Object smsDelete(Req r, VrState vs, VrState.User u) throws Req.Fail {
		String sId = r.tail(P + "sms/delete/");
		VrState.Box b = vs.box(r.oAccount);
		if (b.alSms.removeIf(m -> m.sId.equals(sId)))
			return obj();
		String sThread = State.number(sId);
		if (!sThread.isEmpty() && b.alSms.removeIf(m -> m.sType.equals("external") && m.sThread.equals(sThread))) {
			b.hmLastPull.remove("external:" + sThread);
			return obj();
		}
		throw new Req.Fail(404, "no such message or thread " + sId);
	}

	static VrState.User needUser(VrState.User u) throws Req.Fail {
		if (u == null)
			throw new Req.Fail(404, "no sc user on this account");
		return u;
	}

	// ---------------------------------------------------------------- notes

	/**
	 * note?=<nid> (or nid=) deletes; else txt, aid, abid, color, tnum, calltype create one. A second
	 * aid is the call type (VRRequest.createNote(VRNote) sends it so).
	 */
	static Object note(Req r, VrState vs, VrState.User u) throws Req.Fail {
		VrState.Box b = vs.box(r.oAccount);
		List<String> alNid = values(r, "");
		String sNid = alNid.isEmpty() ? r.param("nid") : alNid.get(0);
		if (sNid != null && r.param("txt") == null) {
			if (!b.alNotes.removeIf(n -> n.sNid.equals(sNid)))
				throw new Req.Fail(404, "no such note " + sNid);
			return obj("nid", sNid);
		}
		List<String> alAid = values(r, "aid");
		VrState.Note n = new VrState.Note();
		n.sTxt = r.need("txt");
		n.sAid = alAid.isEmpty() ? "" : alAid.get(0);
		n.sCallType = r.param("calltype", alAid.size() > 1 ? alAid.get(1) : "");
		n.iAbid = intParam(r, "abid", 0);
		n.iColor = intParam(r, "color", 0);
		n.sTNum = r.param("tnum", "");
		n.lCreatedMs = State.now();
		n.sNid = vs.nextId("n");
		b.alNotes.add(n);
		return obj("nid", n.sNid);
	}

	// ---------------------------------------------------------------- customers

	static Map<String, Object> customerJson(VrState.Customer c) {
		return obj("abid", c.iAbid, "fileas", c.sFileAs, "firstname", c.sFirstName, "lastname", c.sLastName,
				"company", c.bCompany, "favorite", c.bFavorite, "mobile", new ArrayList<>(c.alMobile),
				"work", new ArrayList<>(c.alWork), "home", new ArrayList<>(c.alHome), "other", new ArrayList<>(c.alOther),
				"created", c.lCreatedMs / 1000, "modified", c.lModifiedMs / 1000, "touched", c.lTouchedMs / 1000);
	}

	static VrState.Customer customer(VrState.Box b, String sAbid) {
		for (VrState.Customer c : b.alCustomers)
			if (String.valueOf(c.iAbid).equals(sAbid.trim()))
				return c;
		return null;
	}

	/** All customers, or those created, modified or touched since (epoch), with abid or number tnum, at most max. */
	static Object customers(Req r, VrState vs, VrState.User u) throws Req.Fail {
		long lCreated = time(r.param("created")), lModified = time(r.param("modified")), lTouched = time(r.param("touched"));
		int iAbid = intParam(r, "abid", -1), iMax = intParam(r, "max", -1);
		String sTNum = State.number(r.param("tnum"));
		List<Object> al = new ArrayList<>();
		for (VrState.Customer c : vs.box(r.oAccount).alCustomers) {
			boolean bNumber = sTNum.isEmpty();
			for (List<String> alNumbers : List.of(c.alMobile, c.alWork, c.alHome, c.alOther))
				for (String s : alNumbers)
					bNumber |= State.number(s).equals(sTNum);
			if (c.lCreatedMs < lCreated || c.lModifiedMs < lModified || c.lTouchedMs < lTouched
					|| (iAbid != -1 && c.iAbid != iAbid) || !bNumber)
				continue;
			if (iMax >= 0 && al.size() >= iMax)
				break;
			al.add(customerJson(c));
		}
		return al;
	}

	/**
	 * customer: abid + mergewith merges the second into the first; abid + an empty fileas deletes;
	 * abid with fields updates (names and number lists when any of them is sent, favorite, company);
	 * no abid creates. Answers the record.
	 */
	static Object customer(Req r, VrState vs, VrState.User u) throws Req.Fail {
		VrState.Box b = vs.box(r.oAccount);
		long lNow = State.now();
		VrState.Customer c = null;
		if (r.param("abid") != null && (c = customer(b, r.param("abid"))) == null)
			throw new Req.Fail(404, "no such customer " + r.param("abid"));
		if (r.param("mergewith") != null) {
			VrState.Customer m = customer(b, r.param("mergewith"));
			if (c == null)
				throw new Req.Fail(400, "missing parameter abid");
			if (m == null || m == c)
				throw new Req.Fail(404, "no such customer " + r.param("mergewith"));
			b.alCustomers.remove(m);
			List<List<String>> alTo = List.of(c.alMobile, c.alWork, c.alHome, c.alOther);
			List<List<String>> alFrom = List.of(m.alMobile, m.alWork, m.alHome, m.alOther);
			for (int i = 0; i < 4; i++)
				for (String s : alFrom.get(i))
					if (!alTo.get(i).contains(s))
						alTo.get(i).add(s);
			c.sFirstName = c.sFirstName.isEmpty() ? m.sFirstName : c.sFirstName;
			c.sLastName = c.sLastName.isEmpty() ? m.sLastName : c.sLastName;
			c.sFileAs = c.sFileAs.isEmpty() ? m.sFileAs : c.sFileAs;
			c.bFavorite |= m.bFavorite;
			c.bCompany |= m.bCompany;
			for (VrState.Note n : b.alNotes)
				if (n.iAbid == m.iAbid)
					n.iAbid = c.iAbid;
			c.lModifiedMs = c.lTouchedMs = lNow;
			return customerJson(c);
		}
		if ("".equals(r.param("fileas"))) {
			if (c == null)
				throw new Req.Fail(400, "missing parameter abid");
			b.alCustomers.remove(c);
			return obj("abid", c.iAbid);
		}
		boolean bRecord = false;
		for (String sKey : new String[] { "fileas", "firstname", "lastname", "mobile", "work", "home", "other" })
			bRecord |= r.param(sKey) != null;
		if (c == null) {
			if (!bRecord)
				throw new Req.Fail(400, "empty customer");
			c = new VrState.Customer();
			c.iAbid = vs.m_iNextAbid++;
			c.lCreatedMs = lNow;
			b.alCustomers.add(c);
		}
		if (bRecord) {
			c.sFileAs = r.param("fileas", c.sFileAs);
			c.sFirstName = r.param("firstname") != null ? r.param("firstname") : c.sFirstName;
			c.sLastName = r.param("lastname") != null ? r.param("lastname") : c.sLastName;
			if (c.sFileAs.isEmpty())
				c.sFileAs = (c.sFirstName + " " + c.sLastName).trim();
			c.alMobile = list(r, "mobile");
			c.alWork = list(r, "work");
			c.alHome = list(r, "home");
			c.alOther = list(r, "other");
		}
		if (r.param("company") != null)
			c.bCompany = Req.isTrue(r.param("company"));
		if (r.param("favorite") != null)
			c.bFavorite = Req.isTrue(r.param("favorite"));
		c.lModifiedMs = c.lTouchedMs = lNow;
		return customerJson(c);
	}

	// ---------------------------------------------------------------- settings, uploads

	/**
	 * The call-routing settings document. A save (MySettings.compileRequest: menuplays, whisper, usevm,
	 * action[, params], emergency, schedule as flat triples, extnameN, extstateN, extactionN,
	 * extparamsN, genmenu) replaces it.
	 */
	static Object settings(Req r, VrState vs, VrState.User u) throws Req.Fail {
		Map<String, Object> hm = vs.box(r.oAccount).hmSettings;
		if (r.param("menuplays") == null && r.param("genmenu") == null)
			return hm;
		List<String> alSchedule = VvmApi.list(r.param("schedule", ""));
		if (alSchedule.size() % 3 != 0)
			throw new Req.Fail(400, "schedule needs days,start,end triples");
		List<List<String>> alRows = new ArrayList<>();
		for (int i = 0; i < alSchedule.size(); i += 3)
			alRows.add(new ArrayList<>(alSchedule.subList(i, i + 3)));
		Map<String, Object> hmAction = obj("type", r.param("action", ""));
		if (!r.param("params", "").isEmpty())
			hmAction.put("params", params(r.param("params")));
		TreeMap<Integer, List<Object>> tmExt = new TreeMap<>();
		for (String[] as : r.alPairs) {
			String sName = Req.decode(as[0]);
			if (!sName.matches("extname[0-9]{1,6}"))
				continue;
			String sExt = sName.substring(7);
			String sState = r.param("extstate" + sExt, "1");
			if (!sState.equals("0") && !sState.equals("1"))
				throw new Req.Fail(400, "bad extstate" + sExt);
			Map<String, Object> hmExtAction = obj("type", r.param("extaction" + sExt, ""));
			if (!r.param("extparams" + sExt, "").isEmpty())
				hmExtAction.put("params", params(r.param("extparams" + sExt)));
			tmExt.put(Integer.parseInt(sExt), new ArrayList<>(List.of(Integer.parseInt(sExt), sState, Req.decode(as[1]),
					obj("action", r.m_server.toJson(hmExtAction)))));
		}
		hm.put("menuplays", intParam(r, "menuplays", 0));
		hm.put("whisper", intParam(r, "whisper", 0));
		hm.put("usevm", r.param("usevm", "n"));
		hm.put("action", hmAction);
		hm.put("schedule", alRows);
		hm.put("emergency", VvmApi.list(r.param("emergency", "")));
		hm.put("extensions", new ArrayList<>(tmExt.values()));
		return hm;
	}

	/** "tnum,ringtime,noanswer" as the Params object. */
	static Map<String, Object> params(String s) {
		String[] as = (s + ",,").split(",", -1);
		return obj("tnum", as[0], "ringtime", as[1], "noanswer", as[2]);
	}

	/** Multipart: the one file part, whatever its name; a Content-Type field names its type. */
	static Object upload(Req r, VrState vs, VrState.User u) throws Req.Fail {
		if (r.hmFiles.isEmpty())
			throw new Req.Fail(400, "missing file part");
		Req.Part p = r.hmFiles.values().iterator().next();
		State st = r.state;
		State.Upload up = new State.Upload();
		up.sHandle = "u" + st.token();
		up.sOwner = r.oAccount.sNumber;
		up.sName = p.sFileName;
		up.sType = r.param("Content-Type", p.sType);
		if (up.sType == null || up.sType.startsWith("application/octet-stream"))
			up.sType = State.mediaType(p.sFileName, p.abData);
		up.iSize = p.abData.length;
		up.sToken = st.putMedia(p.abData, up.sType);
		st.hmUploads.put(up.sHandle, up);
		return obj("handle", up.sHandle, "name", up.sName, "size", up.iSize, "url", r.mediaUrl(up.sToken), "type", up.sType);
	}
}
