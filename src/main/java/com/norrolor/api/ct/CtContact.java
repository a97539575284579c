/*
 * Holds one contact built from a contacts-service JSON object; the constructor copies each key
 * into a field once and the getters only return them, so an instance never changes after
 * construction.
 */
package com.norrolor.api.ct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One contact of the contacts service: {"abid" (int, required), "msid", "firstname", "lastname",
 * "fileas", "homephone", "bizphone", "cellphone", "otherphone", "favorite", "created", "updated"
 * (epoch seconds), "avatarurl", "avatartag"}. Absent strings read as "".
 */
public class CtContact {

	private int m_nABID;
	private String m_sMSID;
	private String m_sFirstName;
	private String m_sLastName;
	private String m_sFileAs;
	private String m_sHomePhone;
	private String m_sBizPhone;
	private String m_sCellPhone;
	private String m_sOtherPhone;
	private boolean m_bFavorite;
	private long m_lCreated;
	private long m_lUpdated;
	private String m_sAvatarUrl;
	private String m_sAvatarTag;

	/**
	 * Throws JSONException only when "abid" is missing or not numeric; every other key falls back
	 * to a default ("", false or 0), so a sparse object still builds.
	 */
	public CtContact(JSONObject joContact) throws JSONException {
		m_nABID = joContact.getInt("abid");
		m_sMSID = joContact.optString("msid");
		m_sFirstName = joContact.optString("firstname");
		m_sLastName = joContact.optString("lastname");
		m_sFileAs = joContact.optString("fileas");
		m_sHomePhone = joContact.optString("homephone");
		m_sBizPhone = joContact.optString("bizphone");
		m_sCellPhone = joContact.optString("cellphone");
		m_sOtherPhone = joContact.optString("otherphone");
		// Gives false when favorite is absent or unreadable as a boolean.
		m_bFavorite = joContact.optBoolean("favorite");
		// Absent or non-numeric times give 0, so an unset time cannot be told from the epoch.
		m_lCreated = joContact.optLong("created");
		m_lUpdated = joContact.optLong("updated");
		m_sAvatarUrl = joContact.optString("avatarurl");
		m_sAvatarTag = joContact.optString("avatartag");
	}

	/**
	 * Only the abid is sure to come from the reply; other values may be defaults.
	 */
	public int getABID() { return m_nABID; }
	public String getMSID() { return m_sMSID; }
	public String getFirstName() { return m_sFirstName; }
	public String getLastName() { return m_sLastName; }
	public String getFileAs() { return m_sFileAs; }
	public String getHomePhone() { return m_sHomePhone; }
	public String getBizPhone() { return m_sBizPhone; }
	public String getCellPhone() { return m_sCellPhone; }
	public String getOtherPhone() { return m_sOtherPhone; }
	public boolean isFavorite() { return m_bFavorite; }
	public long getCreated() { return m_lCreated; }
	public long getUpdated() { return m_lUpdated; }
	public String getAvatarUrl() { return m_sAvatarUrl; }
	public String getAvatarTag() { return m_sAvatarTag; }
}
