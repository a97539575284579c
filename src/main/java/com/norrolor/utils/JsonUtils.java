/*
 * Wraps org.json reads and writes so that each one swallows its exception and returns a fallback
 * (null, zero, a caller default or MyUtils.STR of an empty string) instead of throwing. Failures
 * are logged through MyLog at a level each method chooses, so nothing is printed unless MyLog.init
 * enabled debug or warning output. Putters report a failure the same way and then return. getUri
 * and getArrayUri turn a plain object's public fields, or a list, into query-string text.
 */
package com.norrolor.utils;

import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	private static final String TAG = "JsonUtils";
	/**
	 * A String field equal to this token, ignoring case, is written by getUri as a name with an
	 * empty value instead of being skipped.
	 */
	public static final String EXCLUSIONTOKEN = "&*^%&";

	/**
	 * Returns null when the text cannot be parsed, so callers must null-check the result.
	 */
	public static JSONObject getJSONObject(String sJSON) {
		JSONObject joObj = null;

		try {
			joObj = new JSONObject(sJSON);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG,
						"getJSONObject:failed to convert string into JSON Object ex:"
								+ ex);

		}

		return joObj;
	}

	public static String getOptString(JSONObject joObj, String sName) {
		return getString(joObj, sName, true);
	}

	/**
	 * A missing key or a null joObj falls back to MyUtils.STR of an empty string. The warning is
	 * written only when bOptional is false, and MyLog.w also stores it through createLogEntry when
	 * app logs are enabled.
	 */
	public static String getString(JSONObject joObj, String sName,
			boolean bOptional) {
		String sValue = "";

		try {
			sValue = joObj.getString(sName);
		} catch (Exception ex) {
			if (!bOptional && MyLog.WARNING)
				MyLog.w(TAG, "getString:error finding string for name="
						+ sName + " ex:" + ex);
		}

		return MyUtils.STR(sValue);
	}

	/**
	 * Same lookup as the three-argument form but logs only at debug level, so a miss is never
	 * stored as a log entry.
	 */
	public static String getString(JSONObject joObj, String sName) {
		String sValue = "";

		try {
			sValue = joObj.getString(sName);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "getString:error finding string for name=" + sName
						+ " ex:" + ex);
		}

		return MyUtils.STR(sValue);
	}

	public static void putString(JSONObject joObj, String sName, String sValue) {
		try {
			joObj.put(sName, sValue);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "putString:error putting name=[" + sName + "]=["
						+ sValue + "] ex:" + ex);
		}
	}

	/**
	 * 0 comes back both for a stored 0 and for a missing or non-numeric value, so callers cannot
	 * tell them apart.
	 */
	public static int getInt(JSONObject joObj, String sName) {
		int nValue = 0;

		try {
			nValue = joObj.getInt(sName);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "getInt:error finding string for name=" + sName
						+ " ex:" + ex);
		}

		return nValue;
	}

	/**
	 * Out-of-range indexes and non-numeric elements also yield 0.
	 */
	public static int getInt(JSONArray jaArray, int iIndex) {
		int nValue = 0;

		try {
			nValue = jaArray.getInt(iIndex);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "getInt:error finding int at jsonarray index="
						+ iIndex + " ex:" + ex);
		}

		return nValue;
	}
	
	public static int getOptInt(JSONObject joObj, String sName) {
		return getInt(joObj, sName, true);
	}
	
	/**
	 * Same 0 fallback as getInt above; only the logging differs, with a warning written and stored
	 * only when bOptional is false.
	 */
	public static int getInt(JSONObject joObj, String sName, boolean bOptional) {
		int nValue = 0;

		try {
			nValue = joObj.getInt(sName);
		} catch (Exception ex) {
			if (!bOptional && MyLog.WARNING)
				MyLog.w(TAG,
						"getInt:error finding string for name=" + sName + " ex:"
								+ ex);
		}

		return nValue;
	}

	/**
	 * Null when the key is missing or its value is not an array.
	 */
	public static JSONArray getJSONArray(JSONObject joObj, String sArrayName) {
		JSONArray jaRetVal = null;

		try {
			jaRetVal = joObj.getJSONArray(sArrayName);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG,
						"getString:error finding JSON array for name="
								+ sArrayName + " ex:" + ex);
		}

		return jaRetVal;
	}

	/**
	 * Null when the index is out of range or the element is not an object.
	 */
	public static JSONObject getJSONObject(JSONArray jaArray, int iIndex) {
		JSONObject jsonObject = null;

		try {
			jsonObject = jaArray.getJSONObject(iIndex);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "getJSONObject:failed to retrieve jo from array ex:" + ex);
		}

		return jsonObject;
	}
	
	/**
	 * As with putString, org.json removes the key when the value is null, and a null name makes
	 * put throw, which is only logged.
	 */
	public static void putJSONArray(JSONObject joObj, String sName,
			JSONArray jaValue) {
		try {
			joObj.put(sName, jaValue);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "putString:error putting name=[" + sName + "]=["
						+ jaValue + "] ex:" + ex);
		}
	}

	/**
	 * optLong already returns 0 for a missing or unconvertible key, so the catch is reached only
	 * when joObj itself is null.
	 */
	public static long getOptLong(JSONObject joObj, String sName) {
		long lValue = 0L;

		try {
			lValue = joObj.optLong(sName);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "getLong:error finding string for name" + sName
						+ " ex:" + ex);
		}

		return lValue;
	}

	/**
	 * getLong throws on a missing or non-numeric key, which is logged here; either way 0 is
	 * returned.
	 */
	public static long getLong(JSONObject joObj, String sName) {
		long lValue = 0L;

		try {
			lValue = joObj.getLong(sName);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "getLong:error finding string for name" + sName
						+ " ex:" + ex);
		}

		return lValue;
	}

	public static void putLong(JSONObject joObj, String sName, long lValue) {
		try {
			joObj.put(sName, lValue);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "putLong:error putting name=[" + sName + "]=["
						+ lValue + "] ex:" + ex);
		}
	}

	public static void putInt(JSONObject joObj, String sName, int nValue) {
		try {
			joObj.put(sName, nValue);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "putInt:error putting name=[" + sName + "]=["
						+ nValue + "] ex:" + ex);
		}
	}

	/**
	 * No logging here: any failure, including a non-boolean value, returns bDefault.
	 */
	public static boolean getBoolean(JSONObject joObj, String sName, boolean bDefault) {
		boolean bValue;

		try {
			bValue = joObj.getBoolean(sName);
		} catch (Exception e) {
			bValue = bDefault;
		}

		return bValue;
	}

	public static void putBoolean(JSONObject joObj, String sName, boolean bValue) {
		try {
			joObj.put(sName, bValue);
		} catch (Exception ex) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "putBoolean:error putting name=[" + sName + "]=["
						+ bValue + "] ex:" + ex);
		}
	}

	/**
	 * Joins the elements' toString forms with commas and no encoding, e.g. [1, 2, 3] gives
	 * "1,2,3"; a null or empty list gives an empty buffer.
	 */
	public static String getArrayUri(ArrayList list) {
		StringBuffer sb = new StringBuffer();

		if (list != null && !list.isEmpty()) {
			int size = list.size();
			int delim = size - 1;
			for (int i = 0; i < size; i++) {
				sb.append(list.get(i));
				if (i < delim)
					sb.append(",");
			}
		}

		return sb.toString();
	}

	/**
	 * Reads o's public fields through getFields, which includes inherited ones in no guaranteed
	 * order, so o must not be null.
	 */
	public static String getUri(Object o) {
		String s = "";

		StringBuffer retval = new StringBuffer();

		Field[] flds = o.getClass().getFields();

		// A class with public fields yields at least "?" even when no field qualifies, while one
		// with none returns s unchanged.
		if (flds != null && flds.length != 0) {
			retval.append("?");
			for (int i = 0; i < flds.length; i++) {
				Field f = flds[i];

				try {
					if (f.getType() == int.class) {
						int val = f.getInt(o);
						// -1 marks an unset int or long and drops the pair, while booleans have no
						// such marker and are always written.
						if (val != -1) {
							// The buffer starts with "?", so a length above 1 means a pair was
							// already written and a separator is due.
							if (retval.length() > 1)
								retval.append("&");
							retval.append(f.getName());
							retval.append("=");
							retval.append(val);
						}
					} else if (f.getType() == boolean.class) {
						boolean val = f.getBoolean(o);
						if (retval.length() > 1)
							retval.append("&");
						retval.append(f.getName());
						retval.append("=");
						retval.append(val ? "true" : "false");
					} else if (f.getType() == long.class) {
						long val = f.getLong(o);
						if (val != -1L) {
							if (retval.length() > 1)
								retval.append("&");
							retval.append(f.getName());
							retval.append("=");
							retval.append(val);
						}
					} else if (f.getType() == String.class) {
						String val = (String) (f.get(o));
						// Non-empty strings other than the token are percent-encoded and empty
						// ones are omitted. E.g. fields a=3, b=-1, c="x y" give "?a=3&c=x%20y" in
						// getFields order.
						if (!MyUtils.isEmpty(val) && val.equalsIgnoreCase(EXCLUSIONTOKEN)) {
							if (retval.length() > 1)
								retval.append("&");
							retval.append(f.getName());
							retval.append("=");
							retval.append("");
						} else if(!MyUtils.isEmpty(val)){
							if (retval.length() > 1)
								retval.append("&");
							retval.append(f.getName());
							retval.append("=");
							retval.append(Uri.encode(val));
						}
					} else if (f.getType() == ArrayList.class) {
						// Only fields declared exactly as ArrayList match; String elements are
						// encoded, others appended by toString, joined by commas.
						ArrayList val = (ArrayList) (f.get(o));

						if (val != null && !val.isEmpty()) {
							if (retval.length() > 1)
								retval.append("&");
							retval.append(f.getName());
							retval.append("=");
							int k = 0;
							int szk = val.size();
							for (Object o1 : val) {
								if (o1 instanceof String)
									o1 = Uri.encode((String) o1);
								retval.append(o1);
								if (k + 1 < szk)
									retval.append(",");
								k++;
							}
						}
					}
				} catch (IllegalArgumentException e) {
					if (MyLog.ERROR)
						MyLog.e(o.getClass().getName(), ":Failed illegalrag:"
								+ e.toString());
				} catch (IllegalAccessException e) {
					if (MyLog.ERROR)
						MyLog.e(o.getClass().getName(), ":Failed illegalacc:"
								+ e.toString());
				}
			}
			s = retval.toString();
		}

		return s;
	}

	/**
	 * Prints each name and value pair at debug level, and does nothing unless MyLog.DEBUG is set.
	 */
	public static void debugPrintJSONObjects(JSONObject joObj) {
		if (!MyLog.DEBUG)
			return;

		if (joObj == null) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "printJSONObj:null!");

			return;
		}

		try {
			JSONArray nameArray = joObj.names();
			// toJSONArray returns values in nameArray's order, so index i pairs a name with its
			// value.
			JSONArray valueArray = joObj.toJSONArray(nameArray);

			// an empty object has no names, so there is nothing to print
			for (int i = 0; valueArray != null && i < valueArray.length(); i++) {
                MyLog.d(TAG,"printJSONObj:name[" + i + "]=[" + nameArray.getString(i)
                        + "] value=[" + valueArray.getString(i) + "]");
			}
		} catch (JSONException je) {
			if (MyLog.DEBUG)
				MyLog.d(TAG, "printJSONObj failed ex:" + je.toString());
		}
	}
}
