/*
 * Holds the client library's server, credential, debug and timeout settings in static fields,
 * filled from an annotation on the host Application class. init() reads that annotation by
 * reflection and merges in any domain or key saved earlier through the override methods. Each
 * override method both stores its value as a preference and updates the live field. The REST and
 * web host, port and SSL getters parse a stored URL on each call and fall back to the fields only
 * when none parses, while the other getters return the fields directly. init() has to run before
 * any method that reads or writes preferences, since they all go through the Application it saves.
 */
package com.norrolor.api;

import android.app.Application;

import com.norrolor.persistance.PersistentPreference;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * All members are static, so one configuration is shared by every caller in the process.
 */
public class ApiConfig extends PersistentPreference {
	private static final String TAG = "APIConsts";

    /**
     * Bit flags combined into debugMode; each test method masks one bit, so a value of 0x03 turns
     * on device override and toasts but not the emulator flag.
     */
    public static final int DEBUG_MODE_NONE                 = 0x00;
    public static final int DEBUG_MODE_OVERRIDE_DEVICE      = 0x01;
    public static final int DEBUG_MODE_SHOW_TOASTS          = 0x02;
    public static final int DEBUG_MODE_IS_EMULATOR          = 0x04;

    public static final boolean DEBUG_TRUST_ALL_CERTIFICATES = false;  // accept all certificates if true
    /**
     * Timeout defaults in milliseconds, used as the annotation defaults: ordinary calls get 5 s to
     * connect and 15 s per read.
     */
    private static final int NETWORK_CONNECTION_TIMEOUT_MS  = 5000;
    private static final int NETWORK_SOCKET_TIMEOUT_MS      = 15000;

    /**
     * Verification calls allow 50 s for both connect and read.
     */
    private static final int VERIFY_NETWORK_CONNECTION_TIMEOUT_MS  = 50000;
    private static final int VERIFY_NETWORK_SOCKET_TIMEOUT_MS      = 50000;

    private static final int EVENT_FEED_NETWORK_CONNECTION_TIMEOUT_MS  = 5000;
    /**
     * The event feed keeps a 5 s connect timeout but allows 600000 ms, that is ten minutes,
     * between reads.
     */
    private static final int EVENT_FEED_NETWORK_SOCKET_TIMEOUT_MS      = 600000;

    private static final int OUTDIAL_NETWORK_CONNECTION_TIMEOUT_MS  = 5000;
    private static final int OUTDIAL_NETWORK_SOCKET_TIMEOUT_MS      = 5000;
    /*== Storage of server configuration for REST server ===============================================*/

    final static public String PREF_STRING_REST_URL = "resturl";   // overrides the API URL
    /**
     * The REST and web URL keys are read back on every host, port or SSL getter call;
     * clearUrlOverrides() removes both.
     */
    final static public String PREF_STRING_WEB_URL = "weburl";    // overrides the Web URL
    /**
     * The domain and key entries are used by init() ahead of the annotation values;
     * clearOverrides() removes both.
     */
    final static public String PREF_STRING_APP_DOMAIN = "appdomain";    // appDomain override
    final static public String PREF_STRING_APP_KEY = "appkey"; // appKey override
    /**
     * Set by init() and passed to every preference read and write; it stays null until init()
     * runs, and it is assigned even when the annotation is missing.
     */
    static public Application m_Application = null;

    /**
     * Response status values and error field names, the same strings as the matching constants in
     * ApiConstants.
     */
    public static final String API_REQ_SUCCESS   = "success";
    public static final String API_REQ_ERROR     = "error";
    
    public static final String API_ERROR_CODE = "code";
    public static final String API_ERROR_MSG = "human";

/*
    Library Configuration
    =========================================================================

    This annotation should be added to the Application class in each client
    that imports the library.
    The client must ensure that the Application class containing this interface
    is named under the application name in their AndroidManifest.xml file.
    i.e., in the application name="my.application.name" entry,
     "my.application.name" points to the Application module in your
    source file.
    The properties are used to configure the library for the client-server
    interface.
    The annotation must also be updated to the production configuration
    values prior to publishing the application.

   =========================================================================

  */
    
    @Target(ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface norroLorMobileLibConfig
    {
        /*================================================================
          Access Key to identify your application to the services.

          Assigned to your application for all users.
         ================================================================*/
        String appDomain() default "";
        String appKey() default "";

        /*================================================================
          appStore identifies the specific storefront application
          in which your application is deployed.

          appStore defaults to "na" for applications that are not
          available in any specific store

         ================================================================*/
        String appStore() default "na";

        /*================================================================
          Configure the default client server interface.

          These values point to the production servers.

          REST server  - the host and port of the REST API
          WEB  server  - the host and port of the Web server

          In production, both servers use port 443

          Both must use SSL - set to true
          Both should compress responses - set to true

         ================================================================
          DEBUG  - set debugMode to debug the application.  This should be
                   set to debugMode = 0 prior to publishing
         ================================================================*/

        String restServer()   	    default "api.provider.example";
        String webServer()  	    default "www.provider.example";
        int restServerPort()   	    default 443;
        int webServerPort() 	    default 443;
        boolean restServerUseSsl()  default true;
        boolean webServerUseSsl()   default true;
        boolean restServerUseGzip() default true;
        boolean webServerUseGzip()  default true;

        /**
         * Read through the DEBUG_MODE_* masks, so flags combine by OR, for example 0x01 | 0x04
         * gives 5.
         */
        int debugMode()         default 0;
        String debugPhoneNumber()          default ""; // for overriding intercepted phone number
        String debugClientId()   default ""; // client id to use while debugging

        /**
         * Each timeout element defaults to the class constant above, in milliseconds, and init()
         * copies it into the matching field.
         */
        int iNetConnTo()        default NETWORK_CONNECTION_TIMEOUT_MS;
        int iNetSockTo()        default NETWORK_SOCKET_TIMEOUT_MS;
        int iVerifyNetConnTo()  default VERIFY_NETWORK_CONNECTION_TIMEOUT_MS;
        int iVerifyNetSockTo()  default VERIFY_NETWORK_SOCKET_TIMEOUT_MS;
        int iEventFeedNetConnTo()  default EVENT_FEED_NETWORK_CONNECTION_TIMEOUT_MS;
        int iEventFeedNetSockTo()  default EVENT_FEED_NETWORK_SOCKET_TIMEOUT_MS;
        int iOutdialNetConnTo()     default OUTDIAL_NETWORK_CONNECTION_TIMEOUT_MS;
        int iOutdialNetSockTo()     default OUTDIAL_NETWORK_SOCKET_TIMEOUT_MS;

    }

    /**
     * Runs the annotation load only once; after a successful init a further call does nothing.
     */
    public static void init(Application app)
    {
        boolean bForce = false;
        init(app, bForce);
    }

    /**
     * Set only after the annotation has been found and applied, so calling init() with an
     * unannotated Application leaves it false and a later call tries again.
     */
    private static boolean m_bInitialized = false;

    /**
     * bForce re-reads the annotation even after a successful init. Doing so resets every field to
     * the annotation's values, except a stored domain or key, which is kept.
     */
    public static void init(Application app, boolean bForce)
    {
        // When the annotation is absent only m_Application changes; on a first call that leaves
        // the domain, key and debug strings null and every timeout at 0.
        if (!m_bInitialized || bForce)
        {

            m_Application = app;
            // getClass() gives the runtime subclass, so the annotation has to sit on the concrete
            // Application class that the app actually runs.
            Class oClass = m_Application.getClass();

            if (oClass.isAnnotationPresent(norroLorMobileLibConfig.class)) {
                norroLorMobileLibConfig ucfg = (norroLorMobileLibConfig) oClass.getAnnotation(norroLorMobileLibConfig.class);

                // if any of these are set, they will persist across app launches
                m_sRestUrlOverride = getPref(m_Application, PREF_STRING_REST_URL);
                // The URL copies are only kept in these public fields; the getters read the stored
                // URLs themselves.
                m_sWebUrlOverride = getPref(m_Application, PREF_STRING_WEB_URL) ;
                m_sAppDomainOverride = getPref(m_Application, PREF_STRING_APP_DOMAIN);
                m_sAppKeyOverride = getPref(m_Application, PREF_STRING_APP_KEY);

                // The annotation values replace anything set earlier through the setters, except
                // that a stored domain or key is used over the annotation's. The host, port and
                // SSL getters still return a valid stored URL over these values.
                setAppDomain(MyUtils.notEmpty(m_sAppDomainOverride) ? m_sAppDomainOverride : ucfg.appDomain());
                setAppKey(MyUtils.notEmpty(m_sAppKeyOverride) ? m_sAppKeyOverride : ucfg.appKey());
                setAppStore(ucfg.appStore());
                setDebugMode(ucfg.debugMode());
                setDebugPhoneNumber(ucfg.debugPhoneNumber());
                setDebugClientId(ucfg.debugClientId());

                setRestServer(ucfg.restServer());
                setRestServerPort(ucfg.restServerPort());
                setRestServerUseSsl(ucfg.restServerUseSsl());
                // Gzip flags have no URL counterpart, so after init their getters return these
                // annotation values until a setter changes them.
                setRestServerUseGzip(ucfg.restServerUseGzip());

                setWebServer(ucfg.webServer());
                setWebServerPort(ucfg.webServerPort());
                setWebServerUseSsl(ucfg.webServerUseSsl());
                setWebServerUseGzip(ucfg.webServerUseGzip());

                setNetConnTo(ucfg.iNetConnTo());
                setNetSockTo(ucfg.iNetSockTo());
                setVerifyNetConnTo(ucfg.iVerifyNetConnTo());
                setVerifyNetSockTo(ucfg.iVerifyNetSockTo());
                setEventFeedNetConnTo(ucfg.iEventFeedNetConnTo());
                setEventFeedNetSockTo(ucfg.iEventFeedNetSockTo());
                setOutdialNetConnTo(ucfg.iOutdialNetConnTo());
                setOutdialNetSockTo(ucfg.iOutdialNetSockTo());

                m_bInitialized = true;
            }
        }
    }

    /**
     * Removes only the stored URLs. The fields keep whatever overrideRestUrl or overrideWebUrl
     * last wrote, so the getters keep returning that host, port and SSL until init(app, true) or a
     * setter replaces them.
     */
    public static void clearUrlOverrides()
    {
        removePref(m_Application, PREF_STRING_REST_URL);
        removePref(m_Application, PREF_STRING_WEB_URL);
    }
    /**
     * Removes the stored domain and key but leaves the current values. getAppDomain() and
     * getAppKey() keep the overridden values until init() applies the annotation again, which in a
     * running process takes init(app, true).
     */
    public static void clearOverrides()
    {
        removePref(m_Application, PREF_STRING_APP_DOMAIN);
        removePref(m_Application, PREF_STRING_APP_KEY);
    }

    /**
     * Stores the domain so later init() calls prefer it over the annotation, and applies it at
     * once; an empty value is logged and ignored, leaving both the store and the field unchanged.
     */
    public static void overrideAppDomain(String sAppDomain)
    {
        if (MyUtils.isEmpty(sAppDomain))
        {
            if (MyLog.ERROR) MyLog.e(TAG,"setAppDomain:Missing domain");
            return;
        }
        setPref(m_Application, PREF_STRING_APP_DOMAIN, sAppDomain);
        setAppDomain(sAppDomain);
    }
    /**
     * Same flow as overrideAppDomain, for the app key.
     */
    public static void overrideAppKey(String sAppKey)
    {
        if (MyUtils.isEmpty(sAppKey))
        {
            if (MyLog.ERROR) MyLog.e(TAG,"setAppKey:Missing Key");
            return;
        }
        setPref(m_Application, PREF_STRING_APP_KEY, sAppKey);
        setAppKey(sAppKey);
    }

    /**
     * Validates the URL with ServerConfig before storing it. An empty, malformed, hostless or
     * non-http(s) value is rejected without touching the stored preference or the fields; a valid
     * one is stored, where the getters will prefer it, and also copied into the fields.
     */
    public static void overrideRestUrl(String sRestUrl)
    {
        if (MyUtils.isEmpty(sRestUrl))
        {
            if (MyLog.ERROR) MyLog.e(TAG,"setRestUrl:Missing url");
            return;
        }
        ServerConfig sc = new ServerConfig(sRestUrl);
        if (!sc.m_bIsValid)
        {
            if (MyLog.ERROR) MyLog.e(TAG,"setRestUrl:Invalid url["+sRestUrl+"]");
            return;
        }
        // Builds the previous address from the fields rather than the getters, for the info log
        // only.
        if (MyLog.INFO)
        {
            String sOldRestServer;
            if (m_bRestServerUseSsl)
                sOldRestServer = "https://"+m_sRestServer+":"+((m_iRestServerPort == 443)?"":""+m_iRestServerPort);
            else
                sOldRestServer = "http://"+m_sRestServer+":"+((m_iRestServerPort == 80)?"":""+m_iRestServerPort);

            MyLog.i(TAG,"overrideRestUrl:old:["+sOldRestServer+"] new["+sRestUrl+"]");
        }
        // Both the stored URL and the fields end up holding the same host, port and SSL, so the
        // getters agree whichever source they use.
        setPref(m_Application, PREF_STRING_REST_URL, sRestUrl);
        setRestUrl(sc);
    }


    /**
     * Web-server counterpart of overrideRestUrl, with the same validation, storage and field
     * update.
     */
    public static void overrideWebUrl(String sWebUrl)
    {
        if (MyUtils.isEmpty(sWebUrl))
        {
            if (MyLog.ERROR) MyLog.e(TAG,"setWebUrl:Missing url");
            return;
        }
        ServerConfig sc = new ServerConfig(sWebUrl);
        if (!sc.m_bIsValid)
        {
            if (MyLog.ERROR) MyLog.e(TAG,"setWebUrl:Invalid url["+sWebUrl+"]");
            return;
        }
        if (MyLog.INFO)
        {
            String sOldWebServer;
            if (m_bWebServerUseSsl)
                sOldWebServer = "https://" + m_sWebServer + ":" + ((m_iWebServerPort == 443) ? "" : "" + m_iWebServerPort);
            else
                sOldWebServer = "http://" + m_sWebServer + ":" + ((m_iWebServerPort == 80) ? "" : "" + m_iWebServerPort);

            MyLog.i(TAG, "overrideWebUrl old:[" + sOldWebServer + "] new[" + sWebUrl + "]");
        }
        setPref(m_Application, PREF_STRING_WEB_URL, sWebUrl);
        setWebUrl(sc);
    }

    /**
     * Copies host, port and SSL from an already parsed ServerConfig into the fields without
     * storing anything and leaves the gzip flag alone. It does not check m_bIsValid, so the caller
     * must pass a config that parsed.
     */
    public static void setRestUrl(ServerConfig sc)
    {
        setRestServer(sc.m_sHost);
        setRestServerPort(sc.m_iPort);
        setRestServerUseSsl(sc.m_bUseSsl);
    }
    /**
     * Same as setRestUrl, for the web fields.
     */
    public static void setWebUrl(ServerConfig sc)
    {
        setWebServer(sc.m_sHost);
        setWebServerPort(sc.m_iPort);
        setWebServerUseSsl(sc.m_bUseSsl);
    }

    /**
     * Parses a URL string into host, port and SSL flag, and m_bIsValid tells callers whether the
     * other fields can be used. The constructor parses at once, so results can be read straight
     * after construction.
     */
    static class ServerConfig {
        public String m_sHost = null;
        /**
         * -1 matches java.net.URL's value for a URL without an explicit port; a successful parse
         * replaces it with a real port.
         */
        public int m_iPort = -1;
        public boolean m_bUseSsl = false;
        public boolean m_bIsValid = false;

        /**
         * Set only after a successful parse.
         */
        String m_sUrl = null;
        public ServerConfig(String sUrl)
        {
            parseUrl(sUrl);
        }
        public boolean parseUrl(String sUrl)
        {
            try
            {
                if (MyUtils.isEmpty(sUrl))
                {
                    if (MyLog.INFO) MyLog.i(TAG,"parseUrl:empty url");
                    m_bIsValid = false;
                    return m_bIsValid;
                }

                URL url = new URL(sUrl);
                m_sHost = url.getHost();
                if (MyUtils.isEmpty(m_sHost))
                {
                    if (MyLog.INFO) MyLog.i(TAG,"parseUrl:missing host url="+sUrl);
                    m_bIsValid = false;
                    return m_bIsValid;
                }

                m_bUseSsl = false;
                String sProtocol = url.getProtocol();
                if (MyUtils.notEmpty(sProtocol) && sProtocol.equals("http"))
                {
                    m_bUseSsl = false;
                }
                else if (MyUtils.notEmpty(sProtocol) && sProtocol.equals("https"))
                {
                    m_bUseSsl = true;
                }
                else
                {
                    if (MyLog.INFO) MyLog.i(TAG,"setRestUrl:Invalid Protocol url["+sUrl+"]");
                    m_bIsValid = false;
                    return m_bIsValid;
                }

                m_iPort = url.getPort();
                if (m_iPort == -1)
                    m_iPort = m_bUseSsl?443:80;

                m_bIsValid = true;
                m_sUrl = sUrl;
                return m_bIsValid;

            }
            catch (MalformedURLException e)
            {
                if (MyLog.ERROR) MyLog.e(TAG,"setUrl:Malformed URL["+MyUtils.STR(sUrl)+"]: e="+e.toString());
                m_bIsValid = false;
                return m_bIsValid;
            }
        }
    }

    /*== Storage of server configuration data ============================================================*/
    private static String  m_sAppKey = null;
    /**
     * Null until init() or a setter assigns them; init() can still store an empty string from the
     * annotation default.
     */
    private static String  m_sAppDomain = null;
    private static String  m_sAppStore = null;

    /**
     * Start-up values match the annotation defaults, so the getters give these hosts even before
     * init(), which overwrites them.
     */
    private static String  m_sRestServer  = "api.provider.example";
    private static int     m_iRestServerPort = 443;
    private static boolean m_bRestServerUseSsl = true;
    private static boolean m_bRestServerUseGzip = true;

    private static String  m_sWebServer  = "www.provider.example";
    private static int     m_iWebServerPort = 443;
    private static boolean m_bWebServerUseSsl = true;
    private static boolean m_bWebServerUseGzip = true;


    /**
     * Holds the DEBUG_MODE_* bits read by overrideDevice(), showToasts() and isEmulator().
     */
    public static int          m_iDebugMode = DEBUG_MODE_NONE;

    /**
     * Copies of the stored overrides as read during init(). init() sets the domain and key from
     * these when they are not empty, otherwise from the annotation.
     */
    public static String       m_sRestUrlOverride = null;
    public static String       m_sWebUrlOverride = null;
    public static String       m_sAppDomainOverride = null;
    public static String       m_sAppKeyOverride = null;



    /**
     * Null before init(); afterwards whatever the annotation gives, an empty string by default.
     */
    public static String       m_sDebugPhoneNumber;
    public static String      m_sDebugClientId;


    /**
     * Timeouts in milliseconds; all stay 0 until init() copies the annotation values.
     */
    public static int m_iNetConnTo;
    public static int m_iNetSockTo;
    public static int m_iVerifyNetConnTo;
    public static int m_iVerifyNetSockTo;

    public static int m_iEventFeedNetConnTo;
    public static int m_iEventFeedNetSockTo;

    public static int m_iOutdialNetConnTo;
    public static int m_iOutdialNetSockTo;


    public static void setAppKey(String sAppKey) { m_sAppKey = sAppKey;}
    /**
     * Returns the stored override when init() found one, otherwise the annotation key;
     * overrideAppKey() changes it immediately.
     */
    public static String getAppKey() { return m_sAppKey;}

    public static void setAppDomain(String sAppDomain) { m_sAppDomain = sAppDomain;}
    public static String getAppDomain() { return m_sAppDomain;}

    public static void setAppStore(String sAppStore) { m_sAppStore = sAppStore;}
    public static String getAppStore() { return m_sAppStore;}

    public static void setRestServer(String sRestServer) { m_sRestServer = sRestServer;}
    /**
     * Re-reads and re-parses the stored REST URL on every call, so a URL stored by overrideRestUrl
     * wins even if a setter or a forced init() later changed the field. With no parsable stored
     * URL it returns the field.
     */
    public static String getRestServer()
    {
        String sRestUrl = getPref(m_Application, PREF_STRING_REST_URL);
        ServerConfig sc = new ServerConfig(sRestUrl);
        return sc.m_bIsValid ? sc.m_sHost : m_sRestServer;
    }

    public static void setRestServerPort(int iRestServerPort) {
        m_iRestServerPort = iRestServerPort;
    }
    public static int getRestServerPort()
    {

        String sRestUrl = getPref(m_Application, PREF_STRING_REST_URL);
        ServerConfig sc = new ServerConfig(sRestUrl);
        return sc.m_bIsValid ? sc.m_iPort : m_iRestServerPort;
    }

    public static void setRestServerUseSsl(boolean bRestServerUseSsl) { m_bRestServerUseSsl = bRestServerUseSsl;}
    /**
     * A stored URL decides SSL from its scheme, ahead of anything passed to setRestServerUseSsl().
     */
    public static boolean getRestServerUseSsl()
    {
        String sRestUrl = getPref(m_Application, PREF_STRING_REST_URL);
        ServerConfig sc = new ServerConfig(sRestUrl);
        return sc.m_bIsValid ? sc.m_bUseSsl : m_bRestServerUseSsl;
    }

    public static void setRestServerUseGzip(boolean bRestServerUseGzip) { m_bRestServerUseGzip = bRestServerUseGzip;}
    /**
     * No stored URL affects this; it returns the field set by init() or the setter.
     */
    public static boolean getRestServerUseGzip() { return m_bRestServerUseGzip;}

    public static void setWebServer(String sWebServer) { m_sWebServer = sWebServer;}
    /**
     * Web counterpart of getRestServer(), reading the stored web URL on each call.
     */
    public static String getWebServer()
    {
        String sWebUrl = getPref(m_Application, PREF_STRING_WEB_URL);
        ServerConfig sc = new ServerConfig(sWebUrl);
        return sc.m_bIsValid ? sc.m_sHost : m_sWebServer;
    }

    public static void setWebServerPort(int iWebServerPort) { m_iWebServerPort = iWebServerPort;}
    /**
     * Falls back to the field only when the stored web URL is missing or does not parse.
     */
    public static int  getWebServerPort() {
        String sWebUrl = getPref(m_Application, PREF_STRING_WEB_URL);
        ServerConfig sc = new ServerConfig(sWebUrl);
        return sc.m_bIsValid ? sc.m_iPort : m_iWebServerPort;
    }

    public static void setWebServerUseSsl(boolean bWebServerUseSsl) { m_bWebServerUseSsl = bWebServerUseSsl;}
    /**
     * The stored web URL's scheme decides SSL ahead of the field.
     */
    public static boolean getWebServerUseSsl()
    {
        String sWebUrl = getPref(m_Application, PREF_STRING_WEB_URL);
        ServerConfig sc = new ServerConfig(sWebUrl);
        return sc.m_bIsValid ? sc.m_bUseSsl : m_bWebServerUseSsl;
    }

    public static void setWebServerUseGzip(boolean bWebServerUseGzip) { m_bWebServerUseGzip = bWebServerUseGzip;}
    public static boolean getWebServerUseGzip() { return m_bWebServerUseGzip;}


    public static void setDebugMode(int iDebugMode) { m_iDebugMode = iDebugMode;}
    public static int getDebugMode() { return m_iDebugMode;}

    /**
     * True when bit 0x01 is set, whatever the other bits are.
     */
    public static boolean overrideDevice() { return ( m_iDebugMode & DEBUG_MODE_OVERRIDE_DEVICE) ==  DEBUG_MODE_OVERRIDE_DEVICE; }
    /**
     * Needs both the toast bit and MyLog.DEBUG, so a debugMode of 0x02 shows no toasts when
     * MyLog.DEBUG is false.
     */
    public static boolean showToasts() { return MyLog.DEBUG && ( m_iDebugMode & DEBUG_MODE_SHOW_TOASTS) ==  DEBUG_MODE_SHOW_TOASTS; }
    /**
     * True when bit 0x04 is set, so a debugMode of 5 also reports device override.
     */
    public static boolean isEmulator() { return ( m_iDebugMode & DEBUG_MODE_IS_EMULATOR) ==  DEBUG_MODE_IS_EMULATOR; }

    public static void setDebugPhoneNumber(String sDebugPhoneNumber) { m_sDebugPhoneNumber = sDebugPhoneNumber;}
    public static String getDebugPhoneNumber() { return m_sDebugPhoneNumber;}

    public static void setDebugClientId(String sClientId) { m_sDebugClientId = sClientId;}
    public static String getDebugClientId() { return  m_sDebugClientId ;}


    /**
     * The timeout setters take any int unchanged; a forced init() overwrites them from the
     * annotation.
     */
    public static void setNetConnTo(int iNetConnTo) { m_iNetConnTo = iNetConnTo;}
    public static int getNetConnTo() { return m_iNetConnTo;}

    public static void setNetSockTo(int iNetSockTo) { m_iNetSockTo = iNetSockTo;}
    public static int getNetSockTo() { return m_iNetSockTo;}

    public static void setVerifyNetConnTo(int iVerifyNetConnTo) { m_iVerifyNetConnTo = iVerifyNetConnTo;}
    public static int getVerifyNetConnTo() { return m_iVerifyNetConnTo;}

    public static void setVerifyNetSockTo(int iVerifyNetSockTo) { m_iVerifyNetSockTo = iVerifyNetSockTo;}
    public static int getVerifyNetSockTo() { return m_iVerifyNetSockTo;}

    public static void setEventFeedNetConnTo(int iEventFeedNetConnTo) { m_iEventFeedNetConnTo = iEventFeedNetConnTo;}
    public static int getEventFeedNetConnTo() { return m_iEventFeedNetConnTo;}

    public static void setEventFeedNetSockTo(int iEventFeedNetSockTo) { m_iEventFeedNetSockTo = iEventFeedNetSockTo;}
    public static int getEventFeedNetSockTo() { return m_iEventFeedNetSockTo;}

    public static void setOutdialNetConnTo(int iOutdialNetConnTo) { m_iOutdialNetConnTo = iOutdialNetConnTo;}
    public static int getOutdialNetConnTo() { return m_iOutdialNetConnTo;}

    public static void setOutdialNetSockTo(int iOutdialNetSockTo) { m_iOutdialNetSockTo = iOutdialNetSockTo;}
    public static int getOutdialNetSockTo() { return m_iOutdialNetSockTo;}

}
