/*
 * Keeps local contacts and greetings in step with the server, using the login handle and PIN from
 * CimVvmPreference on every request. fetchContacts pulls the server's contact list and reconciles
 * it against local rows keyed by address-book id (ABID). pushLocalContacts sends rows changed
 * here, and then changed avatars, one by one through pushContact. fetchGreetings_NO_UI stores the
 * greeting settings and the greeting list in preferences and rebuilds CSFGreetings from that list.
 * The two AsyncTasks run this work in the background, showing an optional wait dialog in
 * onPreExecute and dismissing it in onPostExecute.
 */
package com.norrolor.android.cimvvm.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.Toast;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CSFGreetings;
import com.norrolor.android.cimvvm.model.MyContact;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.android.cimvvm.util.IRunAsync;
import com.norrolor.api.csf.CSFCreateUpdateGreetingResponse;
import com.norrolor.api.csf.CSFGreetingListResponse;
import com.norrolor.api.csf.CSFGreetingSettingsResponse;
import com.norrolor.api.csf.CSFRequest;
import com.norrolor.api.ct.CtContact;
import com.norrolor.api.ct.CtContactsResponse;
import com.norrolor.api.ct.CtCreateUpdateContactResponse;
import com.norrolor.api.ct.CtRequest;
import com.norrolor.misc.SyncConstants;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Keeps the local contacts and the greetings in step with the server. The static methods do
 * network work and must run off the UI thread; the tasks run them in the background.
 */
public class CvSyncUtils {
	private static final String TAG = "CvSyncUtils";
	/**
	 * Multipart part name and file name sent with an avatar image in pushContact.
	 */
	private static final String PHOTO_PART_NAME = "photo";
	private static final String PHOTO_FILE_NAME = "photo.jpg";

	// ------------------------------------------------------------------ contacts

	/**
	 * Brings the server's contacts into the contact table: new ones are added, known ones updated
	 * (with a new avatar when its tag changed) and ones the server dropped are removed. Contacts
	 * changed here and not yet pushed are left alone.
	 */
	public static boolean fetchContacts(Context ctx) {
		DBHelper db = DBHelper.getInstance(ctx);
		// When the database won't open, returns false before any network request is made.
		if (!db.open())
			return false;
		String sLogin = CimVvmPreference.getUserHandle(ctx);
		String sPin = CimVvmPreference.getPIN(ctx);
		CtContactsResponse oResp = CtRequest.getContacts(sLogin, sPin);
		// A null or failed response returns false and leaves every local row untouched.
		if (oResp == null || !oResp.isSuccess()) {
			if (MyLog.WARNING) MyLog.w(TAG, "fetchContacts:failed");
			return false;
		}
		// Local contacts keyed by ABID, the id the server's contacts are matched on.
		SparseArray<MyContact> saLocal = db.fetchContactsWithAddrBkIds();
		// Holds every ABID the server returned, so the second loop can find local rows the server
		// no longer has.
		HashSet<Integer> hsServer = new HashSet<Integer>();
		for (CtContact ct : oResp.getContacts()) {
			int iAbid = ct.getABID();
			hsServer.add(iAbid);
			MyContact local = saLocal.get(iAbid);
			// A row with unpushed local edits is skipped so the server copy doesn't overwrite it;
			// its ABID is already in hsServer, so the delete loop keeps it too.
			if (local != null && local.getSyncState() == SyncConstants.SYNC_STATE_LOCAL)
				continue;
			String sTag = MyUtils.STR(ct.getAvatarTag());
			byte[] abAvatar = null;
			// Downloads only when the server has a tag that differs from the stored one, or the
			// contact is new: local tag "a1" with server tag "a2" downloads, and equal tags leave
			// abAvatar null.
			if (MyUtils.notEmpty(sTag) && (local == null || !sTag.equals(local.getAvatarTag())))
				abAvatar = AndroidUtils.saveUrlAsBytes(sLogin, sPin, ct.getAvatarUrl());
			if (local == null) {
				db.createContact(ct, abAvatar, SyncConstants.STATE_DEFAULT, SyncConstants.SYNC_STATE_SYNCED);
			} else {
				// Keeps the row's own state but marks it synced.
				db.updateContactUsingAddrBkId(ct, iAbid, local.getState(), SyncConstants.SYNC_STATE_SYNCED);
				// Skipped while the avatar itself was changed here (STATE_LOCAL). Otherwise it
				// writes a freshly downloaded image, or, when the server has no tag but a local
				// image exists, passes a null avatar with the empty tag.
				if (local.getState() != SyncConstants.STATE_LOCAL && (abAvatar != null || (MyUtils.isEmpty(sTag) && local.getAvatar() != null)))
					db.updateContactsAvatar(iAbid, abAvatar, sTag, SyncConstants.STATE_DEFAULT, SyncConstants.SYNC_STATE_SYNCED);
			}
		}
		// Deletes local rows whose ABID the server didn't return, unless they still carry unpushed
		// edits.
		for (int i = 0; i < saLocal.size(); i++) {
			MyContact local = saLocal.valueAt(i);
			if (!hsServer.contains(local.getAddrBkId()) && local.getSyncState() != SyncConstants.SYNC_STATE_LOCAL)
				db.deleteContact(local.getAddrBkId());
		}
		if (MyLog.INFO) MyLog.i(TAG, "fetchContacts:count=" + hsServer.size());
		return true;
	}

	/**
	 * Sends the contacts changed here to the server, then the avatars changed here, and marks them
	 * in step. False when any of them failed (it stays marked for the next push).
	 */
	public static boolean pushLocalContacts(Context ctx) {
		DBHelper db = DBHelper.getInstance(ctx);
		if (!db.open())
			return false;
		// With &= every contact is still pushed after a failure, because the call on the right is
		// always evaluated; a single false makes the result false.
		boolean bAll = true;
		ArrayList<MyContact> alLocal = db.fetchLocalContacts();
		if (alLocal != null) {
			for (MyContact c : alLocal)
				bAll &= pushContact(ctx, db, c, true);
		}
		ArrayList<MyContact> alAvatars = db.fetchContactsWithNewAvatars();
		if (alAvatars != null) {
			for (MyContact c : alAvatars) {
				// Sends only the avatar, with the data fields null, and only for rows that are not
				// still marked local and already have a server ABID above 0.
				if (c.getSyncState() != SyncConstants.SYNC_STATE_LOCAL && c.getAddrBkId() > 0)
					bAll &= pushContact(ctx, db, c, false);
			}
		}
		return bAll;
	}

	private static boolean pushContact(Context ctx, DBHelper db, MyContact c, boolean bData) {
		// The image goes up only when the row's state is STATE_LOCAL, whether or not the data
		// fields are sent.
		boolean bAvatar = c.getState() == SyncConstants.STATE_LOCAL;
		CtCreateUpdateContactResponse oResp = CtRequest.createUpdateContact(CimVvmPreference.getUserHandle(ctx), CimVvmPreference.getPIN(ctx),
				c.getMsid(), c.getAddrBkId(),
				bData ? MyUtils.STR(c.getFirstName()) : null, bData ? MyUtils.STR(c.getLastName()) : null,
				bData ? MyUtils.STR(c.getHomePhone()) : null, bData ? MyUtils.STR(c.getWorkPhone()) : null,
				bData ? MyUtils.STR(c.getMobilePhone()) : null, bData ? MyUtils.STR(c.getOtherPhone()) : null,
				bAvatar ? PHOTO_PART_NAME : null, bAvatar ? PHOTO_FILE_NAME : null, bAvatar ? c.getAvatar() : null);
		if (oResp == null || !oResp.isSuccess()) {
			if (MyLog.WARNING) MyLog.w(TAG, "pushContact:failed:row=" + c.getRowId());
			return false;
		}
		// The ABID the server returns is written back and the row is marked synced; later avatar
		// writes are keyed by this id.
		int iAbid = oResp.getABID();
		db.updateContactsAddrBkId(c, iAbid, c.getState(), SyncConstants.SYNC_STATE_SYNCED);
		// Storing the server's new tag with the uploaded image makes the next fetchContacts see
		// equal tags and skip downloading it again.
		if (bAvatar)
			db.updateContactsAvatar(iAbid, c.getAvatar(), oResp.getContact().getAvatarTag(), SyncConstants.STATE_DEFAULT, SyncConstants.SYNC_STATE_SYNCED);
		return true;
	}

	// ------------------------------------------------------------------ greetings

	/**
	 * Fetches the greetings list (and with bWithSettings the greeting settings), stores them and
	 * rebuilds the greetings that CSFGreetings hands out.
	 */
	public static boolean fetchGreetings_NO_UI(Context ctx, boolean bWithSettings) {
		String sLogin = CimVvmPreference.getUserHandle(ctx);
		String sPin = CimVvmPreference.getPIN(ctx);
		// Settings come first; if they fail, false is returned before the list is requested.
		if (bWithSettings) {
			CSFGreetingSettingsResponse oSettings = CSFRequest.getGreetingSettings(sLogin, sPin);
			if (oSettings == null || !oSettings.isSuccess()) {
				if (MyLog.WARNING) MyLog.w(TAG, "fetchGreetings:settings failed");
				return false;
			}
			CimVvmPreference.setPref(ctx, CimVvmPreference.PREF_GREETING_SETTINGS, oSettings.getSettings().toString());
		}
		CSFGreetingListResponse oList = CSFRequest.greetings(sLogin, sPin);
		if (oList == null || !oList.isSuccess()) {
			if (MyLog.WARNING) MyLog.w(TAG, "fetchGreetings:list failed");
			return false;
		}
		// The stored JSON and the rebuilt CSFGreetings come from the same response.
		CimVvmPreference.setPref(ctx, CimVvmPreference.PREF_GREETINGS, oList.getJSON().toString());
		new CSFGreetings(ctx, oList.getJSON());
		return true;
	}

	/**
	 * Fetches the greetings in the background. A context that implements IRunAsync does the work
	 * itself and is told when it's done. With isBlocking an activity shows a wait dialog.
	 */
	public static class FetchGreetingTask extends AsyncTask<Void, Void, Boolean> {
		private final Context m_ctx;
		private final boolean m_bBlocking;
		/**
		 * Stays null when no dialog is shown.
		 */
		private ProgressDialog m_dialogProgress = null;

		public FetchGreetingTask(Context ctx, boolean isBlocking) {
			m_ctx = ctx;
			m_bBlocking = isBlocking;
		}

		@Override
		protected void onPreExecute() {
			m_dialogProgress = showProgress(m_ctx, m_bBlocking);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// An IRunAsync context replaces the default fetch of greetings and settings with its
			// own work.
			if (m_ctx instanceof IRunAsync)
				return ((IRunAsync) m_ctx).runAsync();
			return fetchGreetings_NO_UI(m_ctx, true);
		}

		@Override
		protected void onPostExecute(Boolean bResult) {
			dismissProgress(m_dialogProgress);
			// Only an IRunAsync context hears the result; any other context gets no callback.
			if (m_ctx instanceof IRunAsync)
				((IRunAsync) m_ctx).done(bResult);
		}
	}

	/**
	 * Uploads a recorded greeting (or, with anticipated version 0 or no recording, deletes it),
	 * sends the extra settings (e.g. "&extabsmsg=true"), refetches the greetings and closes the
	 * calling screen.
	 */
	public static class SaveGreetingTask extends AsyncTask<Void, Void, Boolean> {
		private final Context m_ctx;
		private final boolean m_bBlocking;
		private final File m_fAudio;
		private final String m_sGreetingId;
		private final String m_sExtParam;
		/**
		 * -1 means not set; any value other than 0 uploads a recording.
		 */
		private int m_iAnticipatedVersion = -1;
		private ProgressDialog m_dialogProgress = null;

		public SaveGreetingTask(Context ctx, boolean isBlocking, File fAudio, String sGreetingId, String sExtParam) {
			m_ctx = ctx;
			m_bBlocking = isBlocking;
			m_fAudio = fAudio;
			m_sGreetingId = sGreetingId;
			m_sExtParam = sExtParam;
		}

		/**
		 * The version the greeting should have once saved; 0 means deleted.
		 */
		public void setAnticipatedVersion(int iVersion) {
			m_iAnticipatedVersion = iVersion;
		}

		@Override
		protected void onPreExecute() {
			m_dialogProgress = showProgress(m_ctx, m_bBlocking);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String sLogin = CimVvmPreference.getUserHandle(m_ctx);
			String sPin = CimVvmPreference.getPIN(m_ctx);
			byte[] abAudio = null;
			// With version 0, abAudio stays null and null is sent to createUpdateGreeting; any
			// other version needs a non-empty file.
			if (m_iAnticipatedVersion != 0) {
				abAudio = MyUtils.toByteArray(m_fAudio);
				if (abAudio == null || abAudio.length == 0) {
					if (MyLog.ERROR) MyLog.e(TAG, "SaveGreeting:no recording for " + MyUtils.STR(m_sGreetingId));
					return false;
				}
			}
			CSFCreateUpdateGreetingResponse oResp = CSFRequest.createUpdateGreeting(sLogin, sPin, abAudio, m_sGreetingId);
			if (oResp == null || !oResp.isSuccess())
				return false;
			// A version that differs from the expected one is only logged, not treated as a
			// failure.
			if (oResp.getVersion() != m_iAnticipatedVersion && MyLog.INFO)
				MyLog.i(TAG, "SaveGreeting:" + m_sGreetingId + " version=" + oResp.getVersion() + " expected=" + m_iAnticipatedVersion);
			if (MyUtils.notEmpty(m_sExtParam)) {
				// Sent only when the extra parameter is not empty, with null as the other settings
				// argument.
				CSFGreetingSettingsResponse oSettings = CSFRequest.updateGreetingSettings(sLogin, sPin, null, m_sExtParam);
				if (oSettings == null || !oSettings.isSuccess())
					return false;
			}
			// Success also depends on the refetch, so the stored greetings reflect the save.
			return fetchGreetings_NO_UI(m_ctx, true);
		}

		@Override
		protected void onPostExecute(Boolean bResult) {
			dismissProgress(m_dialogProgress);
			// The calling activity is finished whether or not the save succeeded, after the toast
			// on failure.
			if (!bResult)
				Toast.makeText(m_ctx, m_ctx.getString(R.string.core_greeting_save_failed), Toast.LENGTH_LONG).show();
			if (m_ctx instanceof Activity)
				((Activity) m_ctx).finish();
		}
	}

	private static ProgressDialog showProgress(Context ctx, boolean bBlocking) {
		// No dialog unless the task is blocking and the context is an Activity, since a dialog
		// needs an activity window.
		if (!bBlocking || !(ctx instanceof Activity))
			return null;
		try {
			return ProgressDialog.show(ctx, null, ctx.getString(R.string.core_please_wait), true);
		} catch (Exception e) {
			if (MyLog.ERROR) MyLog.e(TAG, "Couldn't create dialog e:" + e);
			return null;
		}
	}

	private static void dismissProgress(ProgressDialog dialog) {
		if (dialog != null) {
			// Exceptions from dismiss are ignored, for example when the window is already gone.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
