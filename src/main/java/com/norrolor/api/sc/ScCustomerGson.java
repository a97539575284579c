package com.norrolor.api.sc;

import java.util.ArrayList;

/**
 * One customer as the customer request sends it (JsonUtils.getUri: -1, null and empty values are
 * left out, the flags go as y/n, the number lists comma-joined) and as the reply holds it, filled
 * by Gson from {"abid", "fileas", "firstname", "lastname", "company", "favorite" (true/false),
 * "mobile", "work", "home", "other" (arrays of numbers)}.
 */
public class ScCustomerGson {
	public int abid = -1;
	public String fileas;
	public String firstname;
	public String lastname;
	public boolean company;
	public boolean favorite;
	public ArrayList<String> mobile;
	public ArrayList<String> work;
	public ArrayList<String> home;
	public ArrayList<String> other;
}
