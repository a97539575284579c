package com.norrolor.api.vr;

import com.norrolor.utils.JsonUtils;

import org.json.JSONObject;

/**
 * A note on an activity, a customer or a call. In the notes list it is {"txt", "aid", "abid",
 * "color", "calltype", "tnum"}; an absent key reads as "" or 0.
 */
public class VRNote {
	private String m_sTxt;
	private String m_sActivityId;
	private int m_iAddrBkId;
	private int m_iColor;
	private String m_sCallType;
	private String m_sTNum;

	public VRNote(String sTxt, String sActivityId, int iAddrBkId, int iColor, String sCallType,
			String sTNum) {
		m_sTxt = sTxt;
		m_sActivityId = sActivityId;
		m_iAddrBkId = iAddrBkId;
		m_iColor = iColor;
		m_sCallType = sCallType;
		m_sTNum = sTNum;
	}

	VRNote(JSONObject joNote) {
		this(JsonUtils.getString(joNote, "txt"), JsonUtils.getString(joNote, "aid"),
				JsonUtils.getInt(joNote, "abid"), JsonUtils.getInt(joNote, "color"),
				JsonUtils.getString(joNote, "calltype"), JsonUtils.getString(joNote, "tnum"));
	}

	public String getTxt() {
		return m_sTxt;
	}

	public String getActivityId() {
		return m_sActivityId;
	}

	/**
	 * 0 when the note belongs to no customer.
	 */
	public int getAddrBkId() {
		return m_iAddrBkId;
	}

	public int getColor() {
		return m_iColor;
	}

	public String getCallType() {
		return m_sCallType;
	}

	public String getTNum() {
		return m_sTNum;
	}
}
