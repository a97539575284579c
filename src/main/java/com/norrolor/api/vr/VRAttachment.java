package com.norrolor.api.vr;

/**
 * An SMS attachment, filled by Gson from {"url", "size", "mime", "name"}.
 */
public class VRAttachment {
	public String url;
	public long size;
	public String mime;
	public String name;
}
