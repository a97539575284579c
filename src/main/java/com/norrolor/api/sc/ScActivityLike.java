package com.norrolor.api.sc;

/**
 * Query of the like request: like (true) or unlike (false) the activity aid; the flag is always
 * sent.
 * JsonUtils.getUri sends the public fields; -1 and null ones are left out.
 */
public class ScActivityLike {
	public String aid;
	public boolean like = true;
}
