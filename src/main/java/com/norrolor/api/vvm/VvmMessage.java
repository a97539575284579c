/*
 * Models one voicemail or video message as a set of fields that the server describes in JSON. The
 * static getMessage overloads and getMessageList turn a JSON object, string or array into
 * instances through the setters. getJSONString writes the same nineteen keys back out, so its
 * output can be fed back to getMessage. setS2T keeps the speech-to-text code string and its
 * numeric form in step. The date getters build Date values from either the epoch-seconds field or
 * the compact ourdate string, and main runs the list parser on an embedded sample.
 */
package com.norrolor.api.vvm;

import com.norrolor.utils.JsonUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VvmMessage {
	/**
	 * Keys shared by getMessage(JSONObject) for reading and getJSONString for writing, so changing
	 * one changes both directions of the wire format.
	 */
	public static final String JSON_MSG_ID = "id";
	public static final String JSON_MSG_STATE = "state";
	public static final String JSON_MSG_TYPE = "type";
	public static final String JSON_MSG_FLAG = "flag";
	public static final String JSON_MSG_COLOR = "color";
	public static final String JSON_MSG_SYSMSG = "sysmsg";
	public static final String JSON_MSG_DURATION = "duration";
	public static final String JSON_MSG_OURDATE = "ourdate";
	public static final String JSON_MSG_EPOCHDATE = "date";
	public static final String JSON_MSG_CALLER_NAME = "callerName";
	public static final String JSON_MSG_CALLER_ID = "callerid";
	public static final String JSON_MSG_AUDIOURL = "audioURL";
	public static final String JSON_MSG_THUMBURL = "thumbURL";
	public static final String JSON_MSG_VIDEOURL = "videoURL";
	public static final String JSON_MSG_ANNOTATION = "annotation";
	public static final String JSON_MSG_S2T = "s2t";
	public static final String JSON_MSG_PRIORITY = "priority";
	public static final String JSON_MSG_PRIVATE = "private";
	public static final String JSON_MSG_SIZE = "size";
	public static final String JSON_MSG_PAGES = "pages";
	public static final String JSON_MSG_SUBJECT = "subject";
	public static final String JSON_MSG_SENDER = "sender";
	public static final String JSON_MSG = "mesg";
	public static final String JSON_MSG_DSN = "dsn";

    public static final int INT_MSG_TYPE_AUDIO = 1;
    public static final int INT_MSG_TYPE_VIDEO = 2;

    public static final String MSG_TYPE_AUDIO = "vm";
    public static final String MSG_TYPE_VIDEO = "video";

	/**
	 * Speech-to-text result codes as they arrive in the s2t field; setS2T compares them without
	 * regard to case and maps each to the matching S2T_ number below.
	 */
	public static final String S2T_RESULT_OK = "OK";
	public static final String S2T_RESULT_HANG_UP = "HA";
	public static final String S2T_RESULT_TOO_SHORT = "LE";
	public static final String S2T_RESULT_BAD_INPUT = "CT";
	public static final String S2T_RESULT_ERROR = "ER";
	public static final String S2T_RESULT_PENDING = "PE";

	/**
	 * Numeric forms held in m_nS2T; 0 stands for a null, empty or unrecognised code, so these six
	 * must stay distinct from 0.
	 */
	public static final int S2T_OK = 1;
	public static final int S2T_HANG_UP = 2;
	public static final int S2T_TOO_SHORT = 3;
	public static final int S2T_BAD_INPUT = 4;
	public static final int S2T_ERROR = 5;
	public static final int S2T_PENDING = 6;

	
	
	private static final String TAG = "VvmMsg";
    /**
     * Pattern for the ourdate string: four year digits, then two each for month, day, hour, minute
     * and second, fourteen digits in all; one instance is shared by every message.
     */
    private static final DateFormat m_parseFmt = new SimpleDateFormat("yyyyMMddHHmmss");

	private String m_sID = null;
	private String m_sState = null;
	private String m_sType = null;
	private boolean m_bFlag = false;
	private int m_nColor = 0;
	private boolean m_bSysMsg = false;
	private String m_sOurDate = null;
	/**
	 * Epoch time in seconds kept as text; getDate and getDateEpochLong parse it again on each
	 * call.
	 */
	private String m_sEpochDate = null;
	private int m_nDuration = 0;
	private String m_sAudioUrl = null;
	private String m_sVideoUrl = null;
	private String m_sThumbUrl = null;
	private String m_sPriority = null;
	private boolean m_bPrivate = false;
	private byte[] m_abAudio = null;
	private byte[] m_abVideo = null;
	private byte[] m_abThumb = null;
	private String m_sAnnotation = null;
	private String m_sS2T = null;
	/**
	 * Derived from m_sS2T by setS2T and has no setter of its own, so it only changes when the code
	 * string does.
	 */
	private int m_nS2T = 0;
	private String m_sCallerID = null;
	private String m_sCallerName = null;
	private int m_nDsn = 0;
    /**
     * Package-private cache that getDate3 fills the first time ourdate parses.
     */
    Date m_date = null;
    
    public VvmMessage() {}
    
    /**
     * Leaves state, flags, color, epoch date, thumb URL, priority, s2t and dsn at their defaults;
     * because setS2T is not called here, getIntS2T returns 0.
     */
    public VvmMessage(String sID, String sType, String sOurDate, int nDuration, String sAudioUrl, String sVideoUrl, String sAnnotation, String sCallerID, String sCallerName) {
    	m_sID = sID;
    	m_sType = sType;
    	m_sOurDate = sOurDate;
    	m_nDuration = nDuration;
    	m_sAudioUrl = sAudioUrl;
    	m_sVideoUrl = sVideoUrl;
    	m_sAnnotation = sAnnotation;
    	m_sCallerID = sCallerID;
    	m_sCallerName = sCallerName;
    }
    
    
	/**
	 * Copies each known key through JsonUtils into its setter, with booleans defaulting to false
	 * when absent. Going through setS2T rather than assigning the field is what fills the numeric
	 * speech-to-text code.
	 */
	public static VvmMessage getMessage(JSONObject joObj) {
		VvmMessage mesg = new VvmMessage();
		mesg.setID(JsonUtils.getString(joObj,JSON_MSG_ID));
		mesg.setState(JsonUtils.getString(joObj,JSON_MSG_STATE));
		mesg.setType(JsonUtils.getString(joObj,JSON_MSG_TYPE));
		mesg.setFlag(JsonUtils.getBoolean(joObj,JSON_MSG_FLAG,false));
		mesg.setColor(JsonUtils.getInt(joObj,JSON_MSG_COLOR));
		mesg.setSysMsg(JsonUtils.getBoolean(joObj,JSON_MSG_SYSMSG,false));
		mesg.setDuration(JsonUtils.getInt(joObj,JSON_MSG_DURATION));
		mesg.setOurDate(JsonUtils.getString(joObj,JSON_MSG_OURDATE));
		mesg.setEpochDate((JsonUtils.getString(joObj,JSON_MSG_EPOCHDATE)));
		mesg.setCallerName((JsonUtils.getString(joObj,JSON_MSG_CALLER_NAME)));
		mesg.setCallerID((JsonUtils.getString(joObj,JSON_MSG_CALLER_ID)));
		mesg.setAudioUrl((JsonUtils.getString(joObj,JSON_MSG_AUDIOURL)));
		mesg.setVideoUrl((JsonUtils.getString(joObj,JSON_MSG_VIDEOURL)));
		mesg.setThumbUrl((JsonUtils.getString(joObj,JSON_MSG_THUMBURL)));
		mesg.setPriority((JsonUtils.getString(joObj,JSON_MSG_PRIORITY)));
		mesg.setPrivate((JsonUtils.getBoolean(joObj,JSON_MSG_PRIVATE,false)));
		mesg.setAnnotation(JsonUtils.getString(joObj,JSON_MSG_ANNOTATION));
		mesg.setS2T(JsonUtils.getString(joObj, JSON_MSG_S2T));
		mesg.setDsn(JsonUtils.getInt(joObj, JSON_MSG_DSN));
		return mesg;
	}
	
	/**
	 * Returns null when JsonUtils cannot turn the text into an object, so callers must check
	 * before use; otherwise delegates to the JSONObject overload.
	 */
	public static VvmMessage getMessage(String sJSON) {
		JSONObject joMesg = JsonUtils.getJSONObject(sJSON);
		if (null != joMesg)
			return getMessage(joMesg);
		else
			return null;
	}
	
	/**
	 * Builds one message per array element in order, sizing the list to the array length up front.
	 * If getJSONObject throws for an element, for example because it is a string or number, the
	 * loop stops there and the messages already built are returned, so a bad third element yields
	 * a list of two. The array must not be null, since length() is called on it directly.
	 */
	public static ArrayList<VvmMessage> getMessageList(JSONArray msgListJArray) {
		int nMsgCnt = msgListJArray.length();
		ArrayList<VvmMessage> arListMesg =  new ArrayList<VvmMessage>(nMsgCnt);
		for (int j = 0 ; j < nMsgCnt ; j++ ) {
			try {
				JSONObject mesgJObject = msgListJArray.getJSONObject(j);
				VvmMessage mesg = VvmMessage.getMessage(mesgJObject);
				arListMesg.add(mesg);
			} catch (JSONException je) {
				break;
			}
		}
		return arListMesg;
	}
	
	// Accessors
	public String getID() { return m_sID; }
	public String getState() { return m_sState; }
	public String getType() { return m_sType; }
	public boolean getFlag() { return m_bFlag; }
	/**
	 * Gives 1 for true and 0 for false, the form setFlagInt accepts.
	 */
	public int getFlagInt() { return m_bFlag ? 1 : 0; }
	public int getColor() { return m_nColor; }
	public boolean getSysMsg() { return m_bSysMsg; }
	public int getSysMsgInt() { return m_bSysMsg ? 1 : 0; }
	
	/**
	 * Treats the epoch field as seconds and multiplies by 1000 for the millisecond Date
	 * constructor, so "1500000000" gives a Date at 1500000000000 ms. When the text does not parse
	 * as a long, the current time is used instead, so a message without a usable date reads as now
	 * and the result changes between calls.
	 */
	public Date getDate() { 
		long lEpoch;
		try {
			lEpoch  = Long.parseLong(MyUtils.STR(m_sEpochDate));
		} catch (NumberFormatException e) {
			lEpoch = System.currentTimeMillis() / 1000L;
		}
		return new Date(lEpoch * 1000);
	}

	/**
	 * Same parse and fallback as getDate, but returns the seconds value itself without
	 * multiplying.
	 */
	public long getDateEpochLong() {
		long lEpoch;
		try {
			lEpoch  = Long.parseLong(MyUtils.STR(m_sEpochDate));
		} catch (NumberFormatException e) {
			lEpoch = System.currentTimeMillis() / 1000L;
		}
		return lEpoch;
	}

	/**
	 * Returns null when ourdate is null. Otherwise it parses ourdate with m_parseFmt once and
	 * caches the Date in m_date. A string that fails to parse is logged in debug builds and leaves
	 * m_date null, so the parse is tried again and null returned on every later call.
	 */
	public Date getDate3() {
        if ( m_sOurDate != null ) {
            if ( m_date == null ) {
                try {
                    m_date = m_parseFmt.parse(m_sOurDate);
                }
                catch ( Exception ex ) {
                    if ( MyLog.DEBUG ) MyLog.d(TAG, "getDate:trouble formating date:" + m_sOurDate + " ex:" + ex);
                    m_date = null;
                }
            }
            return m_date;
        }
        else {
            return null;
        }
	}
	public String getOurDate() { return m_sOurDate; }
	public String getEpochDate() { return m_sEpochDate; }
	public int getDuration() { return m_nDuration; }
	public String getAudioUrl() { return m_sAudioUrl; }
	public String getVideoUrl() { return m_sVideoUrl; }
	public String getThumbUrl() { return m_sThumbUrl; }
	public String getPriority() { return m_sPriority; }
	public boolean getPrivate() { return m_bPrivate; }
	public int getDsn() { return m_nDsn; }
	public int getPrivateInt() { return m_bPrivate ? 1 : 0; }
	/**
	 * True only when priority is non-empty and equals "urgent" in any case, so "URGENT" counts
	 * while null or "high" do not.
	 */
	public boolean isUrgent() {
		return MyUtils.notEmpty(m_sPriority) ? m_sPriority.equalsIgnoreCase("urgent") : false;
	}
	public byte[] getAudio() { return m_abAudio; }
	public byte[] getVideo() { return m_abVideo; }
	public byte[] getThumb() { return m_abThumb; }
	public String getAnnotation() { return m_sAnnotation; } 
	public String getS2T() { return m_sS2T; } 
	public int getIntS2T() { return m_nS2T; } 
	public String getCallerID() { return m_sCallerID; } 
    public String getCallerName() { return m_sCallerName; }
    /**
     * Prefers the caller name and falls back to the caller ID when the name is empty; name "" with
     * ID "5551234" gives "5551234".
     */
    public String getNameNumber() {
        return !MyUtils.isEmpty(m_sCallerName) ? m_sCallerName : m_sCallerID;
    }
    
    // Mutators
	public void setID(String sID) { m_sID = sID; }
	public void setState(String sState) { m_sState = sState; };
	public void setType(String sType) { m_sType = sType; }
	public void setFlag(boolean bFlag) { m_bFlag = bFlag; }
	/**
	 * Only exactly 1 sets the flag; 0, 2 or -1 all clear it. setPrivateInt below follows the same
	 * rule.
	 */
	public void setFlagInt(int nFlag) { if ( nFlag == 1) m_bFlag = true; else m_bFlag = false; }
	public void setColor(int nColor) { m_nColor = nColor; };
	public void setDsn(int dsn) { m_nDsn = dsn; };
	public void setSysMsg(boolean bSysMsg) { m_bSysMsg = bSysMsg;}
	public void setOurDate(String sOurDate) { m_sOurDate = sOurDate; }
	public void setEpochDate(String sEpochDate) { m_sEpochDate = sEpochDate; }
	/**
	 * Stores the string unchanged, exactly as setEpochDate does.
	 */
	public void setEpochDateInt(String sEpochDate) { m_sEpochDate = sEpochDate; }
	public void setDuration(int nDuration) { m_nDuration = nDuration; }
	public void setAudioUrl(String sAudioUrl) { m_sAudioUrl = sAudioUrl; } 
	public void setVideoUrl(String sVideoUrl) { m_sVideoUrl = sVideoUrl; }
	public void setThumbUrl(String sThumbUrl) { m_sThumbUrl = sThumbUrl; }
	public void setPriority(String sPriority) { m_sPriority = sPriority; }
	public void setPrivate(boolean bPrivate) { m_bPrivate = bPrivate; }
	public void setPrivateInt(int iPrivate) { if ( iPrivate == 1) m_bPrivate = true; else m_bPrivate = false; }
	public void setAudio(byte[] abAudio) { m_abAudio = abAudio; } 
	public void setVideo(byte[] abVideo) { m_abVideo = abVideo; }
	public void setThumb(byte[] abThumb) { m_abThumb = abThumb; }
	public void setAnnotation(String sAnnotation) { m_sAnnotation = sAnnotation; }
	/**
	 * Stores the raw code and resets the numeric form to 0 before matching, so a null, empty or
	 * unknown code such as "XX" leaves 0, while "pe" matches S2T_RESULT_PENDING and sets 6.
	 */
	public void setS2T(String sS2T) { 
		m_sS2T = sS2T;
		m_nS2T = 0;
		if (!MyUtils.isEmpty(m_sS2T)) {
			if (m_sS2T.equalsIgnoreCase(S2T_RESULT_OK))
				m_nS2T = S2T_OK;
			else if (m_sS2T.equalsIgnoreCase(S2T_RESULT_HANG_UP))
				m_nS2T = S2T_HANG_UP;
			else if (m_sS2T.equalsIgnoreCase(S2T_RESULT_TOO_SHORT))
				m_nS2T = S2T_TOO_SHORT;
			else if (m_sS2T.equalsIgnoreCase(S2T_RESULT_BAD_INPUT))
				m_nS2T = S2T_BAD_INPUT;
			else if (m_sS2T.equalsIgnoreCase(S2T_RESULT_ERROR))
				m_nS2T = S2T_ERROR;
			else if (m_sS2T.equalsIgnoreCase(S2T_RESULT_PENDING))
				m_nS2T = S2T_PENDING;
		}
	} 
	public void setCallerID(String sCallerID) { m_sCallerID = sCallerID; } 
    public void setCallerName(String sCallerName) { m_sCallerName = sCallerName; }
    
    /**
     * Alias of getJSONString; the result is the whole message as JSON text.
     */
    public String getMessage() {
		return getJSONString();
	}

	/**
	 * The numeric s2t value is not written, because setS2T rebuilds it from the s2t string on
	 * read. The audio, video and thumb byte arrays and the cached Date are also left out.
	 */
	public String getJSONString() {
		JSONObject joMesg = new JSONObject();
		JsonUtils.putString(joMesg,JSON_MSG_ID,getID());
		JsonUtils.putString(joMesg,JSON_MSG_STATE,getState());
		JsonUtils.putString(joMesg,JSON_MSG_TYPE,getType()); 
		JsonUtils.putBoolean(joMesg,JSON_MSG_FLAG,getFlag());
		JsonUtils.putInt(joMesg,JSON_MSG_COLOR,getColor());
		JsonUtils.putBoolean(joMesg,JSON_MSG_SYSMSG,getSysMsg());
		JsonUtils.putInt(joMesg,JSON_MSG_DURATION,getDuration());
		JsonUtils.putString(joMesg,JSON_MSG_OURDATE,getOurDate());
		JsonUtils.putString(joMesg, JSON_MSG_EPOCHDATE,getEpochDate());
		JsonUtils.putString(joMesg, JSON_MSG_CALLER_NAME,getCallerName());
		JsonUtils.putString(joMesg,JSON_MSG_CALLER_ID,getCallerID());
		JsonUtils.putString(joMesg, JSON_MSG_AUDIOURL,getAudioUrl());
		JsonUtils.putString(joMesg, JSON_MSG_VIDEOURL,getVideoUrl());
		JsonUtils.putString(joMesg, JSON_MSG_THUMBURL,getThumbUrl());
		JsonUtils.putString(joMesg, JSON_MSG_PRIORITY,getPriority());
		JsonUtils.putBoolean(joMesg, JSON_MSG_PRIVATE,getPrivate());
		JsonUtils.putString(joMesg,JSON_MSG_ANNOTATION,getAnnotation()); 
		JsonUtils.putString(joMesg, JSON_MSG_S2T,getS2T()); 
		JsonUtils.putInt(joMesg, JSON_MSG_DSN,getDsn());
		return joMesg.toString();
	}

	/**
	 * Manual check of getMessageList: parses an embedded server-style response, takes the first
	 * folderlist entry, turns its msglist into messages and prints each ID. Any exception from the
	 * org.json calls is caught and printed rather than thrown.
	 */
	public static void main(String [] args) {
		String sJString2 = "{ \"success\": { \"folderlist\": [ { \"folder\":\"Inbox\",   \"msglist\": [   { \"id\":\"1234.5678\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://audio.example\",\"annotation\":\"Hey a\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},   { \"id\":\"1234.5679\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://audio.example\",\"annotation\":\"Hey b\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},   { \"id\":\"1234.5680\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://audio.example\",\"annotation\":\"Hey c\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},   { \"id\":\"1234.5681\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://audio.example\",\"annotation\":\"Hey d\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},   { \"id\":\"1234.5682\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://audio.example\",\"annotation\":\"Hey e\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},   { \"id\":\"1234.5683\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://audio.example\",\"annotation\":\"Hey f\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},   { \"id\":\"1234.5684\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://audio.example\",\"annotation\":\"Hey g\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},   { \"id\":\"1234.5685\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://audio.example\",\"annotation\":\"Hey h\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},   { \"id\":\"1234.5686\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://audio.example\",\"annotation\":\"Hey i\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},   { \"id\":\"1234.5687\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://audio.example\",\"annotation\":\"Hey j\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},  ] }, { \"folder\":\"Trash\",   \"msglist\": [   { \"id\":\"5678.1234\",}   ] } ]}}";
		
		System.out.println("Testing Messages");
		
		try {
			System.out.println("Instantiate JSONObject");
			JSONObject VvmRespJObject = new JSONObject(sJString2);
			

			System.out.println("Find success"); 
			JSONObject successJObject = VvmRespJObject.getJSONObject("success");
			
			if (null == successJObject) {
				System.out.println("Failed to get success"); 
			} else { 
				// Get the folderlist, only one folder will be returned from server
				JSONArray fldListJArray = successJObject.getJSONArray("folderlist");
				int nArrayLength = fldListJArray.length();
				System.out.println("Array Length = " + nArrayLength); 
				// Only index 0 is read, so the second folder in the sample is never parsed.
				JSONObject folderJObject = fldListJArray.getJSONObject(0);
				folderJObject.getString("folder");
				
				JSONArray mesgListJArray = folderJObject.getJSONArray("msglist");
				ArrayList<VvmMessage> arListMesg = VvmMessage.getMessageList(mesgListJArray);
				
				for (VvmMessage mesg : arListMesg) {
					System.out.println("ID = " + mesg.getID());
				}
			}
		} catch (Exception ex) { 
			System.out.println("Exception:" + ex);
		}
		
	}
}
