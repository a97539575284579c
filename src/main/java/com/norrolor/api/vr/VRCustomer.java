package com.norrolor.api.vr;

import com.norrolor.misc.SyncConstants;
import com.norrolor.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A customer (address book record). In the customers list it is {"abid", "fileas", "firstname",
 * "lastname", "favorite" (true/false), "mobile", "work", "home", "other" (arrays of numbers)};
 * an absent key reads as 0, "", false or an empty list. The state is the local sync state:
 * SyncConstants.STATE_NEW marks a record the server has not seen yet.
 */
public class VRCustomer {
	private int m_iAbId;
	private int m_iState;
	private String m_sFileAs;
	private String m_sFirstName;
	private String m_sLastName;
	private int m_iFavorite;
	private ArrayList<String> m_alMobile;
	private ArrayList<String> m_alWork;
	private ArrayList<String> m_alHome;
	private ArrayList<String> m_alOther;

	/**
	 * A null number list is kept as an empty one.
	 */
	public VRCustomer(int iAbId, int iState, String sFileAs, String sFirstName, String sLastName,
			int iFavorite, ArrayList<String> alMobile, ArrayList<String> alWork,
			ArrayList<String> alHome, ArrayList<String> alOther) {
		m_iAbId = iAbId;
		m_iState = iState;
		m_sFileAs = sFileAs;
		m_sFirstName = sFirstName;
		m_sLastName = sLastName;
		m_iFavorite = iFavorite;
		m_alMobile = (alMobile != null) ? alMobile : new ArrayList<String>();
		m_alWork = (alWork != null) ? alWork : new ArrayList<String>();
		m_alHome = (alHome != null) ? alHome : new ArrayList<String>();
		m_alOther = (alOther != null) ? alOther : new ArrayList<String>();
	}

	protected VRCustomer(JSONObject joCust) {
		this(JsonUtils.getInt(joCust, "abid"), SyncConstants.STATE_DEFAULT,
				JsonUtils.getString(joCust, "fileas"), JsonUtils.getString(joCust, "firstname"),
				JsonUtils.getString(joCust, "lastname"),
				JsonUtils.getBoolean(joCust, "favorite", false) ? 1 : 0,
				getNumbers(joCust, "mobile"), getNumbers(joCust, "work"),
				getNumbers(joCust, "home"), getNumbers(joCust, "other"));
	}

	private static ArrayList<String> getNumbers(JSONObject joCust, String sName) {
		ArrayList<String> alNumbers = new ArrayList<String>();
		JSONArray jaNumbers = JsonUtils.getJSONArray(joCust, sName);
		for (int i = 0; jaNumbers != null && i < jaNumbers.length(); i++) {
			alNumbers.add(jaNumbers.optString(i));
		}
		return alNumbers;
	}

	public int getAbId() {
		return m_iAbId;
	}

	public int getState() {
		return m_iState;
	}

	public String getFileAs() {
		return m_sFileAs;
	}

	public String getFirstName() {
		return m_sFirstName;
	}

	public String getLastName() {
		return m_sLastName;
	}

	/**
	 * 0 for no, anything else for yes.
	 */
	public int getFavorite() {
		return m_iFavorite;
	}

	public ArrayList<String> getMobile() {
		return m_alMobile;
	}

	public ArrayList<String> getWork() {
		return m_alWork;
	}

	public ArrayList<String> getHome() {
		return m_alHome;
	}

	public ArrayList<String> getOther() {
		return m_alOther;
	}
}
