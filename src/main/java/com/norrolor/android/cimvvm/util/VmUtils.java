package com.norrolor.android.cimvvm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CSFGreetings;
import com.norrolor.android.cimvvm.model.CimVvmRequest;
import com.norrolor.android.cimvvm.model.Member;
import com.norrolor.android.cimvvm.model.MyContact;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.android.cimvvm.ui.component.LoadingDialog;
import com.norrolor.api.csf.CSFGreetingSettingsResponse;
import com.norrolor.api.csf.CSFPlayPersonalGreetingResponse;
import com.norrolor.api.csf.CSFRequest;
import com.norrolor.api.ct.CtGroup;
import com.norrolor.api.vvm.VvmAcceptOfferResponse;
import com.norrolor.api.vvm.VvmMessage;
import com.norrolor.api.vvm.VvmMessageListResponse;
import com.norrolor.api.vvm.VvmMessageResponse;
import com.norrolor.api.vvm.VvmOfferResponse;
import com.norrolor.api.vvm.VvmRequest;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.DbUtils;
import com.norrolor.utils.FileUtils;
import com.norrolor.utils.GcmUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * App-level helpers over the REST requests, the local database, the address book and a few
 * dialogs. The *_NO_UI methods do network work and must run off the UI thread.
 */
public class VmUtils {
	private static final String TAG = "VmUtils";

	/** Messages asked for by a recent-only list fetch. */
	private static final int RECENT_MSG_MAX = 20;
	private static final String INBOX = "Inbox";

	/** The audio URL of the message fetched last. */
	public static String shareAudioUrl = null;

	private static final HashMap<String, ArrayList<WeakReference<Activity>>> m_hmHistory =
			new HashMap<String, ArrayList<WeakReference<Activity>>>();

	/**
	 * What the list and detail screens show for a caller.
	 */
	public static class ContactDisplayInfo {
		public String m_sFirstName = null;
		public String m_sLastName = null;
		public Bitmap m_bmPhoto = null;
		public boolean m_bContactFound = false;
	}

	// ------------------------------------------------------------------ account and offers

	/**
	 * Handle and PIN are stored.
	 */
	public static boolean hasValidAccountInfo(Context ctx) {
		return MyUtils.notEmpty(CimVvmPreference.getUserHandle(ctx)) && MyUtils.notEmpty(CimVvmPreference.getPIN(ctx));
	}

	/**
	 * Registers for push with the stored account; does nothing without one. The registration
	 * itself runs in the background.
	 */
	public static void initPush(Context ctx, boolean bForce) {
		if (!hasValidAccountInfo(ctx)) {
			if (MyLog.INFO) MyLog.i(TAG, "initPush:no account");
			return;
		}
		GcmUtils.initPush(ctx, bForce, CimVvmPreference.getUserHandle(ctx), CimVvmPreference.getPIN(ctx));
	}

	/**
	 * Fetches and stores offers, features, capabilities and the account state.
	 */
	public static boolean getOffers(Context ctx) {
		VvmOfferResponse oResp = CimVvmRequest.getOffers(ctx);
		return oResp != null && oResp.isSuccess();
	}

	/**
	 * True only when the server accepted the offer.
	 */
	public static boolean acceptOffer(Context ctx, String sOffer) {
		VvmAcceptOfferResponse oResp = CimVvmRequest.acceptOffer(ctx, sOffer);
		boolean bResult = oResp != null && oResp.isSuccess();
		if (MyLog.INFO) MyLog.i(TAG, "acceptOffer:" + MyUtils.STR(sOffer) + " result=" + bResult);
		return bResult;
	}

	/**
	 * Refreshes the stored status; on failure the reason is kept for showErrorMsg.
	 */
	public static boolean fetchStatus_NO_UI_THREAD(Context ctx) {
		AndroidUtils.clearLastError();
		boolean bResult = CimVvmRequest.status(ctx);
		if (!bResult) {
			int iType = AndroidUtils.interpretLastResponseCode(VvmRequest.getLastResponseCode());
			AndroidUtils.setLastError(iType, ctx.getString(iType == AndroidUtils.ERROR_TYPE_NETWORK ?
					R.string.core_error_network_text : R.string.core_error_system_text));
		}
		return bResult;
	}

	/**
	 * Stores the new forwarding codes in the address-book entry named after the app, creating the
	 * entry if needed, so the codes can be found and dialled by hand. Without contacts permission
	 * nothing changes.
	 */
	public static void updateTPContact(Context ctx, String sFwd, String sUnFwd) {
		String sName = ctx.getString(R.string.app_name);
		try {
			ArrayList<ContentProviderOperation> alOps = new ArrayList<ContentProviderOperation>();
			long lRawId = -1;
			Cursor c = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.RAW_CONTACT_ID },
					ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME + "=?",
					new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, sName }, null);
			if (c != null) {
				if (c.moveToFirst())
					lRawId = c.getLong(0);
				c.close();
			}
			if (lRawId < 0) {
				alOps.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
						.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
						.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
				alOps.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, sName).build());
			} else {
				alOps.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
						.withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
								new String[] { String.valueOf(lRawId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }).build());
			}
			String[] asNumbers = { sFwd, sUnFwd };
			for (String sNumber : asNumbers) {
				if (MyUtils.isEmpty(sNumber))
					continue;
				ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, sNumber)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
				if (lRawId < 0)
					b.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
				else
					b.withValue(ContactsContract.Data.RAW_CONTACT_ID, lRawId);
				alOps.add(b.build());
			}
			ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, alOps);
		} catch (Exception e) {
			if (MyLog.WARNING) MyLog.w(TAG, "updateTPContact:failed:" + e);
		}
	}

	/**
	 * Wipes the account: stored settings, the greetings held in memory, the message database and
	 * the app's files and cache.
	 */
	public static void clearApplicationData(Context ctx) {
		if (MyLog.WARNING) MyLog.w(TAG, "clearApplicationData");
		CimVvmPreference.removeAll(ctx);
		CSFGreetings.clear();
		DBHelper db = DBHelper.getInstance(ctx);
		if (db.open())
			db.deleteDatabase();
		AndroidUtils.clearAppCache(ctx);
		File[] afFiles = ctx.getFilesDir().listFiles();
		if (afFiles != null) {
			for (File f : afFiles)
				FileUtils.deleteDir(f);
		}
	}

	/**
	 * Remembers the activity under sKey, so a later step of the same flow can find it.
	 */
	public static void addToHistory(String sKey, Activity activity) {
		synchronized (m_hmHistory) {
			ArrayList<WeakReference<Activity>> alActivities = m_hmHistory.get(sKey);
			if (alActivities == null) {
				alActivities = new ArrayList<WeakReference<Activity>>();
				m_hmHistory.put(sKey, alActivities);
			}
			alActivities.add(new WeakReference<Activity>(activity));
		}
	}

	// ------------------------------------------------------------------ messages

	/**
	 * Fetches the inbox and stores it: new messages are added, known ones updated (their media
	 * stays), and unless bRecentOnly, messages no longer in the inbox are removed.
	 */
	public static boolean fetchMsgList_NO_UI(Context ctx, DBHelper db, boolean bRecentOnly) {
		VvmMessageListResponse oResp = VvmRequest.getMessageList(CimVvmPreference.getUserHandle(ctx), CimVvmPreference.getPIN(ctx),
				INBOX, null, null, bRecentOnly ? RECENT_MSG_MAX : -1);
		if (oResp == null || !oResp.isSuccess()) {
			if (MyLog.WARNING) MyLog.w(TAG, "fetchMsgList:failed");
			return false;
		}
		HashSet<String> hsServerIds = new HashSet<String>();
		for (VvmMessage msg : oResp.getMessageList(INBOX)) {
			hsServerIds.add(msg.getID());
			storeMessage(db, msg);
		}
		if (!bRecentOnly) {
			Cursor c = db.fetchMessages(1);
			if (c != null) {
				ArrayList<Long> alGone = new ArrayList<Long>();
				while (c.moveToNext()) {
					if (!hsServerIds.contains(getString(c, "mid")))
						alGone.add(getLong(c, "_id"));
				}
				c.close();
				for (Long lRowId : alGone)
					db.deleteMessage(lRowId);
			}
		}
		if (MyLog.INFO) MyLog.i(TAG, "fetchMsgList:count=" + hsServerIds.size());
		return true;
	}

	public static boolean fetchMessage_NO_UI(Context ctx, DBHelper db, String sMsgId) {
		return fetchMessage_NO_UI(ctx, db, sMsgId, VvmRequest.AUDIO_FMT_MP3);
	}

	/**
	 * Fetches one message with its audio in sAudioFmt, stores it, and keeps its audio URL in
	 * shareAudioUrl.
	 */
	public static boolean fetchMessage_NO_UI(Context ctx, DBHelper db, String sMsgId, String sAudioFmt) {
		if (MyUtils.isEmpty(sMsgId))
			return false;
		VvmMessageResponse oResp = VvmRequest.getMessage(CimVvmPreference.getUserHandle(ctx), CimVvmPreference.getPIN(ctx), sMsgId, sAudioFmt);
		if (oResp == null || !oResp.isSuccess() || oResp.getMessage() == null) {
			if (MyLog.WARNING) MyLog.w(TAG, "fetchMessage:failed:id=" + sMsgId);
			return false;
		}
		VvmMessage msg = oResp.getMessage();
		shareAudioUrl = msg.getAudioUrl();
		return storeMessage(db, msg);
	}

	/**
	 * Downloads the message's audio into the database unless it is there already (or bForce).
	 */
	public static boolean fetchMsgAudio_NO_UI(Context ctx, DBHelper db, String sMsgId, boolean bForce) {
		Cursor c = db.fetchMsgByMsgId(sMsgId);
		if (c == null)
			return false;
		String sUrl = null;
		boolean bHave = false;
		if (c.moveToFirst()) {
			sUrl = getString(c, "audio_url");
			int iCol = c.getColumnIndex("audio");
			byte[] abAudio = iCol < 0 ? null : c.getBlob(iCol);
			bHave = abAudio != null && abAudio.length > 0;
		}
		c.close();
		if (bHave && !bForce)
			return true;
		byte[] abAudio = AndroidUtils.saveUrlAsBytes(CimVvmPreference.getUserHandle(ctx), CimVvmPreference.getPIN(ctx), sUrl);
		if (abAudio == null || abAudio.length == 0)
			return false;
		return db.updateMessageAudioByMsgID(sMsgId, abAudio);
	}

	/**
	 * Downloads the message's video into the app file named by the message id (where the detail
	 * screen plays it from) unless it is there already (or bForce).
	 */
	public static boolean fetchMsgVideo_NO_UI(Context ctx, DBHelper db, String sMsgId, boolean bForce) {
		VvmMessage msg = getMsgByMsgId(db, sMsgId);
		File fVideo = AndroidUtils.getFile(ctx, sMsgId);
		if (msg == null || fVideo == null)
			return false;
		if (!bForce && fVideo.length() > 0)
			return true;
		return AndroidUtils.saveUrlAsFile(CimVvmPreference.getUserHandle(ctx), CimVvmPreference.getPIN(ctx), msg.getVideoUrl(), fVideo);
	}

	/**
	 * Null when the message isn't stored.
	 */
	public static VvmMessage getMsgByMsgId(DBHelper db, String sMsgId) {
		Cursor c = db.fetchMsgByMsgId(sMsgId);
		if (c == null)
			return null;
		VvmMessage msg = c.moveToFirst() ? getMessage(c) : null;
		c.close();
		return msg;
	}

	/**
	 * The message at the cursor's row (its media blobs are read by getMessageAudio and
	 * getMessageVideoThumb).
	 */
	public static VvmMessage getMessage(Cursor c) {
		VvmMessage msg = new VvmMessage();
		msg.setID(getString(c, "mid"));
		msg.setState(getString(c, "state"));
		msg.setType(getString(c, "type"));
		msg.setFlagInt(getInt(c, "flag"));
		msg.setColor(getInt(c, "color"));
		msg.setDuration(getInt(c, "duration"));
		msg.setOurDate(getString(c, "ourdate"));
		msg.setEpochDate(String.valueOf(getLong(c, "date_epoch")));
		msg.setCallerID(getString(c, "caller_id"));
		msg.setCallerName(getString(c, "caller_name"));
		msg.setAudioUrl(getString(c, "audio_url"));
		msg.setVideoUrl(getString(c, "video_url"));
		msg.setThumbUrl(getString(c, "thumb_url"));
		msg.setAnnotation(getString(c, "annotation"));
		msg.setPriority(getString(c, "priority"));
		msg.setPrivateInt(getInt(c, "private"));
		msg.setS2T(getString(c, "s2t"));
		msg.setSysMsg(getInt(c, "sysmsg") == 1);
		msg.setDsn(getInt(c, "dsn"));
		return msg;
	}

	/**
	 * Writes the row's audio to fAudio; false when the row has no audio.
	 */
	public static boolean getMessageAudio(Cursor c, File fAudio) {
		int iCol = c.getColumnIndex("audio");
		if (iCol < 0 || c.isNull(iCol))
			return false;
		byte[] abAudio = c.getBlob(iCol);
		if (abAudio == null || abAudio.length == 0)
			return false;
		return MyUtils.toFile(abAudio, fAudio);
	}

	public static Bitmap getMessageVideoThumb(Cursor c) {
		return getBitmap(c, "thumb");
	}

	private static boolean storeMessage(DBHelper db, VvmMessage msg) {
		Cursor c = db.fetchMsgByMsgId(msg.getID());
		boolean bKnown = c != null && c.getCount() > 0;
		if (c != null)
			c.close();
		if (bKnown) {
			return db.updateMessage(msg.getID(), msg.getState(), msg.getType(), msg.getFlagInt(), msg.getColor(), msg.getDuration(),
					msg.getOurDate(), msg.getDateEpochLong(), msg.getCallerID(), msg.getCallerName(), msg.getAudioUrl(),
					msg.getVideoUrl(), msg.getThumbUrl(), msg.getAnnotation(), msg.getPriority(), msg.getPrivateInt(),
					null, null, null, msg.getS2T(), msg.getSysMsgInt(), msg.getDsn());
		}
		return db.createMessage(msg.getID(), msg.getState(), msg.getType(), msg.getFlagInt(), msg.getColor(), msg.getDuration(),
				msg.getOurDate(), msg.getDateEpochLong(), msg.getCallerID(), msg.getCallerName(), msg.getAudioUrl(),
				msg.getVideoUrl(), msg.getThumbUrl(), msg.getAnnotation(), msg.getPriority(), msg.getPrivateInt(),
				msg.getS2T(), msg.getSysMsgInt(), msg.getDsn()) > 0;
	}

	// ------------------------------------------------------------------ contacts and groups

	/**
	 * The caller as the app's contacts know it, else as the address book knows it.
	 */
	public static ContactDisplayInfo findContact(Context ctx, String sNumber, DBHelper db) {
		ContactDisplayInfo cdi = new ContactDisplayInfo();
		if (MyUtils.isEmpty(sNumber))
			return cdi;
		if (db != null) {
			ArrayList<MyContact> alContacts = db.fetchContactByNumber(sNumber);
			if (alContacts != null && !alContacts.isEmpty()) {
				MyContact contact = alContacts.get(0);
				cdi.m_sFirstName = contact.getFirstName();
				cdi.m_sLastName = contact.getLastName();
				byte[] abAvatar = contact.getAvatar();
				if (abAvatar != null && abAvatar.length > 0)
					cdi.m_bmPhoto = BitmapFactory.decodeByteArray(abAvatar, 0, abAvatar.length);
				cdi.m_bContactFound = true;
				return cdi;
			}
		}
		Member member = getMemberFromNumber(ctx, db, sNumber);
		if (member != null) {
			cdi.m_sFirstName = member.getFirstName();
			cdi.m_sLastName = member.getLastName();
			if (MyUtils.isEmpty(cdi.m_sFirstName) && MyUtils.isEmpty(cdi.m_sLastName))
				cdi.m_sFirstName = member.getDisplayName();
			cdi.m_bmPhoto = getPhotoFromMember(ctx, member);
			cdi.m_bContactFound = true;
		}
		return cdi;
	}

	/**
	 * The address-book contact with this number, or null. db is not needed for the lookup.
	 */
	public static Member getMemberFromNumber(Context ctx, DBHelper db, String sNumber) {
		if (MyUtils.isEmpty(sNumber))
			return null;
		long lContactId = AndroidUtils.getContactIdFromNumber(ctx, sNumber);
		if (lContactId <= 0)
			return null;
		String sDisplayName = null, sFirst = null, sLast = null;
		String sHome = null, sWork = null, sMobile = null, sOther = null;
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
							ContactsContract.Data.DATA3 },
					ContactsContract.Data.CONTACT_ID + "=?", new String[] { String.valueOf(lContactId) }, null);
			while (c != null && c.moveToNext()) {
				String sMime = c.getString(0);
				if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(sMime)) {
					sDisplayName = c.getString(1);
					sFirst = c.getString(2);
					sLast = c.getString(3);
				} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(sMime)) {
					String sPhone = c.getString(1);
					switch (c.getInt(2)) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: sHome = sPhone; break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: sWork = sPhone; break;
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: sMobile = sPhone; break;
					default: sOther = sPhone; break;
					}
				}
			}
		} catch (Exception e) {
			if (MyLog.WARNING) MyLog.w(TAG, "getMemberFromNumber:failed:" + e);
		} finally {
			if (c != null)
				c.close();
		}
		return new Member(lContactId, sNumber, sDisplayName, sFirst, sLast, sHome, sWork, sMobile, sOther);
	}

	/**
	 * The address-book name for the number, or "".
	 */
	public static String getNameFromNumber(Context ctx, String sNumber) {
		Member member = getMemberFromNumber(ctx, null, sNumber);
		return member == null ? "" : member.getDisplayName();
	}

	public static Bitmap getPhotoFromMember(Context ctx, Member member) {
		if (member == null)
			return null;
		try {
			return AndroidUtils.getPhotoFromMember(ctx, member.getContactId());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The group's members as their contact ids joined by commas, the form the server keeps.
	 */
	public static String getMemberList(DBHelper db, int iGroupRowId) {
		StringBuilder sb = new StringBuilder();
		Cursor c = db.fetchMembersByGroupRowId(iGroupRowId);
		if (c != null) {
			while (c.moveToNext()) {
				if (sb.length() > 0)
					sb.append(',');
				sb.append(getLong(c, "contact_id"));
			}
			c.close();
		}
		return sb.toString();
	}

	/**
	 * The group at the cursor's row of the groups table.
	 */
	public static CtGroup getGroup(DBHelper db, Cursor c) {
		return new CtGroup(getInt(c, "gid"), "", getString(c, "name"), getMemberList(db, getInt(c, "_id")),
				getInt(c, "reachme") == 1, 0, getString(c, "greeting_url"), getString(c, "avatar_url"));
	}

	public static CtGroup getGroupByRowId(DBHelper db, int iRowId) {
		Cursor c = db.fetchGroupById(iRowId);
		if (c == null)
			return null;
		CtGroup group = c.moveToFirst() ? getGroup(db, c) : null;
		c.close();
		return group;
	}

	public static Bitmap getGroupAvatar(Cursor c) {
		return getBitmap(c, "avatar");
	}

	// ------------------------------------------------------------------ greetings

	/**
	 * Where the greeting's audio can be downloaded, or "" when the server doesn't say.
	 */
	public static String getGreetingUrl(Context ctx, String sGreetingId) {
		CSFPlayPersonalGreetingResponse oResp = CSFRequest.getGreetingUrl(CimVvmPreference.getUserHandle(ctx), CimVvmPreference.getPIN(ctx), sGreetingId);
		if (oResp == null || !oResp.isSuccess())
			return "";
		return MyUtils.STR(oResp.getUrl());
	}

	/**
	 * Makes sGreetingId the greeting callers hear (if given) and sends the extra settings in
	 * sOther (e.g. "&busy=true"); stores the settings the server returns.
	 */
	public static boolean setGreetingDefault(Context ctx, String sGreetingId, String sOther) {
		CSFGreetingSettingsResponse oResp = CSFRequest.updateGreetingSettings(CimVvmPreference.getUserHandle(ctx), CimVvmPreference.getPIN(ctx),
				sGreetingId, sOther);
		if (oResp == null || !oResp.isSuccess())
			return false;
		CimVvmPreference.setPref(ctx, CimVvmPreference.PREF_GREETING_SETTINGS, oResp.getSettings().toString());
		return true;
	}

	// ------------------------------------------------------------------ cursor columns

	public static int getInt(Cursor c, String sColumn) { return DbUtils.getInt(c, sColumn); }
	public static long getLong(Cursor c, String sColumn) { return DbUtils.getLong(c, sColumn); }
	public static String getString(Cursor c, String sColumn) { return DbUtils.getString(c, sColumn); }

	private static Bitmap getBitmap(Cursor c, String sColumn) {
		int iCol = c.getColumnIndex(sColumn);
		if (iCol < 0 || c.isNull(iCol))
			return null;
		byte[] ab = c.getBlob(iCol);
		return (ab == null || ab.length == 0) ? null : BitmapFactory.decodeByteArray(ab, 0, ab.length);
	}

	// ------------------------------------------------------------------ UI

	/**
	 * Dials the code that forwards unanswered calls to voicemail.
	 */
	public static void dialFwdDigits(final Activity activity, final int iRequestCode) {
		final String sDigits = CimVvmPreference.getFwdDigits(activity);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AndroidUtils.dialNumber(activity, sDigits, iRequestCode);
			}
		});
	}

	/**
	 * Dials the code that stops forwarding; the stored one when sUnFwdNum is empty.
	 */
	public static void dialUnFwdDigits(final Activity activity, String sUnFwdNum, final int iRequestCode) {
		final String sDigits = MyUtils.notEmpty(sUnFwdNum) ? sUnFwdNum : CimVvmPreference.getUnFwdDigits(activity);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AndroidUtils.dialNumber(activity, sDigits, iRequestCode);
			}
		});
	}

	/**
	 * An error dialog for AndroidUtils.ERROR_TYPE_NETWORK or another type; not shown yet.
	 */
	public static AlertDialog getErrorDialog(Context ctx, int iErrorType) {
		AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
		if (iErrorType == AndroidUtils.ERROR_TYPE_NETWORK) {
			alertDialog.setTitle(ctx.getString(R.string.core_error_network_title));
			alertDialog.setMessage(ctx.getString(R.string.core_error_network_text));
		} else {
			alertDialog.setTitle(ctx.getString(R.string.core_error_system_title));
			alertDialog.setMessage(ctx.getString(R.string.core_error_system_text));
		}
		return alertDialog;
	}

	/**
	 * Tells the user the last request failed, with the reason when one is known.
	 */
	public static void showErrorMsg(final Activity activity) {
		final String sMsg = MyUtils.notEmpty(AndroidUtils.getLastErrorMsg()) ? AndroidUtils.getLastErrorMsg()
				: activity.getString(R.string.core_error_message);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, sMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showGenericDialog(Activity activity, String sTitle, String sMsg, boolean bClose) {
		AndroidUtils.showGenericDialog(activity, sTitle, sMsg, bClose);
	}

	public static void showLoadingDialog(FragmentManager fm, String sMsg) {
		LoadingDialog dialog = LoadingDialog.getInstance();
		dialog.setLoadingMessage(sMsg);
		dialog.show(fm, "loading");
	}

	/**
	 * Safe from any thread and when nothing is shown.
	 */
	public static void dismissLoadingDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				LoadingDialog dialog = LoadingDialog.getInstance();
				try {
					if (dialog.isAdded())
						dialog.dismiss();
				} catch (Exception e) {
					if (MyLog.WARNING) MyLog.w(TAG, "dismissLoadingDialog:" + e);
				}
			}
		});
	}

	/**
	 * Offers the message to other apps: the media file when there is one (through the app's
	 * file provider), else the link to the video.
	 */
	public static void share(Activity activity, String sCallerId, String sSubject, String sAnnotation, File fMedia,
			String sVideoUrl, String sMsgId, int iMsgType) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_PHONE_NUMBER, sCallerId);
		intent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
		String sText = MyUtils.STR(sAnnotation);
		if (fMedia != null && fMedia.length() > 0) {
			try {
				Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", fMedia);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (Exception e) {
				if (MyLog.WARNING) MyLog.w(TAG, "share:no provider for file:" + e);
				fMedia = null;
			}
		}
		if ((fMedia == null || fMedia.length() == 0) && MyUtils.notEmpty(sVideoUrl))
			sText = (sText + "\n" + sVideoUrl).trim();
		intent.putExtra(Intent.EXTRA_TEXT, sText);
		if (MyLog.DEBUG) MyLog.d(TAG, "share:msgId=" + MyUtils.STR(sMsgId) + " type=" + iMsgType);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.core_share_via)));
	}
}
