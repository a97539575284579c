package com.norrolor.android.cimvvm.util;

/**
 * Constants of the app.
 */
public class CvConstants {

	/**
	 * Greeting ids the app shows and keeps locally; an id counts when it contains one of these.
	 */
	public static final String[] UsefulGreetings = { "system", "name", "personal1", "extpersonal", "busy", "extended",
			"enterpriseint" };
}
