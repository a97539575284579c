package com.norrolor.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.norrolor.api.ApiConfig;
import com.norrolor.net.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;

public class AndroidUtils
{
	private final static String TAG = "AndroidUtils";

	public final static int REFRESH_RESULT_COMM_FAILURE = 0;
	public final static int REFRESH_RESULT_SUCCESS = 1;
	public final static int REFRESH_RESULT_FAILURE = 2;
	/**
	 * Error categories produced by interpretLastResponseCode: a code of exactly 500 maps to
	 * ERROR_TYPE_NETWORK (1), and any other code maps to ERROR_TYPE_SYSTEM (2).
	 */
	public final static int ERROR_TYPE_NETWORK = 1;
	public final static int ERROR_TYPE_SYSTEM = 2;
	private final static int ERROR_TYPE_UNKNOWN = 3;

	/**
	 * Process-wide last error, shared by every caller through the static setters and getters. A
	 * null message with code 0 is the cleared state, both at class load and after clearLastError.
	 */
	static private String m_sLastErrorMsg = null;
	static private int m_nLastErrorCode = 0;

	static public boolean dialNumber(Activity oActivity, String sNumber)
	{
		// A negative request code makes startActivityForResult behave like startActivity, so this
		// overload never gets a result back in onActivityResult.
		int nActivityRequestCode = -1;
		return dialNumber(oActivity, sNumber, nActivityRequestCode);
	}

	static public boolean dialNumber(Activity oActivity, String sNumber, int nActivityRequestCode)
	{
		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "Calling forwardCalls");
		}
		boolean b = false;
		// A null or empty number never builds an intent; the method returns false without touching
		// the activity.
		if ((sNumber == null) || (sNumber.length() == 0))
		{
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "dialNumber: invalid number");
			}

		}
		else
		{
			// The number is normalized by MyUtils.cleanPhoneNumber and then percent-encoded, so
			// characters such as '#' survive inside the tel: URI.
			String sEncodedUri = Uri.encode(MyUtils.cleanPhoneNumber(sNumber));

			try
			{
				// ACTION_CALL places the call directly and needs the CALL_PHONE permission; a
				// SecurityException or a missing handler lands in the catch below and leaves the
				// result false.
				Intent dialintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sEncodedUri));
				oActivity.startActivityForResult(dialintent, nActivityRequestCode);
				// Set only after the activity start returned, so true means the call screen was
				// launched, not that the call connected.
				b = true;
			}
			catch (Exception e)
			{
				if (MyLog.DEBUG)
				{
					MyLog.d(TAG, "forwardCalls: call failed" + e.toString());
				}
			}
		}
		return b;
	}

	public static boolean sendSMS(Activity oActivity, String sNumber, String sMessage)
	{
		// Null inputs become empty extras rather than being left out, so the messaging app always
		// receives both keys.
		String s = (sNumber == null) ? "" : sNumber;
		String s1 = (sMessage == null) ? "" : sMessage;
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("address", s);
		sendIntent.putExtra("sms_body", s1);
		// The address and sms_body extras with this MIME type target the messaging app's compose
		// screen. There is no try block, so an ActivityNotFoundException reaches the caller;
		// otherwise the method returns true.
		sendIntent.setType("vnd.android-dir/mms-sms");
		oActivity.startActivity(sendIntent);
		return true;
	}

	public static boolean sendEmail(Activity oActivity, String sAddress, String sSubject, String sMessage)
	{
		String s = (sMessage == null) ? "" : sMessage;
		String s1 = (sSubject == null) ? "" : sSubject;
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		// EXTRA_EMAIL must be a String array, hence the one-element wrapper; a null address still
		// yields an array holding null.
		String aEmailList[] =
		{ sAddress };

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, s1);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, s);
		// No chooser is built here, unlike shareText, and any ActivityNotFoundException
		// propagates; true only means that startActivity did not throw.
		oActivity.startActivity(emailIntent);
		return true;
	}

	static public boolean newContact(Activity oActivity, String sName, String sNumber, int nRequestCode)
	{
		// Opens the contacts app's insert screen, prefilled with whichever of name and number are
		// non-empty.
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType("vnd.android.cursor.dir/contact");

		if (!MyUtils.isEmpty(sName))
		{
			intent.putExtra(ContactsContract.Intents.Insert.NAME, sName);
		}
		if (!MyUtils.isEmpty(sNumber))
		{
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, sNumber);
		}
		// A request code of exactly 0 means a plain start with no result. Any other value goes
		// through startActivityForResult, and a negative value still gets no result.
		if (nRequestCode == 0)
		{
			oActivity.startActivity(intent);
		}
		else
		{
			oActivity.startActivityForResult(intent, nRequestCode);
		}

		return true;
	}

	static public boolean shareText(Activity oActivity, String sSubject, String sText)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		if (!MyUtils.isEmpty(sSubject))
		{
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
		}
		if (!MyUtils.isEmpty(sText))
		{
			shareIntent.putExtra(Intent.EXTRA_TEXT, sText);
		}
		// Wrapping the intent in a chooser makes the app picker appear every time, even if the
		// user set a default handler for text/plain.
		oActivity.startActivity(Intent.createChooser(shareIntent, "Share Via"));
		return true;
	}

	static public boolean shareTextAudio(Activity oActivity, String sSubject, String sText, String sLinkToAudio)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		if (!MyUtils.isEmpty(sSubject))
		{
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
		}
		// The shared body is the audio link when one is present; with an empty link, only the
		// subject is sent.
		if (!MyUtils.isEmpty(sLinkToAudio))
		{
			 shareIntent.putExtra(Intent.EXTRA_TEXT, sLinkToAudio);
		}
		oActivity.startActivity(Intent.createChooser(shareIntent, "Share Via"));
		return true;
	}

	public static void pickPhoto(Activity oActivity, int nID)
	{
		MyLog.d(TAG, "doPickPhotoAction");
		// Picks from the internal-storage image collection and asks the picker, through the crop
		// extras, for a 1:1 crop scaled to 96 by 96 pixels.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);

		try
		{
			// return-data asks for the cropped bitmap in the result intent's extras; the result
			// arrives in onActivityResult under request code nID.
			intent.putExtra("return-data", true);
			oActivity.startActivityForResult(intent, nID);
		}

		catch (ActivityNotFoundException e)
		{
			MyLog.e(TAG, "pickPhoto | " + e.toString());

		}
	}

	static public String getDeviceNumber(Context context)
	{
		// This default overload allows the debug override that the two-argument version applies.
		boolean bAllowOverride = true;
		return getDeviceNumber(context, bAllowOverride);
	}

	/**
	 * Returns the SIM-reported line number when READ_PHONE_STATE is granted, and an empty string
	 * otherwise. The result can be null or blank when the SIM holds no number, because the
	 * identifiers read in that branch are only logged.
	 */
	static public String getDeviceNumber(Context context, boolean bAllowOverride)
	{
		String sMyNumber = "";
		// Checked at runtime because the permission can be missing or revoked, and without it the
		// TelephonyManager calls below throw SecurityException.
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			sMyNumber = teleMgr.getLine1Number(); // Android devices have a get number feature but that feature depends on Sim card provider and unfortunately most wouldn't have their numbers set.

			if (sMyNumber == null || sMyNumber.trim().equals(""))
			{
				// No number assigned
				String sIMEI = teleMgr.getDeviceId(); // IMEI (from device), works for GSM 3GPP and LTE
				String sIMSI = teleMgr.getSubscriberId(); // IMSI (from SIM card), works only for GSM only
				String sMyId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				if (MyLog.DEBUG)
				{
					MyLog.d(TAG, "MyNumber:" + MyUtils.STR(sMyNumber) + " sIMEI:=" + MyUtils.STR(sIMEI) + " IMSI:" + MyUtils.STR(sIMSI) + " ANDROID_ID:" + MyUtils.STR(sMyId));
				}

				sMyId = MyUtils.cleanUp(sMyId, "0123456789", true);
				MyUtils.removeLeadingChar(sMyId, '1');
			}
			else
			{
				if (MyLog.DEBUG)
				{
					MyLog.d(TAG, "MyNumber=" + sMyNumber);
				}
			}

			// The override needs three switches at once: bAllowOverride,
			// ApiConfig.overrideDevice() and MyLog.DEBUG. With the first two set but DEBUG off,
			// the real number is kept and nothing is logged.
			if (bAllowOverride && ApiConfig.overrideDevice())
			{
				// override for debugging purposes

				if (MyLog.DEBUG)
				{
					String sDbgMyNumber = ApiConfig.getDebugPhoneNumber();
					MyLog.e(TAG, "getMyNumber:Overriding Number=" + sMyNumber + " with:" + sDbgMyNumber);
					sMyNumber = sDbgMyNumber;
				}
			}
			else if (MyLog.ERROR)
			{
				String sDbgMyNumber = ApiConfig.getDebugPhoneNumber();
				MyLog.le(TAG, "getMyNumber:NOT DEBUG_MODE so NOT Overriding Number=" + sMyNumber + " with:" + sDbgMyNumber);
			}
		}
		else
		{
			// No permission
			MyLog.d(TAG, "getMyNumber:\tPermissions are not granted.");
		}

		return sMyNumber;
	}

	public static String getClientVersion(Context context)
	{
		// -1 resource IDs mean no fallback strings are supplied for the version code and version
		// name.
		int iRid1 = -1;
		int iRid2 = -1;
		return getAppVersion(context, iRid1, iRid2);
	}

	public static void logAndroidSignatureKeyHash(Context context)
	{
		// In local-error builds, logs a Base64 digest of each signing certificate of a fixed
		// package name; in standard Java providers the "SHA" algorithm name means SHA-1. An
		// unknown package or a missing algorithm is silently ignored.
		if (MyLog.ERROR_LOCAL)
		{
			try
			{
				PackageInfo info = context.getPackageManager().getPackageInfo("com.norrolor.android.vml", PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures)
				{
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					MyLog.le("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
			}
			catch (NoSuchAlgorithmException e)
			{
			}
		}
	}

	/**
	 * Returns the install time in milliseconds since the epoch, or 0 if the app's own package
	 * cannot be found. Above FROYO (API 8) PackageInfo.firstInstallTime is read; on older releases
	 * the APK file's modification time is used instead.
	 */
	@SuppressLint("NewApi")
	public static long getAppFirstInstallTime(Context context)
	{
		long lTime = 0;

		try
		{
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			{
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				lTime = packageInfo.firstInstallTime;
			}
			else
			{
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
				String sAppFile = appInfo.sourceDir;
				lTime = new File(sAppFile).lastModified();
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			if (MyLog.WARNING)
			{
				MyLog.w(TAG, "getAppFirstInstallTime error:" + e);
			}
		}
		return lTime;
	}

	/**
	 * Same rule as getAppFirstInstallTime, with lastUpdateTime; on API 8 and below both methods
	 * return the same APK file timestamp.
	 */
	@SuppressLint("NewApi")
	public static long getAppLastUpdateTime(Context context)
	{
		long lTime = 0;

		try
		{
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			{
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				lTime = packageInfo.lastUpdateTime;
			}
			else
			{
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
				String sAppFile = appInfo.sourceDir;
				lTime = new File(sAppFile).lastModified();
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			if (MyLog.WARNING)
			{
				MyLog.w(TAG, "getAppLastUpdateTime error:" + e);
			}
		}

		return lTime;
	}

	/**
	 * Returns 0 when the lookup of the app's own package fails.
	 */
	public static int getAppVersionCode(Context context)
	{
		int iVersionCode = 0;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			iVersionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			if (MyLog.WARNING)
			{
				MyLog.w(TAG, "getAppVerCode packageInfo versionCode error:" + e);
			}
		}
		return iVersionCode;
	}

	/**
	 * Builds the client tag "a_<versionCode>_<versionName>"; for example, versionCode 42 and
	 * versionName 1.3.0 give "a_42_1.3.0". Each half falls back to its string resource only if the
	 * package lookup throws, and a null versionName becomes the text "null" through
	 * String.valueOf.
	 */
	public static String getAppVersion(Context context, int iResVersionName, int iResVersionCode)
	{
		// Get the version.
		String sVersionCode = null;
		String sVersionName = null;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sVersionCode = String.valueOf(packageInfo.versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			sVersionCode = context.getString(iResVersionCode);
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "getAppVer packageInfo versionCode error:" + e);
			}
		}
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sVersionName = String.valueOf(packageInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			sVersionName = context.getString(iResVersionName);
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "Rest_register packageInfo versionName error:" + e);
			}
		}

		String sClient = "a_" + sVersionCode + "_" + sVersionName;
		return sClient;
	}

	public static String getAppVersionName(Context context)
	{
		int iResVersionName = -1;
		return getAppVersionName(context, iResVersionName);
	}

	/**
	 * Same lookup as the name half of getAppVersion; the one-argument overload passes -1 as the
	 * fallback resource.
	 */
	public static String getAppVersionName(Context context, int iResVersionName)
	{
		// Get the client version.
		String sVersionName = null;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sVersionName = String.valueOf(packageInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			sVersionName = context.getString(iResVersionName);
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "getClientVersionMame packageInfo versionName error:" + e);
			}
		}
		return sVersionName;
	}

	static public String getOS(Context context)
	{
		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "getOS:" + "SDK=a_" + Build.VERSION.SDK);
		}

		// Uses the numeric API level, for example "a_23" on API 23; the debug log above shows the
		// older string field Build.VERSION.SDK, which holds the same level as text.
		String os = "a_" + Build.VERSION.SDK_INT;
		return os;
	}

	/**
	 * The client id is the per-device ANDROID_ID from secure settings. It is replaced by
	 * ApiConfig's debug id only when both overrideDevice() and MyLog.DEBUG hold.
	 */
	static public String getClientId(Context context)
	{
		// Use the ANDROID_ID for client id
		String sTmp = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (ApiConfig.overrideDevice() && MyLog.DEBUG)
		{
			String sDbgClientId = ApiConfig.getDebugClientId();
			MyLog.e(TAG, "getClientId:Overriding clientid=" + sTmp + " with:" + sDbgClientId);
			sTmp = sDbgClientId;
		}
		else
		{
			sTmp = MyUtils.STR(sTmp);
		}
		return sTmp;
	}

	/**
	 * Reads the phone type and several Build fields for debug logging, but returns only the
	 * manufacturer, passed through MyUtils.STR.
	 */
	public static String getDeviceInfo(Context context)
	{
		TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int iPhoneType = teleMgr.getPhoneType();

		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "getDeviceInfo: PhoneType=" + iPhoneType + " NONE=" + TelephonyManager.PHONE_TYPE_NONE + " GSM=" + TelephonyManager.PHONE_TYPE_GSM + " CDMA="
					+ TelephonyManager.PHONE_TYPE_CDMA + " SIP=" + TelephonyManager.PHONE_TYPE_SIP);
		}

		String sManufacturer = Build.MANUFACTURER;
		String sModel = Build.MODEL;
		String sProduct = Build.PRODUCT;
		String sType = Build.TYPE;
		String sBrand = Build.BRAND;

		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "getDeviceInfo:" + "Manufacturer=" + MyUtils.STR(sManufacturer) + " Model=" + MyUtils.STR(sModel) + " Product=" + MyUtils.STR(sProduct) + " Brand="
					+ MyUtils.STR(sBrand));
		}
		String info = MyUtils.STR(sManufacturer);
		return info;
	}

	/**
	 * Unlike getDeviceInfo, returns manufacturer, model, product and brand joined by underscores,
	 * with a short placeholder for each empty field. A device reporting none of them yields
	 * "Man_Mod_Prod_Bra". Build.TYPE is read but is not part of the result.
	 */
	public static String getDeviceInfoExt(Context context)
	{
		TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int iPhoneType = teleMgr.getPhoneType();

		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "getDeviceInfo: PhoneType=" + iPhoneType + " NONE=" + TelephonyManager.PHONE_TYPE_NONE + " GSM=" + TelephonyManager.PHONE_TYPE_GSM + " CDMA="
					+ TelephonyManager.PHONE_TYPE_CDMA + " SIP=" + TelephonyManager.PHONE_TYPE_SIP);
		}

		String sManufacturer = Build.MANUFACTURER;
		if (MyUtils.isEmpty(sManufacturer))
		{
			sManufacturer = "Man";
		}

		String sModel = Build.MODEL;
		if (MyUtils.isEmpty(sModel))
		{
			sModel = "Mod";
		}

		String sProduct = Build.PRODUCT;
		if (MyUtils.isEmpty(sProduct))
		{
			sProduct = "Prod";
		}

		String sType = Build.TYPE;

		String sBrand = Build.BRAND;
		if (MyUtils.isEmpty(sBrand))
		{
			sBrand = "Bra";
		}

		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "getDeviceInfo:" + "Manufacturer=" + MyUtils.STR(sManufacturer) + " Model=" + MyUtils.STR(sModel) + " Product=" + MyUtils.STR(sProduct) + " Brand="
					+ MyUtils.STR(sBrand));
		}
		String info = sManufacturer + "_" + sModel + "_" + sProduct + "_" + sBrand;
		return info;
	}

	/**
	 * sp conversions use scaledDensity, which includes the user's font-size setting, so a larger
	 * font maps the same pixels to fewer sp; at scaledDensity 3.0, 48 px is 16 sp.
	 */
	public static float pixelsToSp(Context context, float px)
	{
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scale;
	}

	/**
	 * The float product is truncated toward zero, not rounded: at scaledDensity 1.5, 10 sp gives
	 * 15 px, but 11 sp gives 16.5 and returns 16.
	 */
	public static int SpToPixels(Context context, float sp)
	{
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scale);
	}

	/**
	 * dp conversions use density, which does not depend on font scale; at density 2.0, 30 px is 15
	 * dp.
	 */
	public static float pixelsToDpi(Context context, float px)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return px / scale;
	}

	/**
	 * Truncates like SpToPixels, so 0.3 dp at density 2.0 gives 0.6 and returns 0; very small
	 * sizes can collapse to zero pixels.
	 */
	public static int DpiToPixels(Context context, float dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale);
	}

	/**
	 * Logging only: gathers the density bucket, the pixel size and the screen-size class of the
	 * activity's display and writes them at debug level. Any exception is swallowed, and nothing
	 * is returned.
	 */
	public static void getDisplayInfo(Activity activity)
	{
		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = activity.getWindowManager().getDefaultDisplay();
			if (display != null)
			{
				display.getMetrics(metrics);
				String sScreenDensity = "";
				// Only the four listed buckets get a name; any other density leaves the label
				// empty, while the raw value still appears in the metrics dump.
				switch (metrics.densityDpi)
				{
				case DisplayMetrics.DENSITY_LOW:
					sScreenDensity = "Low";
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					sScreenDensity = "Medium";
					break;
				case DisplayMetrics.DENSITY_HIGH:
					sScreenDensity = "High";
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					sScreenDensity = "Extra-High";
					break;
				default:
					break;
				}

				int iScreenWidth = display.getWidth();
				int iScreenHeight = display.getHeight();

				String sScreenSizeCategory;
				Configuration config = activity.getResources().getConfiguration();
				// Masking screenLayout keeps only the size-class bits. The numeric value is
				// appended to the label so unlisted classes stay identifiable, for example
				// "Normal:2".
				int iLayoutSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
				if (iLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
				{
					sScreenSizeCategory = "Large:" + iLayoutSize;
				}
				else if (iLayoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
				{
					sScreenSizeCategory = "Normal:" + iLayoutSize;
				}
				else if (iLayoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
				{
					sScreenSizeCategory = "Small:" + iLayoutSize;
				}
				else if (iLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				{
					sScreenSizeCategory = "XLarge:" + iLayoutSize;
				}
				else
				{
					sScreenSizeCategory = "Unknown:" + iLayoutSize;
				}

				if (MyLog.DEBUG)
				{
					MyLog.d(TAG, "getDisplayInfo:" + "ScreenDensity=" + sScreenDensity + " Width=" + iScreenWidth + " Height=" + iScreenHeight + " screenCategory=" + sScreenSizeCategory);

					String sDmInfo = metrics.toString();
					String sConfigInfo = config.toString();

					MyLog.d(TAG, "DisplayMetrics:" + sDmInfo);
					MyLog.d(TAG, "ConfigInfo:" + sConfigInfo);
				}
			}
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Debug-only dump of the phone number, IMEI, IMSI, ANDROID_ID, phone type, Build fields and
	 * the version and id helpers above. It is skipped without READ_PHONE_STATE, and any exception
	 * is logged, not thrown.
	 */
	public static void logDeviceInfo(Context context)
	{
		if (MyLog.DEBUG)
		{
			if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			{
				try
				{
					TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String sMyNumber = teleMgr.getLine1Number();
					String sIMEI = teleMgr.getDeviceId(); // IMEI (from device), works for GSM 3GPP and LTE
					String sIMSI = teleMgr.getSubscriberId(); // IMSI (from SIM card), works only for GSM only
					String sMyId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					MyLog.i(TAG, "logDeviceInfo MyNumber:" + MyUtils.STR(sMyNumber) + " sIMEI:=" + MyUtils.STR(sIMEI) + " IMSI:" + MyUtils.STR(sIMSI) + " ANDROID_ID:" + MyUtils.STR(sMyId));

					int iPhoneType = teleMgr.getPhoneType();

					if (MyLog.DEBUG)
					{
						MyLog.d(TAG, "logDeviceInfo: PhoneType=" + iPhoneType + " NONE=" + TelephonyManager.PHONE_TYPE_NONE + " GSM=" + TelephonyManager.PHONE_TYPE_GSM + " CDMA="
								+ TelephonyManager.PHONE_TYPE_CDMA + " SIP=" + TelephonyManager.PHONE_TYPE_SIP);
					}

					String sManufacturer = Build.MANUFACTURER;
					String sModel = Build.MODEL;
					String sProduct = Build.PRODUCT;
					String sType = Build.TYPE;
					String sBrand = Build.BRAND;

					if (MyLog.DEBUG)
					{
						MyLog.d(TAG, "logDeviceInfo: ClientVersion=" + MyUtils.STR(getClientVersion(context)));
						MyLog.d(TAG, "logDeviceInfo: ClientVersionName=" + MyUtils.STR(getAppVersionName(context)));
						MyLog.d(TAG, "logDeviceInfo: clientId=" + MyUtils.STR(getClientId(context)));
						MyLog.d(TAG, "logDeviceInfo: os=" + MyUtils.STR(getOS(context)));
						MyLog.d(TAG, "logDeviceInfo: Manufacturer=" + MyUtils.STR(sManufacturer));
						MyLog.d(TAG, "logDeviceInfo: Model=" + MyUtils.STR(sModel));
						MyLog.d(TAG, "logDeviceInfo: Product=" + MyUtils.STR(sProduct));
						MyLog.d(TAG, "logDeviceInfo: Brand=" + MyUtils.STR(sBrand));
						MyLog.d(TAG, "logDeviceInfo: Type=" + MyUtils.STR(sType));
					}
				}
				catch (Exception e)
				{
					MyLog.e(TAG, "logDeviceInfo: Exception occurred:" + e);
				}
			}
			else
			{
				// No permission
				MyLog.i(TAG, "logDeviceInfo:\tPermissions are not granted");
			}
		}
	}

	/**
	 * Creates a unique empty file in the internal cache dir. File.createTempFile needs a prefix of
	 * at least three characters and uses ".tmp" for a null suffix. Returns null on any failure, so
	 * callers must check the result.
	 */
	@SuppressWarnings("unused")
	static public File getTmpFile(Context appContext, String sPrefix, String sSuffix)
	{
		File fCacheDir = appContext.getCacheDir();
		final File file;
		try
		{
			final File f = File.createTempFile(sPrefix, sSuffix, fCacheDir);
			file = f;
		}
		catch (final Exception ex)
		{
			if (MyLog.ERROR)
			{
				MyLog.e(TAG, "Failed to getTmpFile:" + ex);
			}
			return null;
		}

		return file;
	}

	@SuppressWarnings("unused")
	static public File getExtFile(Context appContext, String sFileName)
	{
		// getExternalCacheDir can return null when shared storage is unavailable, and File with a
		// null parent then resolves the name as a relative path. The file itself is not created
		// here.
		File fCacheDir = appContext.getExternalCacheDir();

		File fFile = new File(fCacheDir, sFileName);
		return fFile;
	}

	@SuppressWarnings("unused")
	static public File getExtTmpFile(Context appContext, String sPrefix, String sSuffix)
	{
		// With a null cache dir, createTempFile falls back to the system default temporary
		// directory instead of failing.
		File fCacheDir = appContext.getExternalCacheDir();

		final File file;
		try
		{
			final File f = File.createTempFile(sPrefix, sSuffix, fCacheDir);
			file = f;
		}
		catch (final Exception ex)
		{
			if (MyLog.ERROR)
			{
				MyLog.e(TAG, "Failed to getTmpFile:" + ex);
			}
			return null;
		}

		return file;
	}

	/**
	 * Instance method, so it needs an AndroidUtils object. Maps a content URI to its file-system
	 * path through the media DATA column of the first row. A missing column throws
	 * IllegalArgumentException, and any failure propagates after the cursor is closed.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri)
	{
		Cursor cursor = null;
		try
		{
			String[] proj =
			{ MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Static video counterpart of getRealPathFromURI, with the same first-row rule and the same
	 * exception behavior.
	 */
	public static String getVideoExtPath(Activity aActivity, Uri uri)
	{
		String[] proj =
		{ MediaStore.Video.Media.DATA };
		Cursor cursor = null;
		try
		{
			cursor = aActivity.getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Copies fAudio into the app's private files dir under sShareAudioFileName, replacing any
	 * existing file, and returns the copy, or null on any failure. The name must not contain a
	 * path separator, because openFileOutput rejects it with IllegalArgumentException.
	 */
	static public File getShareAudioFile(Context appContext, File fAudio, String sShareAudioFileName)
	{
		File fNewAudio;
		FileOutputStream fos = null;
		FileInputStream fis = null;

		try
		{
			// Opening the output first creates or truncates the target, so getFileStreamPath
			// resolves to a file that already exists.
			fos = appContext.openFileOutput(sShareAudioFileName, Context.MODE_PRIVATE);
			fNewAudio = appContext.getFileStreamPath(sShareAudioFileName);

			if (fNewAudio == null)
			{
				if (MyLog.ERROR)
				{
					MyLog.e(TAG, "setShareAudioData invalid outputFile:" + MyUtils.STR(sShareAudioFileName));
				}
			}
			else
			{
				// copy file
				fis = new FileInputStream(fAudio);

				if (MyLog.DEBUG)
				{
					MyLog.d(TAG, "Input:" + fAudio.toString() + " output:" + fNewAudio.toString());
				}

				byte[] buf = new byte[1024];
				long lTotalLen = fAudio.length();

				int nLen;
				int nBytesRead = 0;
				// read returns -1 at end of stream; the > 0 test also ends the loop on a
				// zero-length read.
				while ((nLen = fis.read(buf)) > 0)
				{
					fos.write(buf, 0, nLen);
					nBytesRead += nLen;
				}

				// Closed explicitly before measuring, so all bytes are written and length()
				// reports the final size. The closeQuietly calls in finally repeat the close,
				// which has no effect on an already closed stream.
				fis.close();
				fos.close();
				
				long lNewLen = fNewAudio.length();
				
				if(MyLog.DEBUG)
				{
					MyLog.d(TAG, "setShareAudioData source bytes=" + lTotalLen + " bytes read = " + nBytesRead + "new file len=" + lNewLen);
				}
				
			}
		}
		catch (final Exception ex)
		{
			if (MyLog.ERROR)
			{
				MyLog.e(TAG, "setShareAudioData ex:" + ex);
			}
			fNewAudio = null;
		}
		finally
		{
			closeQuietly(fis);
			closeQuietly(fos);
		}

		return fNewAudio;
	}

	/**
	 * Same copy as getShareAudioFile, but into the external cache dir, and only when shared
	 * storage is mounted read-write; otherwise it returns null without copying.
	 */
	static public File getShareExtAudioFile(Context appContext, File fAudio, String sShareAudioFileName)
	{
		File fNewAudio;
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable;
		// Only MEDIA_MOUNTED allows writing. MEDIA_MOUNTED_READ_ONLY, and states such as removed
		// or unmounted, all lead to the null result.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageWriteable = false;
		}
		else
		{
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			mExternalStorageWriteable = false;
		}

		if (!mExternalStorageWriteable)
		{
			fNewAudio = null;
		}
		else
		{
			fNewAudio = getExtFile(appContext, sShareAudioFileName);
			if (fNewAudio == null)
			{
				fNewAudio = null;

			}
			else
			{
				FileOutputStream fos = null;
				FileInputStream fis = null;
				try
				{
					// FileOutputStream truncates an existing file, so repeated shares under the
					// same name overwrite each other.
					fos = new FileOutputStream(fNewAudio);
					fis = new FileInputStream(fAudio);
					if (MyLog.DEBUG)
					{
						MyLog.d(TAG, "Input:" + fAudio.toString() + " output:" + fNewAudio.toString());
					}

					byte[] buf = new byte[1024];
					long lTotalLen = fAudio.length();

					int nLen;
					int nBytesRead = 0;
					while ((nLen = fis.read(buf)) > 0)
					{
						fos.write(buf, 0, nLen);
						nBytesRead += nLen;
					}

					fis.close();
					fos.close();

					long lNewLen = fNewAudio.length();
					
					if(MyLog.DEBUG)
					{
						MyLog.d(TAG, "setShareAudioData source bytes=" + lTotalLen + " bytes read = " + nBytesRead + "new file len=" + lNewLen);
					}
				}
				catch (final Exception ex)
				{
					if (MyLog.ERROR)
					{
						MyLog.e(TAG, "setShareAudioData ex:" + ex);
					}
					fNewAudio = null;
				}
				finally
				{
					closeQuietly(fis);
					closeQuietly(fos);
				}
			}
		}

		return fNewAudio;
	}

	/**
	 * Video variant with a fixed name, so every call overwrites the same share.3gp in the external
	 * cache. It copies with a 4 KB buffer instead of 1 KB.
	 */
	static public File getShareExtVideoFile(Context appContext, File fVideo)
	{
		File fNewVideo;
		final String SHARE_VIDEO_FILE_NAME = "share.3gp";

		String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable;
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			mExternalStorageWriteable = false;
		}
		else
		{
			mExternalStorageWriteable = false;
		}

		if (!mExternalStorageWriteable)
		{
			fNewVideo = null;
		}
		else
		{
			fNewVideo = getExtFile(appContext, SHARE_VIDEO_FILE_NAME);
			if (fNewVideo == null)
			{
				fNewVideo = null;

			}
			else
			{
				FileOutputStream fos = null;
				FileInputStream fis = null;
				try
				{
					fos = new FileOutputStream(fNewVideo);
					fis = new FileInputStream(fVideo);
					if (MyLog.DEBUG)
					{
						MyLog.d(TAG, "Input:" + fVideo.toString() + " output:" + fNewVideo.toString());
					}

					byte[] buf = new byte[4096];
					long lTotalLen = fVideo.length();

					int nLen;
					int nBytesRead = 0;
					while ((nLen = fis.read(buf)) > 0)
					{
						fos.write(buf, 0, nLen);
						nBytesRead += nLen;
					}

					fis.close();
					fos.close();

					long lNewLen = fNewVideo.length();
					
					if(MyLog.DEBUG)
					{
						MyLog.d(TAG, "setShareVideoData source bytes=" + lTotalLen + " bytes read = " + nBytesRead + "new file len=" + lNewLen);
					}
				}
				catch (final Exception ex)
				{
					if (MyLog.ERROR)
					{
						MyLog.e(TAG, "setShareVideoData ex:" + ex);
					}
					fNewVideo = null;
				}
				finally
				{
					closeQuietly(fis);
					closeQuietly(fos);
				}
			}
		}

		return fNewVideo;
	}

	/**
	 * Resolves a name inside the private files dir without creating or opening anything, and
	 * returns null for a null or empty name. A name containing a slash resolves into a
	 * subdirectory path.
	 */
	@SuppressWarnings("resource")
	static public File getFile(Context appContext, String sFileName)
	{
		if (MyUtils.isEmpty(sFileName))
		{
			if (MyLog.ERROR)
			{
				MyLog.e(TAG, "getFile:Missing FileName");
			}
			return null;
		}

		final File file;
		try
		{
			File fDir = appContext.getFilesDir();
			final File f = new File(fDir, sFileName);
			file = f;
		}
		catch (final Exception ex)
		{
			if (MyLog.ERROR)
			{
				MyLog.e(TAG, "Failed to getFile[" + sFileName + "]:" + ex);
			}
			return null;
		}
		return file;
	}

	/**
	 * Deletes by bare name from the private files dir; returns false when the file is absent or
	 * cannot be removed.
	 */
	static public boolean deleteFile(Context context, String sFileName)
	{
		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "deleteFile:" + MyUtils.STR(sFileName));
		}

		return context.deleteFile(sFileName);
	}

	/**
	 * True only for a non-empty name whose file exists in the private files dir.
	 */
	static public boolean hasFile(Context context, String sFileName)
	{
		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "hasFile:" + MyUtils.STR(sFileName));
		}
		File f = getFile(context, sFileName);
		return (f != null) ? f.exists() : false;
	}

	/**
	 * Writes abData as the whole content of a private file, replacing any earlier content. Returns
	 * false on any exception, including the one thrown for null data.
	 */
	static public boolean createFile(Context context, byte[] abData, String sFileName)
	{
		if (MyLog.DEBUG)
		{
			String sLength = "N/A";
			if (abData != null)
			{
				sLength = abData.length + "";
			}

			MyLog.d(TAG, "createFile:" + MyUtils.STR(sFileName) + " numBytes=" + sLength);
		}
		try
		{
			FileOutputStream fos = context.openFileOutput(sFileName, Context.MODE_PRIVATE);
			fos.write(abData);
			fos.close();
		}
		catch (final Exception e)
		{
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "createFile:failed to create:" + MyUtils.STR(sFileName));
			}
			return false;
		}
		return true;
	}

	/**
	 * Recursively deletes every entry in the app's data directory, the parent of the cache dir,
	 * except the entry named lib, using FileUtils.deleteDir. This removes the cache and files
	 * directories themselves along with everything else there.
	 */
	static public void clearApplicationData_DONT_USE_ANYMORE(Context c)
	{
		// Deletes everything in the app directory except the "lib" folder
		File cache = c.getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists())
		{
			String[] children = appDir.list();
			for (String s : children)
			{
				if (!s.equals("lib"))
				{
					FileUtils.deleteDir(new File(appDir, s));
					if(MyLog.WARNING)
					{
						MyLog.w("TAG", "ClearData:Dir:" + s);
					}
				}
				else
				{
					if(MyLog.WARNING)
					{
						MyLog.w("TAG", "ClearData:Skipping Dir:" + s);
					}
				}
			}
		}
	}

	static public void clearAppCache(Context appContext)
	{
		// A null prefix means no filter, so every top-level file in the cache dir is deleted.
		final String sTmpFilePrefix = null;
		clearAppCache(appContext, sTmpFilePrefix);
	}

	/**
	 * Deletes top-level files of the cache dir and keeps those whose names do not start with a
	 * non-empty sTmpFilePrefix; with prefix "img", img42.jpg is deleted and log.txt stays.
	 * Subdirectories are never entered, and an exception stops the rest of the pass.
	 */
	static public void clearAppCache(Context appContext, String sTmpFilePrefix)
	{
		File dir = appContext.getCacheDir();

		if (dir != null && dir.isDirectory())
		{
			try
			{
				for (File child : dir.listFiles())
				{
					String sFileName = child.getName();

					if (child.isFile())
					{

						if (MyUtils.notEmpty(sTmpFilePrefix) && !sFileName.startsWith(sTmpFilePrefix))
						{
							if (MyLog.DEBUG)
							{
								MyLog.d(TAG, "Delete:Skipping:" + sFileName + " prefix=" + sTmpFilePrefix);
							}
						}
						else
						{
							boolean bDeleted = child.delete();
							if (bDeleted)
							{
								if (MyLog.DEBUG)
								{
									MyLog.d(TAG, "Deleted:" + sFileName);
								}
							}
							else
							{
								if (MyLog.DEBUG)
								{
									MyLog.d(TAG, "Couldn't Delete:" + sFileName);
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				if (MyLog.ERROR)
				{
					MyLog.e(TAG, "Failed to clean the cache");
				}
			}
		}
	}

	static public void clearAppFiles(Context appContext)
	{
		String sTmpFilePrefix = null;
		clearAppFiles(appContext, sTmpFilePrefix);
	}

	/**
	 * Same filter rule as clearAppCache, applied to the private files dir instead of the cache
	 * dir.
	 */
	static public void clearAppFiles(Context appContext, String sTmpFilePrefix)
	{
		File dir = appContext.getFilesDir();

		if (dir != null && dir.isDirectory())
		{
			try
			{
				for (File child : dir.listFiles())
				{
					String sFileName = child.getName();
					if (child.isFile())
					{

						if (MyUtils.notEmpty(sTmpFilePrefix) && !sFileName.startsWith(sTmpFilePrefix))
						{
							if (MyLog.DEBUG)
							{
								MyLog.d(TAG, "Delete:Skipping:" + sFileName + " prefix=" + sTmpFilePrefix);
							}
						}
						else
						{
							boolean bDeleted = child.delete();
							if (bDeleted)
							{
								if (MyLog.DEBUG)
								{
									MyLog.d(TAG, "Deleted:" + sFileName);
								}
							}
							else
							{
								if (MyLog.DEBUG)
								{
									MyLog.d(TAG, "Couldn't Delete:" + sFileName);
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				if (MyLog.ERROR)
				{
					MyLog.e(TAG, "Failed to clean files");
				}
			}
		}
	}

	/**
	 * Anonymous download: null login and password are passed on to NetworkUtils.
	 */
	static public boolean saveUrlAsFile(String sUri, File fFile)
	{
		String sLogin = null;
		String sPassword = null;
		return saveUrlAsFile(sLogin, sPassword, sUri, fFile);
	}

	/**
	 * String-path overload: true only when the URI is non-empty and both the download and the
	 * write succeed. Exceptions are logged and become false.
	 */
	static public boolean saveUrlAsFile(String sLogin, String sPassword, String sUri, String sFile)
	{
		File fFile;
		boolean b = false;

		try
		{
			if (MyUtils.isEmpty(sUri))
			{
				if (MyLog.INFO)
				{
					MyLog.i(TAG, "saveUrlAsFile:uri is empty");
				}
			}
			else
			{
				fFile = new File(sFile);
				b = saveUrlAsFile(sLogin, sPassword, sUri, fFile);
			}
		}
		catch (Exception ex)
		{
			if (MyLog.ERROR)
			{
				MyLog.e(TAG, "saveUrlAsFile:ex=" + ex);
			}
		}

		return b;
	}

	/**
	 * Reads the whole response into memory through NetworkUtils.readBytesFromNetwork, then
	 * MyUtils.toFile writes it, so the body must fit in memory; toFile's boolean is returned
	 * unchanged.
	 */
	static public boolean saveUrlAsFile(String sLogin, String sPassword, String sUri, File fFile)
	{
		boolean b = false;

		try
		{
			if (MyUtils.isEmpty(sUri))
			{
				if (MyLog.INFO)
				{
					MyLog.i(TAG, "saveUrlAsFile:uri is empty");
				}
			}
			else
			{
				byte[] abBytes = NetworkUtils.readBytesFromNetwork(sLogin, sPassword, sUri);
				b = MyUtils.toFile(abBytes, fFile);
			}
		}
		catch (Exception ex)
		{
			if (MyLog.ERROR)
			{
				MyLog.e(TAG, "saveUrlAsFile:ex=" + ex);
			}
		}

		return b;
	}

	static public byte[] saveUrlAsBytes(String sUri)
	{
		String sLogin = null;
		String sPassword = null;
		return saveUrlAsBytes(sLogin, sPassword, sUri);
	}

	/**
	 * Returns null for an empty URI. Otherwise it returns whatever readBytesFromNetwork yields,
	 * and with no catch here, anything that call throws reaches the caller.
	 */
	static public byte[] saveUrlAsBytes(String sLogin, String sPassword, String sUri)
	{
		byte[] ab;

		if (MyUtils.isEmpty(sUri))
		{
			if (MyLog.INFO)
			{
				MyLog.i(TAG, "saveUrlAsBytes:uri is empty");
			}
			ab = null;
		}
		else
		{
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "saveUrlAsBytes:Begin:" + sUri);
			}
			ab = NetworkUtils.readBytesFromNetwork(sLogin, sPassword, sUri);
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "saveUrlAsBytes:End");
			}
		}
		return ab;
	}

	static public boolean saveAsPNG(Bitmap bm, File fFile)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(fFile);
			// PNG is lossless, so the quality argument 0 is ignored and the image keeps its full
			// quality.
			bm.compress(Bitmap.CompressFormat.PNG, 0, out);
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "saveAsPNG:failed to save " + fFile + " ex:" + e);
			}
			return false;
		}
		return true;
	}

	/**
	 * Encodes a drawable resource as PNG bytes. A resource that is not a bitmap decodes to null,
	 * the compress call then throws, and the method returns null.
	 */
	static public byte[] getBytes(Context context, int iResID)
	{
		byte[] ab;

		try
		{
			Bitmap bmLogo = BitmapFactory.decodeResource(context.getResources(), iResID);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmLogo.compress(Bitmap.CompressFormat.PNG, 0, bos);
			ab = bos.toByteArray();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "getBytes:failed to convert ResourceID=" + iResID + " into byte array ex:" + e);
			}
			return null;
		}
		return ab;
	}

	/**
	 * Loads the contact's photo from the contacts provider; returns null when the contact has no
	 * photo or its bytes cannot be decoded.
	 */
	public static Bitmap getPhotoFromContact(Context context, long nContactId)
	{
		Bitmap photo = null;
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, nContactId);

		InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);

		// A null stream means the contact has no photo
		if (stream != null)
		{
			photo = BitmapFactory.decodeStream(stream);
			closeQuietly(stream);
		}
		return photo;
	}

	/**
	 * Close helper for the finally blocks: it ignores null and swallows any close error, so it
	 * never hides the exception that was already in flight.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Instance method. contactId is unboxed, so a null Long throws NullPointerException. A contact
	 * without a photo yields a null stream, and decodeStream turns that into a null bitmap.
	 */
	public Bitmap getPhoto(ContentResolver contentResolver, Long contactId)
	{
		Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactPhotoUri);
		Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
		return photo;
	}

	/**
	 * Finds the contact id for a phone number through PhoneLookup, which matches numbers by the
	 * provider's own normalization rather than by exact text. Returns the first row's _ID, or -1
	 * when nothing matches, when the cursor is null or when any exception occurs.
	 */
	public static long getContactIdFromNumber(Context context, String sPhoneNumber)
	{
		if (MyLog.VERBOSE)
		{
			MyLog.v(TAG, "getMemberFromNumber:Start:num=" + MyUtils.STR(sPhoneNumber));
		}
		long nId;
		Cursor cur = null;

		try
		{
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(sPhoneNumber));
			ContentResolver cr = context.getContentResolver();
			// projection defines the columns to be returned
			String[] aProjection =
			{ ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL, ContactsContract.PhoneLookup.LOOKUP_KEY,
					ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_ID };
			String sWhere = null;
			String[] asSelectionArgs = null;
			String sOrderBy = null;
			cur = cr.query(uri, aProjection, sWhere, asSelectionArgs, sOrderBy);

			if (cur != null)
			{
				int nRowCount = cur.getCount();
				// Several contacts can share one number; only a warning is logged, and the first
				// row wins.
				if (nRowCount > 1)
				{
					if (MyLog.WARNING)
					{
						MyLog.w(TAG, "getMemberFromNumber:found multiple contacts for number:" + MyUtils.STR(sPhoneNumber));
					}
				}
				if (cur.moveToFirst())
				{
					long nContactId = cur.getLong(cur.getColumnIndex(ContactsContract.PhoneLookup._ID));

					if (MyLog.VERBOSE)
					{
						MyLog.v(TAG, "getMemberFromNumber:getting lookupkey");
					}

					// The phone type, lookup key, display name and photo id read below are used
					// only for logging and do not affect the returned id.
					int nPhoneType = -1;

					int nColIdx = cur.getColumnIndex(ContactsContract.PhoneLookup.TYPE);
					if (nColIdx >= 0)
					{
						try
						{
							nPhoneType = cur.getInt(nColIdx);

							if (MyLog.VERBOSE)
							{
								MyLog.v(TAG, "getMemberFromNumber:phonetype=" + nPhoneType);
							}

							switch (nPhoneType)
							{
							case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
								break;
							}
						}
						catch (Exception e)
						{
							if (MyLog.ERROR)
							{
								MyLog.e(TAG, "getMemberFromNumber:can't find number=" + sPhoneNumber + " PhoneType:" + e);
							}
						}
					}

					String sLookupKey = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
					if (MyLog.VERBOSE)
					{
						MyLog.v(TAG, "getMemberFromNumber:got lookupkey");
					}
					String sDisplayName = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
					long lPhotoId = cur.getLong(cur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID));

					if (MyLog.VERBOSE)
					{
						MyLog.v(TAG, "getMemberFromNumber:cnt=" + cur.getCount() + " num=" + MyUtils.STR(sPhoneNumber) + " contact=" + nContactId + " name=" + MyUtils.STR(sDisplayName)
								+ " photid=" + lPhotoId);
					}
					nId = nContactId;
				}
				else
				{
					nId = -1;
				}

				if (cur != null)
				{
					cur.close();
				}
			}
			else
			{
				// No contacts with this number
				nId = -1;
			}
		}
		catch (Exception ex)
		{
			if (MyLog.ERROR)
			{
				MyLog.e(TAG, "getMemberFromNumber Failed:" + MyUtils.STR(sPhoneNumber) + " ex:" + ex);
			}
			nId = -1;
		}
		finally
		{
			if (cur != null)
			{
				cur.close();
			}

			if (MyLog.VERBOSE)
			{
				MyLog.v(TAG, "getMemberFromNumber:End:num=" + MyUtils.STR(sPhoneNumber));
			}
		}

		return nId;
	}

	/**
	 * Returns a contact's latest status text only when the status came from a package whose name
	 * contains a fixed substring and the text is non-empty. Every other outcome, including errors,
	 * returns null.
	 */
	public static String getFacebookSocialInfo(Context context, String sNumber, long lContactId, String sLookupKey)
	{
		String sFacebookStatus = null;
		try
		{

			// The lookup URI pairs the id with the lookup key; if it comes back null, the method
			// ends with null before any query.
			Uri uriContact = ContactsContract.Contacts.getLookupUri(lContactId, sLookupKey);

			if (uriContact == null)
			{
				if (MyLog.ERROR)
				{
					MyLog.e(TAG, "getSocialInfo:uri=null");
				}
				return null;
			}

			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "getSocialInfo:number=" + MyUtils.STR(sNumber) + " uri=" + uriContact.toString());
			}

			ContentResolver cr = context.getContentResolver();
			// projection defines the columns to be returned
			String[] projectionDetails =
			{ ContactsContract.Data.CONTACT_PRESENCE, ContactsContract.Data.HAS_PHONE_NUMBER, ContactsContract.Data.CONTACT_STATUS, ContactsContract.Data.CONTACT_STATUS_TIMESTAMP,
					ContactsContract.Data.CONTACT_STATUS_RES_PACKAGE, ContactsContract.Data.CONTACT_STATUS_LABEL, ContactsContract.Data.CONTACT_STATUS_ICON, };
			String sWhere = null;
			String[] asSelectionArgs = null;
			String sOrderBy = null;
			Cursor cur = cr.query(uriContact, projectionDetails, sWhere, asSelectionArgs, sOrderBy);

			if (cur != null)
			{
				if (!cur.moveToFirst())
				{
					if (MyLog.INFO)
					{
						MyLog.i(TAG, "getSocialInfo:cursor invalid");
					}
					if (cur != null)
					{
						cur.close();
					}
					return null;
				}

				int nPresence = cur.getInt(cur.getColumnIndex(ContactsContract.Data.CONTACT_PRESENCE));

				String sHasPhoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.Data.HAS_PHONE_NUMBER));
				sFacebookStatus = cur.getString(cur.getColumnIndex(ContactsContract.Data.CONTACT_STATUS));
				long lResIdStatusLabel = cur.getLong(cur.getColumnIndex(ContactsContract.Data.CONTACT_STATUS_LABEL));
				long lResIdIcon = cur.getLong(cur.getColumnIndex(ContactsContract.Data.CONTACT_STATUS_ICON));
				String sResPackage = cur.getString(cur.getColumnIndex(ContactsContract.Data.CONTACT_STATUS_RES_PACKAGE));

				boolean bIsFacebook = false;
				if (!MyUtils.isEmpty(sResPackage))
				{
					if (sResPackage.contains("facebook"))
					{
						bIsFacebook = true;
					}
				}

				String sLabelString = null;
				try
				{
					Resources r = Resources.getSystem();
					sLabelString = r.getString((int) lResIdStatusLabel);
				}
				catch (Exception e)
				{
					sLabelString = null;
				}

				if (bIsFacebook && !MyUtils.isEmpty(sFacebookStatus))
				{
					if (MyLog.INFO)
					{
						MyLog.i(TAG, "getSocialInfo:DB has SocialStatus number=" + sNumber + " status=" + sFacebookStatus + " LABEL=" + lResIdStatusLabel + " icon=" + lResIdIcon
								+ " resPackage=" + MyUtils.STR(sResPackage));
					}
				}
				else
				{
					sFacebookStatus = null;
				}

				// close
				if (cur != null)
				{
					cur.close();
				}
			}
		}
		catch (Exception ex)
		{
			sFacebookStatus = null;
			if (MyLog.ERROR)
			{
				String sError = "getSocialInfo Failed:";
				MyLog.e(TAG, sError);
			}
		}

		return sFacebookStatus;
	}

	/**
	 * Guards against the non-positive ids that getContactIdFromNumber returns on failure; -1
	 * yields null without any provider query.
	 */
	public static Bitmap getPhotoFromMember(Context context, long lContactId)
	{
		Bitmap bitmap = null;
		if (lContactId > 0)
		{
			bitmap = getPhotoFromContact(context, lContactId);
		}
		return bitmap;
	}

	/**
	 * Returns the display name of the contact at uriContact, read by column position 2, which
	 * depends on the projection order above. Returns null when the query gives no cursor or no
	 * rows.
	 */
	public static String getdContact(Context context, Uri uriContact)
	{
		String sName = null;
		ContentResolver cr = context.getContentResolver();
		// projection defines the columns to be returned
		String[] projection =
		{ ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID,
				ContactsContract.Contacts.HAS_PHONE_NUMBER, };
		String sWhere = null;
		String[] asSelectionArgs = null;
		String sOrderBy = null;
		Cursor cur = cr.query(uriContact, projection, sWhere, asSelectionArgs, sOrderBy);

		if (cur == null)
		{
		}
		else
		{
			if (!cur.moveToFirst())
			{
			}
			else
			{
				long lContactId = cur.getLong(0);
				String sLookupKey = cur.getString(1);
				sName = cur.getString(2);
			}
			// close
			if (cur != null)
			{
				cur.close();
			}
		}

		return sName;
	}

	public static void showLongDbgMsg(Context context, String sMsg)
	{
		int nDuration = Toast.LENGTH_LONG;
		showDbgMsg(context, sMsg, nDuration);
	}

	public static void showShortDbgMsg(Context context, String sMsg)
	{
		int nDuration = Toast.LENGTH_SHORT;
		showDbgMsg(context, sMsg, nDuration);
	}

	public static void showDbgMsg(Context context, String sMsg)
	{
		int nDuration = Toast.LENGTH_LONG;
		showDbgMsg(context, sMsg, nDuration);
	}

	/**
	 * Debug toasts appear only when ApiConfig.showToasts() is on. Toast.makeText needs a thread
	 * with a Looper, normally the main thread.
	 */
	public static void showDbgMsg(Context context, String sMsg, int nDuration)
	{
		if (ApiConfig.showToasts())
		{
			MyLog.d(TAG, "showDbgMsgs:dur=" + nDuration + " msg=" + sMsg);
			Toast.makeText(context, sMsg, nDuration).show();
		}
	}

	/**
	 * Same gate as showDbgMsg; only the log level of the accompanying log line differs.
	 */
	public static void showInfoMsg(Context context, String sMsg, int nDuration)
	{
		if (ApiConfig.showToasts())
		{
			MyLog.i(TAG, "showDbgMsgs:dur=" + nDuration + " msg=" + sMsg);
			Toast.makeText(context, sMsg, nDuration).show();
		}
	}

	public static void showWarningMsg(Context context, String sMsg, int nDuration)
	{
		if (ApiConfig.showToasts())
		{
			MyLog.w(TAG, "showDbgMsgs:dur=" + nDuration + " msg=" + sMsg);
			Toast.makeText(context, sMsg, nDuration).show();
		}
	}

	/**
	 * Shown whatever ApiConfig.showToasts() says; only a null message is skipped.
	 */
	public static void showToastMsg(Context context, String sMsg)
	{
		if (sMsg != null)
		{
			int nDuration = Toast.LENGTH_LONG;
			Toast.makeText(context, sMsg, nDuration).show();
		}
	}

	public static void clearLastError()
	{
		m_sLastErrorMsg = null;
		m_nLastErrorCode = 0;
	}

	/**
	 * Overwrites both parts of the shared last error at once; a later call replaces the earlier
	 * error entirely.
	 */
	public static void setLastError(int nCode, String sMsg)
	{
		m_nLastErrorCode = nCode;
		m_sLastErrorMsg = sMsg;
	}

	public static String getLastErrorMsg()
	{
		return MyUtils.STR(m_sLastErrorMsg);
	}

	public static int getLastErrorCode()
	{
		return m_nLastErrorCode;
	}

	/**
	 * Convenience overload that labels the single button "OK".
	 */
	public static void showGenericDialog(final Activity oActivity, final String sActionLabel, final String message, boolean close)
	{
		showGenericDialog(oActivity, "OK", sActionLabel, message, close);
	}

	/**
	 * Shows a one-button alert titled sActionLabel. Tapping the button dismisses it and, when
	 * close is true, also finishes the activity. It needs a live activity window to show on.
	 */
	public static void showGenericDialog(final Activity oActivity, final String sButtonLabel, final String sActionLabel, final String message, boolean close)
	{
		final AlertDialog alertDialog = new AlertDialog.Builder(oActivity).create();
		final Activity act = oActivity;
		alertDialog.setTitle(sActionLabel);
		alertDialog.setMessage(message);
		// Copied into finals so the anonymous listener can capture them.
		final boolean cls = close;
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, sButtonLabel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				alertDialog.cancel();

				if (act != null && cls)
				{
					act.finish();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Classifies a response code: exactly 500 gives ERROR_TYPE_NETWORK (1), and anything else,
	 * such as 404 or 200, gives ERROR_TYPE_SYSTEM (2).
	 */
	public static int interpretLastResponseCode(int code)
	{
		int errorType;

		if (code == 500)
		{
			errorType = ERROR_TYPE_NETWORK;
		}
		else
		{
			errorType = ERROR_TYPE_SYSTEM;
		}
		return errorType;
	}

	/**
	 * Treats sMsgID as a file name in the private files dir and deletes that file; returns true
	 * only when the file existed and was removed. sMsgID must be non-empty, because getFile then
	 * returns null and exists() would be called on null.
	 */
	public static boolean deleteCachedFile(Context context, String sMsgID)
	{
		boolean bFileDeleted = false;

		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "deleteCachedFile():message not found...deleting msgid:" + sMsgID);
		}

		// delete the cached file
		File fVideoCachedFile = AndroidUtils.getFile(context, sMsgID);

		if (fVideoCachedFile.exists())
		{
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "deleteCachedFile():deleting cached file [id:" + sMsgID + "]...");
			}

			bFileDeleted = fVideoCachedFile.delete();
			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "deleteCachedFile():cached file [id:" + sMsgID + "] deleted:" + bFileDeleted);
			}
		}

		return bFileDeleted;
	}

	/**
	 * Debug-only StrictMode setup. The thread policy logs disk access and other detected
	 * violations. The VM policy watches for leaked SQLite objects, plus leaked Closeables on API
	 * 11 and later, and penaltyDeath kills the process on such a leak. Below API 9 nothing is set.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void debugSetStrictMode()
	{
		if (MyLog.DEBUG)
		{
			if (Build.VERSION.SDK_INT >= 11)
			{
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll()
						.penaltyLog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
						.detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
			}
			else if (Build.VERSION.SDK_INT >= 9)
			{
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll()
						.penaltyLog().build());
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
			}
		}

	}

	// ========== debug ========
	static public void LogExtras(String sTag, Intent intent)
	{
		// Logs each extra as tag[key]=[value] at debug level; a null intent, missing extras or a
		// null key set log nothing further.
		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "LogExtras:" + MyUtils.STR(sTag));
		}

		if (intent == null)
		{
			// nothing to show
		}
		else
		{
			Bundle bundle = intent.getExtras();
			if (bundle == null)
			{
				// nothing to show
			}
			else
			{
				Set<String> oKeys = bundle.keySet();
				if (oKeys == null)
				{

				}
				else
				{

					for (String sKey : oKeys)
					{
						try
						{
							// getString returns null for a value of another type, so non-String
							// extras print as [null]; the catch logs only the key.
							String sValue = bundle.getString(sKey);
							if (MyLog.DEBUG)
							{
								MyLog.d(TAG, MyUtils.STR(sTag) + "[" + sKey + "]=[" + sValue + "]");
							}
						}
						catch (Exception e)
						{
							if (MyLog.DEBUG)
							{
								MyLog.d(TAG, MyUtils.STR(sTag) + "[" + sKey + "]");
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Level-selecting variant: iLogLevel is an android.util.Log priority such as Log.INFO, and an
	 * unmatched value logs nothing at any chosen level. intent must not be null. With MyLog.DEBUG
	 * on, each pair is also logged at debug level after the chosen level.
	 */
	static public void LogExtras(String sTag, Intent intent, int iLogLevel)
	{
		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "LogExtras:" + MyUtils.STR(sTag));
		}

		Bundle bundle = intent.getExtras();

		if (bundle == null)
		{
			// nothing to show
		}
		else
		{
			Set<String> oKeys = bundle.keySet();
			if (oKeys == null)
			{

			}
			else
			{

				for (String sKey : oKeys)
				{
					try
					{
						String sValue = bundle.getString(sKey);
						// iLogLevel uses the android.util.Log priority values
						switch (iLogLevel)
						{
						case android.util.Log.VERBOSE:
							if (MyLog.VERBOSE)
							{
								MyLog.v(TAG, MyUtils.STR(sTag) + "[" + sKey + "]=[" + sValue + "]");
							}
							break;

						case android.util.Log.DEBUG:
							if (MyLog.DEBUG)
							{
								MyLog.d(TAG, MyUtils.STR(sTag) + "[" + sKey + "]=[" + sValue + "]");
							}
							break;

						case android.util.Log.INFO:
							if (MyLog.INFO)
							{
								MyLog.i(TAG, MyUtils.STR(sTag) + "[" + sKey + "]=[" + sValue + "]");
							}
							break;

						case android.util.Log.WARN:
							if (MyLog.WARNING)
							{
								MyLog.w(TAG, MyUtils.STR(sTag) + "[" + sKey + "]=[" + sValue + "]");
							}
							break;

						case android.util.Log.ERROR:
							if (MyLog.ERROR)
							{
								MyLog.e(TAG, MyUtils.STR(sTag) + "[" + sKey + "]=[" + sValue + "]");
							}
							break;

						default:
							break;
						}

						if (MyLog.DEBUG)
						{
							MyLog.d(TAG, MyUtils.STR(sTag) + "[" + sKey + "]=[" + sValue + "]");
						}
					}
					catch (Exception e)
					{
						if (MyLog.DEBUG)
						{
							MyLog.d(TAG, MyUtils.STR(sTag) + "[" + sKey + "]");
						}
					}
				}
			}
		}
	}

	/**
	 * In debug builds the calling thread stops here until a debugger attaches.
	 */
	static public void WaitForDebuggger()
	{
		if (MyLog.DEBUG)
		{
			MyLog.d(TAG, "WaitForDebugger .... Waiting");
			Debug.waitForDebugger();
			MyLog.d(TAG, "WaitForDebugger .... Done");
		}
	}

	/**
	 * Compares sServiceName, which must be non-null and fully qualified, with the class name of
	 * each running service; returns true at the first exact match.
	 */
	static public boolean isServiceRunning(Context context, String sServiceName)
	{
		if (MyLog.INFO)
		{
			MyLog.i(TAG, "isSvcRunning:" + MyUtils.STR(sServiceName));
		}

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null)
		{
			// Integer.MAX_VALUE asks for every entry. From API 26 the system returns only the
			// caller's own services here.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			{
				if (sServiceName.equals(service.service.getClassName()))
				{
					if (MyLog.DEBUG)
					{
						MyLog.d(TAG, "isSvcRunning:svc=" + service.service.getClassName() + " is running");
					}
					return true;
				}
			}
		}
		else
		{
			if (MyLog.INFO)
			{
				MyLog.i(TAG, "isSvcRunning: mgr == null");
			}
		}
		return false;
	}

	/**
	 * Asks PackageManager for the component's ServiceInfo. NameNotFoundException means the service
	 * is not declared, and a null ComponentName returns false.
	 */
	static public boolean isServiceDeclared(Context context, ComponentName cn)
	{
		boolean b = false;

		if (cn == null)
		{
			if (MyLog.INFO)
			{
				MyLog.i(TAG, "isSvcDeclared: invalid componentName");
			}
		}
		else
		{
			int iFlags = 0;
			try
			{
				PackageManager pm = context.getPackageManager();
				ServiceInfo si = pm.getServiceInfo(cn, iFlags);

				if (si != null)
				{
					return true;
				}
			}
			catch (PackageManager.NameNotFoundException e)
			{
				if (MyLog.DEBUG)
				{
					MyLog.d(TAG, "isSvcDeclared:svc " + cn.toString() + " not declared:" + e.toString());
				}
			}

			if (MyLog.DEBUG)
			{
				MyLog.d(TAG, "isSvcDeclared:svc " + cn.toString() + " not declared");
			}
		}

		return b;
	}

	/**
	 * Scans the services declared by the app's own package and returns true when one's class name
	 * equals sServiceName, ignoring case; "a.b.SyncService" matches "A.B.SYNCSERVICE".
	 * ServiceInfo.name holds the fully qualified class name, so a short name does not match.
	 */
	static public boolean isServiceDeclared(Context context, String sServiceName)
	{
		boolean b = false;

		PackageInfo pInfo = null;
		PackageManager pkgMgr = context.getPackageManager();

		try
		{
			pInfo = pkgMgr.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			if (MyLog.INFO)
			{
				MyLog.e(TAG, "isSvcDeclared:ex:" + e.toString());
			}
			return b;
		}

		ServiceInfo[] services = pInfo.services;
		String sPkgName = pInfo.packageName.toString();

		if (MyLog.VERBOSE)
		{
			String sPkgLabel = pInfo.applicationInfo.loadLabel(pkgMgr).toString();
			MyLog.le(TAG, "isSvcDeclared:App:" + MyUtils.STR(sPkgLabel) + " Package:" + MyUtils.STR(sPkgName));
		}

		// services is null when the package declares none.
		if (services != null)
		{
			for (int i = 0; i < services.length; i++)
			{
				ServiceInfo si = services[i];
				String sSvcName = si.name;

				if (MyLog.VERBOSE)
				{
					String sSvcInfo = si.toString();
					MyLog.le(TAG, "isSvcDeclared:Svc[" + i + "/" + services.length + "]:" + MyUtils.STR(sSvcInfo));
				}

				if (MyUtils.STR(sSvcName).equalsIgnoreCase(sServiceName))
				{
					return true;
				}
			}
		}

		return b;
	}

	/**
	 * Same case-insensitive name check as isServiceDeclared, but across every installed package
	 * queried with GET_SERVICES, returning true at the first match in any package. The scan grows
	 * with the number of installed apps.
	 */
	static public boolean isExternalServiceDeclared(Context context, String sServiceName)
	{
		int j = 0;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> listApps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo pInfo : listApps)
		{
			ServiceInfo[] services = pInfo.services;
			int versionCode = pInfo.versionCode;
			if (MyLog.VERBOSE)
			{
				MyLog.le(TAG, "isSvcDeclared:@@Package " + j++ + "/" + listApps.size() + ". " + Integer.toString(versionCode) + ":" + pInfo.applicationInfo.loadLabel(pm).toString()
						+ ":" + pInfo.packageName.toString());
			}

			if (services != null)
			{
				for (int i = 0; i < services.length; i++)
				{
					ServiceInfo si = services[i];
					String sSvcName = si.name;

					if (MyLog.VERBOSE)
					{
						String sSvcInfo = si.toString();
						MyLog.le(TAG, "isSvcDeclared:Svc[" + i + "/" + services.length + "]:" + MyUtils.STR(sSvcInfo));
					}

					if (MyUtils.STR(sSvcName).equalsIgnoreCase(sServiceName))
					{

						return true;
					}
				}
			}
		}

		return false;
	}
	// ========== end debug ======

}
