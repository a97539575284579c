package com.norrolor.android.cimvvm.util;

import android.content.Context;

import com.norrolor.android.cimvvm.ui.component.MediaGetter;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents the greetings data and the download support 
 * 
 *
 */
public class MyGreetings implements MediaGetter.MediaDownloadProgress {
	
	//TODO: Check if it is still needed
	public final static int AAMAINEXT = -2;
	/**
	 * Raw greeting rows as received, each expected to hold id, version and state in that order.
	 */
	private ArrayList<ArrayList<Object>> data = new ArrayList<ArrayList<Object>>();
	/**
	 * Parsed greetings, with the system greeting (if useful) ahead of the rows from data.
	 */
	private ArrayList<Greeting> greetings = new ArrayList<Greeting>(); // ArrayList greetings
	private static final String tag = "MyGreetings";
	/**
	 * True after construction; any started download clears it, and it returns only when downloadQ
	 * falls below 1.
	 */
	private boolean isAvailable = false; // flag to see if all the data has been processed and buffered into a usable state
	private Context ctx;
	/**
	 * Number of downloads in progress: raised by setDownloadStarted, lowered by
	 * setDownloadComplete.
	 */
	private int downloadQ = 0; // download Q to keep track of downloads
	private int downloadProgress = 100; // download progress
	private int expectedGreetVersion = -1;
	private int expectedMainVersion = -1;
	private boolean outstandingUpdate = false;
	
	/**
	 * Inner class, so every instance needs an enclosing MyGreetings; getBlankGreetingObj and
	 * copyGreeting create them for outside callers.
	 */
	public class Greeting {
		public String greetingId = "";
		public String greetingFileName = "";
		public int version = -1;
		public boolean state = false;
		public String url = "";
		public String type = "";
		
		public Greeting() {
			
		}
		
		/**
		 * A null source leaves the defaults: empty strings, version -1, state false.
		 */
		public Greeting(Greeting gcopy) {
			if (gcopy != null) {
				greetingId = gcopy.greetingId;
				greetingFileName = gcopy.greetingFileName;
				version = gcopy.version;
				state = gcopy.state;
				url = gcopy.url;
				type = gcopy.type;
			}
		}
	}

	/**
	 * Constructor calls process data followed by buffer data
	 * 
	 * @param cntx
	 *            context
	 * @param data
	 *            greeting rows (id, version, state)
	 */
	public MyGreetings(Context cntx, ArrayList<ArrayList<Object>> data) {
		downloadQ = 0;
		this.ctx = cntx;
		this.data = data;
		
		isAvailable = true;
		
		//Process data
		processData();
		
		//Buffer data
		bufferGreetings();
	}

	

	/**
	 * Processes the data into the list of greetings
	 */
	@SuppressWarnings("unchecked")
	public void processData() {
		if (MyLog.DEBUG)
			MyLog.d(" swapn proc data: " + isAvailable);
		
		//The system greeting is always added
		try {
			// The system greeting is built before the rows, so it always comes first in the list
			// when it passes isUsefulGreeting.
			Greeting g = new Greeting();
			g.greetingId = "system";
			g.version = new Double(1).intValue();
			g.state = false;
			
			if (isUsefulGreeting(g.greetingId)) {
				processExternalData(g);
				greetings.add(g);
			}
		} catch (Exception e) {
			if (MyLog.ERROR)
				MyLog.e(tag, "Error parsing greeting: " + e.toString());
		}
		
		
		
		
		if (data != null && data.size() > 0) {
			Iterator<ArrayList<Object>> iter = data.iterator();
			while (iter.hasNext()) {
				ArrayList<Object> ao = (ArrayList<Object>) iter.next();

				// Null rows or rows with fewer than three values are skipped without logging.
				if (ao == null || ao.size() < 3)
					continue;

				try {
					Greeting g = new Greeting();
					// A non-String id throws here and the catch drops the row; a null id throws in
					// isUsefulGreeting with the same result, so listed greetings never have a null
					// id.
					g.greetingId = (String) ao.get(0);
					// The version goes through a double and is truncated, e.g. "3.0" gives 3 and
					// "3.9" gives 3.
					g.version = Double.valueOf(Double.parseDouble("" + ao.get(1))).intValue();
					// Only "true", in any case, gives true; every other value gives false.
					g.state = Boolean.parseBoolean("" + ao.get(2));
					
					if (isUsefulGreeting(g.greetingId)) {
						processExternalData(g);
						greetings.add(g);
					}
					
					
				} catch (Exception e) {
					if (MyLog.ERROR)
						MyLog.e(tag, "Error parsing greeting: " + e.toString());
				}
				
			}
		}
	}
	
	/**
	 * Checks whether the given greeting id matches one of the useful greetings to download
	 * 
	 * @param id : Given unprocessed greeting id
	 * @return : true or false as indicator for 1st step of Download of greeting 
	 */
	private boolean isUsefulGreeting(String id) {
		boolean useful = false;
		for (String ug : CvConstants.UsefulGreetings) {
			// Substring match: an id counts when it contains any listed entry anywhere.
			if (id.contains(ug)) {
				useful = true;
				break;
			}
		}
		
		return useful;
	}
	
	/**
	 * Finds and returns a greeting for the given greeting id. Returns null if not found.
	 * 
	 * @param id
	 *            - greeting id
	 * @return - the greeting object found corresponding to the given
	 *         greeting id. Null if not found.
	 */
	public Greeting getGreetingForID(String id) {
		if (greetings == null || greetings.isEmpty())
			return null;

		Greeting g = null;

		Iterator<Greeting> iter = greetings.iterator();
		while (iter.hasNext()) {
			// The first match wins, so a duplicate id later in the list is never returned.
			g = iter.next();

			if (g.greetingId.equals(id))
				return g;
		}

		return null;
	}
	
	public Greeting getBlankGreetingObj() {
		return new Greeting();
	}
	
	public Greeting copyGreeting(Greeting gt) {
		return new Greeting(gt);
	}

	/**
	 * Calculates additional data associated with the greetings such as greeting type & url
	 * 
	 * @param g
	 *            Greeting - the greeting object for which the processing needs
	 *            to be done
	 */
	private void processExternalData(Greeting g) {
		if (MyLog.DEBUG)
			MyLog.d(" swapn proc exter data: " + isAvailable + " greetid: " + g.greetingId);
		
		// Checks run in this order and the first substring hit wins; an id matching none keeps
		// type "".
		if (g.greetingId != null)
			if (g.greetingId.contains("busy"))
				g.type = "busy";
			else if (g.greetingId.contains("name"))
				g.type = "name";
			else if (g.greetingId.contains("extended"))
				g.type = "extended";
			else if (g.greetingId.contains("personal1"))
				g.type = "personal1";
			else if (g.greetingId.contains("system"))
				g.type = "system";
			else if (g.greetingId.contains("extpersonal"))
				g.type = "extpersonal";
			else if (g.greetingId.contains("enterpriseint"))
				g.type = "enterpriseint";
			
		// set up the complete greeting url
		if (MyUtils.isEmpty(g.url))
			g.url = VmUtils.getGreetingUrl(ctx, g.greetingId);
		
		// url is never left null, so later string use on it cannot hit null.
		if (g.url == null)
			g.url = "";
	}

	/**
	 * Buffers the greeting files onto the phone memory
	 * 
	 * @return true
	 */
	private boolean bufferGreetings() {
		if (MyLog.DEBUG)
			MyLog.d(" swapn buffer data: " + isAvailable);
		
		String compiledName;
			
		//Following list of files are those which should not be removed from complete inventory
		ArrayList<String> inventory = new ArrayList<String>();

		MediaGetter mg = null;
		
		//create files for all the greetings in the object
		for (Greeting gr : greetings) {
			// The name joins id and version, e.g. "busy1" at version 3 gives "busy1*3", so a
			// version change gives a new file name.
			compiledName = gr.greetingId + "*" + gr.version;
			gr.greetingFileName = compiledName;
			mg = new MediaGetter(ctx, gr.url, compiledName, "greetingfolder");
			mg.setDownloadProgress(this);

			inventory.add(compiledName);

			//if file is available/already downloaded skip otherwise start download
			if (mg.isFileAvailable()) {
				if (MyLog.DEBUG)
					MyLog.d(tag,
							"Skipped the file.. already there!!!: "
									+ mg.getCompleteFilePath());
			} else {
				mg.startDownload();
			}
		}
		
		//cleanup any obsoleted files, if any
		if (mg != null)
			mg.mediaCleanup(inventory);

		return true;
	}

	/**
	 * Sets the percentage download progress
	 */
	public void setProgress(int progress) {
		int p = downloadQ * 100;
		// The call needs downloadQ of at least 1, because it divides by it. Example: downloadQ 2
		// and progress 50 give (200 - 50) / 2 = 75, using integer division.
		downloadProgress = (p-progress)/downloadQ;
	}

	/**
	 * Keeps track of a download that has just started
	 */
	public void setDownloadStarted() {
		isAvailable = false;
		downloadQ++;
		if (MyLog.DEBUG)
			MyLog.d(" swapn qstt data: " + downloadQ);
	}

	/**
	 * Keeps track of a download coming to an end
	 */
	public void setDownloadComplete() {
		downloadQ--;
		if (MyLog.DEBUG)
			MyLog.d(" swapn dcomplete data: " + downloadQ);
		
		// The test is < 1 rather than == 0, so availability also comes back if the count goes
		// negative.
		if (downloadQ < 1)
			isAvailable = true;
	}
	
	public void setDownloadFailed() {
		
	}
	
	public boolean isAvailable() {
		return isAvailable;
	}
	
	public int getQ() {
		return downloadQ;
	}

	public int getProgress() {
		// With nothing queued, this reports 100 whatever downloadProgress still holds.
		if (downloadQ < 1)
			return 100;
		
		return downloadProgress;
	}

	public int getExpectedGreetVersion() {
		return expectedGreetVersion;
	}

	public void setExpectedGreetVersion(int expectedGreetVersion) {
		this.expectedGreetVersion = expectedGreetVersion;
	}

	public int getExpectedMainVersion() {
		return expectedMainVersion;
	}

	public void setExpectedMainVersion(int expectedMainVersion) {
		this.expectedMainVersion = expectedMainVersion;
	}
	
	public boolean isOutstandingUpdate() {
		return outstandingUpdate;
	}

	public void setOutstandingUpdate(boolean outstandingUpdate) {
		this.outstandingUpdate = outstandingUpdate;
	}
}
