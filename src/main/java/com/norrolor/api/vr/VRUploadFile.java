package com.norrolor.api.vr;

import android.net.Uri;

/**
 * Both the upload request (uri of the local file, type, part name and file name) and the upload
 * reply, filled by Gson from {"handle", "name", "size", "url", "type"}. Absent keys keep these
 * defaults.
 */
public class VRUploadFile {
	public String handle = "";
	public String name = "";
	public int size = -1;
	public String url = "";
	public String type = "";
	public String partname = "";
	public transient Uri uri;
}
