package com.norrolor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static string, number, date and file helpers shared by the library and the app. None of them
 * throws: bad input gives an empty or default value.
 */
public class MyUtils {
	private static final String TAG = "MyUtils";

	/**
	 * When true, TimeStamp logs each BEGIN/END mark with the time since the previous mark.
	 */
	public static boolean TIMESTAMP = false;
	private static long m_lLastTimeStamp = 0;

	public static void TimeStamp(boolean bEnabled, String sMsg) {
		if (bEnabled) {
			long lNow = System.currentTimeMillis();
			long lElapsed = (m_lLastTimeStamp == 0) ? 0 : lNow - m_lLastTimeStamp;
			m_lLastTimeStamp = lNow;
			if (MyLog.INFO) MyLog.i(TAG, "TS:" + lElapsed + "ms:" + STR(sMsg));
		}
	}

	public static String STR(String s) {
		return (s == null) ? "" : s;
	}

	/**
	 * Null-safe, cut to at most nMax characters.
	 */
	public static String STR(String s, int nMax) {
		String sRet = STR(s);
		if (nMax >= 0 && sRet.length() > nMax) {
			sRet = sRet.substring(0, nMax);
		}
		return sRet;
	}

	public static boolean isEmpty(String s) {
		return (s == null) || (s.length() == 0);
	}

	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isEqual(String s1, String s2) {
		return (s1 == null) ? (s2 == null) : s1.equals(s2);
	}

	public static boolean isEqualIgnoreCase(String s1, String s2) {
		return (s1 == null) ? (s2 == null) : s1.equalsIgnoreCase(s2);
	}

	/**
	 * Equal, with null and "" taken as the same value.
	 */
	public static boolean isEqualEmptyOrNull(String s1, String s2) {
		return STR(s1).equals(STR(s2));
	}

	public static boolean isNullParity(Object o1, Object o2) {
		return (o1 == null) == (o2 == null);
	}

	/**
	 * Percent-encodes a query value or path segment as UTF-8 (a space becomes %20).
	 */
	public static String encode(String s) {
		return Uri.encode(STR(s));
	}

	/**
	 * Keeps the digits and the dial characters + * # of a phone number.
	 */
	public static String cleanPhoneNumber(String sNumber) {
		return cleanUp(sNumber, "0123456789+*#", true);
	}

	/**
	 * bKeep true keeps only the characters found in sChars; false removes them.
	 */
	public static String cleanUp(String s, String sChars, boolean bKeep) {
		StringBuilder sb = new StringBuilder();
		for (char c : STR(s).toCharArray()) {
			if ((STR(sChars).indexOf(c) >= 0) == bKeep) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String removeLeadingChar(String s, char c) {
		String sRet = STR(s);
		int i = 0;
		while (i < sRet.length() && sRet.charAt(i) == c) {
			i++;
		}
		return sRet.substring(i);
	}

	public static String formatPhoneNumber(String sNumber, Locale locale) {
		String sFormatted = null;
		try {
			sFormatted = PhoneNumberUtils.formatNumber(STR(sNumber), locale.getCountry());
		} catch (Exception ex) {
			if (MyLog.DEBUG) MyLog.d(TAG, "formatPhoneNumber:ex:" + ex);
		}
		return (sFormatted == null) ? STR(sNumber) : sFormatted;
	}

	public static boolean isValidEmail(String sEmail) {
		String s = STR(sEmail).trim();
		return s.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	public static boolean isNumeric(String s) {
		return notEmpty(s) && cleanUp(s, "0123456789", false).length() == 0;
	}

	public static int getInt(String s) {
		try {
			return Integer.parseInt(STR(s).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	public static long getLong(String s) {
		try {
			return Long.parseLong(STR(s).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * Parses "key=value" pairs joined by '&'. Never returns null.
	 */
	public static Map<String, String> parsePrefs(String sPrefs) {
		Map<String, String> map = new HashMap<String, String>();
		for (String sPair : STR(sPrefs).split("&")) {
			int iEq = sPair.indexOf('=');
			if (iEq > 0) {
				map.put(sPair.substring(0, iEq), sPair.substring(iEq + 1));
			} else if (sPair.length() > 0) {
				map.put(sPair, "");
			}
		}
		return map;
	}

	/**
	 * Player time "m:ss" of a duration in milliseconds.
	 */
	public static String getTimeStringMinSec(int iMs) {
		int iSecs = Math.max(iMs, 0) / 1000;
		return String.format(Locale.US, "%d:%02d", iSecs / 60, iSecs % 60);
	}

	/**
	 * ISO-8601 text of an epoch time in milliseconds, in UTC when bLocal is false, else in the
	 * device's zone.
	 */
	public static String getISO8601Date(long lEpochMs, boolean bLocal) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		if (!bLocal) {
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return sdf.format(new Date(lEpochMs));
	}

	public static String getDate(Date date, int iDateStyle, int iTimeStyle, Locale locale) {
		if (date == null) {
			return "";
		}
		return DateFormat.getDateTimeInstance(iDateStyle, iTimeStyle, locale).format(date);
	}

	public static String getShortDate(Date date) {
		return (date == null) ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(date);
	}

	public static String getShortDateNoTime(Date date) {
		return getShortDate(date);
	}

	public static String getShortDateNoTime(long lEpochSec) {
		return getShortDate(new Date(lEpochSec * 1000L));
	}

	public static String getSysShortDate(long lEpochSec) {
		return getShortDate(new Date(lEpochSec * 1000L));
	}

	public static String getSysShortDateTime(long lEpochSec) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(lEpochSec * 1000L));
	}

	public static String getStackTrace(Exception ex, boolean bRemoveNewLines) {
		if (ex == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String sTrace = sw.toString();
		return bRemoveNewLines ? sTrace.replace("\r", "").replace('\n', ' ') : sTrace;
	}

	/**
	 * Whole file, or null when it can't be read.
	 */
	public static byte[] toByteArray(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		try (FileInputStream fis = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int iOff = 0;
			int iRead;
			while (iOff < data.length && (iRead = fis.read(data, iOff, data.length - iOff)) > 0) {
				iOff += iRead;
			}
			return data;
		} catch (Exception ex) {
			if (MyLog.WARNING) MyLog.w(TAG, "toByteArray:failed:" + ex);
			return null;
		}
	}

	public static boolean toFile(byte[] data, File file) {
		if (data == null || file == null) {
			return false;
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(data);
			return true;
		} catch (Exception ex) {
			if (MyLog.WARNING) MyLog.w(TAG, "toFile:failed:" + ex);
			return false;
		}
	}

	/**
	 * Starts the app again at cls as a new task, clearing the screens above it.
	 */
	public static void restart(Context ctx, Class<?> cls) {
		Intent intent = new Intent(ctx, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
	}
}
