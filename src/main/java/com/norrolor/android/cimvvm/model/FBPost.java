/*
 * Turns the array from a Graph API post list into FBPost objects, copying each object's id,
 * message and created_time. getMessage and toString read those copies back, and toString formats
 * each field through FBFriend.STR.
 */
package com.norrolor.android.cimvvm.model;

import com.norrolor.utils.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Graph API post: its id, message and creation time.
 */
public class FBPost {

	private static final String TAG = "FBPost";

	private String m_sID = null;
	private String m_sMessage = null;
	private String m_sCreatedTime = null;

	/**
	 * A null array gives null. Elements that are not objects are skipped.
	 */
	public static ArrayList<FBPost> getPostList(JSONArray jaPosts) {
		if (jaPosts == null)
			return null;
		ArrayList<FBPost> alPosts = new ArrayList<FBPost>(jaPosts.length());
		for (int i = 0; i < jaPosts.length(); i++) {
			// optJSONObject gives null for an element that is not an object, so a list like [post,
			// 5, post] yields two posts and one error log.
			JSONObject joPost = jaPosts.optJSONObject(i);
			if (joPost == null) {
				if (MyLog.ERROR) MyLog.e(TAG, ":not a post at " + i);
				continue;
			}
			FBPost post = new FBPost();
			post.m_sID = joPost.optString("id", null);
			post.m_sMessage = joPost.optString("message", null);
			post.m_sCreatedTime = joPost.optString("created_time", null);
			alPosts.add(post);
		}
		return alPosts;
	}

	public String getMessage() {
		return m_sMessage;
	}

	@Override
	public String toString() {
		return FBFriend.STR(m_sID) + ":" + FBFriend.STR(m_sCreatedTime) + ":[" + FBFriend.STR(m_sMessage) + "]";
	}
}
