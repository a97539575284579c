package com.norrolor.android.cimvvm.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply of GET <user>/feed: {"data":[post,...]}.
 */
public class FBFeedResponse extends FBResponse {

	public FBFeedResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY, "data");
	}

	/**
	 * Null when the reply had no post list.
	 */
	public ArrayList<FBPost> getPosts() {
		return FBPost.getPostList(m_jaSuccess);
	}
}
