package com.norrolor.api.sc;

/**
 * Query of the join and unjoin requests: the feed to follow or leave.
 * JsonUtils.getUri sends the public fields; -1 and null ones are left out.
 */
public class ScFollow {
	public int feedid = -1;
}
