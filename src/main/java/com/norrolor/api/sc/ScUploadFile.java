package com.norrolor.api.sc;

import com.norrolor.api.vr.VRUploadFile;

/**
 * An sc upload, request and reply: the same fields as VRUploadFile.
 */
public class ScUploadFile extends VRUploadFile {
}
