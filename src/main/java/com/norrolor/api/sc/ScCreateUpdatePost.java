package com.norrolor.api.sc;

/**
 * Query of the post request: a new post of txt on the feed feedid, or, with aid set, a change
 * to that post.
 * JsonUtils.getUri sends the public fields; -1 and null ones are left out.
 */
public class ScCreateUpdatePost {
	public int feedid = -1;
	public String aid;
	public String txt;
}
