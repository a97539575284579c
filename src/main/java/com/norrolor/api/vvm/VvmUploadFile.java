/*
 * Holds one uploaded file's handle, name, size, URL, type and local Uri.
 */
package com.norrolor.api.vvm;

import android.net.Uri;

public class VvmUploadFile {
	
    public String handle = "";
    public String name = "";
    public int size = -1;
    public String url = "";
    public String type = "";    
    public Uri uri;

}
