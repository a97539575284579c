/*
 * Wraps Android SharedPreferences so the app reads and writes typed values in one preference file
 * named by KEY, opened in mode 0 (private). Each setter writes through an editor and commits
 * synchronously. removePref, setPref and the SharedPreferences form of getPref catch and log
 * exceptions; the other accessors let them propagate. serialize and deserialize pair Java object
 * serialization with encodeBytes and decodeBytes so objects can be stored as plain strings. The
 * ArrayList and HashSet encoders join strings with commas for their matching decoders.
 */
package com.norrolor.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class PersistentPreference {
	/**
	 * Every accessor opens this same file, so preference names must be unique across all callers.
	 */
	public final static String KEY = "uLib";
	private static final String TAG = "PerPref"; //Persistent Preference
	
	public static void removePref(Context ctx, String name) {
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "Calling removePref:" + name);
		}
		try {
			SharedPreferences settings = ctx.getSharedPreferences(KEY, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove(name);
			// commit writes to disk before returning; its boolean result isn't checked here.
			editor.commit();
		} catch (Exception ex) {
			if (MyLog.INFO) {
				MyLog.i(TAG, "removePref[" + MyUtils.STR(name) + "]:Failed:ex:" + ex );
			}
		}
		
	}
	public static void setPref(Context ctx, String name, String value) {
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "Calling setPref:" + name + "=" + value );
		}
		try {
			SharedPreferences settings = ctx.getSharedPreferences(KEY, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(name, value);
			editor.commit();
		} catch (Exception ex) {
			if (MyLog.INFO) {
				MyLog.i(TAG, "setPref[" + MyUtils.STR(name) + "]:Failed:ex:" + ex );
			}
		}
		
	}
	public static void setIntPref(Context ctx, String name, int value) {
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "Calling setIntPref:" + name + "=" + value );
		}
		
		SharedPreferences settings = ctx.getSharedPreferences(KEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(name, value);
		editor.commit();
		
	}
	public static void setLongPref(Context ctx, String name, long value) {
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "setLongPref:" + name + "=" + value );
		}
		
		SharedPreferences settings = ctx.getSharedPreferences(KEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(name, value);
		editor.commit();
		
	}
	public static String getPrefAllowNull(Context ctx, String name) {
		// Returns null when the name is absent, unlike getPref whose default is "".
		String value = ctx.getSharedPreferences(KEY, 0).getString(name, null);
	
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "getPrefAN:" + value);
		}
		return value;
	}
	public static String getPref(Context ctx, String name) {
		// Missing names read as the empty string.
		return getPref(ctx.getSharedPreferences(KEY, 0), name, "");
	}
	
	public static String getPref(Context ctx, String name, String sDefault) {
		SharedPreferences settings =  ctx.getSharedPreferences(KEY, 0);
		return getPref(settings, name, sDefault);
	}
	/**
	 * Generically, we should be passing in SharedPreferences directly
	 * @param settings
	 * @param name
	 * @param sDefault
	 * @return
	 */

	public static String getPref(SharedPreferences settings, String name, String sDefault) {
		String value=sDefault;
		try {
			// getString throws ClassCastException when the name holds a non-string value; that is
			// caught and the default is returned.
			value = settings.getString(name, sDefault);
		} catch (Exception e) {
			if (MyLog.ERROR) {
				MyLog.e(TAG, "getPref:"  + MyUtils.STR(name) + " FAILED!!!");
			}
		}
	
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "getPref[" + MyUtils.STR(name) + "]:" + MyUtils.STR(value) + " default=" + MyUtils.STR(sDefault));
		}
		return value;
	}
	
	/**
	 * return int pref with default=0
	 * @param ctx
	 * @param name
	 * @return
	 */
	public static int getIntPref(Context ctx, String name) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY, 0);
		
		int iDefault=0;
		// A missing name reads as 0, which cannot be told apart from a stored 0.
		int value = settings.getInt(name, iDefault);
	
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "getIntPref(" + name + ")=" + value + " default=" + 0);
		}
		return value;
	}
	
	public static int getIntPref(Context ctx, String name, int iDefault) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY, 0);
		
		int value = settings.getInt(name, iDefault);
	
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "getIntPref(" + name + ")=" + value + " default=" + iDefault);
		}
		return value;
	}
	
	
	public static long getLongPref(Context ctx, String name) {
		long lDefault=0;
		return getLongPref(ctx, name, lDefault);
	}
	
	
	
	public static long getLongPref(Context ctx, String name, long lDefault) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY, 0);
		return getLongPref(settings, name, lDefault);
	}


	public static long getLongPref(SharedPreferences settings, String name, long lDefault) {
		// Shared by both Context overloads so the default and logging stay in one place.
		long value = settings.getLong(name, lDefault);
	
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "getLongPref(" + name + ")=" + value + " default=" + lDefault);
		}
		return value;
	}

	/**
	 * Get boolean variable from the shared pref
	 * @param ctx
	 * @param name
	 * @param bDefault
	 * @return
	 */
	public static boolean getBoolPref(Context ctx, String name, boolean bDefault) {
		SharedPreferences settings = ctx.getSharedPreferences(KEY, 0);
		
		boolean bValue = settings.getBoolean(name, bDefault);
	
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "getBoolPref(" + name + ")=" + bValue + " default=" + bDefault);
		}
		return bValue;
	}
	
	/**
	 * Set a boolean preference 
	 * @param ctx
	 * @param name
	 * @param bValue
	 */
	public static void setBoolPref(Context ctx, String name, boolean bValue) {
		if (MyLog.DEBUG) {
			MyLog.d(TAG, "setBoolPref(" + name + ")=" + bValue);
		}
		
		SharedPreferences settings = ctx.getSharedPreferences(KEY, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(name, bValue);
		editor.commit();
		
	}
	
	
	
	    /**
	     * Serialize the given object to an encoded string
	     * @param obj
	     * @return
	     * @throws IOException
	     */
	    public static String serialize(Serializable obj) throws IOException {
	        // A null object yields "", but a serialization failure yields null, so callers can see
	        // either.
	        if (obj == null) return "";
	        try {
	                ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
	                ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
	                objStream.writeObject(obj);
	                objStream.close();
	                // The serialized bytes are turned into letters so the result can be stored
	                // with setPref.
	                return encodeBytes(serialObj.toByteArray());
	        } catch (Exception e) {
	        	if (MyLog.ERROR) {
	        		MyLog.e(TAG,"PersPref:serialize:error:" + e);
	        	}
	        	return null;
	        }
	    }
	
	    /**
	     * Returns the deserialized object from the given encoded string
	     * @return
	     * @throws IOException
	     */
	    public static Object deserialize(String str) throws IOException {
	    	Object oResult=null;
	    	// Null or empty input maps to null, matching serialize's "" for a null object.
	    	if ((str==null) || str.length() == 0) {
	    		return oResult;
	    	}
	        try {
	                // Any exception from decoding or readObject, such as text not made by
	                // serialize, is logged and yields null.
	                ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
	                ObjectInputStream objStream = new ObjectInputStream(serialObj);
	                return objStream.readObject();
	        } catch (Exception e) {
	        	if (MyLog.ERROR) {
	        		MyLog.e(TAG,"PersPref:deserialize:error:" + e);
	        	}
	        }
	        return oResult;
	    }
	
	    public static String encodeBytes(byte[] bytes) {
	        StringBuffer strBuf = new StringBuffer();
	
	        for (int i = 0; i < bytes.length; i++) {
	            // Each byte becomes two letters in 'a'..'p', high nibble first: 0x3C gives
	            // 'd','m', and -1 (0xFF) gives 'p','p' because the mask drops the sign bits.
	            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
	            strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
	        }
	
	        return strBuf.toString();
	    }
	
	    public static byte[] decodeBytes(String str) {
	        // Reverses encodeBytes: "dm" gives (3<<4)+12 = 60; an odd-length string throws because
	        // the loop reads past the array.
	        byte[] bytes = new byte[str.length() / 2];
	        for (int i = 0; i < str.length(); i += 2) {
	            char c = str.charAt(i);
	            bytes[i / 2] = (byte) ((c - 'a') << 4);
	            c = str.charAt(i + 1);
	            bytes[i / 2] += (c - 'a');
	        }
	        return bytes;
	    }
	    
	    public static String encodeArrayList (ArrayList<String> arList) {
	    	String strResults="";
	    	String sMarker=null;
	    	StringBuffer strBuf = new StringBuffer();
	    	
	        // Joins with commas and no escaping, e.g. [a, b] gives "a,b"; an element that contains
	        // a comma decodes as two elements.
	        for (String sData : arList) {
	        	//If there is a marker add it
	        	if (sMarker!=null) {
	        		strBuf.append(sMarker);
	        	}
	        	strBuf.append(sData);
	        	
	        	//We've been through once so now we can add our separator
	        	if (sMarker==null) {
	        		// The separator becomes non-null only after the first element, so it is placed
	        		// between elements and never before the first.
	        		sMarker=",";
	        	}
	        }
	    	
	        strResults = strBuf.toString();
	    	
	    	return strResults;
	    }
	    
	    public static ArrayList<String> decodeArrayList (String strData) {
	    	ArrayList<String> arList= new ArrayList<String>();
	    	
	    	// Trailing empty strings are kept, so "a,," decodes to [a, , ], and "" decodes to an
	    	// empty list. Null input throws.
	    	if (strData.length() == 0) {
	    		return arList;
	    	}
	    	String[] parts = strData.split(",", -1);
	    			
	    	for (String s  :parts) {
	    		arList.add(s);
	    	}
	    	
	    	
	    	return arList;
	    }
	    
	    public static String encodeHashSet (HashSet<String> hSet) {
	    	String strResults="";
	    	String sMarker=null;
	    	StringBuffer strBuf = new StringBuffer();
	    	
	        // Element order in the result follows HashSet iteration order, which is unspecified.
	        for (String sData : hSet) {
	        	//If there is a marker add it
	        	if (sMarker!=null) {
	        		strBuf.append(sMarker);
	        	}
	        	strBuf.append(sData);
	        	
	        	//We've been through once so now we can add our separator
	        	if (sMarker==null) {
	        		sMarker=",";
	        	}
	        }
	    	
	        strResults = strBuf.toString();
	    	
	    	return strResults;
	    }
	    
	    public static HashSet<String> decodeHashSet (String strData) {
	    	HashSet<String> hSet= new HashSet<String>();
	    	
	    	// split drops trailing empty parts and the check below skips the rest, so "a,,b" gives
	    	// {a, b} and "" gives an empty set.
	    	String[] parts = strData.split(",");
	    			
	    	for (String s  :parts) {
	    		if (MyUtils.notEmpty(s)) {
	    			hSet.add(s);
	    		}
	    	}
	    	
	    	
	    	return hSet;
	    }
	    
}
