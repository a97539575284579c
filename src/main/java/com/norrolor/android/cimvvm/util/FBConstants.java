package com.norrolor.android.cimvvm.util;

/**
 * Facebook constants. The app id is the string resource facebook_app_id.
 */
public class FBConstants {

	/**
	 * Asked for when linking Facebook: the friends' status is read from their posts.
	 */
	public static final String[] FB_PERMISSIONS = { "user_status", "friends_status", "read_stream" };
}
