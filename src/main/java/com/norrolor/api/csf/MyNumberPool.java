package com.norrolor.api.csf;

import java.util.ArrayList;

/**
 * Area codes and free numbers of the number pool. The nested classes are filled by Gson from the
 * poolnumbers/freenumbers reply elements, so their fields carry the JSON key names.
 */
public class MyNumberPool {

	public static class AreaCodes {
		public String npa;
		public String state;
		public String statelong;
		public int count;
	}

	public static class AvailableNumbers {
		public String number;
		public String npa;
		public String nxx;
		public String city;
		public String state;
	}

	private ArrayList<AreaCodes> mAreaCodes = new ArrayList<AreaCodes>();
	private ArrayList<AvailableNumbers> mAvailNumbers = new ArrayList<AvailableNumbers>();

	public ArrayList<AreaCodes> getmAreaCodes() { return mAreaCodes; }
	public void setmAreaCodes(ArrayList<AreaCodes> aAreaCodes) { mAreaCodes = aAreaCodes; }
	public ArrayList<AvailableNumbers> getmAvailNumbers() { return mAvailNumbers; }
	public void setmAvailNumbers(ArrayList<AvailableNumbers> aAvailNumbers) { mAvailNumbers = aAvailNumbers; }
}
