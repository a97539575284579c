/*
 * Models one SMS message and converts it to and from JSON. getSms(JSONObject) builds a message
 * field by field through JsonUtils. Thread id, location and attachments are each read in their own
 * try, so a failure there leaves only that field at its default. getSms(String) parses text first,
 * and getSmsList applies getSms to each element of an array. toJSONString writes back id, time,
 * direction, text, attachments, thread id and location under the same keys, so getSms(String) can
 * read its output again. The state and sync state fields live only in memory: no method here reads
 * or writes them in JSON.
 */
package com.norrolor.api.vr;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrolor.misc.SyncConstants.SyncState;
import com.norrolor.utils.JsonUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VRSms {
    /**
     * Values for m_iDir; isIncoming compares against DIRECTION_IN, and any other value, including
     * the unset -1, counts as not incoming.
     */
    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;

    private static final String TAG = "VRSMS";

    // Keys for JSON elements
    public static final String JSON_ID = "id";
    public static final String JSON_DIR = "dir";
    public static final String JSON_TXT = "txt";
    public static final String JSON_THREADID = "thread";
    public static final String JSON_TYPE = "type";
    public static final String JSON_LOCATION = "loc";
    public static final String JSON_WHEN = "when";
    public static final String JSON_SYNCPARAMS = "syncparams";

    // Attachments
    public static final String JSON_ATTACHMENTS = "attachments";
    public static final String JSON_ATTACHMENT = "attachments";
    public static final String JSON_ATTACHMENT_URL = "url";
    public static final String JSON_ATTACHMENT_SIZE = "size";
    public static final String JSON_ATTACHMENT_MIME = "mime";
    public static final String JSON_ATTACHMENT_NAME = "name";

    // Fields for sms message
    private String m_sId = null;
    /**
     * Numeric fields start at -1, which clear() also restores, so -1 marks a time or direction
     * never set.
     */
    private long m_lDateEpoch = -1;
    private int m_iDir = -1;
    private String m_sTxt = null;
    /**
     * The no-argument constructor leaves state at 3, whereas clear() passes 0 to init.
     */
    private int state = 3;
    private String m_sThreadId = null;
    private String m_sLocation = null;
    private SyncState m_syncState = SyncState.INVALID;
    /**
     * Starts empty and is only replaced through setAttachments, which ignores null, so
     * getAttachments never returns null; init and clear() leave it untouched.
     */
    private ArrayList<VRAttachment> m_alAttachments = new ArrayList<VRAttachment>();

    public VRSms() {
    }

    public VRSms(String sId, long lDateEpoch, int iDir, String sTxt, String sThreadId,
            String sLocation, int state, SyncState syncState) {
        init(sId, lDateEpoch, iDir, sTxt, sThreadId, sLocation, state, syncState);
    }

    public static VRSms getSms(JSONObject joObj) {
        VRSms oSms = new VRSms();
        oSms.setId(JsonUtils.getString(joObj, JSON_ID));
        oSms.setDateEpoch(JsonUtils.getLong(joObj, JSON_WHEN));
        oSms.setDirection(JsonUtils.getInt(joObj, JSON_DIR));
        oSms.setTxt(JsonUtils.getString(joObj, JSON_TXT));
        try {
            oSms.setThreadId(JsonUtils.getString(joObj, JSON_THREADID));
        } catch (Exception e) {
        }
        try {
            oSms.setLocation(JsonUtils.getString(joObj, JSON_LOCATION));
        } catch (Exception e) {
        }
        // Attachments must be stored under their key as a string holding a JSON array, the form
        // toJSONString writes; Gson turns that text into VRAttachment objects, and any exception
        // leaves the empty list in place.
        try {
            Gson gs = new Gson();
            oSms.setAttachments(gs.fromJson(joObj.getString(JSON_ATTACHMENTS),
                    new TypeToken<ArrayList<VRAttachment>>() {
                    }.getType()));
        } catch (Exception e) {
        }
        return oSms;
    }

    public static VRSms getSms(String sJSON) {
        VRSms oSms = null;
        JSONObject joSms = JsonUtils.getJSONObject(sJSON);
        // Null is returned instead of a message when JsonUtils.getJSONObject yields null for the
        // text.
        if (joSms != null) {
            oSms = getSms(joSms);
        }
        return oSms;
    }

    public static ArrayList<VRSms> getSmsList(JSONArray jaListSms) {
        int nSmsCnt = jaListSms.length();
        ArrayList<VRSms> arListSms = new ArrayList<VRSms>(nSmsCnt);
        for (int i = 0; i < nSmsCnt; i++) {
            // A JSONException, such as an element that is not an object, ends the loop and returns
            // the messages parsed before it: for [obj, 5, obj] the result holds one message.
            try {
                JSONObject joSms = jaListSms.getJSONObject(i);
                VRSms oSms = VRSms.getSms(joSms);
                arListSms.add(oSms);
            } catch (JSONException ex) {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "Failed to parse sms list:" + ex);
                }
                break;
            }
        }
        return arListSms;
    }

    public void clear() {
        // Resets every field init covers, setting state to 0 and sync state to INVALID;
        // attachments are kept.
        init(null, -1, -1, null, null, null, 0, SyncState.INVALID);
    }

    public void init(String sId, long lDateEpoch, int iDir, String sTxt, String sThreadId,
            String sLocation, int state, SyncState syncState) {
        m_sId = sId;
        m_lDateEpoch = lDateEpoch;
        m_iDir = iDir;
        m_sTxt = sTxt;
        m_sThreadId = sThreadId;
        m_sLocation = sLocation;
        this.state = state;
        m_syncState = syncState;
    }

    public void setId(String sId) {
        m_sId = sId;
    }

    public void setDateEpoch(long lDateEpoch) {
        m_lDateEpoch = lDateEpoch;
    }

    public void setDateEpoch(String sDateEpoch) {
        m_lDateEpoch = MyUtils.getLong(sDateEpoch);
    }

    public void setDirection(int iDir) {
        m_iDir = iDir;
    }

    public boolean isIncoming() {
        return m_iDir == DIRECTION_IN;
    }

    public void setTxt(String sTxt) {
        m_sTxt = sTxt;
    }

    public void setThreadId(String sThreadId) {
        m_sThreadId = sThreadId;
    }

    public void setLocation(String sLocation) {
        m_sLocation = sLocation;
    }

    public void setSyncState(SyncState syncState) {
        m_syncState = syncState;
    }

    public void setAttachments(ArrayList<VRAttachment> alAttachments) {
        // Null is ignored so the list field stays non-null; a non-null list is stored by
        // reference, not copied.
        if (alAttachments != null) {
            m_alAttachments = alAttachments;
        }
    }

    public ArrayList<VRAttachment> getAttachments() {
        return m_alAttachments;
    }

    public boolean hasAttachments() {
        if (m_alAttachments != null && m_alAttachments.size() > 0) {
            return true;
        }
        return false;
    }

    public int numAttachments() {
        if (m_alAttachments != null) {
            return m_alAttachments.size();
        }
        return 0;
    }

    public String getId() {
        return m_sId;
    }

    public long getDateEpoch() {
        return m_lDateEpoch;
    }

    public int getDirection() {
        return m_iDir;
    }

    public String getTxt() {
        return m_sTxt;
    }

    public String getThreadId() {
        return m_sThreadId;
    }

    public String getLocation() {
        return m_sLocation;
    }

    public SyncState getSyncState() {
        return m_syncState;
    }

    public boolean hasSyncState(SyncState syncState) {
        if (m_syncState != null && m_syncState == syncState) {
            return true;
        }
        return false;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String toJSONString() {
        JSONObject joSms = new JSONObject();
        JsonUtils.putString(joSms, JSON_ID, getId());
        JsonUtils.putLong(joSms, JSON_WHEN, getDateEpoch());
        JsonUtils.putInt(joSms, JSON_DIR, getDirection());
        JsonUtils.putString(joSms, JSON_TXT, getTxt());

        Gson gs = new Gson();
        // Attachments are nested as a Gson string rather than a JSON array, matching what getSms
        // reads back with getString.
        JsonUtils.putString(joSms, JSON_ATTACHMENTS, gs.toJson(getAttachments()));

        JsonUtils.putString(joSms, JSON_THREADID, getThreadId());
        JsonUtils.putString(joSms, JSON_LOCATION, getLocation());
        return joSms.toString();
    }
}
