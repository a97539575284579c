// Stand-in replacement for the app's REST server: a test/dev double, not the real server.
// Shared helpers for every endpoint file: query parsing, Basic credentials, multipart parsing,
// media URLs and the one-line JSON envelope.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {

	/** A business error: answered with HTTP 200 and {"error":{"code":..,"human":..}}. */
	public static class Fail extends Exception {
		public final int iCode;

		public Fail(int iCode, String sHuman) {
			super(sHuman);
			this.iCode = iCode;
		}
	}

	/** A reply that is not wrapped in the envelope (media, html, app-config document). */
	public static class Raw {
		public final int iStatus;
		public final String sType;
		public final byte[] abBody;

		public Raw(int iStatus, String sType, byte[] abBody) {
			this.iStatus = iStatus;
			this.sType = sType;
			this.abBody = abBody;
		}
	}

	/** One file part of a multipart body. */
	public static class Part {
		public String sName;
		public String sFileName;
		public String sType;
		public byte[] abData;
	}

	public final HttpExchange oEx;
	public final String sPath;
	/** Query parameters, then multipart text fields (fields win). First occurrence of a name wins. */
	public final Map<String, String> hmParams = new HashMap<>();
	/** Every raw (undecoded) name/value pair of the query and of a url-encoded form body, in order. */
	public final List<String[]> alPairs = new ArrayList<>();
	/** Multipart file parts by part name. */
	public final Map<String, Part> hmFiles = new HashMap<>();
	/** Basic credentials as sent (null when none). */
	public String sUser;
	public String sPassword;
	/** The account the credentials open; set by the dispatcher on authenticated routes. */
	public State.Account oAccount;
	public final State state;
	final StubServer m_server;

	Req(StubServer server, HttpExchange ex) throws IOException {
		m_server = server;
		state = server.state;
		oEx = ex;
		sPath = ex.getRequestURI().getPath();
		parseQuery(ex.getRequestURI().getRawQuery(), hmParams);
		pairs(ex.getRequestURI().getRawQuery(), alPairs);
		String sAuth = ex.getRequestHeaders().getFirst("Authorization");
		if (sAuth != null && sAuth.regionMatches(true, 0, "Basic ", 0, 6)) {
			try {
				String sPair = new String(Base64.getDecoder().decode(sAuth.substring(6).trim()), StandardCharsets.ISO_8859_1);
				int iColon = sPair.indexOf(':');
				sUser = iColon < 0 ? sPair : sPair.substring(0, iColon);
				sPassword = iColon < 0 ? "" : sPair.substring(iColon + 1);
			} catch (IllegalArgumentException e) {
				sUser = null;
			}
		}
		String sType = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] abBody = readAll(ex.getRequestBody());
		if (sType != null && sType.toLowerCase().startsWith("multipart/form-data")) {
			String sBoundary = headerParam(sType, "boundary");
			if (sBoundary != null)
				parseMultipart(abBody, sBoundary, hmParams, hmFiles);
		} else if (sType != null && sType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			String sForm = new String(abBody, StandardCharsets.ISO_8859_1);
			parseQuery(sForm, hmParams);
			pairs(sForm, alPairs);
		}
	}

	// ---------------------------------------------------------------- parameters

	/** The parameter, or null when absent. */
	public String param(String sName) {
		return hmParams.get(sName);
	}

	/** The parameter, or sDef when absent or empty. */
	public String param(String sName, String sDef) {
		String s = hmParams.get(sName);
		return (s == null || s.isEmpty()) ? sDef : s;
	}

	/** The parameter; a Fail 400 when absent or empty. */
	public String need(String sName) throws Fail {
		String s = hmParams.get(sName);
		if (s == null || s.isEmpty())
			throw new Fail(400, "missing parameter " + sName);
		return s;
	}

	/** The path after the given route prefix, e.g. the message id of /urest1.0/vvm/message/{id}. */
	public String tail(String sPrefix) {
		return sPath.length() > sPrefix.length() ? sPath.substring(sPrefix.length()) : "";
	}

	/** "true", "y", "yes", "1", "on" are true. */
	public static boolean isTrue(String s) {
		return s != null && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes")
				|| s.equals("1") || s.equalsIgnoreCase("on"));
	}

	/** Lenient: "?&a=b", trailing "&", "+" as space, raw values, names without "=". */
	public static void parseQuery(String sRaw, Map<String, String> hmOut) {
		if (sRaw == null)
			return;
		for (String sPair : sRaw.split("&")) {
			if (sPair.isEmpty())
				continue;
			int iEq = sPair.indexOf('=');
			String sName = decode(iEq < 0 ? sPair : sPair.substring(0, iEq));
			String sValue = iEq < 0 ? "" : decode(sPair.substring(iEq + 1));
			if (!sName.isEmpty())
				hmOut.putIfAbsent(sName, sValue);
		}
	}

	/** Splits a raw query or form body into raw name/value pairs; repeats and empty names kept. */
	public static void pairs(String sRaw, List<String[]> alOut) {
		if (sRaw != null)
			for (String sPair : sRaw.split("&"))
				if (!sPair.isEmpty())
					alOut.add(sPair.indexOf('=') < 0 ? new String[] { sPair, "" } : sPair.split("=", 2));
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** Fail 410 "service not allowed" unless the account may use the service (see State.Account). */
	public void needService() throws Fail {
		if (!oAccount.serviceAllowed(State.now()))
			throw new Fail(410, "service not allowed");
	}

	/** A JSON object from name/value pairs, in order. */
	public static Map<String, Object> obj(Object... aoKv) {
		Map<String, Object> hm = new LinkedHashMap<>();
		for (int i = 0; i + 1 < aoKv.length; i += 2)
			hm.put((String) aoKv[i], aoKv[i + 1]);
		return hm;
	}

	// ---------------------------------------------------------------- URLs

	/** http://<Host header> (falls back to the bound address). */
	public String baseUrl() {
		String sHost = oEx.getRequestHeaders().getFirst("Host");
		return (sHost == null || sHost.isEmpty()) ? m_server.getBaseUrl() : "http://" + sHost;
	}

	/** Absolute URL of a stored media blob; served without credentials. */
	public String mediaUrl(String sToken) {
		return baseUrl() + "/media/" + sToken;
	}

	// ---------------------------------------------------------------- multipart

	static String headerParam(String sHeader, String sName) {
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + sName + "=(\"([^\"]*)\"|[^;]*)").matcher(sHeader);
		if (!m.find())
			return null;
		return m.group(2) != null ? m.group(2) : m.group(1).trim();
	}

	/** Parses a multipart/form-data body: parts with a filename go to hmFiles, others to hmFields. */
	public static void parseMultipart(byte[] ab, String sBoundary, Map<String, String> hmFields, Map<String, Part> hmFiles) {
		byte[] abDelim = ("\r\n--" + sBoundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] abEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		// the first delimiter may sit at offset 0 without the leading CRLF
		int iPos = indexOf(ab, Arrays.copyOfRange(abDelim, 2, abDelim.length), 0);
		while (iPos >= 0) {
			int iStart = iPos + abDelim.length - 2;
			if (iStart + 1 < ab.length && ab[iStart] == '-' && ab[iStart + 1] == '-')
				break;
			while (iStart < ab.length && (ab[iStart] == '\r' || ab[iStart] == '\n' || ab[iStart] == ' '))
				iStart++;
			int iHdrEnd = indexOf(ab, abEnd, iStart);
			if (iHdrEnd < 0)
				break;
			int iNext = indexOf(ab, abDelim, iHdrEnd + 4);
			if (iNext < 0)
				break;
			String sHeaders = new String(ab, iStart, iHdrEnd - iStart, StandardCharsets.ISO_8859_1);
			String sName = null, sFileName = null, sType = null;
			for (String sLine : sHeaders.split("\r\n")) {
				int iColon = sLine.indexOf(':');
				if (iColon < 0)
					continue;
				String sKey = sLine.substring(0, iColon).trim();
				String sVal = sLine.substring(iColon + 1).trim();
				if (sKey.equalsIgnoreCase("Content-Disposition")) {
					sName = headerParam(sVal, "name");
					sFileName = headerParam(sVal, "filename");
				} else if (sKey.equalsIgnoreCase("Content-Type")) {
					sType = sVal;
				}
			}
			byte[] abData = Arrays.copyOfRange(ab, iHdrEnd + 4, iNext);
			if (sName != null) {
				if (sFileName != null) {
					Part p = new Part();
					p.sName = sName;
					p.sFileName = sFileName;
					p.sType = sType;
					p.abData = abData;
					hmFiles.put(sName, p);
				} else {
					// httpmime sends text parts as ISO-8859-1 without a charset header
					Charset cs = StandardCharsets.ISO_8859_1;
					String sCs = sType == null ? null : headerParam(sType, "charset");
					try {
						if (sCs != null)
							cs = Charset.forName(sCs);
					} catch (Exception e) {
						cs = StandardCharsets.ISO_8859_1;
					}
					hmFields.put(sName, new String(abData, cs));
				}
			}
			iPos = iNext + 2;
		}
	}

	static int indexOf(byte[] ab, byte[] abFind, int iFrom) {
		outer:
		for (int i = Math.max(0, iFrom); i <= ab.length - abFind.length; i++) {
			for (int j = 0; j < abFind.length; j++)
				if (ab[i + j] != abFind[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] ab = new byte[8192];
		int n;
		while ((n = in.read(ab)) > 0)
			bos.write(ab, 0, n);
		return bos.toByteArray();
	}

	// ---------------------------------------------------------------- replies

	/** Sends a body with an exact Content-Length; never compressed. */
	void send(int iStatus, String sType, byte[] abBody) throws IOException {
		oEx.getResponseHeaders().set("Content-Type", sType);
		if (iStatus == 401)
			oEx.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"urest\"");
		// -1 announces an empty body with Content-Length 0 (0 would mean chunked)
		oEx.sendResponseHeaders(iStatus, abBody.length == 0 ? -1 : abBody.length);
		oEx.getResponseBody().write(abBody);
		oEx.close();
	}

	void sendJson(int iStatus, String sJson) throws IOException {
		send(iStatus, "application/json; charset=utf-8", sJson.getBytes(StandardCharsets.UTF_8));
	}
}
