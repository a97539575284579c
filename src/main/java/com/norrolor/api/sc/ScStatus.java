package com.norrolor.api.sc;

/**
 * Query of the status request: the presence status and its message to set; with neither set
 * the status is only read.
 * JsonUtils.getUri sends the public fields; -1 and null ones are left out.
 */
public class ScStatus {
	public String status;
	public String msg;
}
