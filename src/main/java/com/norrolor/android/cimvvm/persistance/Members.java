package com.norrolor.android.cimvvm.persistance;

/**
 * Columns of the members table (DATABASE_CREATE_MEMBERS in DBHelper).
 */
public class Members {
	public static final String[] ALL_COLUMNS = {
		"_id", "contact_id", "lookup_key", "group_id", "mobile_phone", "home_phone", "work_phone",
		"other_phone" };
}
