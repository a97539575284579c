/*
 * Holds a settings model in two forms: a raw form shaped like its JSON (extensions as positional
 * object lists, schedule as string triples) and a typed form (Extensions objects and a day-keyed
 * BusinessHours map). processExt and processSchedule build the typed form from the raw one after
 * loading. commit, deprocessExt and deprocessSchedule write it back, and commit sorts extensions
 * by number first. compileRequest flattens the state into an ampersand-joined query string, and
 * isEqual compares two instances using the same flattened values. The inner classes are
 * non-static, so each Extensions, Action or Params instance belongs to an enclosing MySettings.
 */
package com.norrolor.api;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MySettings implements Cloneable {
	
	private static final String tag = "MySettings";
	
	private int menuplays = 0;

	protected int whisper = 0;
	
	/**
	 * The string and boolean forms of this flag are stored separately, and neither setUseVM
	 * overload updates the other; compileRequest and isEqual read only the string.
	 */
	protected String usevm = "n";

	protected boolean bUseVM = false; 
	
	protected Action action = new Action();
	
	/**
	 * Each inner list is read by processSchedule as [day mask, start "HHmm", end "HHmm"].
	 */
	protected ArrayList<ArrayList<String>> schedule = new ArrayList<ArrayList<String>>();
	protected ArrayList<String> emergency = new ArrayList<String>();
	/**
	 * Raw extension rows as [number, state, name, map holding an "action" JSON string]; processExt
	 * turns them into ext, and deprocessExt turns ext back into them.
	 */
	protected ArrayList<ArrayList<Object>> extensions = new ArrayList<ArrayList<Object>>();
	protected ArrayList<Extensions> ext = new ArrayList<Extensions>();
	
	protected BusinessHours bhours = new BusinessHours();
	
	public int getMenuplays() {
		return menuplays;
	}

	public void setMenuplays(int menuplays) {
		this.menuplays = menuplays;
	}

	public int getWhisper() {
		return whisper;
	}

	public void setWhisper(int whisper) {
		this.whisper = whisper;
	}

	public boolean getUseVM() {
		if (MyLog.DEBUG) MyLog.d(tag, "getUseVM: bUseVM=" + bUseVM);
		return bUseVM;
	}
	
	public String getUsevm() {
		if (MyLog.DEBUG) MyLog.d(tag, "getUseVM: usevm=" + usevm);
		return usevm;
	}

	public void setUseVM(String sUseVM) {	
		this.usevm = sUseVM;
	}
	
	public void setUseVM(boolean bUseVM) {
		this.bUseVM = bUseVM;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}


	public ArrayList<ArrayList<String>> getSchedule() {
		return schedule;
	}

	public void setSchedule(ArrayList<ArrayList<String>> schedule) {
		this.schedule = schedule;
	}

	
	public ArrayList<String> getEmergency() {
		return emergency;
	}

	public void setEmergency(ArrayList<String> emergency) {
		this.emergency = emergency;
	}

	public void setExt(ArrayList<Extensions> ext) {
		this.ext = ext;
	}

	public ArrayList<Extensions> getExt() {
		return ext;
	}
	
	/**
	 * New list holding the same Extensions objects; a null ext yields an empty list.
	 */
	public ArrayList<Extensions> getCopyExt() {
		return new ArrayList<Extensions>(ext == null ? new ArrayList<Extensions>() : ext);
	}
	
	/**
	 * Extensions is an inner class, so outside callers need an enclosing instance to create one;
	 * this binds the new object to these settings.
	 */
	public Extensions getNewExtension() {
		return new Extensions();
	}
	
	public BusinessHours getBusinessHours() {
		return bhours;
	}
	
	public void setBusinessHours(BusinessHours bh) {
		bhours = bh;
	}
	
	/**
	 * Sorting first means the raw rows rebuilt by deprocessExt come out in ascending
	 * extension-number order.
	 */
	public void commit() {
		sortExtensions();
		deprocessExt();
	}
	
	/**
	 * Example: menuplays 2, whisper 0, usevm "n", action "fwd" with params 100/20/vm, emergency
	 * ["a","b"] and one schedule row gives
	 * "menuplays=2&whisper=0&usevm=n&action=fwd&params=100,20,vm&emergency=a,b&schedule=yyyyynn,0900,1700",
	 * then one block per extension, then "&genmenu=now". Only extension names are URL-encoded.
	 */
	public String compileRequest() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("menuplays=");
		sb.append(menuplays);
		sb.append("&whisper=");
		sb.append(whisper);
		sb.append("&usevm=");
		sb.append(usevm);
		
		sb.append("&action=");
		sb.append(action.compileRequest());
		sb.append("&emergency=");
		sb.append(flattenArray(emergency));
		sb.append("&schedule=");
		sb.append(flattenDoubleArray(schedule));
		
		if (ext != null) {
			for (Extensions e : ext) { 
				sb.append(e.compileRequest());
			}
		}
		
		sb.append("&genmenu=" + "now");
		
		return sb.toString();
	}
	
	/**
	 * Comma-joins the items without escaping. A null or empty list gives "", and a null item is
	 * appended as "null".
	 */
	private String flattenArray(ArrayList<String> a) {
		StringBuffer sb = new StringBuffer();
		
		boolean ig = true;
		int i = 0;
		if (a != null) {
			for (String s : a) {
				if (!ig) sb.append(","); // Only when add the second item or above
				ig = false;
				sb.append(s);
				i++;
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Rows are joined with the same comma used inside a row, so [["a","b"],["c"]] becomes "a,b,c".
	 */
	private String flattenDoubleArray(ArrayList<ArrayList<String>> a) {
		StringBuffer sb = new StringBuffer();
		
		boolean ig = true;
		int i = 0;
		if (a != null) {
			for (ArrayList<String> s : a) {
				if (!ig) sb.append(","); // Only when add the second item or above
				ig = false;
				sb.append(flattenArray(s));
				i++;
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Linear search that returns the first extension with this number, or null if there is none.
	 * The parameter shadows the field, hence this.ext.
	 */
	public Extensions getExtbyExt(int ext) {
		Extensions extensions = null;
		
		for (Iterator<Extensions> iterator = this.ext.iterator(); iterator.hasNext();) {
			extensions = iterator.next();
			final int ex = extensions.ext;
			if (ex == ext) return extensions;
		}
		
		return null;
	}
	
	/**
	 * A null argument gives false. Otherwise, scalars, the flattened emergency and schedule
	 * strings, action and extensions must all match.
	 */
	public boolean isEqual(MySettings s) {
		boolean retval = false;
		
		if (s != null) {
			retval = true;
			retval = (s.menuplays == menuplays);
			retval &= (s.whisper == whisper);
			retval &= MyUtils.isEqualEmptyOrNull(usevm, s.usevm);
			
			retval &= MyUtils.isEqualEmptyOrNull(flattenArray(emergency), s.flattenArray(s.emergency));
			retval &= MyUtils.isEqualEmptyOrNull(flattenDoubleArray(schedule), s.flattenDoubleArray(s.schedule));
			
			if (action != null) {
				retval &= action.isEqual(s.action);
			} else {
				retval &= MyUtils.isNullParity(action, s.action);
			}
			
			if (ext != null && s.ext != null) {
				int i = 0;
				int d = 0;
				for (Extensions e : ext) {
					// Extensions whose state is "0" are counted in d and not compared. Each other
					// extension is looked up by number in the other settings.
					if (!MyUtils.isEqualEmptyOrNull(e.bool,"0")) { // Skip deleted extensions (0) from check
						int next = e.ext;
						retval &= e.isEqual(s.getExtbyExt(next));
					} else {
						d++;
					}
					i++;
				}
				// Make sure both the menu ext and the user ext list are the same length
				retval &= (!(i != s.ext.size() - d) ? true : false); 
			}
			retval &= MyUtils.isNullParity(ext, s.ext);
		}
		
		return retval;
	}
	
	/**
	 * Rebuilds ext from the raw rows by position. Gson reads untyped JSON numbers as Double, hence
	 * the cast. If the cast fails, the error is logged and the number stays 0. Rows shorter than
	 * four items keep the defaults for their missing fields.
	 */
	public void processExt() {
		if (extensions != null) {
			ext = new ArrayList<Extensions>();
			
			for (ArrayList<Object> a : extensions) {
				Extensions t = new Extensions();
				for (int i = 0; i < a.size(); i++) {
					if (i == 0) {
						try {
							Double db = (Double)a.get(i);
							t.ext = db.intValue();
						} catch (Exception e) {
							if (MyLog.ERROR) MyLog.e(tag,"Failed parsing int: " + e.toString());
						}
					}
					// String concatenation turns a null state or name into "null".
					if (i == 1)  t.bool = "" + a.get(i);
					if (i == 2)  t.name = "" + a.get(i);
					if (i == 3) {
						Map amap = (Map) a.get(i);
						// The "action" value is itself a JSON string, parsed here into an Action.
						if (amap != null) { //unpack JSON
							String act = "" + amap.get("action");
							Gson g = new Gson();
							t.action = g.fromJson(act, Action.class);
						}
					}
				}
				ext.add(t);
			}
		}	
	}

	/**
	 * A null or empty schedule is replaced with a copy of DEFAULT_HOURS. Only rows with exactly
	 * three items are used, and a mask longer than the day array is skipped. Each 'y' at index i
	 * stores the hours under BUSINESS_HOURS_DAYS[i]. For example, "nyynnnn" with a 7-day array
	 * fills days 1 and 2. The map is not cleared first, and a later row overwrites an earlier row
	 * for the same day.
	 */
	public void processSchedule(ArrayList<ArrayList<String>> DEFAULT_HOURS, String[] BUSINESS_HOURS_DAYS) {
		SimpleDateFormat stf = new SimpleDateFormat("HHmm");
		if (schedule == null) schedule = new ArrayList<ArrayList<String>>(DEFAULT_HOURS); // Init Error Handling
		if (schedule.isEmpty()) schedule = new ArrayList<ArrayList<String>>(DEFAULT_HOURS); // Init Error Handling

		if (schedule != null && schedule.size() > 0) {
			for(ArrayList<String> sch : this.schedule) {
				if (sch != null && sch.size() == 3) {
					String days = sch.get(0);
					String stt = sch.get(1);
					String ett = sch.get(2);
					BusHourObject bo = new BusHourObject();
					char[] darray = days.toCharArray();
					if (darray.length <= BUSINESS_HOURS_DAYS.length) {
						for(int i = 0; i < darray.length; i++) {
							if (darray[i] == 'y') {
								bo = new BusHourObject();
								bo.id = BUSINESS_HOURS_DAYS[i];
								bo.key = i;
								try {								
									bo.stime = stf.parse(stt);
									bo.etime = stf.parse(ett);
								} catch (ParseException e) {
									// On a parse failure, the entry is still stored, with a null
									// time for any value that did not parse.
									if (MyLog.ERROR) MyLog.e(tag,"Exception parsing time: " + e.toString());
								}
								bhours.BHourHash.put(BUSINESS_HOURS_DAYS[i], bo);
							}
						}
					}
				}
			}	
		}
	}
	
	/**
	 * Writes one row per map entry, with a single 'y' at that day's index. For example, day index
	 * 2 open 9:05–17:30 with 7 days gives ["nnynnnn","0905","1730"]. With force set, the schedule
	 * becomes a copy of CLOSED_ALL_WEEK. If the map is null or empty and force is not set, the
	 * schedule is left unchanged.
	 */
	public void deprocessSchedule(boolean force, ArrayList<ArrayList<String>> CLOSED_ALL_WEEK, String[] BUSINESS_HOURS_DAYS) {
		if (MyLog.DEBUG) MyLog.d(tag,"Deprocessed forced state: " + force);
		if (bhours != null && bhours.BHourHash != null && !bhours.BHourHash.isEmpty() && !force) {
			ArrayList<ArrayList<String>> sch = new ArrayList<ArrayList<String>>();
			Iterator<Map.Entry<String, BusHourObject>> it = bhours.BHourHash.entrySet().iterator();
		    while (it.hasNext()) {
		    	Map.Entry<String,BusHourObject> entry = it.next();
		    	ArrayList<String> sentry = new ArrayList<String>();
		    	
		    	String dayentry = "";
		    	// Convert string id's to a yes/no bit mask sequentially
		    	for (int i = 0; i < BUSINESS_HOURS_DAYS.length; i++) {
		    		dayentry += entry.getKey().equals(BUSINESS_HOURS_DAYS[i]) ? "y" : "n";
		    	}
		    	sentry.add(dayentry);

		    	sentry.add(String.format("%02d",entry.getValue().stime.getHours()) + String.format("%02d",entry.getValue().stime.getMinutes()));
		    	sentry.add(String.format("%02d",entry.getValue().etime.getHours()) + String.format("%02d",entry.getValue().etime.getMinutes()));

		    	// Removing through the iterator avoids ConcurrentModificationException, and it
		    	// leaves the map empty once the loop ends.
		    	it.remove();
		    	sch.add(sentry);
		    }
		    
		    schedule = sch;
		}
		
		if (force) {
			schedule = new ArrayList<ArrayList<String>>(CLOSED_ALL_WEEK);
		}
	}

	
	/**
	 * Orders extensions by ascending number. The subtraction gives the right sign only while the
	 * difference of two numbers fits in an int.
	 */
	public class CustomExtCompare implements Comparator<Extensions> {
		@Override
		public int compare(Extensions lhs, Extensions rhs) {
			final int l = lhs.getExt();
			final int r = rhs.getExt();
			return l - r;
		}
		
	}
	
	private void sortExtensions() {
		Collections.sort(ext, new CustomExtCompare());
	}
	
	/**
	 * Mirrors processExt: each action is stored as a JSON string under "action", so the two
	 * methods round-trip the rows.
	 */
	public void deprocessExt() {
		if (ext != null) {
			extensions = new ArrayList<ArrayList<Object>>();
			for (int i = 0; i < ext.size(); i++) {
				ArrayList<Object> o = new ArrayList<Object>();
				o.add(ext.get(i).ext);
				o.add(ext.get(i).bool);
				o.add(ext.get(i).name);
				Map amap = new HashMap<String, String>();
				Gson g = new Gson();
				amap.put("action", g.toJson(ext.get(i).action, Action.class));
				o.add(amap);
				extensions.add(o);
			}
		}
		compileSettingsJson();
	}
	
	/**
	 * Serializes this whole object with Gson, and the ExcludeSettings strategy decides which
	 * fields are left out.
	 */
	public String compileSettingsJson() {
		StringBuffer sb = new StringBuffer();
		sb.append("?");
		
		Gson gson = new GsonBuilder().setExclusionStrategies(new ExcludeSettings()).create(); 
		String my = gson.toJson(this);
		
		return my;
	}
	
	/**
	 * One day's hours: key is the index in the days array, and id is the day name used as the map
	 * key.
	 */
	public class BusHourObject {
		public int key = -1;
		public String id = "";
		public Date stime = null;
		public Date etime = null;
		
		public BusHourObject() {}
		public BusHourObject(int key, String id, Date sd, Date ed) {
			this.key = key;
			this.id = id;
			this.stime = sd;
			this.etime = ed;
		}
	}
	
	public class BusinessHours {		
		private HashMap<String, BusHourObject> BHourHash = new HashMap<String, BusHourObject>();

		public HashMap<String, BusHourObject> getMap() {
			return BHourHash;
		}
		
		public void setMap(HashMap<String, BusHourObject> map) {
			BHourHash = map;
		}
	}
	
	public class Extensions {
		private int ext = 0;
		private String bool = "";
		private String name = "";
		private Action action;
		
		public int getExt() {
			return ext;
		}
		
		public void setExt(int ext) {
		    this.ext = ext;
		}
		
		public String getBool() {
		    return bool;
		}
		
		public void setBool(String bool) {
		    this.bool = bool;
		}
		
		public String getName() {
		    return name;
		}
		
		public void setName(String name) {
		    this.name = name;
		}
		
		public Action getAction() {
			return action;
		}

		public void setAction(Action action) {
			this.action = action;
		}
		
		public Action getNewAction() {
			return new Action();
		}
		
		/**
		 * Example: number 101, name "Sales Team", state "0", action "fwd" with params 100/20/vm
		 * gives "&extname101=Sales%20Team&extstate101=0&extaction101=fwd&extparams101=100,20,vm".
		 * A null state, or any state other than "0", is sent as 1.
		 */
		public String compileRequest() {
			final int mext = ext;
			return("&extname" + mext + "=" + (name != null ? Uri.encode(name) : "")) + 
					"&extstate" + mext + "=" + ((bool != null ? (!bool.equals("0") ? "1" : "0") : "1")) +
					"&extaction" + mext + "=" + (action != null ? action.compileRequest(mext) : "");
		}
		
		/**
		 * Compares number, name and action; the state field is not compared.
		 */
		public boolean isEqual(Extensions e) {
			boolean retval = false;
			if (e != null) {
				retval = (ext != e.ext ? false: true);
				retval &= MyUtils.isEqualEmptyOrNull(name, e.name);

				if (action != null && e.action != null) {
					retval &= action.isEqual(e.action);
				} else {
					retval &= MyUtils.isNullParity(action, e.action);
				}
			}
			return retval;
		}
	}
	
	
	public class Action {
		protected String type = "";
		protected Params params;
		
		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public Params getParams() {
			return params;
		}

		public void setParams(Params params) {
			this.params = params;
		}

		public Params getNewParams() { return new Params(); }
		
		public String compileRequest() {
			return (type != null ? type : "") + "&params=" + (params != null ? params.compileRequest() : "");
		}
		
		public String compileRequest(int ext) {
			// Same as the overload above, except the params are keyed per extension as extparamsN.
			return (type != null ? type : "") + ("&extparams" + ext + "=" + (params != null ? params.compileRequest() : ""));
		}
		
		public boolean isEqual(Action a) {
			boolean retval = false;
			if (a != null)  {
				retval = MyUtils.isEqualEmptyOrNull(type, a.type);
				retval &= (params != null && a.params != null ? params.isEqual(a.params): MyUtils.isNullParity(params, a.params));
			}
			return retval;
		}
	}
	
	public class Params {
		protected String tnum = "";
		protected String ringtime = "";
		protected String noanswer = "";
		
		public String getTnum() {
			return tnum;
		}
		
		public void setTnum(String tnum) {
		    this.tnum = tnum;
		}
		
		public String getRingtime() {
		    return ringtime;
		}
		
		public void setRingtime(String ringtime) {
		    this.ringtime = ringtime;
		}
		
		public String getNoanswer() {
		    return noanswer;
		}
		
		public void setNoanswer(String noanswer) {
		    this.noanswer = noanswer;
		}
		
		/**
		 * Null values become empty, so tnum "100", ringtime "20" and a null noanswer give
		 * "100,20,".
		 */
		public String compileRequest() {
			return (tnum != null ? tnum : "") + "," + (ringtime != null ? ringtime : "") + "," + (noanswer != null ? noanswer : "");
		}
		
		public boolean isEqual(Params p) {
			boolean retval = false;
			if (p != null) {
				retval = MyUtils.isEqualEmptyOrNull(tnum, p.tnum);
				retval &= MyUtils.isEqualEmptyOrNull(ringtime, p.ringtime);
				retval &= MyUtils.isEqualEmptyOrNull(noanswer, p.noanswer);
			}
			return retval;
		}
	}
}
