/*
 * Holds one friend entry from a Graph API friends reply and builds entries from JSON objects or
 * arrays. getFriendList walks a JSON array and hands each element to getFriend, which fills in
 * only the ID and name. Status, avatar and phone numbers are left for callers to set through the
 * setters. toString uses STR to give a text form that tolerates null fields, and main prints each
 * friend parsed from a saved reply file through FBFriendsResponse.
 */
package com.norrolor.android.cimvvm.model;

import com.norrolor.utils.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBFriend {

	private static final String TAG = "FBFriend";
	
	/**
	 * JSON member names that getFriend reads from each friend object.
	 */
	public static final String FB_FRIEND_ID = "id";
	public static final String FB_FRIEND_NAME = "name";

	private String m_sID = null;
	private String m_sName = null;
	private String m_sStatus = null;
	/**
	 * Raw avatar bytes; null means no avatar, which is what hasAvatar tests.
	 */
	private byte[] m_abAvatar = null;

	private String m_sMobileNumber = null;
	private String m_sHomeNumber = null;
	private String m_sWorkNumber = null;
	private String m_sOtherNumber = null;


	public FBFriend() {

	}

	/**
	 * Returns null only for a null argument; otherwise a friend comes back even when parsing
	 * fails. The name is read before the ID, so an object with no name yields a friend with
	 * neither field set, and one with a name but no ID keeps the name with a null ID.
	 */
	public static FBFriend getFriend(JSONObject joFriend) {
		FBFriend friend = null;

		if (joFriend == null) {
			return null;
		}
		friend = new FBFriend();
		try {
			String sTmp = joFriend.getString(FB_FRIEND_NAME);
			friend.setName(sTmp);
			sTmp = joFriend.getString(FB_FRIEND_ID);
			friend.setID(sTmp);
		} catch (Exception e) {
			if (MyLog.ERROR) {
				MyLog.e(TAG, ":failed to parse Friend:" + joFriend + " exp=" + e);
			}
		}
		return friend;
	}

	/**
	 * Returns null for a null array. Parsing stops at the first element that is not a JSON object
	 * and returns the friends built so far, so an array of an object, a number and an object gives
	 * a list of one.
	 */
	public static ArrayList<FBFriend> getFriendList(JSONArray jaFriends) {
		if (jaFriends != null) {
			int nCnt = jaFriends.length();
			ArrayList<FBFriend> arListFriends = new ArrayList<FBFriend>(nCnt);

			for (int i = 0; i < nCnt; i++) {
				try {
					JSONObject joFriend = jaFriends.getJSONObject(i);
					FBFriend friend = getFriend(joFriend);
					arListFriends.add(friend);
				} catch (JSONException e) {
					if (MyLog.ERROR) {
						MyLog.e(TAG, ":to add friend to array jsonex:" + e);
					}
					return arListFriends;
				} catch (Exception e) {
					if (MyLog.ERROR) {
						MyLog.e(TAG, ":to add friend to array ex:" + e);
					}
					return arListFriends;
				}
			}
			return arListFriends;
		}
		return null;
	}


	public String getID() {
		return m_sID;
	}

	public String getName() {
		return m_sName;
	}

	public String getStatus() {
		return m_sStatus;
	}

	public byte[] getAvatar() {
		// The stored array itself is returned, so changes the caller makes show up in this friend.
		return m_abAvatar;  
	}

	public boolean hasAvatar() {
		return (m_abAvatar != null);
	}

	public String getMobileNumber() {
		return m_sMobileNumber;
	}

	public String getHomeNumber() {
		return m_sHomeNumber;
	}

	public String getWorkNumber() {
		return m_sWorkNumber;
	}

	public String getOtherNumber() {
		return m_sOtherNumber;
	}

	public void setID(String sID) {
		m_sID = sID;
	}

	public void setName(String sName) {
		this.m_sName = sName;
	}

	public void setStatus(String sStatus) {
		this.m_sStatus = sStatus;
	}

	public void setAvatar(byte[] abAvatar) {
		m_abAvatar = abAvatar;
	}

	public void setMobileNumber(String sMobileNumber) {
		m_sMobileNumber = sMobileNumber;
	}

	public void setHomeNumber(String sHomeNumber) {
		m_sHomeNumber = sHomeNumber;
	}

	public void setWorkNumber(String sWorkNumber) {
		m_sWorkNumber = sWorkNumber;
	}

	public void setOtherNumber(String sOtherNumber) {
		m_sOtherNumber = sOtherNumber;
	}

	/**
	 * Maps null to an empty string, so toString never prints the word null.
	 */
	public static String STR(String s) {
		return ((s == null)?"":s);
	}

	@Override
	public String toString() {
		// With ID 42 and no name this gives 42:[].
		String sValue = STR(m_sID) + ":[" + STR(m_sName) + "]";
		return sValue;
	}

	public static void main(String args[]) {
		String sFile="friends_response.json";
		FBFriendsResponse oFriendResp = null;
		JSONObject joFriends = null;

		System.out.println("Parsing Friends from file:" + sFile);

		try {
			String sJsonResp = FBRequest.readFileAsString(sFile);
			joFriends = new JSONObject(sJsonResp);
		} catch (Exception e) {
			System.out.println("Error reading file:" + sFile + " exp=" + e);
			System.exit(1);
		}

		oFriendResp = new FBFriendsResponse(joFriends);
		ArrayList<FBFriend> arFriends = oFriendResp.getFriends();
		int i = 0;
		for (FBFriend friend : arFriends) {
			i++;
			System.out.println("Friend:" + i + "/" + arFriends.size() + ":" + friend.toString());
		}
	}


}
