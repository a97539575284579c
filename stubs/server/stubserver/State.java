// Stand-in replacement for the app's REST server: a test/dev double, not the real server.
// All server state. Fields are public so that test code in the same JVM can read it and change
// it directly (e.g. set an account paid: no endpoint or console command can).
// Every access goes through synchronized (state).
package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

	public static final long DAY_MS = 24L * 60 * 60 * 1000;

	public static class Blob {
		public byte[] abData;
		public String sType;
	}

	public static class Account {
		public String sNumber;
		public String sPin;
		public String sPersonId;
		public String sCid = "";
		public String sAppDomain = "";
		/** register parameters: client, os, di, as, mfg, mod, bra, prod, asref */
		public final Map<String, String> hmDevice = new LinkedHashMap<>();
		public long lCreatedMs;
		// subscription
		/** "active", "onhold" or "cancelled" */
		public String sState = "active";
		public long lTrialEndMs;
		public final List<String> alHas = new ArrayList<>();
		public final List<String> alHad = new ArrayList<>();
		public final List<String> alAvailable = new ArrayList<>();
		public final List<String> alPending = new ArrayList<>();
		public final List<String> alFeatures = new ArrayList<>();
		public final List<String> alCapabilities = new ArrayList<>();
		public int iCredits;
		// settings
		public boolean bVvm = true;
		public boolean bEmail;
		public String sEmailAddr;
		public String sSms = "";
		/** null until set: then "push" with a push registration, else "sms" */
		public String sReachMe;
		public String sName = "";
		public boolean bTranscribe = true;
		public String sEmailNotif = "";
		public String sSmsNotif = "";
		public String sFmFm = "off";
		public String sAccess;
		public String sAaNum;
		// push registration
		public String sRegId = "";
		public String sRegType = "";
		public String sRegVer = "";
		// mailbox
		public final List<Message> alMessages = new ArrayList<>();
		public final Map<String, Greeting> hmGreetings = new LinkedHashMap<>();
		public String sDefGreeting = "system";
		public boolean bBusy;
		public boolean bExtAbs;
		public boolean bExtAbsMsg;
		public boolean bEnterpriseInt;
		public int iGreetingLength = 60;
		public int iMaxExtPersonal = 0;
		public final Map<String, String> hmPrefs = new LinkedHashMap<>();
		public final List<Contact> alContacts = new ArrayList<>();
		public final List<Group> alGroups = new ArrayList<>();
		public final Set<String> hsVerified = new LinkedHashSet<>();

		public boolean trialInForce(long lNow) {
			return alHas.contains("trial") && lNow < lTrialEndMs;
		}

		/** Login and the visual voicemail service: active and either paid or in a running trial. */
		public boolean serviceAllowed(long lNow) {
			return "active".equals(sState) && (alHas.contains("paid") || trialInForce(lNow));
		}

		/** The offers "account" value: "<state>[,<substate>]". */
		public String accountState(long lNow) {
			if (!"active".equals(sState))
				return sState;
			if (alHas.contains("paid"))
				return "active,paid";
			return trialInForce(lNow) ? "active,trial" : "expired,trial";
		}

		public int daysLeft(long lNow) {
			if (!alHas.contains("trial") || lNow >= lTrialEndMs)
				return 0;
			return (int) ((lTrialEndMs - lNow + DAY_MS - 1) / DAY_MS);
		}

		public Message message(String sId) {
			for (Message m : alMessages)
				if (m.sId.equals(sId))
					return m;
			return null;
		}
	}

	public static class Message {
		public String sId;
		public String sOwner;
		public String sFolder = "Inbox";
		/** New, Unread or Read */
		public String sState = "New";
		/** vm or video */
		public String sType = "vm";
		public String sCallerId = "";
		public String sCallerName = "";
		public String sAnnotation = "";
		/** OK, PE (pending) or "" */
		public String sS2T = "";
		public String sPriority = "normal";
		public boolean bFlag;
		public boolean bPrivate;
		public boolean bSysMsg;
		public int iColor;
		public int iDuration;
		public int iDsn;
		public long lCreatedMs;
		public String sMimeType = "";
		/** media blob of the audio (vm) or the video (video) */
		public String sMediaToken;
	}

	public static class Greeting {
		public String sId;
		public int iVersion;
		public String sToken;
	}

	public static class Contact {
		public int iAbid;
		public String sMsid = "";
		public String sFirstName = "";
		public String sLastName = "";
		public String sHomePhone = "";
		public String sBizPhone = "";
		public String sCellPhone = "";
		public String sOtherPhone = "";
		public boolean bFavorite;
		public long lCreatedMs;
		public long lUpdatedMs;
		public String sPhotoToken;
		public int iPhotoVer;
	}

	public static class Group {
		public int iGid;
		public String sMsid = "";
		public String sName = "";
		public String sMembers = "";
		public boolean bReachMe = true;
		public int iGreetVer;
		public String sGreetToken;
		public String sPhotoToken;
	}

	public static class Job {
		public String sJobId;
		public String sOwner;
		public String sAni;
		/** pending, then success */
		public String sStatus = "pending";
		public long lCreatedMs;
		public long lDoneMs;
		public int iPolls;
	}

	public static class Code {
		public String sPnum;
		public String sCode;
		public String sOwner;
		public long lExpiresMs;
	}

	public static class Upload {
		public String sHandle;
		public String sOwner;
		public String sName;
		public String sType;
		public String sToken;
		public int iSize;
	}

	public static class Share {
		public String sToken;
		public String sOwner;
		public String sMsgId;
	}

	/** An SMS the server "sent" (PINs, verification codes). */
	public static class Sms {
		public String sKind;
		public String sTo;
		public String sFrom;
		public String sBody;
		public long lTimeMs;
	}

	public static class LogLine {
		public String sLogin;
		public long lTimeMs;
		public String sTxt;
	}

	public static class Event {
		public String sOwner;
		public long lTimeMs;
		public String sEvent;
	}

	public static class PoolNumber {
		public String sNumber;
		public String sNpa;
		public String sCity;
		public String sState;
		public String sStateLong;
	}

	public final Map<String, Account> hmAccounts = new LinkedHashMap<>();
	public final Map<String, Blob> hmMedia = new HashMap<>();
	/** push queues by registration id; each push is the extras map a device would get */
	public final Map<String, List<Map<String, String>>> hmPushQueues = new HashMap<>();
	public final List<Sms> alOutbox = new ArrayList<>();
	public final List<LogLine> alLogs = new ArrayList<>();
	public final List<Event> alEvents = new ArrayList<>();
	public final Map<String, Upload> hmUploads = new HashMap<>();
	public final Map<String, Share> hmShares = new HashMap<>();
	public final Map<String, Job> hmJobs = new HashMap<>();
	public final Map<String, Code> hmCodes = new HashMap<>();
	public final List<PoolNumber> alPool = new ArrayList<>();
	/** the number PIN and code SMS come from */
	public String sSmsSource = "5550199";
	public String sMinVer = "1.0";
	public String sSupVer = "1.0";
	public String sNewVer = "1.0";
	public int iTrialDays = 30;
	public long lJobDelayMs = 2000;
	public long lCodeLifeMs = 10 * 60 * 1000;
	/** the built-in "system" greeting clip */
	public final String sSystemGreetingToken;

	int m_iNextPersonId = 1;
	int m_iNextMsg = 1;
	int m_iNextAbid = 1;
	int m_iNextGid = 1;
	int m_iNextJob = 1;
	final SecureRandom m_rand = new SecureRandom();

	public State() {
		// the server's own number pools: a few area codes with fictional 555-01xx numbers
		String[][] aasAreas = { { "212", "New York", "NY", "New York" }, { "312", "Chicago", "IL", "Illinois" },
				{ "415", "San Francisco", "CA", "California" }, { "617", "Boston", "MA", "Massachusetts" } };
		for (String[] as : aasAreas) {
			for (int i = 0; i < 10; i++) {
				PoolNumber p = new PoolNumber();
				p.sNpa = as[0];
				p.sNumber = as[0] + "55501" + i + (i * 7 % 10);
				p.sCity = as[1];
				p.sState = as[2];
				p.sStateLong = as[3];
				alPool.add(p);
			}
		}
		sSystemGreetingToken = putMedia(tone(1500), "audio/wav");
	}

	// ---------------------------------------------------------------- helpers

	public static long now() {
		return System.currentTimeMillis();
	}

	/** Phone numbers are kept as digits only. */
	public static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	/** A subscriber number in national form: digits only, the North American country code 1 dropped. */
	public static String number(String s) {
		String sDigits = digits(s);
		return (sDigits.length() == 11 && sDigits.startsWith("1")) ? sDigits.substring(1) : sDigits;
	}

	public String token() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++)
			sb.append(Integer.toHexString(m_rand.nextInt(16)));
		return sb.toString();
	}

	public String digitsCode(int iLen) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < iLen; i++)
			sb.append(m_rand.nextInt(10));
		return sb.toString();
	}

	public String putMedia(byte[] ab, String sType) {
		Blob b = new Blob();
		b.abData = ab;
		b.sType = (sType == null || sType.isEmpty()) ? "application/octet-stream" : sType;
		String sToken = token();
		hmMedia.put(sToken, b);
		return sToken;
	}

	public Account account(String sNumber) {
		return hmAccounts.get(number(sNumber));
	}

	/** A new account: on trial, unpaid. */
	public Account createAccount(String sNumber, String sPin) {
		Account a = new Account();
		a.sNumber = number(sNumber);
		a.sPin = sPin;
		a.sPersonId = String.valueOf(m_iNextPersonId++);
		a.lCreatedMs = now();
		a.lTrialEndMs = a.lCreatedMs + iTrialDays * DAY_MS;
		a.alHas.add("trial");
		a.alAvailable.add("paid");
		a.alAvailable.add("onhold");
		a.alCapabilities.addAll(List.of("E1", "E2", "E11", "E14", "E16"));
		String sNpa = a.sNumber.length() >= 10 ? a.sNumber.substring(a.sNumber.length() - 10, a.sNumber.length() - 7) : "555";
		a.sAccess = sNpa + "5550100";
		a.sAaNum = sNpa + "5550101";
		a.sEmailAddr = a.sNumber + "+vm@vm.example.test";
		hmAccounts.put(a.sNumber, a);
		return a;
	}

	public String fwd(Account a) {
		return "*72" + a.sAccess;
	}

	public String unfwd(Account a) {
		return "*73";
	}

	public void sms(String sKind, String sTo, String sBody) {
		Sms s = new Sms();
		s.sKind = sKind;
		s.sTo = sTo;
		s.sFrom = sSmsSource;
		s.sBody = sBody;
		s.lTimeMs = now();
		alOutbox.add(s);
	}

	/** Inbox counts: new, unread, read. */
	public int[] counts(Account a) {
		int[] ai = new int[3];
		for (Message m : a.alMessages) {
			if (!m.sFolder.equals("Inbox"))
				continue;
			if (m.sState.equals("New"))
				ai[0]++;
			else if (m.sState.equals("Unread"))
				ai[1]++;
			else
				ai[2]++;
		}
		return ai;
	}

	/** Queues a push for the account's registration id, as a real server would send it. */
	public void push(Account a, Map<String, String> hmExtras) {
		if (a.sRegId == null || a.sRegId.isEmpty())
			return;
		hmPushQueues.computeIfAbsent(a.sRegId, k -> new ArrayList<>()).add(hmExtras);
	}

	/**
	 * A caller leaves a message (or sendmsg delivers one). iDuration < 0: computed from the audio.
	 * Returns the new message; queues the newmsg push when the service is allowed.
	 */
	public Message leaveMessage(Account a, String sCaller, String sCallerName, byte[] abMedia, String sMimeType,
			int iDuration, String sText) {
		long lNow = now();
		Message m = new Message();
		m.sId = (lNow / 1000) + "." + (m_iNextMsg++);
		m.sOwner = a.sNumber;
		m.sCallerId = digits(sCaller);
		m.sCallerName = sCallerName == null ? "" : sCallerName;
		m.sMimeType = sMimeType;
		m.sType = sMimeType != null && sMimeType.startsWith("video/") ? "video" : "vm";
		m.iDuration = iDuration >= 0 ? iDuration : audioSeconds(abMedia);
		m.lCreatedMs = lNow;
		m.iDsn = 2; // the caller asked for a notice when the message is first played
		m.sMediaToken = putMedia(abMedia, sMimeType);
		if (sText != null && !sText.isEmpty()) {
			m.sAnnotation = sText;
			m.sS2T = "OK";
		} else if (a.bTranscribe && m.sType.equals("vm")) {
			m.sS2T = "PE";
		}
		a.alMessages.add(m);
		if (a.serviceAllowed(lNow)) {
			int[] ai = counts(a);
			Map<String, String> hm = new LinkedHashMap<>();
			hm.put("mt", "newmsg");
			hm.put("id", m.sId);
			hm.put("ca", m.sCallerId);
			hm.put("ti", String.valueOf(lNow / 1000));
			hm.put("mc", ai[0] + "," + ai[1] + "," + ai[2]);
			push(a, hm);
		}
		return m;
	}

	/** Adds or replaces a transcription; queues the transc push. Null when there is no such message. */
	public Message transcribe(Account a, String sMsgId, String sText) {
		Message m = a.message(sMsgId);
		if (m == null)
			return null;
		m.sAnnotation = sText;
		m.sS2T = "OK";
		if (a.serviceAllowed(now())) {
			Map<String, String> hm = new LinkedHashMap<>();
			hm.put("mt", "transc");
			hm.put("id", m.sId);
			push(a, hm);
		}
		return m;
	}

	// ---------------------------------------------------------------- audio

	static final int[] AMR_FRAME_BYTES = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };

	/** Seconds of audio: WAV from its header, AMR-NB by counting 20 ms frames, else about 2000 bytes/s. */
	public static int audioSeconds(byte[] ab) {
		if (ab == null || ab.length == 0)
			return 0;
		if (ab.length >= 12 && new String(ab, 0, 4).equals("RIFF") && new String(ab, 8, 4).equals("WAVE")) {
			ByteBuffer bb = ByteBuffer.wrap(ab).order(ByteOrder.LITTLE_ENDIAN);
			int iPos = 12;
			long lByteRate = 0;
			while (iPos + 8 <= ab.length) {
				String sId = new String(ab, iPos, 4);
				long lSize = bb.getInt(iPos + 4) & 0xffffffffL;
				if (sId.equals("fmt ") && iPos + 16 <= ab.length)
					lByteRate = bb.getInt(iPos + 16) & 0xffffffffL;
				if (sId.equals("data") && lByteRate > 0) {
					long lData = Math.min(lSize, ab.length - iPos - 8);
					return (int) Math.max(1, (lData + lByteRate / 2) / lByteRate);
				}
				if (lSize > ab.length)
					break;
				iPos += 8 + (int) lSize + (int) (lSize & 1);
			}
		}
		if (ab.length >= 6 && new String(ab, 0, 6).equals("#!AMR\n")) {
			int iFrames = 0;
			for (int i = 6; i < ab.length; i += AMR_FRAME_BYTES[(ab[i] >> 3) & 0x0f])
				iFrames++;
			return Math.max(1, (iFrames * 20 + 500) / 1000);
		}
		return Math.max(1, ab.length / 2000);
	}

	/** A 440 Hz tone, 8 kHz mono 16-bit WAV. */
	public static byte[] tone(int iMillis) {
		int iSamples = 8 * iMillis;
		ByteBuffer bb = ByteBuffer.allocate(44 + iSamples * 2).order(ByteOrder.LITTLE_ENDIAN);
		bb.put("RIFF".getBytes()).putInt(36 + iSamples * 2).put("WAVE".getBytes());
		bb.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
				.putShort((short) 2).putShort((short) 16);
		bb.put("data".getBytes()).putInt(iSamples * 2);
		for (int i = 0; i < iSamples; i++)
			bb.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
		return bb.array();
	}

	/** Guesses a media type from a file name and the first bytes. */
	public static String mediaType(String sFileName, byte[] ab) {
		String s = sFileName == null ? "" : sFileName.toLowerCase();
		if (s.endsWith(".wav") || (ab.length >= 4 && new String(ab, 0, 4).equals("RIFF")))
			return "audio/wav";
		if (s.endsWith(".amr") || (ab.length >= 5 && new String(ab, 0, 5).equals("#!AMR")))
			return "audio/amr";
		if (s.endsWith(".mp3"))
			return "audio/mpeg";
		if (s.endsWith(".3gp"))
			return "audio/3gpp";
		if (s.endsWith(".mp4"))
			return "video/mp4";
		if (ab.length >= 4 && (ab[0] & 0xff) == 0x89 && new String(ab, 1, 3).equals("PNG"))
			return "image/png";
		if (ab.length >= 2 && (ab[0] & 0xff) == 0xff && (ab[1] & 0xff) == 0xd8)
			return "image/jpeg";
		return "application/octet-stream";
	}
}
