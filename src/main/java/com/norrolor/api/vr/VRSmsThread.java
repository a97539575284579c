/*
 * Models a summary of one SMS thread: its number, first and last epochs, last message text, length
 * and last pull epoch. getSmsThread(JSONObject) fills an instance through the setters,
 * getSmsThread(String) parses text first, and getSmsThreadList applies it to each array element.
 * toJSONString writes all six values under the same keys that getSmsThread reads, so an instance
 * survives a round trip through JSON.
 */
package com.norrolor.api.vr;

import com.norrolor.utils.JsonUtils;
import com.norrolor.utils.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VRSmsThread {
    private static final String TAG = "VRSMSTHR";

    // Keys for JSON elements
    public static final String JSON_THREAD = "thread";
    public static final String JSON_FIRSTEPOCH = "first";
    public static final String JSON_LASTEPOCH = "last";
    public static final String JSON_LASTSMS = "lastsms";
    public static final String JSON_LENGTH = "length";
    public static final String JSON_LASTPULLEPOCH = "lastpull";

    // Fields for sms thread
    private String m_sNumber = null;
    /**
     * Epoch fields default to 0, the same value optLong returns for a missing or non-numeric key,
     * so an absent epoch and an unset one look alike.
     */
    private long m_lFirstEpoch = 0;
    private long m_lLastEpoch = 0;
    private String m_sLastSms = null;
    private int m_iLength = 0;
    private long m_lLastPullEpoch = 0;

    public VRSmsThread() {
    }

    /**
     * Epochs arrive as int and are widened to long; values outside int range can only be set
     * through the long setters or JSON. The last pull epoch stays 0.
     */
    public VRSmsThread(String sThreadId, int iFirstEpoch, int iLastEpoch, String sLastSms,
            int iLength) {
        init(sThreadId, iFirstEpoch, iLastEpoch, sLastSms, iLength);
    }

    /**
     * Epochs are read as long and stored as long. The number is trimmed on the way in by
     * setNumber.
     */
    public static VRSmsThread getSmsThread(JSONObject joObj) {
        VRSmsThread oSmsThread = new VRSmsThread();
        oSmsThread.setNumber(JsonUtils.getString(joObj, JSON_THREAD));
        // optLong is used for epochs, so a missing key gives 0 instead of throwing; the number,
        // last message and length still go through JsonUtils.
        oSmsThread.setFirstEpoch(joObj.optLong(JSON_FIRSTEPOCH));
        oSmsThread.setLastEpoch(joObj.optLong(JSON_LASTEPOCH));
        oSmsThread.setLastPullEpoch(joObj.optLong(JSON_LASTPULLEPOCH));
        oSmsThread.setLastSms(JsonUtils.getString(joObj, JSON_LASTSMS));
        oSmsThread.setLength(JsonUtils.getInt(joObj, JSON_LENGTH));
        return oSmsThread;
    }

    public static VRSmsThread getSmsThread(String sJSON) {
        VRSmsThread oSmsThread = null;
        JSONObject joSmsThread = JsonUtils.getJSONObject(sJSON);
        // Null is returned when JsonUtils.getJSONObject yields null for the text.
        if (joSmsThread != null) {
            oSmsThread = getSmsThread(joSmsThread);
        }
        return oSmsThread;
    }

    public static ArrayList<VRSmsThread> getSmsThreadList(JSONArray jaListSmsThread) {
        int nSmsThreadCnt = jaListSmsThread.length();
        ArrayList<VRSmsThread> arListSmsThread = new ArrayList<VRSmsThread>(nSmsThreadCnt);
        for (int i = 0; i < nSmsThreadCnt; i++) {
            // Same stopping rule as the message list: the first JSONException ends the loop and
            // the threads parsed so far are returned.
            try {
                JSONObject joSmsThread = jaListSmsThread.getJSONObject(i);
                VRSmsThread oSmsThread = VRSmsThread.getSmsThread(joSmsThread);
                arListSmsThread.add(oSmsThread);
            } catch (JSONException ex) {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "Failed to parse sms thread list:" + ex);
                }
                break;
            }
        }
        return arListSmsThread;
    }

    /**
     * The last pull epoch is not part of init, so calling it on an existing thread keeps the
     * previous value.
     */
    public void init(String sNumber, int iFirstEpoch, int iLastEpoch, String sLastSms, int iLength) {
        m_sNumber = sNumber;
        m_lFirstEpoch = iFirstEpoch;
        m_lLastEpoch = iLastEpoch;
        m_sLastSms = sLastSms;
        m_iLength = iLength;
    }

    public void setNumber(String sNumber) {
        // Whitespace is trimmed, so " abc " is stored as "abc"; null is stored as null.
        if (sNumber != null) {
            m_sNumber = sNumber.trim();
        } else {
            m_sNumber = sNumber;
        }
    }

    public void setFirstEpoch(long lFirstEpoch) {
        m_lFirstEpoch = lFirstEpoch;
    }

    public void setLastEpoch(long lLastEpoch) {
        m_lLastEpoch = lLastEpoch;
    }

    public void setLastPullEpoch(long lLastPullEpoch) {
        m_lLastPullEpoch = lLastPullEpoch;
    }

    public void setLastSms(String sLastSms) {
        m_sLastSms = sLastSms;
    }

    public void setLength(int iLength) {
        m_iLength = iLength;
    }

    public String getNumber() {
        return m_sNumber;
    }

    public long getFirstEpoch() {
        return m_lFirstEpoch;
    }

    public long getLastEpoch() {
        return m_lLastEpoch;
    }

    public long getLastPullEpoch() {
        return m_lLastPullEpoch;
    }

    public String getLastSms() {
        return m_sLastSms;
    }

    public int getLength() {
        return m_iLength;
    }

    public String toJSONString() {
        JSONObject joSms = new JSONObject();
        JsonUtils.putString(joSms, JSON_THREAD, getNumber());
        JsonUtils.putLong(joSms, JSON_FIRSTEPOCH, getFirstEpoch());
        JsonUtils.putLong(joSms, JSON_LASTEPOCH, getLastEpoch());
        JsonUtils.putLong(joSms, JSON_LASTPULLEPOCH, getLastPullEpoch());
        JsonUtils.putString(joSms, JSON_LASTSMS, getLastSms());
        JsonUtils.putInt(joSms, JSON_LENGTH, getLength());
        return joSms.toString();
    }
}
