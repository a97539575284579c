/*
 * Stores and reads the contacts table through static methods that take the caller's open
 * SQLiteDatabase. Every write of names and numbers goes through getValues, which cleans the four
 * numbers, and every read goes through fetch, which builds MyContact objects column by column in
 * _id order. createTable must have run before any other call. The sync code selects rows by
 * addrbk_id, state or sync_state, then updates them by abid or row id.
 */
package com.norrolor.android.cimvvm.persistance;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.norrolor.android.cimvvm.model.MyContact;
import com.norrolor.api.ct.CtContact;
import com.norrolor.misc.SyncConstants;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.ArrayList;

/**
 * The contacts table: the app's copy of the contacts kept on the server. addrbk_id is the server's
 * contact id (abid), 0 for a contact the server doesn't have yet. Numbers are stored in
 * cleanPhoneNumber form so lookups by number compare directly. state marks an avatar waiting for
 * upload (SyncConstants.STATE_LOCAL); sync_state marks the rest (SYNC_STATE_LOCAL = changed here,
 * SYNC_STATE_SYNCED = as on the server).
 */
public class Contacts {
	private static final String TAG = "Contacts";
	private static final String TABLE = "contacts";

	private static final String DATABASE_CREATE_CONTACTS =
		"CREATE TABLE IF NOT EXISTS contacts (" +
		"_id INTEGER PRIMARY KEY," +
		"addrbk_id INTEGER DEFAULT 0," +
		"msid TEXT," +
		"first_name TEXT," +
		"last_name TEXT," +
		"home_phone TEXT," +
		"work_phone TEXT," +
		"mobile_phone TEXT," +
		"other_phone TEXT," +
		"avatar BLOB," +
		"avatar_tag TEXT," +
		"state INTEGER DEFAULT 0," +
		"sync_state INTEGER DEFAULT 101);";
	private static final String DATABASE_DROP_CONTACTS = "DROP TABLE IF EXISTS contacts";

	/**
	 * fetch reads the columns by position in this order, so a column added here must also be read
	 * at the matching index in fetch and in the MyContact constructor.
	 */
	private static final String[] ALL_COLUMNS = {
		"_id", "addrbk_id", "msid", "first_name", "last_name", "home_phone", "work_phone",
		"mobile_phone", "other_phone", "avatar", "avatar_tag", "state", "sync_state" };

	public static void createTable(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_CONTACTS);
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL(DATABASE_DROP_CONTACTS);
	}

	/**
	 * The contact table has no triggers.
	 */
	public static void createTriggers(SQLiteDatabase db) {
	}

	public static void dropTriggers(SQLiteDatabase db) {
	}

	public static boolean createContact(SQLiteDatabase db, CtContact ctContact, int iState, int iSyncState) {
		return createContact(db, ctContact, null, iState, iSyncState);
	}

	/**
	 * addrbk_id is set only on create; the update helpers built on getValues leave it alone. The
	 * avatar and its tag are written only when bytes are given.
	 */
	public static boolean createContact(SQLiteDatabase db, CtContact ctContact, byte[] abAvatar, int iState, int iSyncState) {
		ContentValues cv = getValues(ctContact, iState, iSyncState);
		cv.put("addrbk_id", ctContact.getABID());
		if (abAvatar != null) {
			cv.put("avatar", abAvatar);
			cv.put("avatar_tag", ctContact.getAvatarTag());
		}
		long lRowId = db.insert(TABLE, null, cv);
		if (MyLog.DEBUG) MyLog.d(TAG, "createContact:abid=" + ctContact.getABID() + " rowId=" + lRowId);
		// SQLiteDatabase.insert returns the new row id or -1 on error, so false means the row was
		// not written.
		return lRowId > 0;
	}

	public static boolean deleteByAddrBkId(SQLiteDatabase db, int iAddrBkId) {
		return db.delete(TABLE, "addrbk_id=?", new String[] { String.valueOf(iAddrBkId) }) > 0;
	}

	/**
	 * Overwrites names and numbers of the row with that abid; the avatar stays.
	 */
	public static boolean updateUsingAddrBkId(SQLiteDatabase db, CtContact ctContact, int iAddrBkId, int iState, int iSyncState) {
		ContentValues cv = getValues(ctContact, iState, iSyncState);
		// Returns true when at least one row matched; if no row holds that abid, nothing is
		// inserted and the result is false. msid, state and sync_state are overwritten along with
		// the names and numbers.
		return db.update(TABLE, cv, "addrbk_id=?", new String[] { String.valueOf(iAddrBkId) }) > 0;
	}

	/**
	 * Gives the row of myContact the server's id, e.g. after the server created it.
	 */
	public static int updateAddrBkId(SQLiteDatabase db, MyContact myContact, int iAddrBkId, int iState, int iSyncState) {
		ContentValues cv = new ContentValues();
		cv.put("addrbk_id", iAddrBkId);
		cv.put("state", iState);
		cv.put("sync_state", iSyncState);
		// Matches by local row id because the row may still have abid 0; returns the number of
		// rows changed, which is 0 when the row is gone.
		return db.update(TABLE, cv, "_id=?", new String[] { String.valueOf(myContact.getRowId()) });
	}

	public static int updateAvatar(SQLiteDatabase db, int iAddrBkId, byte[] abAvatar, String sAvatarTag, int iState, int iSyncState) {
		ContentValues cv = new ContentValues();
		cv.put("avatar", abAvatar);
		cv.put("avatar_tag", sAvatarTag);
		cv.put("state", iState);
		cv.put("sync_state", iSyncState);
		return db.update(TABLE, cv, "addrbk_id=?", new String[] { String.valueOf(iAddrBkId) });
	}

	public static ArrayList<MyContact> fetchContactByNumber(SQLiteDatabase db, String sNumber) {
		// Cleaning the input the same way getValues cleaned the stored numbers lets the query
		// compare the text directly; an input that cleans to empty returns an empty list without
		// querying.
		String sClean = MyUtils.cleanPhoneNumber(sNumber);
		if (MyUtils.isEmpty(sClean))
			return new ArrayList<MyContact>();
		return fetch(db, "mobile_phone=? OR home_phone=? OR work_phone=? OR other_phone=?",
				new String[] { sClean, sClean, sClean, sClean });
	}

	/**
	 * The contacts the server knows, keyed by their abid.
	 */
	public static SparseArray<MyContact> fetchContactsWithAddrBkIds(SQLiteDatabase db) {
		SparseArray<MyContact> saContacts = new SparseArray<MyContact>();
		// Rows come in _id order, so if two rows share an abid, the later row replaces the earlier
		// one in the map.
		for (MyContact c : fetch(db, "addrbk_id>0", null))
			saContacts.put(c.getAddrBkId(), c);
		return saContacts;
	}

	public static ArrayList<MyContact> fetchContactsWithoutAddrBkIds(SQLiteDatabase db) {
		// The complement of addrbk_id>0 above: it catches rows created with the column default 0
		// and rows holding null.
		return fetch(db, "addrbk_id IS NULL OR addrbk_id<=0", null);
	}

	public static ArrayList<MyContact> fetchLocalContacts(SQLiteDatabase db) {
		return fetch(db, "sync_state=?", new String[] { String.valueOf(SyncConstants.SYNC_STATE_LOCAL) });
	}

	public static ArrayList<MyContact> fetchContactsWithNewAvatars(SQLiteDatabase db) {
		return fetch(db, "state=?", new String[] { String.valueOf(SyncConstants.STATE_LOCAL) });
	}

	private static ContentValues getValues(CtContact ctContact, int iState, int iSyncState) {
		ContentValues cv = new ContentValues();
		cv.put("msid", ctContact.getMSID());
		cv.put("first_name", ctContact.getFirstName());
		cv.put("last_name", ctContact.getLastName());
		cv.put("home_phone", MyUtils.cleanPhoneNumber(ctContact.getHomePhone()));
		cv.put("work_phone", MyUtils.cleanPhoneNumber(ctContact.getBizPhone()));
		cv.put("mobile_phone", MyUtils.cleanPhoneNumber(ctContact.getCellPhone()));
		cv.put("other_phone", MyUtils.cleanPhoneNumber(ctContact.getOtherPhone()));
		cv.put("state", iState);
		cv.put("sync_state", iSyncState);
		return cv;
	}

	private static ArrayList<MyContact> fetch(SQLiteDatabase db, String sWhere, String[] asArgs) {
		ArrayList<MyContact> alContacts = new ArrayList<MyContact>();
		Cursor c = null;
		try {
			// Any query or read failure is logged, and the rows read so far are returned, so
			// callers get an empty or partial list instead of an exception. The cursor is closed
			// in every case.
			c = db.query(TABLE, ALL_COLUMNS, sWhere, asArgs, null, null, "_id ASC");
			while (c.moveToNext()) {
				alContacts.add(new MyContact(c.getLong(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
						c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getBlob(9), c.getString(10),
						c.getInt(11), c.getInt(12)));
			}
		} catch (Exception e) {
			if (MyLog.WARNING) MyLog.w(TAG, "fetch:" + sWhere + ":failed:" + e);
		} finally {
			if (c != null)
				c.close();
		}
		return alContacts;
	}
}
