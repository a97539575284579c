package com.norrolor.api.vr;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to offers (also acceptoffer and removepending): {"personid"} is required and numeric;
 * the offer-name arrays "has", "had", "available", "pending", and "daysleft", "injeopardy",
 * "account" are read when present. A null reply, as isAccountRegistered may pass, is a failure.
 */
public class VROfferResponse extends VRResponse {

	int m_iPersonId = 0;
	JSONArray m_jaHas;
	JSONArray m_jaHad;
	JSONArray m_jaAvailable;
	JSONArray m_jaPending;
	int m_iDaysLeft;
	boolean m_bInJeopardy;
	String m_sAccountState;

	VROfferResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_iPersonId = m_joSuccess.getInt("personid");
				m_jaHas = m_joSuccess.optJSONArray("has");
				m_jaHad = m_joSuccess.optJSONArray("had");
				m_jaAvailable = m_joSuccess.optJSONArray("available");
				m_jaPending = m_joSuccess.optJSONArray("pending");
				m_iDaysLeft = m_joSuccess.optInt("daysleft");
				m_bInJeopardy = m_joSuccess.optBoolean("injeopardy");
				m_sAccountState = m_joSuccess.optString("account");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	/**
	 * 0 when the reply failed or carried no person id.
	 */
	public int getPersonID() {
		return m_iPersonId;
	}
}
