/*
 * Holds one boolean flag per feature code and sets them from two sources: an optional map of
 * defaults and a JSON array of code strings. processDefaults can set a flag either way, while
 * parseCapability only ever turns a flag on, so the two-argument constructor applies defaults
 * first and lets the array add to them. bInitialized records whether any array, even an empty one,
 * has been parsed.
 */
package com.norrolor.api.vvm;

import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class Capabilities
{
  private static final String TAG = "Capability";
 public boolean bHasBusyGreeting = false;
 public boolean bHasExtAbsGreeting = false;
 public boolean bHasEmailNotif = false;
 public boolean bHasInternalGreeting = false;

 public boolean bInitialized = false;
 public boolean bHasFindMeCapability = false;
 public static final String BUSY_GREETING = "E1";
 public static final String EXTENDED_ABSENSE_GREETING = "E2";
 public static final String EMAIL_NOTIFICATION = "E14";
 public static final String INTERNAL_GREETING = "E11";
 public static final String FIND_ME_OPTION = "E16";
 public JSONArray m_jaCapabilities;
 /**
  * Leaves every flag false and bInitialized false.
  */
 public Capabilities() {};
 
 public Capabilities(HashMap<String, Boolean> hmDefaults, JSONArray jaCapabilities)
 {
   // Order matters: a default of true survives an array that omits its code, while a false default
   // is overridden by a listed code. Example: defaults {E1:true} and array ["e2"] leave both busy
   // and extended-absence true.
   processDefaults(hmDefaults);
   parseCapabilities(jaCapabilities); 
 }
 public Capabilities(JSONArray jaCapabilities)
 {
   parseCapabilities(jaCapabilities); 
 }
 
 /**
  * Only keys present with a non-null Boolean change a flag, and Boolean.FALSE clears one; the map
  * itself must be non-null, since get is called on it directly.
  */
 private void processDefaults( HashMap<String, Boolean> hmDefaults)
 {
   //if a null is passed in we don't adjust the defaults
   //only if the value was passed in...
   Boolean boolBusy = hmDefaults.get(BUSY_GREETING);
   if(boolBusy != null) {
     bHasBusyGreeting = boolBusy.booleanValue();
     if (MyLog.VERBOSE) MyLog.v (TAG, "Busy Greeting def=" + bHasBusyGreeting);   
   }
   
   Boolean boolExtAbs = hmDefaults.get(EXTENDED_ABSENSE_GREETING);
   if(boolExtAbs!=null) {
     bHasExtAbsGreeting = boolExtAbs.booleanValue();
     if (MyLog.VERBOSE) MyLog.v (TAG, "ExtAbs Greeting def=" + bHasExtAbsGreeting);   
   }
   
   Boolean boolEmailNotif = hmDefaults.get(EMAIL_NOTIFICATION);
   if(boolEmailNotif!=null) {
     bHasEmailNotif = boolEmailNotif.booleanValue();
     if (MyLog.VERBOSE) MyLog.v (TAG, "EmailNotif def=" + bHasEmailNotif);     
   }
   
   Boolean boolInternal = hmDefaults.get(INTERNAL_GREETING);
   if(boolInternal!=null) {
     bHasInternalGreeting = boolInternal.booleanValue();
     if (MyLog.VERBOSE) MyLog.v (TAG, "Internal Greeting def=" + bHasInternalGreeting);      
   }
   
   Boolean boolFindMe = hmDefaults.get(FIND_ME_OPTION);
   if(boolFindMe!=null) {
     bHasFindMeCapability = boolFindMe.booleanValue();
     if (MyLog.VERBOSE) MyLog.v (TAG, "Find Me option enabled=" + bHasFindMeCapability);      
   }
 }

 //calling with null leaves the capability flags unchanged
 public void parseCapabilities(JSONArray jaCapabilities)   
 {
  m_jaCapabilities = jaCapabilities;
  if(m_jaCapabilities!=null) {
    for(int i=0; i<m_jaCapabilities.length(); i++) {
      try {
        String sCapability = MyUtils.STR(m_jaCapabilities.getString(i));
        if (MyLog.VERBOSE) MyLog.v (TAG, "parse["+i+"]=" + sCapability);        
        parseCapability(sCapability);
      }
     catch (JSONException e) {
       // A bad entry is logged and skipped, and later entries are still parsed.
       if (MyLog.ERROR) MyLog.e(TAG, "parse["+i+"] error ex=" + e.toString());
     }  
    }
    // Set only for a non-null array, including an empty one, and never reset to false here.
    bInitialized=true;
  }
 }
 
 /**
  * Codes match case-insensitively, so "e14" sets the email flag; null and unknown codes change
  * nothing.
  */
 public void parseCapability(String sCapability)
 {
   if(sCapability!=null) {
     if(sCapability.equalsIgnoreCase(BUSY_GREETING)) {
        bHasBusyGreeting = true;
     }
     else if(sCapability.equalsIgnoreCase(EXTENDED_ABSENSE_GREETING)) {
       bHasExtAbsGreeting = true;
     }
     else if(sCapability.equalsIgnoreCase(EMAIL_NOTIFICATION)) {
       bHasEmailNotif = true;
     }
     else if(sCapability.equalsIgnoreCase(INTERNAL_GREETING)) {
       bHasInternalGreeting = true;
     }
     else if(sCapability.equalsIgnoreCase(FIND_ME_OPTION)) {
       bHasFindMeCapability = true;
     }
      
   }
 }
}
