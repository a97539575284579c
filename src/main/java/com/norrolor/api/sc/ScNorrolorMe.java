package com.norrolor.api.sc;

/**
 * Query of the reachme request: the number to reach the user at and whether reaching there
 * is enabled (y or n); with neither set the record is only read.
 * JsonUtils.getUri sends the public fields; -1 and null ones are left out.
 */
public class ScNorrolorMe {
	public String number;
	public String enabled;
}
