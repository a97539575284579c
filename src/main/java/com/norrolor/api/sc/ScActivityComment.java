package com.norrolor.api.sc;

/**
 * Query of the comment request: a new comment of txt on the activity aid, or, with id set, a
 * change to that comment.
 * JsonUtils.getUri sends the public fields; -1 and null ones are left out.
 */
public class ScActivityComment {
	public String aid;
	public String id;
	public String txt;
}
