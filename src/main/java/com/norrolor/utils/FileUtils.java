package com.norrolor.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

	/**
	 * Deletes a file, or a directory with everything below it. False when something stays.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; children != null && i < children.length; i++) {
				if (!deleteDir(new File(dir, children[i]))) {
					return false;
				}
			}
		}
		return dir != null && dir.delete();
	}
}
