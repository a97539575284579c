// Stand-in replacement for the app's REST server: a test/dev double, not the real server.
// The /urest1.0/csf/ endpoints (push registration, greetings, prefs, log, events, number pools).
package stubserver;

import static stubserver.Req.obj;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CsfApi {

	static final String P = "/urest1.0/csf/";

	static void register(StubServer s) {
		s.route(P + "android/regid", true, r -> {
			State.Account a = r.oAccount;
			String sNew = r.param("new", "");
			// a registration id belongs to one account (one device)
			if (!sNew.isEmpty())
				for (State.Account x : r.state.hmAccounts.values())
					if (sNew.equals(x.sRegId))
						x.sRegId = "";
			a.sRegId = sNew;
			a.sRegType = r.param("type", "");
			a.sRegVer = r.param("ver", "");
			if (r.param("appdomain") != null)
				a.sAppDomain = r.param("appdomain");
			return obj("regid", a.sRegId);
		});
		s.route(P + "greetings/list", true, r -> {
			State.Account a = r.oAccount;
			List<Object> al = new ArrayList<>();
			for (State.Greeting g : a.hmGreetings.values())
				al.add(List.of(g.sId, g.iVersion, greetingState(a, g.sId)));
			return al;
		});
		s.route(P + "greetings/settings", true, r -> {
			State.Account a = r.oAccount;
			String sDef = r.param("default", "");
			if (!sDef.isEmpty()) {
				if (!sDef.equals("system") && !isGreetingId(sDef))
					throw new Req.Fail(404, "no such greeting " + sDef);
				a.sDefGreeting = sDef;
			}
			if (!r.param("busy", "").isEmpty())
				a.bBusy = Req.isTrue(r.param("busy"));
			if (!r.param("extabs", "").isEmpty())
				a.bExtAbs = Req.isTrue(r.param("extabs"));
			if (!r.param("extabsmsg", "").isEmpty())
				a.bExtAbsMsg = Req.isTrue(r.param("extabsmsg"));
			if (!r.param("enterpriseint", "").isEmpty())
				a.bEnterpriseInt = Req.isTrue(r.param("enterpriseint"));
			return obj("defgreeting", a.sDefGreeting, "default", a.sDefGreeting, "busy", a.bBusy, "extabs", a.bExtAbs,
					"extabsmsg", a.bExtAbsMsg, "enterpriseint", a.bEnterpriseInt, "greeting_length", a.iGreetingLength,
					"maxextpersonal", a.iMaxExtPersonal);
		});
		// upload: a new version; an empty audio part deletes the greeting (version 0)
		s.route(P + "upload/greetings/", true, r -> {
			State.Account a = r.oAccount;
			String sId = r.tail(P + "upload/greetings/");
			if (!isGreetingId(sId))
				throw new Req.Fail(404, "no such greeting " + sId);
			Req.Part p = r.hmFiles.get("audio");
			if (p == null)
				throw new Req.Fail(400, "missing audio part");
			State.Greeting g = a.hmGreetings.get(sId);
			if (g != null)
				r.state.hmMedia.remove(g.sToken);
			int iVersion = 0;
			if (p.abData.length == 0) {
				a.hmGreetings.remove(sId);
				if (sId.equals(a.sDefGreeting))
					a.sDefGreeting = "system";
			} else {
				if (g == null) {
					g = new State.Greeting();
					g.sId = sId;
					a.hmGreetings.put(sId, g);
				}
				g.iVersion++;
				g.sToken = r.state.putMedia(p.abData, State.mediaType(p.sFileName, p.abData));
				iVersion = g.iVersion;
			}
			Map<String, Object> hm = new LinkedHashMap<>();
			hm.put(sId, String.valueOf(iVersion));
			return List.of(hm);
		});
		s.route(P + "play/greetings/", true, r -> {
			String sId = r.tail(P + "play/greetings/");
			if (sId.equals("system"))
				return obj("url", r.mediaUrl(r.state.sSystemGreetingToken));
			State.Greeting g = r.oAccount.hmGreetings.get(sId);
			if (g == null)
				throw new Req.Fail(404, "no such greeting " + sId);
			return obj("url", r.mediaUrl(g.sToken));
		});
		s.route(P + "store", true, r -> {
			String sName = r.need("name");
			r.oAccount.hmPrefs.put(sName, r.param("data", ""));
			return obj("name", sName, "data", r.oAccount.hmPrefs.get(sName));
		});
		s.route(P + "retrieve", true, r -> {
			String sName = r.need("name");
			String sData = r.oAccount.hmPrefs.get(sName);
			if (sData == null)
				throw new Req.Fail(404, "no such preference " + sName);
			return obj("name", sName, "data", sData);
		});
		// the app sends its log lines with an empty password: not checked
		s.route(P + "log", false, r -> {
			State.LogLine l = new State.LogLine();
			l.sLogin = r.sUser == null ? "" : r.sUser;
			l.lTimeMs = State.now();
			l.sTxt = r.need("txt");
			r.state.alLogs.add(l);
			return obj("lines", r.state.alLogs.size());
		});
		s.route(P + "inject", true, r -> {
			String sEvent = r.need("event");
			try {
				JsonParser.parseString(sEvent).getAsJsonObject();
			} catch (Exception e) {
				throw new Req.Fail(400, "event is not a JSON object");
			}
			State.Event ev = new State.Event();
			ev.sOwner = r.oAccount.sNumber;
			ev.lTimeMs = State.now();
			ev.sEvent = sEvent;
			r.state.alEvents.add(ev);
			return obj("event", r.state.alEvents.size());
		});
		s.route(P + "poolnumbers", true, CsfApi::poolNumbers);
		s.route(P + "freenumbers", true, CsfApi::poolNumbers);
	}

	static boolean isGreetingId(String sId) {
		return sId.matches("name|personal1|busy|extended|enterpriseint|extpersonal[0-9]+");
	}

	/** name/personal1/extpersonalN: is the default; busy, extended, enterpriseint: the flag. */
	static boolean greetingState(State.Account a, String sId) {
		switch (sId) {
		case "busy":
			return a.bBusy;
		case "extended":
			return a.bExtAbs;
		case "enterpriseint":
			return a.bEnterpriseInt;
		default:
			return sId.equals(a.sDefGreeting);
		}
	}

	/** pool=all|free: area codes; npa (or npa+nxx) with limit: numbers not yet taken by an account. */
	static Object poolNumbers(Req r) {
		State st = r.state;
		String sPool = r.param("pool");
		List<Object> al = new ArrayList<>();
		if (sPool != null && r.param("npa") == null) {
			Map<String, Map<String, Object>> hmAreas = new LinkedHashMap<>();
			for (State.PoolNumber p : st.alPool) {
				boolean bFree = st.account(p.sNumber) == null;
				Map<String, Object> hm = hmAreas.computeIfAbsent(p.sNpa,
						k -> obj("npa", p.sNpa, "state", p.sState, "statelong", p.sStateLong, "count", 0));
				if (bFree || !sPool.equals("free"))
					hm.put("count", (Integer) hm.get("count") + 1);
			}
			for (Map<String, Object> hm : hmAreas.values())
				if (!sPool.equals("free") || (Integer) hm.get("count") > 0)
					al.add(hm);
			return al;
		}
		String sPrefix = State.digits(r.param("npa", ""));
		int iLimit;
		try {
			iLimit = Integer.parseInt(r.param("limit", "-1"));
		} catch (NumberFormatException e) {
			iLimit = -1;
		}
		for (State.PoolNumber p : st.alPool)
			if (p.sNumber.startsWith(sPrefix) && st.account(p.sNumber) == null && (iLimit <= 0 || al.size() < iLimit))
				al.add(obj("number", p.sNumber, "npa", p.sNpa, "nxx", p.sNumber.substring(3, 6), "city", p.sCity, "state", p.sState));
		return al;
	}
}
