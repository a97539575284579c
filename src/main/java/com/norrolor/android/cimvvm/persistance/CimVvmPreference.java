/*
 * Keeps the app's own settings as static accessors, each tied to one key of the library's
 * preference store through the PersistentPreference helpers. Lists and JSON objects are saved as
 * their JSON text and parsed again on read, where unparsable text yields null with a warning; the
 * app configuration and greetings are rebuilt as model objects. The account state is stored twice,
 * as the server's text and as a small number that setAccountState derives from it. removeAll
 * clears the keys named in ALL_KEYS in a single editor commit.
 */
package com.norrolor.android.cimvvm.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CSFGreetings;
import com.norrolor.android.cimvvm.model.CimVvmAppConfigsResponse;
import com.norrolor.api.vvm.VvmStatusResponse;
import com.norrolor.persistance.PersistentPreference;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's stored state: account login, registration, status settings, offers and account state,
 * cached app configuration and greetings, and small UI choices. Everything lives in the library's
 * preference file; removeAll clears only the keys listed here, so the library's server settings
 * stay.
 *
 * "intAccountstate" (read by WebViewActivity) is derived from the offers' "account" value:
 *   0 nothing known yet, 1 "active,trial", 2 "expired,trial", 3 "cancelled", 4 "active,paid",
 *   5 "onhold", 7 "active,paid" in jeopardy, 8 "expired,paid"; any other value gives 0.
 * WebViewActivity offers "buy" for 0,1,2,3,5 and "update" for 7,8; 4 needs no offer.
 */
public class CimVvmPreference extends PersistentPreference {
	private static final String TAG = "CimVvmPref";

	/**
	 * Key names are the stored identity: renaming one leaves the old value behind under the old
	 * name, and reads start again from the default.
	 */
	private static final String PREF_USER_HANDLE = "cv_userhandle";
	private static final String PREF_PIN = "cv_pin";
	private static final String PREF_REGISTERED = "cv_registered";
	private static final String PREF_TRANSCRIPTION = "cv_transcription";
	private static final String PREF_PERSON_ID = "cv_personid";
	private static final String PREF_FWD = "cv_fwd";
	private static final String PREF_UNFWD = "cv_unfwd";
	private static final String PREF_ALREADY_REGISTERED = "cv_alreadyreg";
	private static final String PREF_REG_OFFER = "cv_regoffer";
	private static final String PREF_CID_STATE = "cv_cidstate";
	private static final String PREF_SMS_FROM = "cv_smsfrom";
	private static final String PREF_APP_STORE_REFERRER = "cv_asref";
	private static final String PREF_EMAIL_ADDR = "cv_emailaddr";
	private static final String PREF_EMAIL_ENABLED = "cv_email";
	private static final String PREF_SMS = "cv_sms";
	private static final String PREF_REACHME = "cv_reachme";
	private static final String PREF_ACCESS_NUM = "cv_access";
	private static final String PREF_NAME = "cv_name";
	private static final String PREF_EMAIL_NOTIF = "cv_emailnotif";
	private static final String PREF_SMS_NOTIF = "cv_smsnotif";
	private static final String PREF_FMFM = "cv_fmfm";
	private static final String PREF_FETCHED_STATUS = "cv_fetchedstatus";
	private static final String PREF_HAS_OFFERS = "cv_has";
	private static final String PREF_HAD_OFFERS = "cv_had";
	private static final String PREF_AVAILABLE_OFFERS = "cv_available";
	private static final String PREF_PENDING_OFFERS = "cv_pending";
	private static final String PREF_FEATURES = "cv_features";
	private static final String PREF_CAPABILITIES = "cv_capabilities";
	private static final String PREF_DAYS_LEFT = "cv_daysleft";
	private static final String PREF_IN_JEOPARDY = "cv_injeopardy";
	private static final String PREF_ACCOUNT_STATE = "cv_accountstate";
	/**
	 * This key has no cv_ prefix and is the name WebViewActivity reads, so it must stay exactly as
	 * written.
	 */
	private static final String PREF_INT_ACCOUNT_STATE = "intAccountstate";
	private static final String PREF_OFFERS_TIMESTAMP = "getofferstimestamp";
	private static final String PREF_GOFRD = "gofrd";
	private static final String PREF_APPRES_MIN = "cv_appres_min";
	private static final String PREF_APPRES_SUP = "cv_appres_sup";
	private static final String PREF_APPRES_NEW = "cv_appres_new";
	private static final String PREF_APPRES_HELP = "cv_appres_help";
	private static final String PREF_APPRES_SITES = "cv_appres_sites";
	private static final String PREF_PRIVACY_POLICY = "cv_privacypolicy";
	private static final String PREF_NEED_REFRESH = "cv_needrefresh";
	private static final String PREF_DEBUG_LEVEL = "cv_debuglevel";
	private static final String PREF_SPEAKER_PHONE = "cv_speakerphone";
	private static final String PREF_AUDIO_OUT = "cv_audioout";
	/** The greetings list as {"success":[[id,version,state],...]}, the form CSFGreetings reads. */
	public static final String PREF_GREETINGS = "cv_greetings";
	/** The "success" object of the greeting settings reply, as JSON text. */
	public static final String PREF_GREETING_SETTINGS = "cv_greetingsettings";
	private static final String PREF_FB_TOKEN = "cv_fb_token";
	private static final String PREF_FB_EXPIRES = "cv_fb_expires";

	/**
	 * removeAll clears exactly these names, so a key added above but not listed here survives a
	 * removeAll.
	 */
	private static final String[] ALL_KEYS = {
		PREF_USER_HANDLE, PREF_PIN, PREF_REGISTERED, PREF_TRANSCRIPTION, PREF_PERSON_ID, PREF_FWD,
		PREF_UNFWD, PREF_ALREADY_REGISTERED, PREF_REG_OFFER, PREF_CID_STATE, PREF_SMS_FROM,
		PREF_APP_STORE_REFERRER, PREF_EMAIL_ADDR, PREF_EMAIL_ENABLED, PREF_SMS, PREF_REACHME,
		PREF_ACCESS_NUM, PREF_NAME, PREF_EMAIL_NOTIF, PREF_SMS_NOTIF, PREF_FMFM, PREF_FETCHED_STATUS,
		PREF_HAS_OFFERS, PREF_HAD_OFFERS, PREF_AVAILABLE_OFFERS, PREF_PENDING_OFFERS, PREF_FEATURES,
		PREF_CAPABILITIES, PREF_DAYS_LEFT, PREF_IN_JEOPARDY, PREF_ACCOUNT_STATE, PREF_INT_ACCOUNT_STATE,
		PREF_OFFERS_TIMESTAMP, PREF_GOFRD, PREF_APPRES_MIN, PREF_APPRES_SUP, PREF_APPRES_NEW,
		PREF_APPRES_HELP, PREF_APPRES_SITES, PREF_PRIVACY_POLICY, PREF_NEED_REFRESH, PREF_DEBUG_LEVEL,
		PREF_SPEAKER_PHONE, PREF_AUDIO_OUT, PREF_GREETINGS, PREF_GREETING_SETTINGS, PREF_FB_TOKEN,
		PREF_FB_EXPIRES };

	/**
	 * WebViewActivity chooses its offer by these stored values, so renumbering one changes which
	 * offer it shows.
	 */
	private static final int ACCOUNT_STATE_UNKNOWN = 0;
	private static final int ACCOUNT_STATE_TRIAL = 1;
	private static final int ACCOUNT_STATE_TRIAL_EXPIRED = 2;
	private static final int ACCOUNT_STATE_CANCELLED = 3;
	private static final int ACCOUNT_STATE_PAID = 4;
	private static final int ACCOUNT_STATE_ONHOLD = 5;
	private static final int ACCOUNT_STATE_PAID_IN_JEOPARDY = 7;
	private static final int ACCOUNT_STATE_PAID_EXPIRED = 8;

	// ------------------------------------------------------------------ login and registration

	public static String getUserHandle(Context ctx) { return getPref(ctx, PREF_USER_HANDLE); }
	public static String getPIN(Context ctx) { return getPref(ctx, PREF_PIN); }
	/**
	 * Registration and transcription read false until a login, a registration or a status has
	 * written them.
	 */
	public static boolean isRegistered(Context ctx) { return getBoolPref(ctx, PREF_REGISTERED, false); }
	public static boolean hasTranscription(Context ctx) { return getBoolPref(ctx, PREF_TRANSCRIPTION, false); }

	/**
	 * A successful login stores the credentials and marks the app registered. A failed one
	 * (false, false, null, null) forgets them.
	 */
	public static void setLoginInfo(Context ctx, boolean bLoggedIn, boolean bTranscription, String sLogin, String sPin) {
		if (MyLog.DEBUG) MyLog.d(TAG, "setLoginInfo:loggedIn=" + bLoggedIn + " login=" + MyUtils.STR(sLogin));
		// On logout the handle and PIN are removed rather than set to an empty value.
		if (bLoggedIn) {
			setPref(ctx, PREF_USER_HANDLE, MyUtils.STR(sLogin));
			setPref(ctx, PREF_PIN, MyUtils.STR(sPin));
		} else {
			removePref(ctx, PREF_USER_HANDLE);
			removePref(ctx, PREF_PIN);
		}
		// The registered and transcription flags are written in both cases, so a failed login also
		// clears registration.
		setBoolPref(ctx, PREF_REGISTERED, bLoggedIn);
		setBoolPref(ctx, PREF_TRANSCRIPTION, bTranscription);
	}

	public static void setRegInfo(Context ctx, String sNumber, String sPersonId, String sPin, String sFwd, String sUnFwd,
			boolean bAlreadyRegistered, String sOffer) {
		if (MyLog.DEBUG) MyLog.d(TAG, "setRegInfo:num=" + MyUtils.STR(sNumber) + " personId=" + MyUtils.STR(sPersonId));
		// Registration overwrites the login handle with the registered number and sets the same
		// registered flag that a successful setLoginInfo sets.
		setPref(ctx, PREF_USER_HANDLE, MyUtils.STR(sNumber));
		setPref(ctx, PREF_PIN, MyUtils.STR(sPin));
		setPref(ctx, PREF_PERSON_ID, MyUtils.STR(sPersonId));
		setPref(ctx, PREF_FWD, MyUtils.STR(sFwd));
		setPref(ctx, PREF_UNFWD, MyUtils.STR(sUnFwd));
		setBoolPref(ctx, PREF_ALREADY_REGISTERED, bAlreadyRegistered);
		setPref(ctx, PREF_REG_OFFER, MyUtils.STR(sOffer));
		setBoolPref(ctx, PREF_REGISTERED, true);
	}

	public static String getFwdDigits(Context ctx) { return getPref(ctx, PREF_FWD); }
	public static String getUnFwdDigits(Context ctx) { return getPref(ctx, PREF_UNFWD); }

	public static void setCIDstate(Context ctx, String sState) { setPref(ctx, PREF_CID_STATE, sState); }
	public static void setSMSFromNumber(Context ctx, String sNumber) { setPref(ctx, PREF_SMS_FROM, sNumber); }
	/** The store's install referrer; empty while no referrer was received. */
	public static String getAppStoreReferrer(Context ctx) { return getPref(ctx, PREF_APP_STORE_REFERRER); }

	// ------------------------------------------------------------------ status settings

	public static void setVvmStatus(Context ctx, VvmStatusResponse oStatus) {
		// A null status leaves every stored setting untouched.
		if (oStatus == null)
			return;
		setPref(ctx, PREF_EMAIL_ADDR, MyUtils.STR(oStatus.getEmailAddr()));
		setBoolPref(ctx, PREF_EMAIL_ENABLED, oStatus.isEmailDeliveryEnabled());
		setPref(ctx, PREF_SMS, MyUtils.STR(oStatus.getSms()));
		setPref(ctx, PREF_REACHME, MyUtils.STR(oStatus.getReachMe()));
		// The server's forwarding numbers replace the ones saved at registration, so getFwdDigits
		// and getUnFwdDigits return the latest status.
		setPref(ctx, PREF_FWD, MyUtils.STR(oStatus.getFwdNum()));
		setPref(ctx, PREF_UNFWD, MyUtils.STR(oStatus.getUnFwdNum()));
		setPref(ctx, PREF_ACCESS_NUM, MyUtils.STR(oStatus.getAccessNum()));
		setPref(ctx, PREF_NAME, MyUtils.STR(oStatus.getNameForGreeting()));
		setPref(ctx, PREF_EMAIL_NOTIF, MyUtils.STR(oStatus.getM_emailnotif()));
		setPref(ctx, PREF_SMS_NOTIF, MyUtils.STR(oStatus.getM_smsnotif()));
		setPref(ctx, PREF_FMFM, MyUtils.STR(oStatus.getFmFm()));
		// setLoginInfo also writes transcription; whichever call ran last decides what
		// hasTranscription returns.
		setBoolPref(ctx, PREF_TRANSCRIPTION, oStatus.isTranscriptionEnabled());
	}

	public static String getEmailAddr(Context ctx) { return getPref(ctx, PREF_EMAIL_NOTIF); }
	public static void setEmailAddr(Context ctx, String sEmailAddr) { setPref(ctx, PREF_EMAIL_NOTIF, sEmailAddr); }
	public static String getFmFm(Context ctx) { return getPref(ctx, PREF_FMFM); }
	public static void setFmFm(Context ctx, String sFmFm) { setPref(ctx, PREF_FMFM, sFmFm); }
	public static void setFetchedStatus(Context ctx, boolean bFetched) { setBoolPref(ctx, PREF_FETCHED_STATUS, bFetched); }

	// ------------------------------------------------------------------ offers and account state

	public static void setOffersInfo(Context ctx, String sLogin, String sPin, String sPersonId, JSONArray jaHas,
			JSONArray jaHad, JSONArray jaAvailable, JSONArray jaPending, JSONArray jaFeatures, JSONArray jaCapabilities,
			int nDaysLeft, boolean bInJeopardy, String sAccountState) {
		if (MyLog.DEBUG) MyLog.d(TAG, "setOffersInfo:login=" + MyUtils.STR(sLogin) + " account=" + MyUtils.STR(sAccountState));
		// Only the person id, the lists, days left, the jeopardy flag and the account text are
		// stored here; intAccountstate is not derived here, because setAccountState does that.
		setPref(ctx, PREF_PERSON_ID, MyUtils.STR(sPersonId));
		// A null list removes its key, so a later read gets null rather than a stale list.
		setJsonArray(ctx, PREF_HAS_OFFERS, jaHas);
		setJsonArray(ctx, PREF_HAD_OFFERS, jaHad);
		setJsonArray(ctx, PREF_AVAILABLE_OFFERS, jaAvailable);
		setJsonArray(ctx, PREF_PENDING_OFFERS, jaPending);
		setJsonArray(ctx, PREF_FEATURES, jaFeatures);
		setJsonArray(ctx, PREF_CAPABILITIES, jaCapabilities);
		// Days left is stored as an int and jeopardy as a flag; setAccountState separately uses
		// jeopardy to choose 7 over 4.
		setIntPref(ctx, PREF_DAYS_LEFT, nDaysLeft);
		setBoolPref(ctx, PREF_IN_JEOPARDY, bInJeopardy);
		setPref(ctx, PREF_ACCOUNT_STATE, MyUtils.STR(sAccountState));
	}

	/**
	 * Stores the account state and derives "intAccountstate" from it (see the class comment).
	 */
	public static void setAccountState(Context ctx, JSONArray jaHas, JSONArray jaHad, JSONArray jaAvailable,
			JSONArray jaFeatures, JSONArray jaCapabilities, int nDaysLeft, boolean bInJeopardy, String sAccountState) {
		// Spaces are dropped and case is folded before matching. For example "Active, Paid"
		// becomes "active,paid", which stores 4, or 7 when bInJeopardy is true.
		String sState = MyUtils.STR(sAccountState).replace(" ", "").toLowerCase();
		// Text that matches none of the branches below stays 0.
		int nState = ACCOUNT_STATE_UNKNOWN;
		if (sState.equals("active,trial"))
			nState = ACCOUNT_STATE_TRIAL;
		else if (sState.equals("expired,trial"))
			nState = ACCOUNT_STATE_TRIAL_EXPIRED;
		else if (sState.startsWith("cancelled"))
			nState = ACCOUNT_STATE_CANCELLED;
		else if (sState.equals("active,paid"))
			nState = bInJeopardy ? ACCOUNT_STATE_PAID_IN_JEOPARDY : ACCOUNT_STATE_PAID;
		else if (sState.startsWith("onhold"))
			nState = ACCOUNT_STATE_ONHOLD;
		else if (sState.equals("expired,paid"))
			nState = ACCOUNT_STATE_PAID_EXPIRED;
		if (MyLog.DEBUG) MyLog.d(TAG, "setAccountState:" + sState + " -> " + nState);
		// The original text, not the folded one, is kept under cv_accountstate.
		setPref(ctx, PREF_ACCOUNT_STATE, MyUtils.STR(sAccountState));
		setIntPref(ctx, PREF_INT_ACCOUNT_STATE, nState);
	}

	/**
	 * Writes both forms at once so the text and the number stay in step; the jeopardy flag and
	 * days left keep their stored values.
	 */
	public static void setAccountStateToPaid(Context ctx) {
		setPref(ctx, PREF_ACCOUNT_STATE, "active,paid");
		setIntPref(ctx, PREF_INT_ACCOUNT_STATE, ACCOUNT_STATE_PAID);
	}

	/**
	 * The same pairing for on hold: the text "onhold" and the number 5.
	 */
	public static void setAccountStateToOnHold(Context ctx) {
		setPref(ctx, PREF_ACCOUNT_STATE, "onhold");
		setIntPref(ctx, PREF_INT_ACCOUNT_STATE, ACCOUNT_STATE_ONHOLD);
	}

	/** After an accepted offer: the server's current "has" and "pending" lists. */
	public static void acceptOfferInfo(Context ctx, String sLogin, String sPin, String sPersonId, JSONArray jaHas, JSONArray jaPending) {
		// Only the person id and the has and pending lists are replaced; had, available, features
		// and capabilities keep their stored values.
		setPref(ctx, PREF_PERSON_ID, MyUtils.STR(sPersonId));
		setJsonArray(ctx, PREF_HAS_OFFERS, jaHas);
		setJsonArray(ctx, PREF_PENDING_OFFERS, jaPending);
	}

	/**
	 * Stores the same three values as acceptOfferInfo.
	 */
	public static void removePendingOfferInfo(Context ctx, String sLogin, String sPin, String sPersonId, JSONArray jaHas, JSONArray jaPending) {
		acceptOfferInfo(ctx, sLogin, sPin, sPersonId, jaHas, jaPending);
	}

	/** Null until offers have been fetched. */
	public static JSONArray getCapabilities(Context ctx) { return getJsonArray(ctx, PREF_CAPABILITIES); }
	public static JSONArray getFeatures(Context ctx) { return getJsonArray(ctx, PREF_FEATURES); }

	// ------------------------------------------------------------------ app configuration

	/** Null when no configuration has been stored. */
	public static CimVvmAppConfigsResponse getAppRes(Context ctx) {
		// setAppRes writes the minimum-version key whenever it stores a configuration, so its
		// absence means none was stored.
		String sMin = getPrefAllowNull(ctx, PREF_APPRES_MIN);
		if (sMin == null)
			return null;
		JSONObject joHelp = null;
		JSONArray jaSites = null;
		// If the help text fails to parse, a warning is logged and both help and sites stay null,
		// because the sites read is skipped. The version strings are still returned.
		try {
			String sHelp = getPref(ctx, PREF_APPRES_HELP);
			if (MyUtils.notEmpty(sHelp))
				joHelp = new JSONObject(sHelp);
			jaSites = getJsonArray(ctx, PREF_APPRES_SITES);
		} catch (Exception e) {
			if (MyLog.WARNING) MyLog.w(TAG, "getAppRes:bad stored json:" + e);
		}
		return new CimVvmAppConfigsResponse(sMin, getPref(ctx, PREF_APPRES_SUP), getPref(ctx, PREF_APPRES_NEW), joHelp, jaSites);
	}

	public static void setAppRes(Context ctx, CimVvmAppConfigsResponse oAppRes) {
		if (oAppRes == null)
			return;
		// The three versions are stored as the strings the response carries, so getAppRes rebuilds
		// the response from the same text.
		setPref(ctx, PREF_APPRES_MIN, oAppRes.getMinVerString());
		setPref(ctx, PREF_APPRES_SUP, oAppRes.getSupVerString());
		setPref(ctx, PREF_APPRES_NEW, oAppRes.getNewVerString());
		// A missing help object is stored as an empty string, which getAppRes reads back as null.
		setPref(ctx, PREF_APPRES_HELP, oAppRes.getJsonHelpUrl() == null ? "" : oAppRes.getJsonHelpUrl().toString());
		// A null sites list removes the key rather than storing any text.
		setJsonArray(ctx, PREF_APPRES_SITES, oAppRes.getJsonSites());
	}

	// ------------------------------------------------------------------ app state

	public static boolean isPrivacyPolicyConfirmed(Context ctx) { return getBoolPref(ctx, PREF_PRIVACY_POLICY, false); }
	public static void confirmPrivacyPolicyAgreement(Context ctx) { setBoolPref(ctx, PREF_PRIVACY_POLICY, true); }

	/**
	 * Reads false until setNeedRefresh has written a value.
	 */
	public static boolean getNeedRefresh(Context ctx) { return getBoolPref(ctx, PREF_NEED_REFRESH, false); }
	public static void setNeedRefresh(Context ctx, boolean bNeedRefresh) { setBoolPref(ctx, PREF_NEED_REFRESH, bNeedRefresh); }

	/**
	 * Stores the level and applies it: a positive level is a log level (2 verbose .. 6 error),
	 * anything else returns to the default level.
	 */
	public static void setDebugLevel(Context ctx, int iLevel) {
		// The raw level is stored even when it is 0 or negative; only the applied level falls
		// back.
		setIntPref(ctx, PREF_DEBUG_LEVEL, iLevel);
		// For example, 3 re-initialises logging at level 3, while 0 uses MyLog.nLogLevel. The
		// application context is passed, and the local-log setting carries over from MyLog's
		// current value.
		MyLog.init(ctx.getApplicationContext(), iLevel > 0 ? iLevel : MyLog.nLogLevel, true, MyLog.getEnableLocalLogs());
	}

	/**
	 * The caller's default applies while no choice has been saved.
	 */
	public static boolean getSpeakerPhoneState(Context ctx, boolean bDefault) { return getBoolPref(ctx, PREF_SPEAKER_PHONE, bDefault); }
	public static void setSpeakerPhoneState(Context ctx, boolean bOn) { setBoolPref(ctx, PREF_SPEAKER_PHONE, bOn); }

	public static String getAudioOut(Context ctx) { return getPref(ctx, PREF_AUDIO_OUT); }
	public static void setAudioOut(Context ctx, String sAudioOut) { setPref(ctx, PREF_AUDIO_OUT, sAudioOut); }

	/**
	 * Rebuilds the greetings from the stored list; null when none has been fetched.
	 */
	public static CSFGreetings getGreetings(Context ctx) {
		// The stored text must be the {"success":...} form named at PREF_GREETINGS; empty text
		// means nothing was fetched and gives null.
		String sGreetings = getPref(ctx, PREF_GREETINGS);
		if (MyUtils.isEmpty(sGreetings))
			return null;
		try {
			// A parse or constructor failure is logged and treated like nothing stored.
			return new CSFGreetings(ctx, new JSONObject(sGreetings));
		} catch (Exception e) {
			if (MyLog.WARNING) MyLog.w(TAG, "getGreetings:bad stored json:" + e);
			return null;
		}
	}

	// ------------------------------------------------------------------ Facebook

	/**
	 * Never null; carries the stored access token and expiry when the user linked an account.
	 */
	public static Facebook getFacebook(Context ctx) {
		// Each call builds a new Facebook object from the app id resource, so changes to it reach
		// storage only through setFacebook.
		Facebook facebook = new Facebook(ctx.getString(R.string.facebook_app_id));
		String sToken = getPrefAllowNull(ctx, PREF_FB_TOKEN);
		if (MyUtils.notEmpty(sToken)) {
			facebook.setAccessToken(sToken);
			// The expiry is applied only together with a token; without a token the object keeps
			// its defaults.
			facebook.setAccessExpires(getLongPref(ctx, PREF_FB_EXPIRES));
		}
		return facebook;
	}

	public static void setFacebook(Context ctx, Facebook facebook) {
		if (facebook == null)
			return;
		// The token is written before the expiry; an exception from either is logged, not thrown.
		try {
			setPref(ctx, PREF_FB_TOKEN, facebook.getAccessToken());
			setLongPref(ctx, PREF_FB_EXPIRES, facebook.getAccessExpires());
		} catch (Exception e) {
			if (MyLog.ERROR) MyLog.e(TAG, "setFacebook:failed:" + e);
		}
	}

	public static void clearFacebook(Context ctx) {
		// Both keys are removed, so getFacebook then returns an object with no session.
		removePref(ctx, PREF_FB_TOKEN);
		removePref(ctx, PREF_FB_EXPIRES);
	}

	/**
	 * Forgets everything stored here (the library's own settings stay).
	 */
	public static void removeAll(Context ctx) {
		if (MyLog.WARNING) MyLog.w(TAG, "removeAll");
		// Opens the preference file named by KEY in private mode (0) and removes every listed key
		// through one editor, so the keys vanish together.
		SharedPreferences.Editor editor = ctx.getSharedPreferences(KEY, 0).edit();
		for (String sKey : ALL_KEYS)
			editor.remove(sKey);
		// commit writes synchronously before returning, so a read right after removeAll finds the
		// keys gone.
		editor.commit();
	}

	// ------------------------------------------------------------------ helpers

	private static void setJsonArray(Context ctx, String sKey, JSONArray ja) {
		// Null removes the key; an empty array is stored as "[]" and reads back as an empty array,
		// not null.
		if (ja == null)
			removePref(ctx, sKey);
		else
			setPref(ctx, sKey, ja.toString());
	}

	private static JSONArray getJsonArray(Context ctx, String sKey) {
		String sValue = getPrefAllowNull(ctx, sKey);
		// Absent or empty text gives null, and so does unparsable text after a warning, so callers
		// treat all three cases the same.
		if (MyUtils.isEmpty(sValue))
			return null;
		try {
			return new JSONArray(sValue);
		} catch (Exception e) {
			if (MyLog.WARNING) MyLog.w(TAG, "getJsonArray:" + sKey + ":bad json:" + e);
			return null;
		}
	}
}
