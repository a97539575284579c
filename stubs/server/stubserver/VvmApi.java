// Stand-in replacement for the app's REST server: a test/dev double, not the real server.
// The /urest1.0/vvm/ endpoints (registration, status and settings, offers, messages, uploads).
package stubserver;

import static stubserver.Req.obj;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Maps each vvm path under P to a handler through StubServer.route. Each handler reads its
 * parameters from the Req and reads or changes the caller's State.Account and the shared State
 * maps (jobs, codes, shares, uploads, media). It then returns a map built with obj, or throws
 * Req.Fail with a status and message. Routes that take a message id look it up through msg, and
 * the listing, single-message, update and confirm routes all build their message objects through
 * msgJson. Verification jobs succeed once their delay has passed or on their second checkjob poll,
 * whichever comes first.
 */
class VvmApi {

	static final String P = "/urest1.0/vvm/";

	static void register(StubServer s) {
		s.route(P + "register", false, VvmApi::registerAccount);
		s.route(P + "sendpin", false, VvmApi::sendPin);
		s.route(P + "status", true, r -> {
			r.needService();
			return settings(r.state, r.oAccount);
		});
		s.route(P + "settings", true, VvmApi::updateSettings);
		s.route(P + "setcid", true, r -> {
			String sCid = r.param("cid", "");
			if (sCid.equals("null"))
				sCid = "";
			if (sCid.isEmpty())
				throw new Req.Fail(202, "invalid client id");
			r.oAccount.sCid = sCid;
			return obj("cid", sCid);
		});
		s.route(P + "offers", true, VvmApi::offers);
		s.route(P + "acceptoffer", true, VvmApi::acceptOffer);
		s.route(P + "removepending", true, r -> {
			State.Account a = r.oAccount;
			if (!a.alPending.remove(r.need("offer")))
				throw new Req.Fail(404, "no such pending offer");
			return obj("personid", a.sPersonId, "has", new ArrayList<>(a.alHas), "pending", new ArrayList<>(a.alPending));
		});
		s.route(P + "quit", true, r -> {
			State.Account a = r.oAccount;
			a.sState = "cancelled";
			for (String sOffer : a.alHas)
				if (!a.alHad.contains(sOffer))
					a.alHad.add(sOffer);
			a.alHas.clear();
			a.alAvailable.clear();
			a.alPending.clear();
			return obj("personid", a.sPersonId, "account", a.sState);
		});
		s.route(P + "verifyforward", true, r -> {
			State st = r.state;
			State.Job j = new State.Job();
			j.sJobId = "job" + (st.m_iNextJob++);
			j.sOwner = r.oAccount.sNumber;
			j.sAni = r.param("ani", "");
			j.lCreatedMs = State.now();
			j.lDoneMs = j.lCreatedMs + st.lJobDelayMs;
			st.hmJobs.put(j.sJobId, j);
			return obj("jobid", j.sJobId);
		});
		s.route(P + "checkjob", true, VvmApi::checkJob);
		s.route(P + "verify", true, r -> {
			State st = r.state;
			State.Code c = new State.Code();
			c.sPnum = State.digits(r.need("pnum"));
			c.sCode = st.digitsCode(6);
			c.sOwner = r.oAccount.sNumber;
			c.lExpiresMs = State.now() + st.lCodeLifeMs;
			st.hmCodes.put(c.sPnum, c);
			st.sms("code", c.sPnum, "Your verification code is " + c.sCode);
			return obj("pnum", c.sPnum, "sent", true);
		});
		s.route(P + "checkcode", true, r -> {
			String sPnum = State.digits(r.need("pnum"));
			State.Code c = r.state.hmCodes.get(sPnum);
			if (c == null || !c.sOwner.equals(r.oAccount.sNumber) || State.now() > c.lExpiresMs)
				throw new Req.Fail(404, "no code pending for " + sPnum);
			if (!c.sCode.equals(r.param("code")))
				throw new Req.Fail(403, "wrong code");
			r.state.hmCodes.remove(sPnum);
			r.oAccount.hsVerified.add(sPnum);
			return obj("pnum", sPnum, "verified", true);
		});
		s.route(P + "messages", true, VvmApi::messages);
		s.route(P + "message/", true, r -> {
			r.needService();
			return msgJson(r, msg(r, r.tail(P + "message/")), r.param("fmt", "mp3"));
		});
		s.route(P + "updatemsg", true, r -> {
			State.Message m = msg(r, r.need("id"));
			String sState = r.param("state");
			if (sState != null) {
				String sCanon = null;
				for (String sOk : new String[] { "New", "Unread", "Read" })
					if (sOk.equalsIgnoreCase(sState))
						sCanon = sOk;
				if (sCanon == null)
					throw new Req.Fail(400, "bad state " + sState);
				m.sState = sCanon;
			}
			if (r.param("flag") != null)
				m.bFlag = Req.isTrue(r.param("flag"));
			return msgJson(r, m, "amr");
		});
		s.route(P + "playconfirm", true, r -> {
			State.Message m = msg(r, r.need("id"));
			m.sState = "Read";
			m.iDsn = 0;
			return msgJson(r, m, "amr");
		});
		s.route(P + "delmsg", true, r -> {
			State.Account a = r.oAccount;
			List<String> alDone = new ArrayList<>();
			for (String sId : r.need("msg").split(",")) {
				State.Message m = a.message(sId.trim());
				if (m == null)
					continue;
				if (m.sFolder.equals("Trash")) {
					a.alMessages.remove(m);
					r.state.hmMedia.remove(m.sMediaToken);
				} else {
					m.sFolder = "Trash";
				}
				alDone.add(m.sId);
			}
			if (alDone.isEmpty())
				throw new Req.Fail(404, "no such message");
			return obj("deleted", alDone);
		});
		s.route(P + "share/", true, r -> {
			State.Message m = msg(r, r.tail(P + "share/"));
			State.Share sh = null;
			for (State.Share x : r.state.hmShares.values())
				if (x.sOwner.equals(m.sOwner) && x.sMsgId.equals(m.sId))
					sh = x;
			if (sh == null) {
				sh = new State.Share();
				sh.sToken = r.state.token();
				sh.sOwner = m.sOwner;
				sh.sMsgId = m.sId;
				r.state.hmShares.put(sh.sToken, sh);
			}
			return obj("id", m.sId, "turl", r.baseUrl() + "/s/" + sh.sToken);
		});
		s.route(P + "upload", true, r -> {
			Req.Part p = r.hmFiles.get("attach");
			if (p == null)
				throw new Req.Fail(400, "missing attach part");
			State st = r.state;
			State.Upload u = new State.Upload();
			u.sHandle = "u" + st.token();
			u.sOwner = r.oAccount.sNumber;
			u.sName = p.sFileName;
			u.sType = r.param("Content-Type", p.sType != null ? p.sType : State.mediaType(p.sFileName, p.abData));
			u.iSize = p.abData.length;
			u.sToken = st.putMedia(p.abData, u.sType);
			st.hmUploads.put(u.sHandle, u);
			return obj("handle", u.sHandle, "name", u.sName, "size", u.iSize, "url", r.mediaUrl(u.sToken), "type", u.sType);
		});
		s.route(P + "sendmsg", true, r -> {
			r.needService();
			State st = r.state;
			State.Account to = st.account(r.need("to"));
			if (to == null)
				throw new Req.Fail(404, "no such subscriber " + r.param("to"));
			State.Upload u = st.hmUploads.get(r.need("attach"));
			if (u == null || !u.sOwner.equals(r.oAccount.sNumber))
				throw new Req.Fail(404, "no such upload");
			State.Message m = st.leaveMessage(to, r.oAccount.sNumber, r.oAccount.sName, st.hmMedia.get(u.sToken).abData, u.sType, -1, null);
			return obj("mimetype", u.sType, "when", (int) (m.lCreatedMs / 1000));
		});
	}

	static Object registerAccount(Req r) throws Req.Fail {
		State st = r.state;
		String sNumber = State.digits(r.need("pnum"));
		if (sNumber.isEmpty())
			throw new Req.Fail(400, "bad pnum");
		String sCid = r.param("cid", "");
		if (sCid.isEmpty() || sCid.equals("null"))
			throw new Req.Fail(202, "invalid client id");
		State.Account a = st.account(sNumber);
		boolean bPickup = a != null;
		if (a == null)
			a = st.createAccount(sNumber, st.digitsCode(4));
		a.sCid = sCid;
		a.sAppDomain = r.param("appdomain", a.sAppDomain);
		for (String sKey : new String[] { "client", "os", "di", "as", "mfg", "mod", "bra", "prod", "asref" })
			if (r.param(sKey) != null)
				a.hmDevice.put(sKey, r.param(sKey));
		// an existing account's PIN goes only by SMS (sendpin), to the number's owner
		return obj("personid", a.sPersonId, "pin", bPickup ? "" : a.sPin, "fwd", st.fwd(a), "unfwd", st.unfwd(a), "access", a.sAccess,
				"aanum", a.sAaNum, "pickup", bPickup ? "true" : "false", "offer", a.alHas.isEmpty() ? a.sState : a.alHas.get(0));
	}

	static Object sendPin(Req r) throws Req.Fail {
		State st = r.state;
		State.Account a = st.account(r.need("pnum"));
		if (a == null)
			throw new Req.Fail(404, "no such account");
		st.sms("pin", a.sNumber, "Your voicemail PIN is " + a.sPin);
		return obj("src", st.sSmsSource);
	}

	/** The status / settings object (vvm/status and vvm/settings answer the same). */
	static Map<String, Object> settings(State st, State.Account a) {
		String sReachMe = a.sReachMe != null ? a.sReachMe : (a.sRegId.isEmpty() ? "sms" : "push");
		return obj("vvm", a.bVvm, "email", a.bEmail, "emailaddr", a.sEmailAddr, "sms", a.sSms, "reachme", sReachMe,
				"fwd", st.fwd(a), "unfwd", st.unfwd(a), "access", a.sAccess, "name", a.sName, "transcribe", a.bTranscribe,
				"emailnotif", a.sEmailNotif, "smsnotif", a.sSmsNotif, "fmfm", a.sFmFm);
	}

	static Object updateSettings(Req r) {
		State.Account a = r.oAccount;
		if (r.param("reachme") != null)
			a.sReachMe = r.param("reachme");
		if (r.param("email") != null)
			a.bEmail = Req.isTrue(r.param("email"));
		if (r.param("emailaddr") != null)
			a.sEmailAddr = r.param("emailaddr", a.sNumber + "+vm@vm.example.test");
		if (r.param("smsnotif") != null)
			a.sSmsNotif = r.param("smsnotif");
		if (r.param("emailnotif") != null)
			a.sEmailNotif = r.param("emailnotif");
		if (r.param("fmfm") != null)
			a.sFmFm = r.param("fmfm");
		return settings(r.state, a);
	}

	static Object offers(Req r) {
		State.Account a = r.oAccount;
		long lNow = State.now();
		return obj("personid", a.sPersonId, "has", new ArrayList<>(a.alHas), "had", new ArrayList<>(a.alHad),
				"available", new ArrayList<>(a.alAvailable), "pending", new ArrayList<>(a.alPending),
				"daysleft", String.valueOf(a.daysLeft(lNow)), "injeopardy", "false", "account", a.accountState(lNow),
				"features", new ArrayList<>(a.alFeatures), "capabilities", new ArrayList<>(a.alCapabilities), "credits", a.iCredits);
	}

	/** No payment can be taken here: "paid" is refused; "onhold" (the app's cancel) is accepted. */
	static Object acceptOffer(Req r) throws Req.Fail {
		State.Account a = r.oAccount;
		String sOffer = r.need("offer");
		if (sOffer.equals("paid"))
			throw new Req.Fail(402, "payment required: no payment can be taken here");
		if (!a.alAvailable.contains(sOffer))
			throw new Req.Fail(409, "offer " + sOffer + " not available");
		if (sOffer.equals("onhold")) {
			for (String s : a.alHas)
				if (!a.alHad.contains(s))
					a.alHad.add(s);
			a.alHas.clear();
			a.sState = "onhold";
		}
		a.alHas.add(sOffer);
		a.alAvailable.remove(sOffer);
		return obj("personid", a.sPersonId, "has", new ArrayList<>(a.alHas), "pending", new ArrayList<>(a.alPending));
	}

	/** Completes after State.lJobDelayMs or on the next poll; maxwait (s, at most 10) long-polls. */
	static Object checkJob(Req r) throws Exception {
		State st = r.state;
		State.Job j = st.hmJobs.get(r.need("jobid"));
		if (j == null || !j.sOwner.equals(r.oAccount.sNumber))
			throw new Req.Fail(404, "no such job");
		j.iPolls++;
		int iWait;
		try {
			iWait = Math.max(0, Math.min(10, Integer.parseInt(r.param("maxwait", "0"))));
		} catch (NumberFormatException e) {
			iWait = 0;
		}
		long lUntil = Math.min(j.lDoneMs, State.now() + iWait * 1000L);
		for (long lLeft = lUntil - State.now(); lLeft > 0 && j.iPolls < 2; lLeft = lUntil - State.now())
			st.wait(lLeft); // releases the state lock while waiting
		if (State.now() >= j.lDoneMs || j.iPolls >= 2)
			j.sStatus = "success";
		return obj("jobid", j.sJobId, "status", j.sStatus);
	}

	static Object messages(Req r) throws Req.Fail {
		r.needService();
		List<String> alFolders = list(r.param("folder", "Inbox,Trash"));
		List<String> alStates = list(r.param("state", ""));
		List<String> alTypes = list(r.param("type", ""));
		int iMax;
		try {
			iMax = Integer.parseInt(r.param("max", "-1"));
		} catch (NumberFormatException e) {
			iMax = -1;
		}
		String sFmt = r.param("fmt", "amr");
		List<Object> alOut = new ArrayList<>();
		for (String sFolder : alFolders) {
			String sName = sFolder.equalsIgnoreCase("inbox") ? "Inbox" : sFolder.equalsIgnoreCase("trash") ? "Trash" : sFolder;
			List<State.Message> alMsgs = new ArrayList<>();
			for (int i = r.oAccount.alMessages.size() - 1; i >= 0; i--) {
				State.Message m = r.oAccount.alMessages.get(i);
				if (!m.sFolder.equals(sName) || (!alStates.isEmpty() && !hasIgnoreCase(alStates, m.sState)))
					continue;
				boolean bType = alTypes.isEmpty();
				for (String sType : alTypes)
					bType |= m.sType.toLowerCase().startsWith(sType.toLowerCase());
				if (bType)
					alMsgs.add(m);
			}
			alMsgs.sort((x, y) -> Long.compare(y.lCreatedMs, x.lCreatedMs));
			List<Object> alJson = new ArrayList<>();
			for (State.Message m : alMsgs)
				if (iMax <= 0 || alJson.size() < iMax)
					alJson.add(msgJson(r, m, sFmt));
			alOut.add(obj("folder", sName, "msglist", alJson));
		}
		return obj("folderlist", alOut);
	}

	static List<String> list(String s) {
		List<String> al = new ArrayList<>();
		for (String x : Arrays.asList(s.split(",")))
			if (!x.trim().isEmpty())
				al.add(x.trim());
		return al;
	}

	static boolean hasIgnoreCase(List<String> al, String s) {
		for (String x : al)
			if (x.equalsIgnoreCase(s))
				return true;
		return false;
	}

	static State.Message msg(Req r, String sId) throws Req.Fail {
		State.Message m = r.oAccount.message(sId);
		if (m == null)
			throw new Req.Fail(404, "no such message " + sId);
		return m;
	}

	/** The message object; media at absolute URLs that work without credentials. */
	static Map<String, Object> msgJson(Req r, State.Message m, String sFmt) {
		boolean bVideo = m.sType.equals("video");
		String sUrl = r.mediaUrl(m.sMediaToken);
		return obj("id", m.sId, "state", m.sState, "type", m.sType, "flag", m.bFlag, "color", m.iColor, "sysmsg", m.bSysMsg,
				"duration", m.iDuration, "ourdate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(m.lCreatedMs)),
				"date", String.valueOf(m.lCreatedMs / 1000), "callerid", m.sCallerId, "callerName", m.sCallerName,
				"annotation", m.sAnnotation, "s2t", m.sS2T, "priority", m.sPriority, "private", m.bPrivate, "dsn", m.iDsn,
				"audioURL", bVideo ? "" : sUrl + "?fmt=" + URLEncoder.encode(sFmt, StandardCharsets.UTF_8),
				"videoURL", bVideo ? sUrl : "",
				"thumbURL", bVideo ? r.baseUrl() + "/media/t/" + m.sMediaToken + "?v=1" : "");
	}
}
