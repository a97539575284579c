package com.norrolor.api.csf;

import com.norrolor.utils.MyUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a folder's "msglist", with the keys the message list adapter shows: "id",
 * "callerid", "annotation" and "date" (epoch seconds).
 */
public class CSFMessage {

	private String m_sID;
	private String m_sCallerID;
	private String m_sAnnotation;
	private String m_sEpochDate;

	public static CSFMessage getMessage(JSONObject joObj) {
		CSFMessage mesg = new CSFMessage();
		mesg.m_sID = joObj.optString("id", null);
		mesg.m_sCallerID = joObj.optString("callerid", null);
		mesg.m_sAnnotation = joObj.optString("annotation", null);
		mesg.m_sEpochDate = joObj.optString("date", null);
		return mesg;
	}

	/**
	 * Keeps array order; the first element that is not an object ends the list.
	 */
	public static ArrayList<CSFMessage> getMessageList(JSONArray msgListJArray) {
		int nMsgCnt = msgListJArray.length();
		ArrayList<CSFMessage> arListMesg = new ArrayList<CSFMessage>(nMsgCnt);
		for (int j = 0; j < nMsgCnt; j++) {
			try {
				arListMesg.add(getMessage(msgListJArray.getJSONObject(j)));
			} catch (JSONException je) {
				break;
			}
		}
		return arListMesg;
	}

	public String getID() { return m_sID; }
	public String getCallerID() { return m_sCallerID; }
	public String getAnnotation() { return m_sAnnotation; }

	/**
	 * A missing or bad date gives the current time.
	 */
	public Date getDate() {
		long lEpoch;
		try {
			lEpoch = Long.parseLong(MyUtils.STR(m_sEpochDate));
		} catch (NumberFormatException e) {
			lEpoch = System.currentTimeMillis() / 1000L;
		}
		return new Date(lEpoch * 1000);
	}
}
