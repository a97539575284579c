/*
 * Adds a company flag to the VRCustomer record, set directly or read from a customers-list object,
 * where an absent "company" key reads as false.
 */
package com.norrolor.api.sc;

import com.norrolor.api.vr.VRCustomer;
import com.norrolor.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A customer of the sc service: the VRCustomer record plus "company" (true/false).
 */
public class ScCustomer extends VRCustomer {
	private boolean m_bCompany;

	public ScCustomer(int iAbId, int iState, String sFileAs, String sFirstName, String sLastName,
			int iFavorite, ArrayList<String> alMobile, ArrayList<String> alWork,
			ArrayList<String> alHome, ArrayList<String> alOther, boolean bCompany) {
		// The superclass turns any null number list into an empty one.
		super(iAbId, iState, sFileAs, sFirstName, sLastName, iFavorite, alMobile, alWork, alHome,
				alOther);
		m_bCompany = bCompany;
	}

	/**
	 * Records read from JSON always get SyncConstants.STATE_DEFAULT as their sync state.
	 */
	ScCustomer(JSONObject joCust) {
		super(joCust);
		m_bCompany = JsonUtils.getBoolean(joCust, "company", false);
	}

	public boolean isCompany() {
		return m_bCompany;
	}
}
