package com.norrolor.api.sc;

import org.json.JSONObject;

/**
 * Reply to eventurl: {"url"}, the full feed url, is required; its parts "feedprefix", "host",
 * "port", "path" and the reconnect "rurl", "rpath" are read when present.
 */
public class ScEventFeedResponse extends ScResponse {

	String m_sUrl;
	String m_sPrefix;
	String m_sHost;
	int m_iPort;
	String m_sPath;
	String m_sReconnectUrl;
	String m_sReconnectPath;

	ScEventFeedResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_sUrl = m_joSuccess.getString("url");
				m_sPrefix = m_joSuccess.optString("feedprefix");
				m_sHost = m_joSuccess.optString("host");
				m_iPort = m_joSuccess.optInt("port");
				m_sPath = m_joSuccess.optString("path");
				m_sReconnectUrl = m_joSuccess.optString("rurl");
				m_sReconnectPath = m_joSuccess.optString("rpath");
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}
}
