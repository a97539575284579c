package com.norrolor.android.cimvvm;

/**
 * Build settings of this app. ENV names the server environment the build is made for; only
 * "prod" hides the debug details on the information screen.
 */
public final class BuildConfig {
	public static final String ENV = "prod";
}
