package com.norrolor.android.cimvvm.persistance;

/**
 * Columns of the friends table (DATABASE_CREATE_FRIENDS in DBHelper).
 */
public class Friends {
	public static final String[] ALL_COLUMNS = {
		"_id", "mobile_phone", "home_phone", "work_phone", "other_phone", "name", "facebook_id",
		"status", "avatar" };
}
