package com.norrolor.api.ct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group of the contacts service: {"gid" (int, required), "msid", "name", "members" (comma
 * separated abids), "reachme" ("y"/"n"), "greetver", "greeturl", "avatarurl"}. The constructor
 * also serves a group read back from the local groups table.
 */
public class CtGroup {

	private int m_nGID;
	private String m_sMSID;
	private String m_sName;
	private String m_sMembers;
	private boolean m_bReachMe;
	private int m_nGreetVer;
	private String m_sGreetUrl;
	private String m_sAvatarUrl;

	public CtGroup(int nGID, String sMSID, String sName, String sMembers, boolean bReachMe, int nGreetVer, String sGreetUrl, String sAvatarUrl) {
		m_nGID = nGID;
		m_sMSID = sMSID;
		m_sName = sName;
		m_sMembers = sMembers;
		m_bReachMe = bReachMe;
		m_nGreetVer = nGreetVer;
		m_sGreetUrl = sGreetUrl;
		m_sAvatarUrl = sAvatarUrl;
	}

	public static CtGroup getGroup(JSONObject joGroup) throws JSONException {
		return new CtGroup(joGroup.getInt("gid"), joGroup.optString("msid"), joGroup.optString("name"),
				joGroup.optString("members"), "y".equalsIgnoreCase(joGroup.optString("reachme")),
				joGroup.optInt("greetver"), joGroup.optString("greeturl"), joGroup.optString("avatarurl"));
	}

	public int getGID() { return m_nGID; }
	public String getMSID() { return m_sMSID; }
	public String getName() { return m_sName; }
	public String getMembers() { return m_sMembers; }
	public boolean getReachMe() { return m_bReachMe; }
	public int getGreetVer() { return m_nGreetVer; }
	public String getGreetUrl() { return m_sGreetUrl; }
	public String getAvatarUrl() { return m_sAvatarUrl; }
}
