package com.norrolor.android.cimvvm.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reply of GET <id>/posts: {"data":[post,...]} or {"error":{"type","message"}}. The status is the
 * message of the newest post that has one.
 */
public class FBPostsResponse extends FBResponse {

	public FBPostsResponse(JSONObject joResp) {
		super(joResp, RESPONSE_TYPE_ARRAY, "data");
		if (!m_bSuccess) {
			JSONObject joError = joResp.optJSONObject("error");
			if (joError != null) {
				m_sErrType = joError.optString("type", null);
				m_sErrMsg = joError.optString("message", "");
			}
		}
	}

	/**
	 * Null when no post carries a message.
	 */
	public String getStatus() {
		ArrayList<FBPost> alPosts = FBPost.getPostList(m_jaSuccess);
		if (alPosts != null) {
			for (FBPost post : alPosts) {
				if (post.getMessage() != null)
					return post.getMessage();
			}
		}
		return null;
	}
}
