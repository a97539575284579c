// Stand-in replacement for the app's REST server: a test/dev double, not the real server.
// The /urest1.0/contacts/ endpoints (contacts and groups of an account).
package stubserver;

import static stubserver.Req.obj;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ContactsApi {

	static final String P = "/urest1.0/contacts/";

	static void register(StubServer s) {
		s.route(P + "contacts", true, r -> {
			List<Object> al = new ArrayList<>();
			for (State.Contact c : r.oAccount.alContacts)
				al.add(contactJson(r, c));
			return al;
		});
		// GET with query fields (addContact) or multipart with an optional photo part
		s.route(P + "replace/contact", true, ContactsApi::replaceContact);
		s.route(P + "groups", true, r -> {
			List<Object> al = new ArrayList<>();
			for (State.Group g : r.oAccount.alGroups)
				al.add(groupJson(r, g));
			return al;
		});
		s.route(P + "replace/group", true, ContactsApi::replaceGroup);
		s.route(P + "delete/group", true, r -> {
			State.Group g = group(r.oAccount, gid(r));
			if (g == null)
				throw new Req.Fail(404, "no such group");
			r.oAccount.alGroups.remove(g);
			return obj("gid", g.iGid);
		});
	}

	static int gid(Req r) throws Req.Fail {
		try {
			return Integer.parseInt(r.param("gid", "-1").trim());
		} catch (NumberFormatException e) {
			throw new Req.Fail(400, "bad gid");
		}
	}

	static State.Group group(State.Account a, int iGid) {
		for (State.Group g : a.alGroups)
			if (g.iGid == iGid)
				return g;
		return null;
	}

	/** Upsert: abid > 0 names the contact; else msid finds or creates it. Only sent fields change. */
	static Object replaceContact(Req r) throws Req.Fail {
		State.Account a = r.oAccount;
		int iAbid;
		try {
			iAbid = Integer.parseInt(r.param("abid", "0").trim());
		} catch (NumberFormatException e) {
			throw new Req.Fail(400, "bad abid");
		}
		String sMsid = r.param("msid", "");
		State.Contact c = null;
		for (State.Contact x : a.alContacts)
			if ((iAbid > 0 && x.iAbid == iAbid) || (iAbid <= 0 && !sMsid.isEmpty() && x.sMsid.equals(sMsid)))
				c = x;
		if (c == null && iAbid > 0)
			throw new Req.Fail(404, "no such contact " + iAbid);
		long lNow = State.now();
		if (c == null) {
			c = new State.Contact();
			c.iAbid = r.state.m_iNextAbid++;
			c.lCreatedMs = lNow;
			a.alContacts.add(c);
		}
		if (!sMsid.isEmpty())
			c.sMsid = sMsid;
		c.sFirstName = r.param("firstname") != null ? r.param("firstname") : c.sFirstName;
		c.sLastName = r.param("lastname") != null ? r.param("lastname") : c.sLastName;
		c.sHomePhone = r.param("homephone") != null ? r.param("homephone") : c.sHomePhone;
		c.sBizPhone = r.param("bizphone") != null ? r.param("bizphone") : c.sBizPhone;
		c.sCellPhone = r.param("cellphone") != null ? r.param("cellphone") : c.sCellPhone;
		c.sOtherPhone = r.param("otherphone") != null ? r.param("otherphone") : c.sOtherPhone;
		for (Req.Part p : r.hmFiles.values()) {
			if (c.sPhotoToken != null)
				r.state.hmMedia.remove(c.sPhotoToken);
			c.sPhotoToken = p.abData.length == 0 ? null : r.state.putMedia(p.abData, State.mediaType(p.sFileName, p.abData));
			c.iPhotoVer++;
		}
		c.lUpdatedMs = lNow;
		return contactJson(r, c);
	}

	/**
	 * gid -1 with an msid finds or creates by msid. Part "greeting" sets the group greeting (empty
	 * removes it); any other file part is the group photo. rmorphans=y deletes contacts in no group.
	 */
	static Object replaceGroup(Req r) throws Req.Fail {
		State.Account a = r.oAccount;
		int iGid = gid(r);
		String sMsid = r.param("msid", "");
		State.Group g = null;
		if (iGid != -1) {
			g = group(a, iGid);
			if (g == null)
				throw new Req.Fail(404, "no such group " + iGid);
		} else {
			if (sMsid.isEmpty())
				throw new Req.Fail(400, "gid or msid needed");
			for (State.Group x : a.alGroups)
				if (x.sMsid.equals(sMsid))
					g = x;
			if (g == null) {
				g = new State.Group();
				g.iGid = r.state.m_iNextGid++;
				a.alGroups.add(g);
			}
		}
		if (!sMsid.isEmpty())
			g.sMsid = sMsid;
		if (r.param("name") != null)
			g.sName = r.param("name");
		if (r.param("members") != null)
			g.sMembers = r.param("members");
		if (r.param("reachme") != null)
			g.bReachMe = Req.isTrue(r.param("reachme"));
		for (Req.Part p : r.hmFiles.values()) {
			boolean bEmpty = p.abData.length == 0;
			if (p.sName.equals("greeting")) {
				if (g.sGreetToken != null)
					r.state.hmMedia.remove(g.sGreetToken);
				g.sGreetToken = bEmpty ? null : r.state.putMedia(p.abData, State.mediaType(p.sFileName, p.abData));
				g.iGreetVer = bEmpty ? 0 : g.iGreetVer + 1;
			} else {
				if (g.sPhotoToken != null)
					r.state.hmMedia.remove(g.sPhotoToken);
				g.sPhotoToken = bEmpty ? null : r.state.putMedia(p.abData, State.mediaType(p.sFileName, p.abData));
			}
		}
		if (Req.isTrue(r.param("rmorphans"))) {
			Set<String> hsMembers = new HashSet<>();
			for (State.Group x : a.alGroups)
				for (String sAbid : x.sMembers.split(","))
					hsMembers.add(sAbid.trim());
			a.alContacts.removeIf(c -> !hsMembers.contains(String.valueOf(c.iAbid)));
		}
		return groupJson(r, g);
	}

	static Map<String, Object> contactJson(Req r, State.Contact c) {
		String sFileAs = c.sLastName.isEmpty() ? c.sFirstName : c.sFirstName.isEmpty() ? c.sLastName : c.sLastName + ", " + c.sFirstName;
		return obj("abid", c.iAbid, "msid", c.sMsid, "firstname", c.sFirstName, "lastname", c.sLastName, "fileas", sFileAs,
				"homephone", c.sHomePhone, "bizphone", c.sBizPhone, "cellphone", c.sCellPhone, "otherphone", c.sOtherPhone,
				"favorite", c.bFavorite, "created", c.lCreatedMs / 1000, "updated", c.lUpdatedMs / 1000,
				"avatarurl", c.sPhotoToken == null ? "" : r.mediaUrl(c.sPhotoToken),
				"avatartag", c.sPhotoToken == null ? "" : String.valueOf(c.iPhotoVer));
	}

	static Map<String, Object> groupJson(Req r, State.Group g) {
		return obj("gid", g.iGid, "msid", g.sMsid, "name", g.sName, "members", g.sMembers, "reachme", g.bReachMe ? "y" : "n",
				"greetver", g.iGreetVer, "greeturl", g.sGreetToken == null ? "" : r.mediaUrl(g.sGreetToken),
				"avatarurl", g.sPhotoToken == null ? "" : r.mediaUrl(g.sPhotoToken));
	}
}
