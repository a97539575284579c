/*
 * Keeps one app-wide SQLite database of voice messages, friends, groups with their members, and
 * contacts, and wraps the reads and writes made against it. getInstance builds a single DBHelper
 * on the application context, and open() fetches the shared mDb connection through the nested
 * SQLiteOpenHelper subclass, which creates the schema or rebuilds it on a version change. Write
 * methods use mDb directly, so they need a prior successful open(); most readers first check that
 * mDb is open and return null or -1 otherwise. Writers build ContentValues and return a row id or
 * whether any row changed, while readers return Cursors the caller closes, or single values.
 * Contact rows are handled by Contacts, which is handed the same connection.
 */
package com.norrolor.android.cimvvm.persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.norrolor.android.cimvvm.model.MyContact;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.ct.CtContact;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.ArrayList;

public class DBHelper {

    private static final String TAG = "DBHelper";
    /**
     * The same name is given to SQLiteOpenHelper and to Context.deleteDatabase, so deleteDatabase
     * removes exactly the file the helper opened; changing it makes the app start from a new empty
     * file.
     */
    private static final String DATABASE_NAME = "cimvvm.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file; a lower stored
     * version runs onUpgrade, which drops and re-creates the tables named in dropTables, so
     * raising it discards messages, friends and contact rows on each upgraded install.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Each ALTER statement adds one column that the CREATE statements below already include;
     * SQLite rejects adding a column that already exists, so none of these can run against a table
     * built from those CREATE statements.
     */
    private static final String DATABASE_ALTER_MEMBERS_VERSION_3_1 = "ALTER TABLE members ADD mobile_phone TEXT;";
    private static final String DATABASE_ALTER_MEMBERS_VERSION_3_2 = "ALTER TABLE members ADD home_phone TEXT;";
    private static final String DATABASE_ALTER_MEMBERS_VERSION_3_3 = "ALTER TABLE members ADD work_phone TEXT;";
    private static final String DATABASE_ALTER_MEMBERS_VERSION_3_4 = "ALTER TABLE members ADD other_phone TEXT;";
    private static final String DATABASE_ALTER_MESSAGES_VERSION_4_1 = "ALTER TABLE messages ADD s2t TEXT;";
    private static final String DATABASE_ALTER_MESSAGES_VERSION_4_2 = "ALTER TABLE messages ADD sysmsg INT DEFAULT 0;";
    private static final String DATABASE_ALTER_MESSAGES_VERSION_5_1 = "ALTER TABLE messages ADD video_url TEXT;";
    private static final String DATABASE_ALTER_MESSAGES_VERSION_5_2 = "ALTER TABLE messages ADD video BLOB;";
    private static final String DATABASE_ALTER_MESSAGES_VERSION_6_1 = "ALTER TABLE messages ADD thumb_url TEXT;";
    private static final String DATABASE_ALTER_MESSAGES_VERSION_6_2 = "ALTER TABLE messages ADD thumb BLOB;";
    private static final String DATABASE_ALTER_MESSAGES_VERSION_6_3 = "ALTER TABLE messages ADD dsn INTEGER;";
    /**
     * UNIQUE(group_id,contact_id) lets a contact appear at most once per group, and replaceMember
     * relies on that constraint to overwrite the existing row. group_id holds groups._id, the
     * local row id, not the outside gid.
     */
    private static final String DATABASE_CREATE_MEMBERS =
        "CREATE TABLE IF NOT EXISTS members (" +
        "_id INTEGER PRIMARY KEY," +
        "contact_id INTEGER," +
        "lookup_key TEXT," +
        "group_id INTEGER REFERENCES groups(_id), " +
        "mobile_phone TEXT," +
        "home_phone TEXT," +
        "work_phone TEXT," +
        "other_phone TEXT," +
        "UNIQUE(group_id,contact_id));";
    /**
     * _id is the local row id that members point at and that the updateGroupX methods match on,
     * while gid is the outside group number, unique here, that updateGroup and fetchGroupByGroupId
     * match on.
     */
    private static final String DATABASE_CREATE_GROUPS =
        "CREATE TABLE IF NOT EXISTS groups (" +
        "_id INTEGER PRIMARY KEY," +
        "gid INTEGER," +
        "name TEXT NOT NULL," +
        "reachme INTEGER DEFAULT 0," +
        "greeting_id TEXT," +
        "greeting_url TEXT," +
        "greeting BLOB," +
        "avatar_id TEXT," +
        "avatar_url TEXT," +
        "avatar BLOB," +
        "ringtone_id TEXT," +
        "ringtone_url TEXT," +
        "ringtone BLOB," +
        "ringback_id TEXT," +
        "ringback_url TEXT," +
        "ringback BLOB," +
        "UNIQUE(gid));";
    /**
     * mid is unique, so inserting a message with a mid that is already stored fails and insert
     * returns -1; later writes address a message either by mid or by its _id. New rows get state
     * 'New' and type 'vm' when those columns are left out.
     */
    private static final String DATABASE_CREATE_MESSAGES =
        "CREATE TABLE IF NOT EXISTS messages (" +
        "_id INTEGER PRIMARY KEY," +
        "mid TEXT NOT NULL," +
        "state TEXT DEFAULT 'New' NOT NULL," +
        "type TEXT DEFAULT 'vm' NOT NULL," +
        "flag INTEGER DEFAULT 0," +
        "color INTEGER DEFAULT 0," +
        "duration INTEGER DEFAULT 0," +
        "ourdate TEXT," +
        "date_epoch INTEGER," +
        "caller_id TEXT," +
        "caller_name TEXT," +
        "audio_url TEXT," +
        "video_url TEXT," +
        "thumb_url TEXT," +
        "annotation TEXT," +
        "priority TEXT," +
        "private INTEGER DEFAULT 0," +
        "audio BLOB," +
        "video BLOB," +
        "thumb BLOB," +
        "s2t INTEGER DEFAULT 0," +
        "sysmsg TEXT," +
        "dsn INTEGER," +
        "UNIQUE(mid));";
    /**
     * facebook_id is unique, so a second createFriend with the same id fails; the four phone
     * columns are what the ByNumber lookups compare against, and they hold numbers already passed
     * through cleanPhoneNumber.
     */
    private static final String DATABASE_CREATE_FRIENDS =
        "CREATE TABLE IF NOT EXISTS friends (" +
        "_id INTEGER PRIMARY KEY," +
        "mobile_phone TEXT," +
        "home_phone TEXT," +
        "work_phone TEXT," +
        "other_phone TEXT," +
        "name TEXT," +
        "facebook_id TEXT," +
        "status TEXT," +
        "avatar BLOB," +
        "UNIQUE(facebook_id));";
    /**
     * Fires before each groups row is deleted and removes the member rows whose group_id equals
     * that row's _id, so deleteGroup and deleteGroups also clear the group's membership with no
     * extra statement.
     */
    private static final String DATABASE_CREATE_TRIGGER_DELETE_MEMBERS_ON_DELETE_GROUP = "CREATE TRIGGER IF NOT EXISTS delete_members_on_delete_group " +
            "BEFORE DELETE ON groups FOR EACH ROW BEGIN " +
            "  DELETE from members where group_id=old._id; END ;";

    /**
     * Used by dropTables and dropTriggers; IF EXISTS lets them run on a database where the table
     * or trigger is already gone without throwing.
     */
    private static final String DATABASE_DROP_MESSAGES = "DROP TABLE IF EXISTS messages";
    private static final String DATABASE_DROP_FRIENDS = "DROP TABLE IF EXISTS friends";
    private static final String DATABASE_DROP_TRIGGER_DELETE_MEMBERS_ON_DELETE_GROUP = "DROP TRIGGER IF EXISTS delete_members_on_delete_group";
    private static final String TRIGGER_DELETE_MEMBERS_ON_DELETE_GROUP = "delete_members_on_delete_group";
    /**
     * The one shared connection: null until open() succeeds, replaced by deleteDatabase, and used
     * by every data method of this class.
     */
    private SQLiteDatabase mDb;
    /**
     * Always the application context (see getInstance), held for the life of the singleton.
     */
    private final Context mCtx;
    /**
     * Non-null only after open() has fetched a writable database; the dbg methods and
     * deleteDatabase call through it without a null check.
     */
    private DatabaseHelper mDbHelper = null;
    /**
     * The single instance handed out by getInstance; created on the first call and never replaced.
     */
    private static DBHelper mInstance = null;

    private DBHelper(Context ctx) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "DBHelper");
        mCtx = ctx;
    }

    /**
     * The first call fixes the context; later calls return the same object and ignore their
     * argument. Taking getApplicationContext keeps the long-lived singleton from holding an
     * Activity.
     */
    public static DBHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Open the database, creating it if needed.
     *
     * @return true if the database is open, false if opening it failed
     */
    public boolean open() {
        if (MyLog.VERBOSE)
            MyLog.v(TAG, "open:get a writeable DB");
        //If we don't have a helper yet, open one
        if (null == mDbHelper) {
            try {
                if (MyLog.VERBOSE)
                    MyLog.v(TAG, "open:Opening");
                // mDbHelper is set before the writable database is fetched, and cleared again if
                // that fails. After the first successful call, open() returns true without looking
                // at mDb again, so the query methods check mDb
                // for null and isOpen themselves.
                mDbHelper = new DatabaseHelper(mCtx);
                // getWritableDatabase creates or upgrades the file on first use, running onCreate
                // or onUpgrade here; an exception from either lands in the catch below, and open()
                // reports false.
                mDb = mDbHelper.getWritableDatabase();
            }
            catch (Exception e) {
                if (MyLog.ERROR)
                    MyLog.d(TAG, "open:failed to open db:ex=" + e);
                // Clearing the helper lets a later open() try the whole sequence again instead of
                // returning true with no usable connection.
                mDbHelper = null;
                return false;
            }
        }
        else {
            if (MyLog.VERBOSE)
                MyLog.v(TAG, "open:Already Open");
        }
        // Reached both after a fresh open and when a helper already existed, so true here does not
        // prove that mDb is still open.
        return true;
    }

    public void close() {
        //The database is a singleton and stays open
    }

    /**
     * Closes the shared connection, deletes the file, then asks the same helper for a writable
     * database; with the file gone the helper creates it again and runs onCreate, so mDb ends up
     * pointing at empty tables. It needs a prior successful open(), since it uses mDb and
     * mDbHelper directly.
     */
    public boolean deleteDatabase() {
        boolean result = true;
        try {
            mDb.close();
        }
        catch (Exception e) {
            if (MyLog.ERROR)
                MyLog.d(TAG, "delDb:close failed ex=" + e.toString());
            // A failed close returns before the file is touched, so the old data stays in place.
            return false;
        }
        try {
            mCtx.deleteDatabase(DATABASE_NAME);
            mDb = mDbHelper.getWritableDatabase();
        }
        catch (Exception eg) {
            if (MyLog.ERROR)
                MyLog.d(TAG, "delDb:del failed ex=" + eg.toString());
            // On this path mDb still holds the closed connection, so readers that check isOpen()
            // return null or -1 until a new connection is obtained.
            result = false;
        }
        return result;
    }

    /**
     * Each dbg method passes the shared connection to the helper method of the same purpose; they
     * need a successful open() first, since mDbHelper is null before that.
     */
    public void dbgDropTables() {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "dbgDropTables");
        // dropTables removes messages, friends and the contact table; groups and members are left
        // in place.
        mDbHelper.dropTables(mDb);
    }

    public void dbgDropTriggers() {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "dbgDropTriggers");
        mDbHelper.dropTriggers(mDb);
    }

    public void dbgCreateTables() {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "dbgCreateTables");
        // The CREATE statements use IF NOT EXISTS, so on a live database this only adds tables
        // that are missing and keeps existing rows.
        mDbHelper.createTables(mDb);
    }

    public void dbgSeedTestData() {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "dbgSeedTestData");
        mDbHelper.dbgSeedTestData(mDb);
    }

    /**
     * Runs the helper's onCreate on the open connection; with the tables present it adds nothing,
     * and on a read-only connection it throws SQLException.
     */
    public void dbgOnCreate() {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "dbgOnCreate");
        mDbHelper.onCreate(mDb);
    }

    /**
     * Inserts a message without media blobs, so audio, video and thumb stay NULL until one of the
     * updateMessageX methods fills them. Returns the new row id, or -1 when the insert fails, for
     * example on a mid that is already stored.
     */
    public long createMessage(String sMsgID,
                              String sState,
                              String sType,
                              int nFlag,
                              int nColor,
                              int nDuration,
                              String sOurDate,
                              long lDate,
                              String sCallerId,
                              String sCallerName,
                              String sAudioUrl,
                              String sVideoUrl,
                              String sThumbUrl,
                              String sAnnotation,
                              String sPriority,
                              int iPrivate,
                              String sS2T,
                              int nSysMsg,
                              int nDsn) {
        ContentValues initialValues = new ContentValues();
        initialValues.clear();
        initialValues.put("mid",            sMsgID);
        initialValues.put("state",          sState);
        initialValues.put("type",           sType);
        initialValues.put("flag",           nFlag);
        initialValues.put("color",          nColor);
        initialValues.put("duration",       nDuration);
        initialValues.put("ourdate",        sOurDate);
        initialValues.put("date_epoch",     lDate);
        // caller_id is stored cleaned so it can equal the member phone numbers, which
        // replaceMember also stores cleaned; the joins in fetchMessages order 3 and
        // fetchMessageCallerInGroupCount compare the two directly.
        initialValues.put("caller_id",      MyUtils.cleanPhoneNumber(sCallerId));
        initialValues.put("caller_name",    sCallerName);
        initialValues.put("audio_url",      sAudioUrl);
        initialValues.put("video_url",      sVideoUrl);
        initialValues.put("thumb_url",      sThumbUrl);
        initialValues.put("annotation",     sAnnotation);
        initialValues.put("priority",       sPriority);
        initialValues.put("private",        iPrivate);
        initialValues.put("s2t",            sS2T);
        initialValues.put("sysmsg",         nSysMsg);
        initialValues.put("dsn",            nDsn);
        return mDb.insert("messages", null, initialValues);
    }

    /**
     * Same insert as the overload above but with the three blobs; a null array is put as a null
     * value and stored as NULL, not skipped.
     */
    public long createMessage(String sMsgID,
                              String sState,
                              String sType,
                              int nFlag,
                              int nColor,
                              int nDuration,
                              String sOurDate,
                              long lDate,
                              String sCallerId,
                              String sCallerName,
                              String sAudioUrl,
                              String sVideoUrl,
                              String sThumbUrl,
                              String sAnnotation,
                              String sPriority,
                              int iPrivate,
                              byte[] abAudio,
                              byte[] abVideo,
                              byte[] abThumb,
                              String sS2T,
                              int nSysMsg,
                              int nDsn) {
        ContentValues initialValues = new ContentValues();
        initialValues.clear();
        initialValues.put("mid",            sMsgID);
        initialValues.put("state",          sState);
        initialValues.put("type",           sType);
        initialValues.put("flag",           nFlag);
        initialValues.put("color",          nColor);
        initialValues.put("duration",       nDuration);
        initialValues.put("ourdate",        sOurDate);
        initialValues.put("date_epoch",     lDate);
        initialValues.put("caller_id",      MyUtils.cleanPhoneNumber(sCallerId));
        initialValues.put("caller_name",    sCallerName);
        initialValues.put("audio_url",      sAudioUrl);
        initialValues.put("video_url",      sVideoUrl);
        initialValues.put("thumb_url",      sThumbUrl);
        initialValues.put("annotation",     sAnnotation);
        initialValues.put("priority",       sPriority);
        initialValues.put("private",        iPrivate);
        initialValues.put("audio",          abAudio);
        initialValues.put("video",          abVideo);
        initialValues.put("thumb",          abThumb);
        initialValues.put("s2t",            sS2T);
        initialValues.put("sysmsg",         nSysMsg);
        initialValues.put("dsn",            nDsn);
        return mDb.insert("messages", null, initialValues);
    }

    /**
     * Matches on the local _id; true only when a row was actually removed, so a missing row gives
     * false.
     */
    public boolean deleteMessage(long rowId) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "deleteMessage");
        return mDb.delete("messages", "_id=" + rowId, null) > 0;
    }
    
    /**
     * A null where clause deletes every row; on an already empty table the count is 0 and the
     * method returns false, even though nothing went wrong.
     */
    public boolean deleteMessages() {
        if (MyLog.VERBOSE)
            MyLog.v(TAG, "deleteMessages");
        int nCnt = mDb.delete("messages", null, null);
        if (MyLog.DEBUG)
            MyLog.d(TAG, "deleteMessages:Deleted " + nCnt + " messages");
        return nCnt > 0;
    }

    /**
     * Clears the whole friends table; as with deleteMessages, false means no rows were there to
     * delete.
     */
    public boolean deleteFriends() {
        if (MyLog.VERBOSE)
            MyLog.v(TAG, "deleteFriends");
        int nCnt = mDb.delete("friends", null, null);
        if (MyLog.DEBUG)
            MyLog.d(TAG, "deleteFriends:Deleted " + nCnt + " friends");
        return nCnt > 0;
    }

    /**
     * Null avatar and null numbers are left out of the row, so those columns stay NULL; numbers
     * that are given are cleaned first so the ByNumber lookups can match them. A repeated
     * facebook_id breaks the unique constraint and the call returns -1.
     */
    public long createFriend(String sFriendID,
                             String sName,
                             String sStatus,
                             byte[] abAvatar,
                             String sMobileNumber,
                             String sHomeNumber,
                             String sWorkNumber,
                             String sOtherNumber) {
        ContentValues initialValues = new ContentValues();
        initialValues.clear();
        initialValues.put("facebook_id",    sFriendID);
        initialValues.put("name",           sName);
        initialValues.put("status",         sStatus);
        if (abAvatar != null)
            initialValues.put("avatar",     abAvatar);
        if (sMobileNumber != null)
            initialValues.put("mobile_phone",
                                        MyUtils.cleanPhoneNumber(sMobileNumber));
        if (sHomeNumber != null)
            initialValues.put("home_phone",
                                        MyUtils.cleanPhoneNumber(sHomeNumber));
        if (sWorkNumber != null)
            initialValues.put("work_phone",
                                        MyUtils.cleanPhoneNumber(sWorkNumber));
        if (sOtherNumber != null)
            initialValues.put("other_phone",
                                        MyUtils.cleanPhoneNumber(sOtherNumber));
        return mDb.insert("friends", null, initialValues);
    }

    /**
     * String arguments are stored as given, null included, while each blob is added only when
     * non-null. Returns the new row id, or -1 when a group with the same gid already exists.
     */
    public long createGroup(int nGID,
                            String sName,
                            int nReachMe,
                            String sGreetingID,
                            String sGreetingUrl,
                            byte[] abGreeting,
                            String sAvatarID,
                            String sAvatarUrl,
                            byte[] abAvatar,
                            String sRingToneID,
                            String sRingToneUrl,
                            byte[] abRingTone,
                            String sRingBackID,
                            String sRingBackUrl,
                            byte[] abRingBack) {
        ContentValues initialValues = new ContentValues();
        initialValues.clear();
        initialValues.put("gid",                nGID);
        initialValues.put("name",               sName);
        initialValues.put("reachme",            nReachMe);
        initialValues.put("greeting_id",        sGreetingID);
        initialValues.put("greeting_url",       sGreetingUrl);
        if (abGreeting != null)
            initialValues.put("greeting",       abGreeting);
        initialValues.put("avatar_id",          sAvatarID);
        initialValues.put("avatar_url",         sAvatarUrl);
        if (abAvatar != null)
            initialValues.put("avatar",         abAvatar);
        initialValues.put("ringtone_id",        sRingToneID);
        initialValues.put("ringtone_url",       sRingToneUrl);
        if (abRingTone != null)
            initialValues.put("ringtone",       abRingTone);
        initialValues.put("ringback_id",        sRingBackID);
        initialValues.put("ringback_url",       sRingBackUrl);
        if (abRingBack != null)
            initialValues.put("ringback",        abRingBack);
        return mDb.insert("groups", null, initialValues);
    }

    /**
     * Matches the row by gid, not by _id. Null strings overwrite the stored value with NULL, while
     * null blobs are left out and keep the stored media; for example, passing abAvatar null with a
     * new avatar_url changes the URL but keeps the old avatar bytes.
     */
    public boolean updateGroup(int nGID,
                               String sName,
                               int nReachMe,
                               String sGreetingID,
                               String sGreetingUrl,
                               byte[] abGreeting,
                               String sAvatarID,
                               String sAvatarUrl,
                               byte[] abAvatar,
                               String sRingToneID,
                               String sRingToneUrl,
                               byte[] abRingTone,
                               String sRingBackID,
                               String sRingBackUrl,
                               byte[] abRingBack) {
        int nRowsChanged = 0;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateGroup:grpId=" + nGID);
        ContentValues args = new ContentValues();
        args.clear();
        args.put("name",                sName);
        args.put("reachme",             nReachMe);
        args.put("greeting_id",         sGreetingID);
        args.put("greeting_url",        sGreetingUrl);
        if (abGreeting != null)
            args.put("greeting",        abGreeting);
        args.put("avatar_id",           sAvatarID);
        args.put("avatar_url",          sAvatarUrl);
        if (abAvatar != null)
            args.put("avatar",          abAvatar);
        args.put("ringtone_id",         sRingToneID);
        args.put("ringtone_url",        sRingToneUrl);
        if (abRingTone != null)
            args.put("ringtone",        abRingTone);
        args.put("ringback_id",         sRingBackID);
        args.put("ringback_url",        sRingBackUrl);
        if (abRingBack != null)
            args.put("ringback",        abRingBack);
        // No group with that gid gives 0 rows changed and a false result; nothing is inserted.
        nRowsChanged = mDb.update("groups", args, "gid=" + nGID, null);
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateGroup:grpId=" + nGID + " changed=" + nRowsChanged);
        return nRowsChanged > 0;
    }

    /**
     * Matches on the local _id, unlike updateGroup, which uses gid.
     */
    public boolean updateGroupName(long rowId, String sName) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateGroupName");
        ContentValues args = new ContentValues();
        args.put("name", sName);
        return mDb.update("groups", args, "_id=" + rowId, null) > 0;
    }

    /**
     * With a null array, greeting_id is set to NULL and the greeting blob is cleared; otherwise
     * greeting_id is set to the marker string "new_greeting" and the bytes are stored.
     */
    public boolean updateGroupGreeting(long rowId, byte[] abGreeting) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateGroupGreeting rowId=" + rowId);
        ContentValues args = new ContentValues();
        if (abGreeting == null)
            args.putNull("greeting_id");
        else
            args.put("greeting_id", "new_greeting");
        args.put("greeting", abGreeting);
        int nResult;
        nResult = mDb.update("groups", args, "_id=" + rowId, null);
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateGroupGreeting rowId=" + rowId + " result=" + nResult);
        return nResult > 0;
    }

    /**
     * Stores the boolean as 1 or 0 in the INTEGER column reachme, whose default is 0.
     */
    public boolean updateGroupReachMe(long rowId, boolean bReachMe) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateGroupReachMe");
        ContentValues args = new ContentValues();
        if (bReachMe)
            args.put("reachme", 1);
        else
            args.put("reachme", 0);
        return mDb.update("groups", args, "_id=" + rowId, null) > 0;
    }

    /**
     * The blob is written as given, so passing null clears the stored avatar.
     */
    public boolean updateGroupAvatar(long rowId, byte[] abPhoto) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateGroupAvatar");
        ContentValues args = new ContentValues();
        args.put("avatar", abPhoto);
        return mDb.update("groups", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Only the status is non-null, so only the status column is written and the phone numbers and
     * avatar keep their stored values.
     */
    public boolean updateFriendStatus(String sFacebookID, String sStatus) {
        return updateFriend(sFacebookID, null, null, null, null, sStatus, null);
    }

    /**
     * Each null argument is skipped and keeps the stored value instead of clearing it. Numbers go
     * through cleanPhoneNumber, as in createFriend.
     */
    public boolean updateFriend(String sFacebookID,
                                String sMobileNumber,
                                String sHomeNumber,
                                String sWorkNumber,
                                String sOtherNumber,
                                String sStatus,
                                byte[] abPhoto) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateFriendStatus");
        if (MyLog.VERBOSE)
            MyLog.v(TAG, "updateFriendStatus:FBID:" + MyUtils.STR(sFacebookID) +
                         " mnum:" + MyUtils.STR(sMobileNumber) +
                         " hnum:" + MyUtils.STR(sHomeNumber) +
                         " wnum:" + MyUtils.STR(sWorkNumber) +
                         " onum:" + MyUtils.STR(sOtherNumber) +
                         " stat:" + MyUtils.STR(sStatus) +
                         " photo:" + (abPhoto != null));
        ContentValues args = new ContentValues();
        if (sMobileNumber != null)
            args.put("mobile_phone", MyUtils.cleanPhoneNumber(sMobileNumber));
        if (sHomeNumber != null)
            args.put("home_phone", MyUtils.cleanPhoneNumber(sHomeNumber));
        if (sWorkNumber != null)
            args.put("work_phone", MyUtils.cleanPhoneNumber(sWorkNumber));
        if (sOtherNumber != null)
            args.put("other_phone", MyUtils.cleanPhoneNumber(sOtherNumber));
        if (sStatus != null)
            args.put("status", sStatus);
        if (abPhoto != null)
            args.put("avatar", abPhoto);
        //A null id matches no row
        if (sFacebookID == null)
            return false;
        // The id goes in as a bound argument, so any characters in it are matched literally; false
        // means no friend row has that id.
        return mDb.update("friends", args, "facebook_id=?", new String [] {sFacebookID}) > 0;
    }

    /**
     * replace is INSERT OR REPLACE: when the group already holds this contact, the old row is
     * deleted and a new one is inserted. The member then gets a new _id, and a null lookup key
     * leaves lookup_key NULL instead of keeping the old value. Returns the new row id, or -1 on
     * failure.
     */
    public long replaceMember(int nContactID,
                              String sLookupKey,
                              int nGroupRowID,
                              String sMobilePhone,
                              String sHomePhone,
                              String sWorkPhone,
                              String sOtherPhone) {
        ContentValues initialValues = new ContentValues();
        initialValues.clear();
        initialValues.put("contact_id", nContactID);
        if (sLookupKey != null)
            initialValues.put("lookup_key", sLookupKey);
        initialValues.put("group_id",       nGroupRowID);
        initialValues.put("mobile_phone",   MyUtils.cleanPhoneNumber(sMobilePhone));
        initialValues.put("home_phone",     MyUtils.cleanPhoneNumber(sHomePhone));
        initialValues.put("work_phone",     MyUtils.cleanPhoneNumber(sWorkPhone));
        initialValues.put("other_phone",    MyUtils.cleanPhoneNumber(sOtherPhone));
        long lMemberRowId = mDb.replace("members", null, initialValues);
        // Row ids handed out for new rows are positive, so anything not above zero is the -1
        // failure result.
        if (lMemberRowId > 0) {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "replaceMember success rowId=" + lMemberRowId +
                             " contactId=" + nContactID +
                             " mobile=" + MyUtils.STR(sMobilePhone));
        }
        else {
            if (MyLog.ERROR)
                MyLog.e(TAG, "replaceMember failed rowId=" + lMemberRowId +
                             " contactId=" + nContactID +
                             " mobile=" + MyUtils.STR(sMobilePhone));
        }
        return lMemberRowId;
    }

    /**
     * Returns the storage class SQLite reports for the column, such as "integer", "text", "blob"
     * or "null", read from the first row the query returns; there is no ORDER BY, so which row
     * that is depends on SQLite.
     */
    public String getType(String sTableName, String sColumnName) {
        Cursor cType =
          mDb.rawQuery("select typeof (" + sColumnName + ") from " + sTableName, null);
        String sType;
        try {
            cType.moveToFirst();
            sType = cType.getString(0);
        }
        finally {
            // The cursor is closed in finally, so it is released even when reading the first row
            // throws.
            cType.close();
        }
        if (MyLog.DEBUG)
            MyLog.d(TAG, "isPrintable: table:" + sTableName + " column" + sColumnName + " type=" + sType);
        return sType;
    }

    /**
     * Returns every member row in _id order, or null when the database is not open or the query
     * threw; the caller closes a non-null cursor.
     */
    public Cursor fetchMembers() {
        Cursor cMembers = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchMembers");
        if ((mDb!=null) && mDb.isOpen()) {
            try {
                cMembers = mDb.query(
                    "members",
                    Members.ALL_COLUMNS,
                    null,
                    null,
                    null, null, "_id ASC");
                }
            catch (Exception ex) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "fetchMembers:Trouble with Query" + ex);
            }
            // The count is read only for logging; getCount on a null cursor throws, and that
            // exception is swallowed here.
            if (MyLog.DEBUG) {
                try {
                    int nCount = cMembers.getCount();
                    MyLog.d(TAG, "fetchMembers:Count=" + nCount);
                }
                catch (Exception eg) {
                }
            }
        }
        else {
            if (MyLog.DEBUG)
                MyLog.w(TAG, "fetchMembers:DB isn't open");
        }
        return cMembers;
    }

    /**
     * nGroupId is groups._id, the local row id stored in members.group_id, not the outside gid;
     * the cursor holds that group's members in _id order.
     */
    public Cursor fetchMembersByGroupRowId(int nGroupId) {
        Cursor memberCursor = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchMembersByGroupRowId");
        String [] asArgs = {String.valueOf(nGroupId)};
        if ((mDb!=null) && mDb.isOpen()) {
            try {
                memberCursor = mDb.query(
                    "members",
                    Members.ALL_COLUMNS,
                    "group_id = ?",
                    asArgs,
                    null, null, "_id ASC");
            }
            catch (Exception ex) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "fetchMembersByGroupRowId:Trouble with Query" + ex);
            }
            // nCount stays 0 for a null cursor, so the log line cannot tell a failed query from an
            // empty group.
            int nCount = 0;
            if (memberCursor != null)
               nCount = memberCursor.getCount();
            if (MyLog.DEBUG)
                MyLog.d(TAG, "fetchAllMembers:Group="+nGroupId+" Count="+nCount);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "fetchAllMembers:DB isn't open");
        }
        return memberCursor;
    }

    public boolean deleteMember(long rowId) {
        int nNumDeleted = mDb.delete("members", "_id=" + rowId, null);
        if (MyLog.DEBUG)
            MyLog.d(TAG, "deleteMember:rowId=" + rowId + " NumDeleted=" + nNumDeleted);
        return nNumDeleted > 0;
    }

    public boolean deleteMemberByContactId(long lContactId) {
        int nNumDeleted = mDb.delete("members", "contact_id=" + lContactId, null);
        if (MyLog.DEBUG)
            MyLog.d(TAG, "deleteMemberByContactId:contactId=" + lContactId + " NumDeleted=" + nNumDeleted);
        return nNumDeleted > 0;
    }

    /**
     * Returns -1 when the database is not open or the query failed, and 0 when the group has no
     * members, so callers can tell the two apart.
     */
    public int fetchMemberCountByGroupRowId(int nGroupId) {
        int nCount = -1;
        if (MyLog.VERBOSE)
            MyLog.v(TAG, "fetchMemberCountByGroupRowId");
        Cursor cMembers = null;
        String [] asArgs = {String.valueOf(nGroupId)};
        if ((mDb!=null) && mDb.isOpen()) {
            try {
                cMembers = mDb.query (
                    "members",
                    new String[] {"COUNT(*)"},
                    "group_id = ?",
                    asArgs,
                    null, null, "_id ASC");
            }
            catch (Exception ex) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "fetchMemCntByGroupId:Trouble with Query" + ex);
            }
            if (cMembers != null) {
                if (cMembers.moveToFirst()) {
                    // The result column is named after the expression text, so the index is looked
                    // up by the string "COUNT(*)".
                    int nCntColIndx = cMembers.getColumnIndex("COUNT(*)");
                    nCount = cMembers.getInt(nCntColIndx);
                }
                cMembers.close();
            }
            if (MyLog.VERBOSE)
                MyLog.v(TAG, "fethMemCntByGroupId:Group="+nGroupId+" Count="+nCount);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "fetchMemberCountByGroupRowId:DB isn't open");
        }
        return nCount;
    }

    /**
     * Counts member rows with this contact_id; since a contact can appear only once per group, the
     * count equals the number of groups it belongs to, e.g. 2 for a contact in two groups. Returns
     * -1 when not open or on a query error.
     */
    public int fetchGroupCountByContactId(long lContactId) {
        int nCount = -1;
        if (MyLog.VERBOSE)
            MyLog.v(TAG, "fetchGrpCntByContId");
        String [] asArgs = {String.valueOf(lContactId)};
        if ((mDb!=null) && mDb.isOpen()) {
            try {
                Cursor cMembers = null;
                cMembers = mDb.query (
                    "members",
                    new String[] {"COUNT(*)"},
                    "contact_id = ?",
                    asArgs,
                    null, null, "_id ASC");
                if (cMembers != null) {
                    if (cMembers.moveToFirst()) {
                        int nCntColIndx = cMembers.getColumnIndex("COUNT(*)");
                        nCount = cMembers.getInt(nCntColIndx);
                    }
                    cMembers.close();
                }
                if (MyLog.VERBOSE)
                    MyLog.v(TAG, "fethMemCntByContId:Group="+lContactId+" Count="+nCount);
            }
            catch (Exception ex) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "fetchGrpCntByContId:Trouble with Query" + ex);
            }
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "fetchGrpCntByContId:DB isn't open");
        }
        return nCount;
    }

    /**
     * The delete trigger removes the group's member rows before the group row goes.
     */
    public boolean deleteGroup(long rowId) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "deleteGroup");
        return mDb.delete("groups", "_id=" + rowId, null) > 0;
    }

    /**
     * Deletes every group; the trigger fires once per row, so all members of those groups go too.
     */
    public boolean deleteGroups() {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "deleteGroups");
        int nCnt = mDb.delete("groups", null, null);
        if (MyLog.DEBUG)
            MyLog.d(TAG, "deleteGroups:Deleted " + nCnt + " messages");
        return nCnt > 0;
    }

    /**
     * Returns the number of groups, or -1 when the database is not open or the query threw.
     */
    public int fetchGroupCount() {
        int nCount = -1;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchGroupCount");
        if ((mDb!=null) && mDb.isOpen()) {
            Cursor cGroups = null;
            try {
                cGroups = mDb.rawQuery (
                    "select COUNT(*) from groups",
                    null);
            }
            catch (Exception ex) {
                if (MyLog.DEBUG)
                    MyLog.w(TAG, "fetchGroupCnt:Trouble with Query" + ex);
            }
            if (cGroups != null) {
                if (cGroups.moveToFirst()) {
                    int nCntColIndx = cGroups.getColumnIndex("COUNT(*)");
                    nCount = cGroups.getInt(nCntColIndx);
                }
                cGroups.close();
            }
            if (MyLog.DEBUG)
                MyLog.d(TAG, "fetchGroupCount Count="+nCount);
        }
        else {
            if (MyLog.DEBUG)
                MyLog.w(TAG, "fetchSessionsByGroupId:DB isn't open");
        }
        return nCount;
    }

    /**
     * Matches the local _id, so the cursor holds at most one row; the name ordering only matters
     * for the shape of the query.
     */
    public Cursor fetchGroupById(int nRowID) {
        Cursor cursor = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchGroupById");
        String [] asArgs = {String.valueOf(nRowID)};
        if ((mDb!=null) && mDb.isOpen()) {
            try {
                cursor = mDb.query(
                    "groups",
                    Groups.ALL_COLUMNS,
                    "_id = ?",
                    asArgs,
                    null, null, "LOWER(name) ASC");
            }
            catch (Exception ex) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "fetchGroupById:Trouble with Query" + ex);
            }
            if (MyLog.DEBUG)
                MyLog.d(TAG, "fetchGroupById:ID="+nRowID);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "fetchGroupById:DB isn't open");
        }
        return cursor;
    }

    /**
     * '=' uses SQLite's default binary collation, so the match is case-sensitive; names are not
     * unique, so several rows can come back, ordered without regard to case.
     */
    public Cursor fetchGroupByName(String sGroupName) {
        Cursor cursor = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchGroupByName");
        String [] asArgs = {sGroupName};
        if ((mDb!=null) && mDb.isOpen()) {
            try {
                cursor = mDb.query(
                    "groups",
                    Groups.ALL_COLUMNS,
                    "name = ?",
                    asArgs,
                    null, null, "LOWER(name) ASC");
            }
            catch (Exception ex) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "fetchGroupByName:Trouble with Query" + ex);
            }
            if (MyLog.DEBUG)
                MyLog.d(TAG, "fetchGroupById:Name="+MyUtils.STR(sGroupName));
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "fetchGroupByName:DB isn't open");
        }
        return cursor;
    }

    /**
     * Matches the outside gid, which is unique, so the cursor holds at most one row.
     */
    public Cursor fetchGroupByGroupId(int nGroupID) {
        Cursor cursor = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchGroupByGroupId");
        String [] asArgs = {String.valueOf(nGroupID)};
        if ((mDb!=null) && mDb.isOpen()) {
            try {
                cursor = mDb.query(
                    "groups",
                    Groups.ALL_COLUMNS,
                    "gid = ?",
                    asArgs,
                    null, null, "LOWER(name) ASC");
            }
            catch (Exception ex) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "fetchGroupByGroupId:Trouble with Query" + ex);
            }
            if (MyLog.DEBUG)
                MyLog.d(TAG, "fetchGroupByGroupId:ID="+nGroupID);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "fetchGroupByGroupId:DB isn't open");
        }
        return cursor;
    }

    /**
     * Joins each member row of the contact to its group; members has no name column, so "name"
     * resolves to the group's name. For a contact in several groups the first joined row wins, and
     * rows have no ORDER BY. Returns null when there is no match, the database is closed or the
     * column lookup failed.
     */
    public String fetchGroupNameByContactId(long lContactId) {
        String groupName = null;
        if (MyLog.DEBUG) {
            MyLog.d(TAG, "fetchGroupNameByContactId:" + lContactId);
        }
        if ((mDb!=null) && mDb.isOpen()) {
            Cursor cGroups = null;
            String sQuery = "";
            try {
                sQuery = "select * from groups, members "+
                         "where members.group_id=groups._id and "+
                         "members.contact_id="+lContactId;
                cGroups = mDb.rawQuery (sQuery, null);
            }
            catch (Exception ex) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "fetchGroupByContactId:Trouble with Query:" + sQuery + " ex=" + ex);
            }
            if (cGroups != null) {
                if (cGroups.moveToFirst()) {
                    try {
                        int nCntColIndx = cGroups.getColumnIndex("name");
                        groupName = cGroups.getString(nCntColIndx);
                        cGroups.close();
                        return groupName;
                    }
                    catch (Exception e) {
                        groupName = null;
                        if (MyLog.ERROR)
                            MyLog.e(TAG, "fetchGroupByContactId:Error finding columnname");
                        try {cGroups.close();} catch(Exception f) {}
                        return groupName;
                    }
                }
                else {
                    try {cGroups.close();} catch(Exception e) {}
                }
            }
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "fetchGroupById:DB isn't open");
        }
        return groupName;
    }

    /* Note order by LOWER(NAME) */
    public Cursor fetchGroups() {
        Cursor cGroups = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchGroups");
        if ((mDb!=null) && mDb.isOpen()) {
            try {
                cGroups = mDb.query(
                    "groups",
                    Groups.ALL_COLUMNS,
                    null,
                    null,
                    null, null, "LOWER(name) ASC");
            }
            catch (Exception ex) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "fetchGroups:Trouble with Query" + ex);
            }
            if (MyLog.DEBUG) {
                int nCount = cGroups.getCount();
                MyLog.d(TAG, "fetchGroups:Count="+nCount);
            }
        }
        else {
            if (MyLog.DEBUG)
                MyLog.w(TAG, "fetchGroups:DB isn't open");
        }
        return cGroups;
    }

    /**
     * Order 2 lists flagged messages first, each block newest first; order 3 sorts by group name.
     * Returns null when the database is not open or the query threw.
     */
    public Cursor fetchMessages(final int nSortOrder) {
        Cursor cursor = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchMessages");
        if ((mDb!=null) && mDb.isOpen()) {
            String sQuery = "";
            try {
                switch (nSortOrder) {
                    // default sits directly above case 1 and falls into it, so any value other
                    // than 2 or 3, such as 0, gives the newest-first order.
                    default:
                    case 1: {
                        cursor = mDb.query (
                            "messages",
                            Messages.ALL_COLUMNS,
                            null, null, null, null,
                            "date_epoch DESC");
                        } break;
                    case 2: {
                        cursor = mDb.query (
                            "messages",
                            Messages.ALL_COLUMNS,
                            null, null, null, null,
                            "flag DESC,date_epoch DESC");
                        } break;
                    case 3: {
                        //Messages without a group get a placeholder name that
                        //sorts last, so the list is ordered by group name (asc)
                        //then date (desc)
                        sQuery = 
                            "select " +
                            "msg._id '_id'," +
                            "mid,state,type,flag,color,duration," +
                            "ourdate,date_epoch," +
                            "caller_id,caller_name," +
                            "audio_url,video_url,thumb_url," +
                            "annotation,priority,private,s2t,sysmsg," +
                            "case when name is null then 'ZZZ_TPSVM_NO_GROUP_ZZZ' else name end as 'name' " +
                            "from Messages as msg " +
                            "LEFT JOIN members ON caller_id in " +
                                "(mobile_phone,home_phone,work_phone,other_phone) " +
                            "LEFT JOIN groups on group_id=groups._id " +
                            "order by name ASC,date_epoch DESC";
                        // The left join adds one row per matching member, so a caller who is a
                        // member of two groups makes the message appear twice, once under each
                        // group name. This select carries no blob columns and no dsn, and _id is
                        // the message row id.
                        cursor = mDb.rawQuery (sQuery, null);
                        if (MyLog.INFO)
                            MyLog.i(TAG, "fetchMesgs:GROUP_SORT:query=" + sQuery);
                        } break;
                }
            }
            catch (Exception ex) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "fetchMesgs:Trouble with Query" + ex);
                if (MyLog.ERROR)
                    MyLog.e(TAG, "fetchMesgs:FailedQuery:" + sQuery);
            }
            if (MyLog.DEBUG) {
            }
        }
        else {
            if (MyLog.DEBUG)
                MyLog.w(TAG, "fetchMessages:DB isn't open");
        }
        return cursor;
    }

    /**
     * Matches the local _id; the cursor holds at most one row and the caller closes it.
     */
    public Cursor fetchMessage(long rowId) {
        Cursor cursor = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchMessage");
        if ((mDb!=null) && mDb.isOpen()) {
            try {
                cursor = mDb.query(
                    "messages",
                    Messages.ALL_COLUMNS,
                    "_id=" + rowId,
                    null,
                    null, null, null, null);
            }
            catch (Exception ex) {
                if (MyLog.DEBUG)
                    MyLog.w(TAG, "fetchMsg:Trouble with Query" + ex);
            }
        }
        else {
            if (MyLog.DEBUG)
                MyLog.w(TAG, "fetchMessage:DB isn't open");
        }
        return cursor;
    }

    /**
     * Matches the unique mid, so at most one row comes back; a null mid makes the bound query
     * throw, and that exception is caught, leaving a null result.
     */
    public Cursor fetchMsgByMsgId(String sMsgID) {
        Cursor cursor = null;
        if (MyLog.VERBOSE)
            MyLog.v(TAG, "fetchMsgByMsgId");
        if ((mDb!=null) && mDb.isOpen()) {
            String [] asArgs = {sMsgID};
            try {
                cursor = mDb.query(
                    "messages",
                    Messages.ALL_COLUMNS,
                    "mid = ?",
                    asArgs,
                    null, null, null);
            }
            catch (Exception ex) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "fetchMsgByMsgId:Trouble with Query" + ex);
            }
        }
        else {
            if (MyLog.ERROR)
                MyLog.e(TAG, "fetchMsgByMsgId:DB isn't open");
        }
        return cursor;
    }

    /**
     * Matches the row by mid. Each plain field is overwritten, nulls included, while a null audio,
     * video or thumb array is left out, so the stored media survives a refresh of the message
     * metadata.
     */
    public boolean updateMessage(String sMsgId,
                                 String sState,
                                 String sType,
                                 int nFlag,
                                 int nColor,
                                 int nDuration,
                                 String sOurDate,
                                 long lDate,
                                 String sCallerId,
                                 String sCallerName,
                                 String sAudioUrl,
                                 String sVideoUrl,
                                 String sThumbUrl,
                                 String sAnnotation,
                                 String sPriority,
                                 int iPrivate,
                                 byte[] abAudio,
                                 byte[] abVideo,
                                 byte[] abThumb,
                                 String sS2T,
                                 int nSysMsg,
                                 int nDsn) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessage:msgid=" + MyUtils.STR(sMsgId));
        ContentValues args = new ContentValues();
        args.put("state",           sState);
        args.put("type",            sType);
        args.put("flag",            nFlag);
        args.put("color",           nColor);
        args.put("duration",        nDuration);
        args.put("ourdate",         sOurDate);
        args.put("date_epoch",      lDate);
        args.put("caller_id",       MyUtils.cleanPhoneNumber(sCallerId));
        args.put("caller_name",     sCallerName);
        args.put("audio_url",       sAudioUrl);
        args.put("video_url",       sVideoUrl);
        args.put("thumb_url",       sThumbUrl);
        args.put("annotation",      sAnnotation);
        args.put("priority",        sPriority);
        args.put("private",         iPrivate);
        if (abAudio != null) {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "updateMessage:audio != null");
            args.put("audio",           abAudio);
        }
        else {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "updateMessage:audio == null mid=" + sMsgId);
        }
        if (abVideo != null) {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "updateMessage:video != null");
            args.put("video",           abVideo);
        }
        else {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "updateMessage:video == null mid=" + sMsgId);
        }
        if (abThumb != null) {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "updateMessage:thumb != null");
            args.put("thumb",           abThumb);
        }
        else {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "updateMessage:thumb == null mid=" + sMsgId);
        }
        args.put("s2t",             sS2T);
        args.put("sysmsg",          nSysMsg);
        args.put("dsn",             nDsn);
        // False when no message has that mid; the method never inserts, so a new message needs
        // createMessage first.
        return mDb.update(
            "messages",
            args,
            "mid=?",
            new String [] {MyUtils.STR(sMsgId)}) > 0;
    }

    /**
     * Matches the local _id; the state string is stored as given.
     */
    public boolean updateMessageState(long rowId, String sState) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageState");
        ContentValues args = new ContentValues();
        args.put("state", sState);
        return mDb.update("messages", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Replaces or, with null, clears the audio blob of the row with this _id.
     */
    public boolean updateMessageAudio(long rowId, byte[] abAudio) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageAudio");
        ContentValues args = new ContentValues();
        args.put("audio", abAudio);
        return mDb.update("messages", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Writes only the video blob; null clears it.
     */
    public boolean updateMessageVideo(long rowId, byte[] abVideo) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageVideo");
        ContentValues args = new ContentValues();
        args.put("video", abVideo);
        return mDb.update("messages", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Writes video and thumb together in one update, so both change or neither does; a null for
     * either clears that column.
     */
    public boolean updateMessageVideo(long rowId, byte[] abVideo, byte[] abVideoThumb) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageVideoThumb");
        ContentValues args = new ContentValues();
        args.put("video", abVideo);
        args.put("thumb", abVideoThumb);
        return mDb.update("messages", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Writes only the thumb blob of the row with this _id; null clears it.
     */
    public boolean updateMessageVideoThumb(long rowId, byte[] abVideoThumb) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageVideoThumb");
        ContentValues args = new ContentValues();
        args.put("thumb", abVideoThumb);
        return mDb.update("messages", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Same as the row-id overload but matches on mid.
     */
    public boolean updateMessageVideoThumb(String sMsgID, byte[] abVideoThumb) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageVideoThumb");
        ContentValues args = new ContentValues();
        args.put("thumb", abVideoThumb);
        return mDb.update("messages", args, "mid=?", new String [] {MyUtils.STR(sMsgID)}) > 0;
    }

    /**
     * Writes audio and video in one update; null in either clears that column.
     */
    public boolean updateMessageAudioVideo(final long rowId, byte[] abAudio, byte[] abVideo) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageAudio");
        ContentValues args = new ContentValues();
        args.put("audio", abAudio);
        args.put("video", abVideo);
        return mDb.update("messages", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Matches on mid, which the message source supplies, rather than on the local _id.
     */
    public boolean updateMessageAudioByMsgID(String sMsgID, byte[] abAudio) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageAudioByMsgID");
        ContentValues args = new ContentValues();
        args.put("audio", abAudio);
        return mDb.update("messages",
                          args,
                          "mid=?",
                          new String [] {MyUtils.STR(sMsgID)}) > 0;
    }

    /**
     * Writes only the video blob of the message with this mid.
     */
    public boolean updateMessageVideoByMsgID(String sMsgID, byte[] abVideo) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageVideoByMsgID");
        ContentValues args = new ContentValues();
        args.put("video", abVideo);
        return mDb.update("messages",
                          args,
                          "mid=?",
                          new String [] {MyUtils.STR(sMsgID)}) > 0;
    }


    /**
     * Writes audio and video for the message with this mid in one update.
     */
    public boolean updateMessageAudioVideoByMsgID(String sMsgID, byte[] abAudio, byte[] abVideo) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageAudioVideoByMsgID");
        ContentValues args = new ContentValues();
        args.put("audio", abAudio);
        args.put("video", abVideo);
        return mDb.update("messages",
                          args,
                          "mid=?",
                          new String [] {MyUtils.STR(sMsgID)}) > 0;
    }

    /**
     * Stores the flag as 1 or 0; fetchMessages order 2 and fetchFavoriteMessageCount read it as
     * the favourite marker.
     */
    public boolean updateMessageFlag(long rowId, boolean bFlag) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageAudio");
        ContentValues args = new ContentValues();
        int nFlag = 0;
        if (bFlag)
            nFlag = 1;
        args.put("flag", nFlag);
        return mDb.update("messages", args, "_id=" + rowId, null) > 0;
    }

    /**
     * Writes only dsn, leaving the rest of the row as it is.
     */
    public boolean updateMessageDsn(long rowId, int dsn) {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "updateMessageDsn");
        ContentValues args = new ContentValues();
        args.put("dsn", dsn);
        return mDb.update("messages", args, "_id=" + rowId, null) > 0;
    }

    /**
     * The "1" is bound as text, but the flag column has INTEGER affinity, so SQLite turns the text
     * into an integer before comparing and rows with flag 1 match. Returns -1 when not open or on
     * a query error.
     */
    public int fetchFavoriteMessageCount() {
        int nCount = -1;
        if (MyLog.VERBOSE)
            MyLog.v(TAG, "fetchFavoriteMessageCount");
        String [] asArgs = {String.valueOf(1)};
        if ((mDb!=null) && mDb.isOpen()) {
            try {
                Cursor cMsgs = null;
                cMsgs = mDb.query (
                    "messages",
                    new String[] {"COUNT(*)"},
                    "flag = ?",
                    asArgs,
                    null, null, null);
                if (cMsgs != null) {
                    if (cMsgs.moveToFirst()) {
                        int nCntColIndx = cMsgs.getColumnIndex("COUNT(*)");
                        nCount = cMsgs.getInt(nCntColIndx);
                    }
                    cMsgs.close();
                }
            }
            catch (Exception ex) {
                if (MyLog.WARNING)
                    MyLog.w(TAG, "fetchFavoriteMessageCount:Trouble with Query" + ex);
            }
            if (MyLog.VERBOSE)
                MyLog.v(TAG, "fethFavMsgCnt:Count=" + nCount);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "fetchFavoriteMessageCount:DB isn't open");
        }
        return nCount;
    }

    /**
     * Inner joins count message and member pairs, not messages: a message whose caller is a member
     * of two groups counts twice, and a message with no matching member counts zero. mDb is not
     * checked first; a null connection throws inside the try and the result stays -1.
     */
    public int fetchMessageCallerInGroupCount() {
        int nCount = -1;
        if (MyLog.VERBOSE)
            MyLog.v(TAG, "fetchMsgCallerInGrpCnt");
        String sQuery =
                "select COUNT(*) from Messages as msg " +
                "JOIN members ON caller_id in " +
                    "(mobile_phone,home_phone,work_phone,other_phone) " +
                "JOIN groups on group_id=groups._id";
        if (MyLog.INFO)
            MyLog.i(TAG, "fetchMsgCallerInGrpCnt:query=" + sQuery);
        try {
            Cursor cMsgs = null;
            cMsgs = mDb.rawQuery (sQuery, null);
            if (cMsgs != null) {
                if (cMsgs.moveToFirst()) {
                    int nCntColIndx = cMsgs.getColumnIndex("COUNT(*)");
                    nCount = cMsgs.getInt(nCntColIndx);
                }
                cMsgs.close();
            }
        }
        catch (Exception ex) {
            if (MyLog.WARNING)
                MyLog.w(TAG, "fetchMsgCallerInGrpCnt:Trouble with Query" + ex);
        }
        if (MyLog.VERBOSE)
            MyLog.v(TAG, "fetchMsgCallerInGrpCnt:Count=" + nCount);
        return nCount;
    }

    /**
     * Matches the unique facebook_id, so the cursor has at most one row; null when the database is
     * not open or the query threw.
     */
    public Cursor fetchFriendByFacebookID(String sFacebookID) {
        Cursor cursor = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchFriendByFacebookID:" + MyUtils.STR(sFacebookID));
        if ((mDb!=null) && mDb.isOpen()) {
            String [] asArgs = {sFacebookID};
            try {
                cursor = mDb.query(
                    "friends",
                    Friends.ALL_COLUMNS,
                    "facebook_id = ?",
                    asArgs,
                    null, null, null);
            }
            catch (Exception ex) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "Trouble fetchFriendByFacebooID:with Query" + ex);
            }
        }
        else {
            if (MyLog.ERROR)
                MyLog.e(TAG, "fetchFriendByFacebookID:DB isn't open");
        }
        return cursor;
    }

    /**
     * Tries an exact name match first, then looser first and last name patterns. For "Ann B Cole",
     * the exact match fails, the two-token step is skipped, and the three-token step searches for
     * "%Ann%Cole%". An empty result ends as null.
     */
    public String fetchFacebookIDByName(String sName) {
        //See if we can find a friend just using this
        String sFacebookID = fetchFriendIDByName(sName);
        if (MyUtils.isEmpty(sFacebookID)) {
            String[] asNames = sName.split(" ");
            int nNum = asNames.length;
            //Try first name + 2nd name first
            if (nNum > 1 && nNum < 3) {
                String sFirstName = asNames[0];
                String sLastName  = asNames[1];
                sFacebookID = fetchFriendIDByName(sFirstName, sLastName);
            }
            if (MyUtils.isEmpty(sFacebookID)) {
                //See if we have first and third
                //this would be for example for when we get
                //a name with a middle-initial
                if (nNum > 2) {
                    String sFirstName = asNames[0];
                    String sLastName  = asNames[2];
                    sFacebookID = fetchFriendIDByName(sFirstName, sLastName);
                }
                // Turns an empty id found in a row into null, so callers only need to test for
                // null.
                if (MyUtils.isEmpty(sFacebookID))
                    sFacebookID = null;
            }
        }
        return sFacebookID;
    }

    /**
     * Exact, case-sensitive match on the full name; when several friends share a name, the first
     * row returned wins and no order is set.
     */
    private String fetchFriendIDByName(String sName) {
        String sFriendID = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchFriendByName:" + MyUtils.STR(sName));
        if ((mDb!=null) && mDb.isOpen()) {
            String [] asArgs = {sName};
            Cursor cFriend;
            try {
                cFriend = mDb.query(
                    "friends",
                    Friends.ALL_COLUMNS,
                    "name = ?",
                    asArgs,
                    null, null, null);
                if (cFriend == null)
                    return sFriendID;
            }
            catch (Exception ex) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "fetchFriendIDByName: name=" + sName + " Trouble with Query:" + ex);
                return sFriendID;
            }
            // A matching row whose facebook_id is NULL gives a null result, the same as no match.
            if (cFriend.moveToFirst()) {
                int nCntColIndx = cFriend.getColumnIndex("facebook_id");
                sFriendID = cFriend.getString(nCntColIndx);
                cFriend.close();
                if (MyLog.VERBOSE)
                    MyLog.v(TAG, "fetchFriendByName:" + sName + " fbid=" + MyUtils.STR(sFriendID));
            }
            else {
                cFriend.close();
            }
        }
        else {
            if (MyLog.ERROR)
                MyLog.e(TAG, "fetchFriendByName:DB isn't open");
        }
        return sFriendID;
    }

    /**
     * Builds the pattern %first%last%; LIKE in SQLite ignores case for ASCII letters, so "ann" and
     * "cole" also match "Ann Marie Cole". An empty part is replaced by "__EMPTY__", and in a LIKE
     * pattern each underscore matches any single character.
     */
    private String fetchFriendIDByName(String sFirstName, String sLastName) {
        String sFriendID = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchFriendByName:" + MyUtils.STR(sFirstName) + ":" + MyUtils.STR(sLastName));
        if ((mDb!=null) && mDb.isOpen()) {
            if (MyUtils.isEmpty(sFirstName))
                sFirstName = "__EMPTY__";
            if (MyUtils.isEmpty(sLastName))
                sLastName  = "__EMPTY__";
            String [] asArgs = {"%"+sFirstName+"%"+sLastName+"%"};
            Cursor cFriend;
            try {
                cFriend = mDb.query(
                    "friends",
                    Friends.ALL_COLUMNS,
                    "name like ?",
                    asArgs,
                    null, null, null);
                if (cFriend == null)
                    return sFriendID;
            }
            catch (Exception ex) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "fetchFriendIDByName:" + sFirstName + ":" + sLastName + ": ex:" + ex);
                return sFriendID;
            }
            if (cFriend.moveToFirst()) {
                int nCntColIndx = cFriend.getColumnIndex("facebook_id");
                sFriendID = cFriend.getString(nCntColIndx);
                cFriend.close();
                if (MyLog.VERBOSE)
                    MyLog.v(TAG, "fetchFriendByName:" + sFirstName + ":" + sLastName + " fbid=" + MyUtils.STR(sFriendID));
            }
            else {
                cFriend.close();
            }
        }
        else {
            if (MyLog.ERROR)
                MyLog.e(TAG, "fetchFriendByName:DB isn't open");
        }
        return sFriendID;
    }

    /**
     * The number is compared as given against stored numbers that were cleaned on write, so
     * callers pass it in that cleaned form. Returns null for an empty number, a closed database, a
     * failed query or no match.
     */
    public String fetchFriendStatusByNumber(String sNumber) {
        String status = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchFriendStatusByNumber:" + MyUtils.STR(sNumber));
        if (MyUtils.isEmpty(sNumber)) {
            if (MyLog.ERROR)
                MyLog.e(TAG, "fetchFriendStatusByNumber missing number:" + MyUtils.STR(sNumber));
            return status;
        }
        if ((mDb!=null) && mDb.isOpen()) {
            Cursor cFriend;
            // One bound copy of the number for each of the four phone columns in the where clause.
            String [] asArgs = {sNumber,sNumber,sNumber,sNumber};
            try {
                cFriend = mDb.query(
                    "friends",
                    Friends.ALL_COLUMNS,
                    "mobile_phone = ? or home_phone = ? or work_phone = ? or other_phone = ?",
                    asArgs,
                    null, null, null);
            }
            catch (Exception ex) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "FetchFriendStatus:num=" + sNumber + " Trouble with Query" + ex);
                return status;
            }
            if ((cFriend != null) && cFriend.moveToFirst()) {
                int nCntColIndx = cFriend.getColumnIndex("status");
                status = cFriend.getString(nCntColIndx);
                cFriend.close();
            }
            else {
                if (cFriend != null)
                    cFriend.close();
            }
        }
        else {
            if (MyLog.ERROR)
                MyLog.e(TAG, "fetchFriendStatusByNumber:DB isn't open");
        }
        return status;
    }

    /**
     * Returns the avatar of the first friend whose phone columns match the number; a friend stored
     * without an avatar yields null, the same as no match.
     */
    public byte[] fetchFriendAvatarByNumber(String sNumber) {
        byte[] avatar = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchFriendAvatarByNumber:" + MyUtils.STR(sNumber));
        if (MyUtils.isEmpty(sNumber)) {
            if (MyLog.ERROR)
                MyLog.e(TAG, "fetchFriendAvatarByNumber missing number:" + MyUtils.STR(sNumber));
            return avatar;
        }
        if ((mDb!=null) && mDb.isOpen()) {
            Cursor cFriend;
            String [] asArgs = {sNumber,sNumber,sNumber,sNumber};
            try {
                cFriend = mDb.query(
                    "friends",
                    Friends.ALL_COLUMNS,
                    "mobile_phone = ? or home_phone = ? or work_phone = ? or other_phone = ?",
                    asArgs,
                    null, null, null);
            }
            catch (Exception ex) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "FetchFriendAvatar:num=" + sNumber + " Trouble with Query" + ex);
                return null;
            }
            if (cFriend != null) {
                if (cFriend.moveToFirst()) {
                    int nCntColIndx = cFriend.getColumnIndex("avatar");
                    avatar = cFriend.getBlob(nCntColIndx);
                    // facebook_id is read only for the log line below.
                    String sFacebookID = VmUtils.getString(cFriend,"facebook_id");
                    cFriend.close();
                    if (MyLog.DEBUG)
                        MyLog.d(TAG, "FetchFriendAvatar:Found:Friend number="+MyUtils.STR(sNumber) +
                                    " FacebookID="+MyUtils.STR(sFacebookID) +
                                    " hasAvatar=" + (avatar!=null));
                    return avatar;
                }
                else {
                    if (MyLog.DEBUG)
                        MyLog.d(TAG, "FetchFriendAvatar:Not Found:Friend number="+MyUtils.STR(sNumber));
                    cFriend.close();
                }
            }
        }
        else {
            if (MyLog.ERROR)
                MyLog.e(TAG, "fetchFriendAvatarByNumber:DB isn't open");
        }
        return avatar;
    }

    /**
     * Same exact, case-sensitive name match as fetchFriendIDByName, returning the avatar blob of
     * the first match instead of the id.
     */
    public byte[] fetchFriendAvatarByName(String sName) {
        byte[] avatar = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchFriendByName:" + MyUtils.STR(sName));
        if ((mDb!=null) && mDb.isOpen()) {
            String [] asArgs = {sName};
            Cursor cFriend;
            try {
                cFriend = mDb.query(
                    "friends",
                    Friends.ALL_COLUMNS,
                    "name = ?",
                    asArgs,
                    null, null, null);
                if (cFriend == null)
                    return avatar;
            }
            catch (Exception ex) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "fetchFriendIDByName: name=" + sName + " Trouble with Query:" + ex);
                return avatar;
            }
            if (cFriend.moveToFirst()) {
                int nCntColIndx = cFriend.getColumnIndex("avatar");
                avatar = cFriend.getBlob(nCntColIndx);
                cFriend.close();
            }
            else {
                cFriend.close();
            }
        }
        else {
            if (MyLog.ERROR)
                MyLog.e(TAG, "fetchFriendByName:DB isn't open");
        }
        return avatar;
    }

    /**
     * Matches the unique facebook_id; errors while reading the blob are caught and give null, and
     * the cursor is not reused after that.
     */
    public byte[] fetchFriendAvatarByFacebookID(String sFacebookID) {
        byte[] blob = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchFriendAvatarByFBId:" + MyUtils.STR(sFacebookID));
        if ((mDb!=null) && mDb.isOpen()) {
            Cursor cFriend;
            String [] asArgs = {sFacebookID};
            try {
                cFriend = mDb.query(
                    "friends",
                    Friends.ALL_COLUMNS,
                    "facebook_id = ?",
                    asArgs,
                    null, null, null);
            }
            catch (Exception ex) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "fetchFriendAvatarByFBID: FBID=" + sFacebookID + " Trouble with Query:" + ex);
                return null;
            }
            if (cFriend != null) {
                try {
                    if (cFriend.moveToFirst()) {
                        int nCntColIndx = cFriend.getColumnIndex("avatar");
                        blob = cFriend.getBlob(nCntColIndx);
                        cFriend.close();
                        return blob;
                    }
                    else {
                        cFriend.close();
                    }
                }
                catch (Exception e) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "fetchFriendAvatarByFBID: FBID=" + sFacebookID + " Trouble:" + e);
                    return null;
                }
            }
        }
        else {
            if (MyLog.ERROR)
                MyLog.e(TAG, "fetchFriendAvatarByFBID:DB isn't open");
        }
        return blob;
    }

    /**
     * Uses state 0 and sync state 101 for a contact created without explicit values.
     */
    public boolean createContact(CtContact ctContact) {
        return createContact(ctContact, 0, 101);
    }

    /**
     * Hands the shared connection to Contacts; false when the database is not open, otherwise
     * whatever Contacts returns.
     */
    public boolean createContact(CtContact ctContact, int iState, int iSyncState) {
        boolean returnValue = false;
        if (MyLog.DEBUG) {
            MyLog.d(TAG, "createContact");
        }
        if ((mDb!=null) && mDb.isOpen()) {
            returnValue = Contacts.createContact(mDb, ctContact, iState, iSyncState);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "createContact:DB isn't open");
        }
        return returnValue;
    }

    /**
     * Same as the overload above, plus an avatar blob passed through to Contacts.
     */
    public boolean createContact(CtContact ctContact, byte[] abAvatar, int iState, int iSyncState) {
        boolean returnValue = false;
        if (MyLog.DEBUG) {
            MyLog.d(TAG, "createContact");
        }
        if ((mDb!=null) && mDb.isOpen()) {
            returnValue = Contacts.createContact(mDb, ctContact, abAvatar, iState, iSyncState);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "createContact:DB isn't open");
        }
        return returnValue;
    }

    /**
     * Deletes by address book id through Contacts; false when the database is not open.
     */
    public boolean deleteContact(int iAddrBkId) {
        boolean returnValue = false;
        if (MyLog.DEBUG) {
            MyLog.d(TAG, "deleteContact");
        }
        if ((mDb!=null) && mDb.isOpen()) {
            returnValue = Contacts.deleteByAddrBkId(mDb, iAddrBkId);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "deleteContact:DB isn't open");
        }
        return returnValue;
    }

    /**
     * Updates the contact matched by address book id through Contacts; false when the database is
     * not open.
     */
    public boolean updateContactUsingAddrBkId(CtContact ctContact, int iAddrBkId, int iState, int iSyncState) {
        boolean returnValue = false;
        if (MyLog.DEBUG) {
            MyLog.d(TAG, "updateContactsAddrBkId");
        }
        if ((mDb!=null) && mDb.isOpen()) {
            returnValue = Contacts.updateUsingAddrBkId(mDb, ctContact, iAddrBkId, iState, iSyncState);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "createContactsAddrBkId:DB isn't open");
        }
        return returnValue;
    }

    /**
     * Returns -1 when the database is not open, otherwise the int result from Contacts.
     */
    public int updateContactsAddrBkId(MyContact myContact, int iAddrBkId, int iState, int iSyncState) {
        int returnValue = -1;
        if (MyLog.DEBUG) {
            MyLog.d(TAG, "updateContactsAddrBkId");
        }
        if ((mDb!=null) && mDb.isOpen()) {
            returnValue = Contacts.updateAddrBkId(mDb, myContact, iAddrBkId, iState, iSyncState);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "createContactsAddrBkId:DB isn't open");
        }
        return returnValue;
    }

    /**
     * Returns -1 when the database is not open, otherwise Contacts' result for the avatar write.
     */
    public int updateContactsAvatar(int iAddrBkId, byte[] abAvatar, String sAvatarTag, int iState, int iSyncState) {
        int returnValue = -1;
        if (MyLog.DEBUG) {
            MyLog.d(TAG, "updateContactsAddrBkId");
        }
        if ((mDb!=null) && mDb.isOpen()) {
            returnValue = Contacts.updateAvatar(mDb, iAddrBkId, abAvatar, sAvatarTag, iState, iSyncState);
        }
        else {
            if (MyLog.WARNING)
                MyLog.w(TAG, "createContactsAddrBkId:DB isn't open");
        }
        return returnValue;
    }

    /**
     * null means the database was not open; otherwise the list is whatever Contacts builds for the
     * number.
     */
    public ArrayList<MyContact> fetchContactByNumber(String sNumber) {
        ArrayList<MyContact> alContacts = null;
        if (MyLog.DEBUG)
            MyLog.d(TAG, "fetchContact");
        if ((mDb!=null) && mDb.isOpen()) {
            alContacts = Contacts.fetchContactByNumber(mDb, sNumber);
        }
        else {
            if (MyLog.DEBUG)
                MyLog.w(TAG, "fetchContactByNum:DB isn't open");
        }
        return alContacts;
    }

    /**
     * null when the database is not open; otherwise the SparseArray built by Contacts.
     */
    public SparseArray<MyContact> fetchContactsWithAddrBkIds() {
        SparseArray<MyContact> contacts = null;
        if ((mDb!=null) && mDb.isOpen()) {
            contacts = Contacts.fetchContactsWithAddrBkIds(mDb);
        }
        else {
            if (MyLog.DEBUG)
                MyLog.w(TAG, "fetchContactwithAbids:DB isn't open");
        }
        return contacts;
    }

    /**
     * null when the database is not open; otherwise the list built by Contacts.
     */
    public ArrayList<MyContact> fetchContactsWithoutAddrBkIds() {
        ArrayList<MyContact> unmappedContacts = null;
        if ((mDb!=null) && mDb.isOpen()) {
            unmappedContacts = Contacts.fetchContactsWithoutAddrBkIds(mDb);
        }
        else {
            if (MyLog.DEBUG)
                MyLog.w(TAG, "fetchContactwithoutAbids:DB isn't open");
        }
        return unmappedContacts;
    }

    /**
     * null when the database is not open; otherwise the list built by Contacts.
     */
    public ArrayList<MyContact> fetchLocalContacts() {
        ArrayList<MyContact> localContacts = null;
        if ((mDb!=null) && mDb.isOpen()) {
            localContacts = Contacts.fetchLocalContacts(mDb);
        }
        else {
            if (MyLog.DEBUG)
                MyLog.w(TAG, "fetchlocalContact:DB isn't open");
        }
        return localContacts;
    }

    /**
     * null when the database is not open; otherwise the list built by Contacts.
     */
    public ArrayList<MyContact> fetchContactsWithNewAvatars() {

        ArrayList<MyContact> newengageContacts = null;
        if ((mDb!=null) && mDb.isOpen()) {
            newengageContacts = Contacts.fetchContactsWithNewAvatars(mDb);
        }
        else {
            if (MyLog.DEBUG)
                MyLog.w(TAG, "fetchContactWithNewAvatars:DB isn't open");
        }
        return newengageContacts;
    }

    /**
     * SQLiteOpenHelper subclass that owns schema creation and rebuild; on getWritableDatabase the
     * base class calls onCreate for a new file or onUpgrade for an older version.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String TAG = "DBHelpr";

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            if (MyLog.DEBUG)
                MyLog.d(TAG, "DatabaseHelper");
        }

        /**
         * Deletes the database file by name through the given context; the outer deleteDatabase
         * uses Context.deleteDatabase directly instead.
         */
        protected void deleteDatabase(Context context) {
            if (MyLog.WARNING)
                MyLog.w(TAG, "deleteDatabase");
            context.deleteDatabase(DATABASE_NAME);
        }

        /**
         * Drops messages, friends and the contact table; groups and members are not dropped here,
         * so they and their rows survive a call to this method.
         */
        protected void dropTables(SQLiteDatabase db) {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "dropTables");
            db.execSQL(DATABASE_DROP_MESSAGES);
            db.execSQL(DATABASE_DROP_FRIENDS);
            Contacts.dropTable(db);
        }

        /**
         * Drops the members trigger and then the contact triggers; onUpgrade runs this before
         * dropTables.
         */
        protected void dropTriggers(SQLiteDatabase db) {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "dropTriggers");
            db.execSQL(DATABASE_DROP_TRIGGER_DELETE_MEMBERS_ON_DELETE_GROUP);
            Contacts.dropTriggers(db);
        }

        /**
         * Creates messages, friends, groups, members and the members trigger, then hands the contact
         * table and its triggers to Contacts. The statements here use IF NOT EXISTS, so running this
         * on a database that already has those tables leaves their rows alone.
         */
        protected void createTables(SQLiteDatabase db) {
            try {
                if (MyLog.DEBUG)
                    MyLog.d(TAG, "createTables");
                if (MyLog.INFO)
                    MyLog.i(TAG, DATABASE_CREATE_MESSAGES);
                db.execSQL(DATABASE_CREATE_MESSAGES);
                if (MyLog.INFO)
                    MyLog.i(TAG, DATABASE_CREATE_FRIENDS);
                db.execSQL(DATABASE_CREATE_FRIENDS);
                // groups is created before the trigger below, because CREATE TRIGGER needs the
                // table it fires on to exist.
                db.execSQL(DATABASE_CREATE_GROUPS);
                db.execSQL(DATABASE_CREATE_MEMBERS);
                db.execSQL(DATABASE_CREATE_TRIGGER_DELETE_MEMBERS_ON_DELETE_GROUP);
                Contacts.createTable(db);
                Contacts.createTriggers(db);
            }
            catch (Exception e) {
                // Errors are logged and rethrown as SQLiteException, so the caller learns that a
                // table was not created.
                if (MyLog.ERROR)
                    MyLog.e(TAG, "createTables failed e=" + e.toString());
                // SQLiteException is unchecked, so it passes up through onCreate without a throws
                // clause.
                throw new SQLiteException("createTables failed e=" + e.toString());
            }
        }

        /**
         * Like the outer createMessage but on the given connection and without ourdate, priority,
         * private or blobs, so those columns take their defaults or NULL.
         */
        protected long dbgCreateMessage(SQLiteDatabase db,
                                        String sMsgID,
                                        String sState,
                                        String sType,
                                        int nFlag,
                                        int nColor,
                                        int nDuration,
                                        long lDate,
                                        String sCallerId,
                                        String sCallerName,
                                        String sAudioUrl,
                                        String sVideoUrl,
                                        String sThumbUrl,
                                        String sAnnotation,
                                        String sS2T,
                                        int nSysMsg,
                                        int nDsn) {
            ContentValues initialValues = new ContentValues();
            initialValues.clear();
            initialValues.put("mid",            sMsgID);
            initialValues.put("state",          sState);
            initialValues.put("type",           sType);
            initialValues.put("flag",           nFlag);
            initialValues.put("color",          nColor);
            initialValues.put("duration",       nDuration);
            initialValues.put("date_epoch",     lDate);
            initialValues.put("caller_id",      MyUtils.cleanPhoneNumber(sCallerId));
            initialValues.put("caller_name",    sCallerName);
            initialValues.put("audio_url",      sAudioUrl);
            initialValues.put("video_url",      sVideoUrl);
            initialValues.put("thumb_url",      sThumbUrl);
            initialValues.put("annotation",     sAnnotation);
            initialValues.put("s2t",            sS2T);
            initialValues.put("sysmsg",         nSysMsg);
            initialValues.put("dsn",            nDsn);
            long nMessageId = db.insert("messages", null, initialValues);
            return nMessageId;
        }

        /**
         * Inserts nine test messages with mids 1.1 to 1.9 from one caller; return values are
         * ignored, so running it a second time adds nothing, as each insert hits UNIQUE(mid) and
         * returns -1.
         */
        protected void dbgSeedTestData(SQLiteDatabase db) {
            MyLog.d(TAG, "dbgSeedTestData");
            //Test data
            String sAnnotation1 = "This is a test message";
            String sAnnotation2 = "Please leave a message";
            String sAnnotation3 = "Hey highly inventive mystery begins when 16 unlikely people gathered for the reading of the very strange. We'll have a very rich Samuel W West. They could become millionaires depending on how they play the game. All they have to do is find out the answer the answer to what";
            long lDate = 1300162136L;
            String sAudioUrl1 = "http://media.example/vm/test_message.mp3";
            String sAudioUrl2 = "http://media.example/vm/please_leave_message.mp3";
            String sAudioUrl3 = "http://media.example/vm/long_message.mp3";
            String sVideoUrl1 = "http://media.example/vm/samplevideo.3gp";
            String sThumbUrl1 = "";
            dbgCreateMessage(db,"1.1","New","vm",0,0,10,lDate,"5555550100","",sAudioUrl1,sVideoUrl1,sThumbUrl1,sAnnotation1,"OK",0,0);
            dbgCreateMessage(db,"1.2","New","vm",0,0,10,lDate,"5555550100","",sAudioUrl2,sVideoUrl1,sThumbUrl1,sAnnotation2,"OK",0,0);
            // The only seeded message with dsn 2; the others use 0.
            dbgCreateMessage(db,"1.3","New","vm",0,0,10,lDate,"5555550100","",sAudioUrl3,sVideoUrl1,sThumbUrl1,sAnnotation3,"OK",0,2);
            dbgCreateMessage(db,"1.4","New","vm",0,0,10,lDate,"5555550100","",sAudioUrl1,sVideoUrl1,sThumbUrl1,sAnnotation1,"OK",0,0);
            dbgCreateMessage(db,"1.5","New","vm",0,0,10,lDate,"5555550100","",sAudioUrl2,sVideoUrl1,sThumbUrl1,sAnnotation2,"OK",0,0);
            dbgCreateMessage(db,"1.6","New","vm",0,0,10,lDate,"5555550100","",sAudioUrl3,sVideoUrl1,sThumbUrl1,sAnnotation3,"OK",0,0);
            dbgCreateMessage(db,"1.7","New","vm",0,0,10,lDate,"5555550100","",sAudioUrl1,sVideoUrl1,sThumbUrl1,sAnnotation1,"OK",0,0);
            dbgCreateMessage(db,"1.8","New","vm",0,0,10,lDate,"5555550100","",sAudioUrl2,sVideoUrl1,sThumbUrl1,sAnnotation2,"OK",0,0);
            dbgCreateMessage(db,"1.9","New","vm",0,0,10,lDate,"5555550100","",sAudioUrl3,sVideoUrl1,sThumbUrl1,sAnnotation3,"OK",0,0);
        }

        /**
         * SQLiteOpenHelper calls this inside a transaction when the file has no version yet, so an
         * exception thrown here rolls the whole creation back.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            if (MyLog.DEBUG)
                MyLog.d(TAG, "Begin onCreate");
            // Creating tables needs a writable connection; a read-only one throws below.
            if (!db.isReadOnly()) {
                try {
                    createTables(db);
                }
                catch (SQLiteException e) {
                    //Drop the tables so we don't leave them
                    //around half-built in the event
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "Error creating tables:" + e);
                    dropTables(db);
                    // Rethrowing makes getWritableDatabase fail, so open() returns false.
                    throw e;
                }
                if (MyLog.DEBUG)
                    MyLog.d(TAG, "End onCreate");
            }
            else {
                if (MyLog.DEBUG)
                    MyLog.e(TAG, "Database is READ ONLY");
                // SQLException is unchecked and reaches open()'s catch through
                // getWritableDatabase.
                throw new SQLException("Database is READ ONLY");
            }
        }

        //Drops and re-creates all tables; existing data is lost
        @Override
        public void onUpgrade(SQLiteDatabase db,
                              int iOldVersion,
                              int iNewVersion) {
            if (MyLog.DEBUG) {
                MyLog.w(TAG, "Upgrading database from version " + iOldVersion + " to " +
                               iNewVersion + ", which may destroy all old data");
                }
            if (MyLog.INFO)
                MyLog.i(TAG, "Dropping and re-creating tables");
            try {
                // Triggers go first, then tables, then onCreate re-creates them. Since dropTables
                // leaves groups and members in place, onCreate's IF NOT EXISTS keeps those two
                // tables and their rows, while the members trigger is dropped and created again.
                dropTriggers(db);
                dropTables(db);
                onCreate(db);
            }
            catch (Exception e) {
                // The failure is logged and rethrown, so SQLiteOpenHelper rolls back without
                // recording the new version, and the next open retries the upgrade.
                if (MyLog.ERROR)
                    MyLog.e(TAG, "onUpgrade version:"+iNewVersion+" error:"+e);
                // The exception is a RuntimeException at this point, so it is rethrown without a
                // throws clause on onUpgrade.
                throw e;
            }
        }
    }
}
