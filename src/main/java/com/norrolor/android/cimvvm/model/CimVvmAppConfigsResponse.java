/*
 * Parses the app-configuration response: minimum, supported and new app versions, a help-URL table
 * and a list of server sites. The JSON constructor reads versions only from a nested "version"
 * object. It then turns the "sites" array into Site entries through processSites, which the public
 * constructor also uses. getHelpUrl resolves a localized help link from the help table's "defVer"
 * object, falling back from full locale to language to "defLang".
 */
package com.norrolor.android.cimvvm.model;

import android.content.Context;

import com.norrolor.android.cimvvm.util.ApplicationConfigurations;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CimVvmAppConfigsResponse 
{
  private static final String TAG = "CimVvmAppCfgResp";
  private static final String APP_CONFIGS_VERSION = "version";
  private static final String APP_CONFIGS_MIN_VERSION = "minVer";  
  private static final String APP_CONFIGS_SUP_VERSION = "supVer";  
  private static final String APP_CONFIGS_NEW_VERSION = "newVer";
  private static final String APP_CONFIGS_HELP_URL = "helpUrl";
  private static final String APP_CONFIGS_DEFAULT_VERSION = "defVer";
  private static final String APP_CONFIGS_DEFAULT_LANGUAGE= "defLang";  
  private static final String APP_CONFIGS_SITES = "sites";  
  private static final String APP_CONFIGS_SITES_NAME = "name";
  private static final String APP_CONFIGS_SITES_RESTSERVER = "restServer";
  private static final String APP_CONFIGS_SITES_WEBSERVER = "webServer";
  
  
  
  /**
   * These stay null when the JSON response has no "version" object; the ...String getters then
   * return an empty string.
   */
  private AppVersion m_vMinimum = null;
  private AppVersion m_vSupported = null;
  private AppVersion m_vNew = null;
  private JSONObject m_joHelpUrl = null;
  private String m_sHelpUrl = null;
  private JSONArray  m_jaSites = null;

  /**
   * Null until processSites gets a non-null array; getSites returns it as is, so callers can see
   * null.
   */
  ArrayList<Site> m_alSites = null;

  /**
   * One server site. Any field may be null when its key was missing, but processSites keeps only
   * sites with at least one non-empty field.
   */
  public static class Site
  {
    final public String sName;
    final public String sRestServer;
    final public String sWebServer;

    public Site(String sName, String sRestServer, String sWebServer)
    {
      this.sName = sName;
      this.sRestServer = sRestServer;
      this.sWebServer = sWebServer;
    }
  }
  public CimVvmAppConfigsResponse(String sMinVer, String sSupVer, String sNewVer,
      JSONObject joHelpUrl, JSONArray sites)
  {
    m_vMinimum = new AppVersion(sMinVer);
    m_vSupported = new AppVersion(sSupVer);
    m_vNew = new AppVersion(sNewVer);
    m_joHelpUrl = joHelpUrl;
    m_jaSites = sites;
    processSites(m_jaSites);
  }

  CimVvmAppConfigsResponse(JSONObject joResp)
  {
    // optJSONObject and optString do not throw: a missing key yields null or an empty string.
    JSONObject joVersion = joResp.optJSONObject(APP_CONFIGS_VERSION);
    if (joVersion != null)
    {
      String sMinVer = joVersion.optString(APP_CONFIGS_MIN_VERSION);
      m_vMinimum = new AppVersion(sMinVer);
      if (MyLog.DEBUG)
        MyLog.d(TAG, "AppCfgResp:minVers=" + MyUtils.STR(sMinVer));

      String sSupVer = joVersion.optString(APP_CONFIGS_SUP_VERSION);
      m_vSupported = new AppVersion(sSupVer);
      if (MyLog.DEBUG)
        MyLog.d(TAG, "AppCfgResp:minVers=" + MyUtils.STR(sSupVer));

      String sNewVer = joVersion.optString(APP_CONFIGS_NEW_VERSION);
      m_vNew = new AppVersion(sNewVer);
      if (MyLog.DEBUG)
        MyLog.d(TAG, "AppCfgResp:minVers=" + MyUtils.STR(sNewVer));

      // The help table is read from the top-level response, not from joVersion, yet only when the
      // "version" object exists.
      m_joHelpUrl = joResp.optJSONObject(APP_CONFIGS_HELP_URL);
    }
    m_jaSites = joResp.optJSONArray(APP_CONFIGS_SITES);
    processSites(m_jaSites);
  }

  /**
   * Reuses the list, clearing it first, so each call replaces the sites; a null array leaves the
   * previous list untouched.
   */
  public void processSites(JSONArray jaSites)
  {
    if (jaSites != null)
    {
      if (m_alSites == null)
        m_alSites = new ArrayList<>();
      else
        m_alSites.clear();
      int iCnt = jaSites.length();
      for (int iInd=0; iInd < iCnt; iInd++)
      {
        // An entry that is not a JSON object is skipped entirely.
        JSONObject jsonObject = null;
        try
        {
          jsonObject = jaSites.getJSONObject(iInd);
        }
        catch (Exception e)
        {
          if (MyLog.WARNING)
            MyLog.w(TAG, "CimVvmAppCfgsResp:failed to getJsonObj[" + iInd + "]");
          continue;
        }
        // A missing string field is logged and left null; the site can still be kept through its
        // other fields.
        String sName = null;
        try
        {
          sName = jsonObject.getString(APP_CONFIGS_SITES_NAME);
        }
        catch (JSONException e)
        {
          if (MyLog.WARNING)
            MyLog.w(TAG, "CimVvmAppCfgsResp:failed to get site Name[" + iInd + "]");
        }

        String sRestServer = null;
        try
        {
          sRestServer = jsonObject.getString(APP_CONFIGS_SITES_RESTSERVER);
          // When the PIONER flavour's string form equals "nteract", both server addresses are
          // replaced by a fixed host, whatever the response holds.
          if(ApplicationConfigurations.Flavours.PIONER.toString().equals("nteract")) {
            sRestServer = "https://vm.provider.example";
          }
        }
        catch (JSONException e)
        {
          if (MyLog.WARNING)
            MyLog.w(TAG, "CimVvmAppCfgsResp:failed to get site RestServer[" + iInd + "]");
        }

        String sWebServer = null;
        try
        {
          sWebServer = jsonObject.getString(APP_CONFIGS_SITES_WEBSERVER);
          if(ApplicationConfigurations.Flavours.PIONER.toString().equals("nteract")) {
            sWebServer = "https://vm.provider.example";
          }
        }
        catch (JSONException e)
        {
          if (MyLog.WARNING)
            MyLog.w(TAG, "CimVvmAppCfgsResp:failed to get site RestServer[" + iInd + "]");
        }

        // a site is kept when any of its fields is set
        if (MyUtils.notEmpty(sName) || MyUtils.notEmpty(sRestServer) || MyUtils.notEmpty(sWebServer))
          m_alSites.add(new Site(sName, sRestServer, sWebServer));
        else
        {
          if (MyLog.WARNING)
            MyLog.w(TAG, "CimVvmAppCfgsResp:processSites:Skipping site"
              + " name="+ MyUtils.STR(sName) + " restServ=" + MyUtils.STR(sRestServer) + " webServ=" +
              MyUtils.STR(sWebServer));
        }
      }
    }
  }
  
  public AppVersion getMinVer()
  { return m_vMinimum; }

  /**
   * Returns an empty string, not null, when no version was parsed.
   */
  public String getMinVerString()
  { return (m_vMinimum != null ? m_vMinimum.toString() : ""); }

  public AppVersion getSupVer()
  { return m_vSupported; }

  public String getSupVerString()
  { return (m_vSupported != null ? m_vSupported.toString() : ""); }

  public AppVersion getNewVer()
  { return m_vNew; }

  public String getNewVerString()
  { return (m_vNew != null ? m_vNew.toString() : ""); }

  public JSONObject getJsonHelpUrl()
  { return m_joHelpUrl; }

  public JSONArray getJsonSites()
  { return m_jaSites; }


  
  
  public String getHelpUrl(Context context)
  {
    // Uses the device configuration's locale and the installed app's version name.
    Locale localeCurrent = context.getResources().getConfiguration().locale;
    String sVersion = AndroidUtils.getAppVersionName(context);
    return getHelpUrl(sVersion, localeCurrent);
  }

  public String getHelpUrl(String sVersion, Locale locale)
  { return getHelpUrl(m_joHelpUrl, sVersion, locale);  }

  public static String getHelpUrl(JSONObject joHelpUrl, String sVersion, Locale locale)
  {
    String sHelpUrl;
    // A null table yields null without looking at the locale.
    if (joHelpUrl == null)
      sHelpUrl = null;
    else
    { 
      try
      { 
        // This lookup only logs when the version key is absent; the URL below comes from the
        // "defVer" object regardless of version.
        joHelpUrl.getJSONObject(sVersion);
      }
      catch (Exception e)
      {
        if (MyLog.INFO)
          MyLog.i(TAG, "AppCfgResp:getHelpUrl version[" + MyUtils.STR(sVersion) +
        		  "] not found ex=" + e.toString());
      }
      JSONObject joHelpVersion = null;
      try
      { 
        joHelpVersion = joHelpUrl.getJSONObject(APP_CONFIGS_DEFAULT_VERSION);
      }
      catch (Exception e)
      {
          if (MyLog.INFO)
            MyLog.i(TAG, "AppCfgResp:getHelpUrl defVer not found ex=" + e.toString());
        // Without a "defVer" object there is nothing to resolve, so null is returned.
        return null;
      }
      // Example: for locale en_US the keys tried are "en_US", then "en", then the "defLang" value;
      // if all are empty, the result is null.
      String sDefLangUrl = joHelpVersion.optString(APP_CONFIGS_DEFAULT_LANGUAGE);
      // search in default for full locale
      String sLanguage = locale.getLanguage();
      String sFullLocale = locale.toString();
      sHelpUrl = joHelpVersion.optString(sFullLocale);
      if (MyUtils.isEmpty(sHelpUrl))
        sHelpUrl = joHelpVersion.optString(sLanguage);
      if (!MyUtils.notEmpty(sHelpUrl))
      {
        if (!MyUtils.notEmpty(sDefLangUrl))
          sHelpUrl = null;
        else
          sHelpUrl = sDefLangUrl;
      }
    }
    return sHelpUrl;
  }

  public ArrayList<Site> getSites()
  {
    return m_alSites;
  }
}
