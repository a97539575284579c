package com.norrolor.android.cimvvm.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply of GET /me/friends: {"data":[{"id","name"},...]}.
 */
public class FBFriendsResponse extends FBResponse {

	public FBFriendsResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY, "data");
	}

	/**
	 * Null when the reply had no friend list.
	 */
	public ArrayList<FBFriend> getFriends() {
		return FBFriend.getFriendList(m_jaSuccess);
	}
}
