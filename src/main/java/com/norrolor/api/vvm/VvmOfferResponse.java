/*
 * Parses the offers reply once, in the constructor, into private fields that the getters return
 * unchanged; the accept and remove-pending replies reuse this by extending it. Only a successful
 * envelope is read, and a missing "personid" turns the whole reply into a parse error through
 * setParseError.
 */
package com.norrolor.api.vvm;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to offers: "personid" is required; the offer-name arrays "has", "had", "available",
 * "pending", the "features" and "capabilities" arrays, "daysleft", "injeopardy" and "account"
 * ("state[,substate]") are read when present. An absent array stays null.
 */
public class VvmOfferResponse extends VvmResponse {

	private String m_sPersonId;
	private JSONArray m_jaHas;
	private JSONArray m_jaHad;
	private JSONArray m_jaAvailable;
	private JSONArray m_jaPending;
	private JSONArray m_jaFeatures;
	private JSONArray m_jaCapabilities;
	private int m_nDaysLeft;
	private boolean m_bInJeopardy;
	private String m_sAccountState;

	public VvmOfferResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				// Read first: when "personid" is absent, getString throws and none of the fields
				// below are filled.
				m_sPersonId = m_joSuccess.getString("personid");
				m_jaHas = m_joSuccess.optJSONArray("has");
				m_jaHad = m_joSuccess.optJSONArray("had");
				m_jaAvailable = m_joSuccess.optJSONArray("available");
				m_jaPending = m_joSuccess.optJSONArray("pending");
				m_jaFeatures = m_joSuccess.optJSONArray("features");
				m_jaCapabilities = m_joSuccess.optJSONArray("capabilities");
				// An absent key gives 0 here and false below, so such a reply reads as zero days
				// left and not in jeopardy.
				m_nDaysLeft = m_joSuccess.optInt("daysleft");
				m_bInJeopardy = m_joSuccess.optBoolean("injeopardy");
				// An absent "account" gives an empty string, not null.
				m_sAccountState = m_joSuccess.optString("account");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	public String getPersonID() { return m_sPersonId; }
	public JSONArray getHasOffers() { return m_jaHas; }
	public JSONArray getHadOffers() { return m_jaHad; }
	public JSONArray getAvailableOffers() { return m_jaAvailable; }
	public JSONArray getPendingOffers() { return m_jaPending; }
	public JSONArray getFeatures() { return m_jaFeatures; }
	public JSONArray getCapabilities() { return m_jaCapabilities; }
	public int getDaysLeft() { return m_nDaysLeft; }
	public boolean getInJeopardy() { return m_bInJeopardy; }
	public String getAccountState() { return m_sAccountState; }
}
