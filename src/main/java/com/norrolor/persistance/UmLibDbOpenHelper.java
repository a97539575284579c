/*
 * The framework calls onCreate for a new database file and onUpgrade when DATABASE_VERSION exceeds
 * the stored version; cursors come from a TrackingCursorFactory.
 */
package com.norrolor.persistance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrolor.utils.MyLog;

/**
 * Opens the library's own database, which holds the app-log table.
 */
public class UmLibDbOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "umLibDbOH";
	public static final String DATABASE_NAME = "umlib.db";
	/**
	 * Raising this runs onUpgrade, which drops and recreates the log table, so existing log rows
	 * are lost.
	 */
	public static final int DATABASE_VERSION = 1;

	public UmLibDbOpenHelper(Context ctx) {
		super(ctx, DATABASE_NAME, new TrackingCursorFactory(), DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (MyLog.DEBUG) MyLog.d(TAG, "onCreate");
		AppLog.createTable(db);
		AppLog.createTriggers(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int iOldVersion, int iNewVersion) {
		if (MyLog.INFO) MyLog.i(TAG, "onUpgrade:" + iOldVersion + "->" + iNewVersion);
		AppLog.dropTriggers(db);
		AppLog.dropTable(db);
		onCreate(db);
	}
}
