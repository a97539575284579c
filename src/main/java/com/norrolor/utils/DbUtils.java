package com.norrolor.utils;

import android.database.Cursor;

/**
 * Reads a column of the cursor's current row by name. A missing column or a null value gives
 * 0 or null.
 */
public class DbUtils {

	public static int getInt(Cursor c, String sColumn) {
		int iCol = c.getColumnIndex(sColumn);
		return (iCol < 0 || c.isNull(iCol)) ? 0 : c.getInt(iCol);
	}

	public static long getLong(Cursor c, String sColumn) {
		int iCol = c.getColumnIndex(sColumn);
		return (iCol < 0 || c.isNull(iCol)) ? 0L : c.getLong(iCol);
	}

	public static String getString(Cursor c, String sColumn) {
		int iCol = c.getColumnIndex(sColumn);
		return (iCol < 0 || c.isNull(iCol)) ? null : c.getString(iCol);
	}
}
