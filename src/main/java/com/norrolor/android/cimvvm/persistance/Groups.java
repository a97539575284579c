package com.norrolor.android.cimvvm.persistance;

/**
 * Columns of the groups table (DATABASE_CREATE_GROUPS in DBHelper). _id comes first: the group
 * chooser reads the row id at index 0.
 */
public class Groups {
	public static final String[] ALL_COLUMNS = {
		"_id", "gid", "name", "reachme", "greeting_id", "greeting_url", "greeting", "avatar_id",
		"avatar_url", "avatar", "ringtone_id", "ringtone_url", "ringtone", "ringback_id",
		"ringback_url", "ringback" };
}
