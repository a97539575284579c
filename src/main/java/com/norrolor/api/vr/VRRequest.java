/*
 * Wraps each endpoint of a REST service under /urest1.0 in a static method. Each method builds a
 * request path with its query string and sends it through a RestClient that uses the server, port,
 * SSL and gzip settings from ApiConfig. Most methods follow one pattern: build the URI, create the
 * client, call execute with the login and password (register and sendPIN send no credentials),
 * store the client's HTTP and response codes in static fields, then return null unless the
 * response code is RESPONSE_SUCCESS. On success they wrap the JSON reply in a typed response
 * object. The static fields are shared by every method and are overwritten by each request that
 * reaches the client, so the getters describe only the latest such call. A few methods reduce the
 * reply to a boolean, and logError writes the failure log line that the request methods share.
 */
package com.norrolor.api.vr;

import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norrolor.api.ApiConfig;
import com.norrolor.api.ExcludeSettings;
import com.norrolor.api.MySettings;
import com.norrolor.net.NetworkUtils;
import com.norrolor.net.RestClient;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Collection of static utility methods for performing VR RESTful requests.
 */
public class VRRequest {

    /**
     * Log tag for every message this class writes, including the failure lines built by logError.
     */
    private static final String TAG = "VRReq";
    /**
     * HTTP status reported by the client for the most recent request that reached execute or
     * executeMultiPartPost. It stays 0 until the first such request. Methods that return early on
     * bad input never touch it, so after such a return it still describes an earlier request.
     */
    private static int m_nLastHttpResponseCode;
    /**
     * Client-level outcome code from that same most recent request. The request methods compare it
     * against RestClient.RESPONSE_SUCCESS, and getLastResponseCode exposes it.
     */
    private static int m_nLastResponseCode;
    /**
     * Exception text from the client. Only acceptOffer, removePendingOffer, getOffers,
     * isAccountRegistered, setCID and sendPIN store it; every other request leaves whatever one of
     * those wrote last.
     */
    private static String m_sLastExceptionString;

    static {
        // Sets the same values the fields would get by default, so the state is known before any
        // request runs.
        m_nLastHttpResponseCode = 0;
        m_nLastResponseCode = 0;
        m_sLastExceptionString = null;
    }


    /**
     * Writes one error line that starts with the caller's label. For RESPONSE_HTTP_ERROR the line
     * holds the HTTP status and the exception text. For any other failure it holds the exception
     * text plus host details for the configured REST server. Nothing at all happens when error
     * logging is off. In this class it is called only after a response code other than
     * RESPONSE_SUCCESS.
     */
    public static void logError(String sTag, RestClient oRest) {
        if (MyLog.ERROR) {
            if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                MyLog.e(TAG, MyUtils.STR(sTag) + ":HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
            }
            else {
                // The host lookup runs only on this branch, where there is no HTTP status to
                // explain the failure. Because it sits inside the MyLog.ERROR check, it costs
                // nothing when error logging is off.
                String sHostInfo = NetworkUtils.getStringInfoFromHost(ApiConfig.getRestServer());
                MyLog.e(TAG, MyUtils.STR(sTag) + ":ERROR:" + oRest.getExceptionString() + " hostInfo:" + MyUtils.STR(sHostInfo));
            }
        }
    }


    /**
     * Sends: /urest1.0/vr/register
     * @return the parsed response, or null on error
     */
    public static VRRegisterResponse register(
            String sAppDomain,
            String sAppStore,
            String sPhone,
            String sAppVersion,
            String sDeviceId,
            String sOs,
            String sPreferredPhoneNumber,
            String sAppStoreReferrer) {

        // In this method every return after this point writes a matching END mark (the error path
        // adds an :err suffix), except the return on a null client.
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:register");

        //
        // These Android build properties are only sent with the /register call.
        //
        String sManufacturer = Build.MANUFACTURER;
        String sModel = Build.MODEL;
        String sProduct = Build.PRODUCT;
        String sBrand = Build.BRAND;

        // Builds the query in a fixed order. Every value except appdomain goes through MyUtils.STR
        // and then MyUtils.encode, so the app domain must already be safe to place in a URL. A
        // null argument still produces its parameter name, followed by whatever MyUtils.STR
        // returns for null.
        String sQuery =
                "?appdomain=" + MyUtils.STR(sAppDomain) +
                "&pnum=" + MyUtils.encode(MyUtils.STR(sPhone)) +
                "&client=" + MyUtils.encode(MyUtils.STR(sAppVersion)) +
                "&os=" + MyUtils.encode(MyUtils.STR(sOs)) +
                "&cid=" + MyUtils.encode(MyUtils.STR(sDeviceId)) +
                "&as=" + MyUtils.encode(MyUtils.STR(sAppStore)) +
                "&mfg=" + MyUtils.encode(MyUtils.STR(sManufacturer)) +
                "&mod=" + MyUtils.encode(MyUtils.STR(sModel)) +
                "&bra=" + MyUtils.encode(MyUtils.STR(sBrand)) +
                "&prod=" + MyUtils.encode(MyUtils.STR(sProduct)) ;
        // The preferred number and the app store referrer are added only when non-empty, so the
        // server sees them as absent rather than blank.
        if (!MyUtils.isEmpty(sPreferredPhoneNumber)) {
            sQuery += "&preferred=" + MyUtils.encode(sPreferredPhoneNumber);
        }
        if (!MyUtils.isEmpty(sAppStoreReferrer)) {
            sQuery += "&asref=" + MyUtils.encode(MyUtils.STR(sAppStoreReferrer));
        }
        // Example: with app domain d and neither optional value, the path is
        // /urest1.0/vr/register?appdomain=d&pnum=...&prod=... and ends with the encoded product
        // name.
        String sURI = "/urest1.0/vr/register" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "reg:URI:" + sURI);
        }

        // Every request method in this class builds its own client from the four ApiConfig
        // getters, read at call time. Changing those settings therefore affects the next request
        // of any kind.
        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "register:null RestClient");
            }
            return (null);
        }

        // The no-argument execute sends no login or password. Only this method and sendPIN use it.
        JSONObject oJsonResp = oRest.execute();
        // Both codes are stored before the success check, so a caller that gets null back can
        // still read why through the getters.
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            // Any client-level failure ends here with null. The reply body is not parsed on this
            // path, so any detail the server put in it is not passed on.
            logError("Register", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:register:err");
            return (null);
        }


        //
        // Parse json response
        //
        VRRegisterResponse oRegResp = new VRRegisterResponse(oJsonResp);

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "m_nLastResponseCode = "+m_nLastResponseCode+"\nerror code ="+oRegResp.getErrorCode());
        }

        // Whatever application code comes back, the parsed response is returned, so callers must
        // read getErrorCode themselves. The try block keeps an exception from the error code or
        // message accessors from reaching the caller.
        try {
            //
            // The RestClient.getResponseCode has the Http response code.
            // The oRegResp.getErrorCode() has the application response code;
            // an application error code of 202 is only logged.
            //
            if (oRegResp.getErrorCode() == 202) {
                if (MyLog.WARNING) {
                    MyLog.w(TAG, "error code=202:" + oRegResp.getErrorMessage());
                }
            }
        } catch (Exception ex) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "Register:ERROR:setting cid state: " + ex.toString());
            }
        }


        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:register");
        // A non-null result means only that the client reported RESPONSE_SUCCESS; the
        // application-level result is inside the response object.
        return (oRegResp);
    }




    /**
     * Sends: /urest1.0/vr/eventurl
     * @param sLogin
     * @param sPwd
     * @return
     */
    public static VREventFeedResponse getEventFeed(String sLogin, String sPwd) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getEventUrl");

        // The path has no query parameters; the account is identified only by the credentials
        // given to execute.
        String sURI = "/urest1.0/vr/eventurl";

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "getEventUrl:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "setRegId:null RestClient");
            }
            return (null);
        }

        // Login and password go to execute, not into the URI; the client decides how they are
        // sent.
        JSONObject oJsonResp = oRest.execute(sLogin, sPwd);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("getEvtFeed", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getEvtFeed");
            return (null);
        }


        // Parsing is left entirely to VREventFeedResponse; this method adds no checks on the body.
        VREventFeedResponse response = new VREventFeedResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getEvtFeed");

        return (response);
    }



    /**
     * Sends: /urest1.0/vr/outdialprep
     * @param sLogin
     * @param sPassword
     * @param sNumber
     * @return
     */
    public static VROutdialResponse outdial(
            String sLogin,
            String sPassword,
            String sNumber) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:outdial");

        // The number is the only query parameter. Any escaping of the dialed number is left to
        // MyUtils.encode. Example: number N gives /urest1.0/vr/outdialprep?dial= followed by the
        // encoded N.
        String sQuery = "?dial=" + MyUtils.encode(sNumber);

        String sURI = "/urest1.0/vr/outdialprep" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "outdial:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "outdial:null RestClient");
            }
            return (null);
        }

        // Only the login is written to the log, never the password.
        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        // Outdial uses its own connection and socket timeouts
        JSONObject oJsonResp = oRest.execute(sLogin, sPassword, ApiConfig.getOutdialNetConnTo(), ApiConfig.getOutdialNetSockTo());
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("outdial", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:outdial:err");
            return (null);
        }


        // A non-null result only means the client reported success; the body is wrapped as it is.
        VROutdialResponse response = new VROutdialResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:outdial");

        return (response);
    }


    /**
     * Sends: /urest1.0/vr/status
     * @param sLogin
     * @param sPassword
     * @param sEmail voicemail email, sent as vmemail when not null
     * @return
     */
    public static VRStatusResponse serviceSettingsStatus(
            String sLogin,
            String sPassword,
            String sEmail) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:ServSetStatu");

        // With a null email the query stays empty and the request is a plain status fetch. Any
        // non-null value, even an empty string, adds vmemail. Example: address a@b gives
        // /urest1.0/vr/status?vmemail= followed by the encoded address.
        String sQuery = "";
        if (sEmail != null) {
            sQuery = "?vmemail=" + MyUtils.encode(sEmail);
        }

        String sURI = "/urest1.0/vr/status" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "ServSetStat:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "ServSetStat:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "ServSetStat:Authenticating with username=" + sLogin);
        }

        // serviceSettingsStatus, setAltEmail, setPreNotes, setTimezone and setTimeZone all send to
        // this status path. They differ only in their query parameters, and all of them parse the
        // reply into VRStatusResponse.
        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("ServSetStat", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:ServSetStat:err");
            return (null);
        }


        VRStatusResponse response = new VRStatusResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:ServSetStat");

        return (response);
    }



    /**
     * Sends: /urest1.0/vr/status with the email parameter
     * @param sLogin
     * @param sPassword
     * @param sEmail
     * @return
     */
    public static VRStatusResponse setAltEmail(
            String sLogin,
            String sPassword,
            String sEmail) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:setAltEmail");

        // Differs from serviceSettingsStatus only in the parameter name, email instead of vmemail.
        // With a null address this sends the bare status request, exactly as serviceSettingsStatus
        // does with a null email.
        String sQuery = "";
        if (sEmail != null) {
            sQuery = "?email=" + MyUtils.encode(sEmail);
        }

        String sURI = "/urest1.0/vr/status" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "setAltEmail:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "setAltEmail:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("setAltEmail", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setAltEmail:err");
            return (null);
        }


        // The reply is wrapped in the same status class as the plain status call, so callers read
        // both the same way.
        VRStatusResponse response = new VRStatusResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setAltEmail");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/status with the prenotes parameter
     * @param sLogin
     * @param sPassword
     * @param notes sent comma separated, each one encoded
     * @return
     */
    public static VRStatusResponse setPreNotes(
            String sLogin,
            String sPassword,
            String[] notes) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:setPreNotes");

        // There are three cases. Null notes sends no prenotes parameter at all. An empty array
        // sends prenotes with an empty value. Otherwise each note is escaped with Uri.encode and
        // the notes are joined by commas. Uri.encode also escapes a comma inside a note, so the
        // separators stay unambiguous.
        String sQuery = "";
        if (notes != null) {
            if (notes.length == 0) {
                sQuery = "?prenotes=";
            } else {
                sQuery = "?prenotes=";
                // A comma goes only between notes, never after the last one. Example: the notes a
                // b and c give ?prenotes=a%20b,c.
                for (int i=0; i<notes.length; i++) {
                    sQuery += Uri.encode(notes[i]);
                    if (i < notes.length-1) {
                        sQuery += ",";
                    }
                }
            }
        }

        // An empty array and a one-element array holding an empty string both give ?prenotes=,
        // because Uri.encode of an empty string is empty.
        String sURI = "/urest1.0/vr/status" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "serviceSettingsStatus:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "setPreNotes:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("setPreNotes", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setPreNotes:err");
            return (null);
        }


        VRStatusResponse response = new VRStatusResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setPreNotes");

        return (response);
    }



    /**
     * Sends: /urest1.0/vr/status with the tz and dst parameters
     * @param sLogin
     * @param sPassword
     * @param offset
     * @param dst
     * @return
     */
    public static VRStatusResponse setTimezone(
            String sLogin,
            String sPassword,
            String offset, boolean dst) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:setTimezone");

        // tz is added only for a non-null offset, through MyUtils.encode.
        String sQuery = "";
        if (offset != null) {
            sQuery = "?tz=" + MyUtils.encode(offset);
        }

        // dst is always sent, as 1 or 0, and the same null test chooses its separator, so the
        // query always starts with a question mark. Examples: a null offset with dst false gives
        // ?dst=0; an offset with dst true gives ?tz=, the encoded offset, then &dst=1.
        sQuery += (offset != null ? "&" : "?") + "dst=" + (dst ? 1 : 0);

        String sURI = "/urest1.0/vr/status" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "serviceSettingsStatus:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "setTZ:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("setTZ", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setTimezone:err");
            return (null);
        }


        VRStatusResponse response = new VRStatusResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setTimezone");

        return (response);
    }


    /**
     * Sends: /urest1.0/vr/status with the tz parameter
     * @param sLogin
     * @param sPassword
     * @param zone
     * @return
     */
    public static VRStatusResponse setTimeZone(
            String sLogin,
            String sPassword,
            String zone) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:setTimeZone");

        // Unlike setTimezone, this sends only tz and never dst; with a null zone it becomes the
        // bare status request. The two method names differ only in the case of one letter, so
        // check which one a caller needs.
        String sQuery = "";
        if (zone != null) {
            sQuery = "?tz=" + MyUtils.encode(zone);
        }
        String sURI = "/urest1.0/vr/status" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "setTimeZone:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "setTimeZone:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("setTZ", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setTimeZone:err");
            return (null);
        }


        VRStatusResponse response = new VRStatusResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setTimeZone");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/activity
     * @param sLogin
     * @param sPassword
     * @param sStartTimeISO8601
     * @param sMyRestActivityTypeEnum
     * @return
     */
    public static VRActivityListResponse getActivityList(
            String sLogin,
            String sPassword,
            String sStartTimeISO8601,
            String sMyRestActivityTypeEnum
            ) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getActivityList");

        String sURI = "/urest1.0/vr/activity";

        // The separator starts as a question mark and becomes & once start is added, so either
        // parameter, both or neither still give a well-formed query.
        String sSeparator = "?";
        if (MyUtils.notEmpty(sStartTimeISO8601)) {
            sURI += sSeparator + "start=" + MyUtils.encode(sStartTimeISO8601);
            sSeparator = "&";
        }
        if (MyUtils.notEmpty(sMyRestActivityTypeEnum)) {
            // The type argument is appended raw, with no parameter name and no encoding, so it
            // must already be a complete name=value fragment. Example: start S and type t=x give
            // /urest1.0/vr/activity?start=, the encoded S, then &t=x; type alone gives ?t=x.
            sURI += sSeparator + sMyRestActivityTypeEnum;
        }

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "getActivityList:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getActivityList:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("ActList", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getActivityList:err");
            return (null);
        }


        // Parsed with the same list response class that getActivity uses for a single activity
        // from this path.
        VRActivityListResponse response = new VRActivityListResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getGrpList");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/activity?aid=x&fmt=amr
     * @param sLogin
     * @param sPassword
     * @param sActivityId
     * @return
     */
    public static VRActivityListResponse getActivity(
            String sLogin,
            String sPassword,
            String sActivityId) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getActivity aid=" + MyUtils.STR(sActivityId));

        String sURI = "/urest1.0/vr/activity";

        String sSeparator = "?";
        // An empty id returns null before any client is created, so the stored response codes
        // still describe the previous request.
        if (MyUtils.isEmpty(sActivityId)) {
            if (MyLog.WARNING) {
                MyLog.w(TAG, "getActivity invalid aid");
            }
            return (null);
        }

        // The separator is always a question mark here, because an empty id has already returned;
        // that also makes the & before fmt correct in every case.
        sURI += sSeparator + "aid=" + MyUtils.encode(sActivityId);
        // request the amr format
        sURI += "&fmt=amr";

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "getActivity:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getActivity:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("ActListResp", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getActivity:err");
            return (null);
        }


        // Even for one activity the reply is wrapped in the list response class shared with
        // getActivityList.
        VRActivityListResponse response = new VRActivityListResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getActivity");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/sms/threads
     * @param sLogin
     * @param sPassword
     * @param sTouchedSince ISO8601 string. Return only threads touched after that date.
     * @return
     */
    public static VRSmsThreadsResponse getSmsThreads(
            String sLogin,
            String sPassword,
            String sTouchedSince) {

        // MyUtils.STR is applied only to the log text; the value itself is tested with notEmpty
        // below.
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getSmsThreadsResp touchedSince=" + MyUtils.STR(sTouchedSince));

        String sURI = "/urest1.0/vr/sms/threads";

        // There is only one optional parameter, so the separator is never changed after use. With
        // an empty touched value the path has no query string at all.
        String sSeparator = "?";

        if (MyUtils.notEmpty(sTouchedSince)) {
            sURI += sSeparator + "touched=" + MyUtils.encode(sTouchedSince);
        }

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "getSmsThreadsResp:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getSmsThreadsResp:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("SmsThrResp", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getSmsThreadsResp:err");
            return (null);
        }


        VRSmsThreadsResponse response = new VRSmsThreadsResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getSmsThreadsResp");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/sms/thread/x
     * @param sLogin
     * @param sPassword
     * @param sThreadNumber
     * @return
     */
    public static VRSmsThreadResponse getSmsThread(
            String sLogin,
            String sPassword,
            String sThreadNumber) {
        // With these defaults the full overload omits max (-1 is negative) and skips the null id
        // and start time, so the URI is just the trimmed, encoded thread number. Mark-as-read
        // stays off through the six-argument overload.
        int iMax = -1;
        String sThreadId = null;
        String sStartTime = null;
        return(getSmsThread(sLogin, sPassword, sThreadNumber, iMax, sThreadId, sStartTime));
    }




    /**
     * Requests the thread with max=0 and the mark-as-read flag set.
     * @param sLogin
     * @param sPassword
     * @param number
     * @param latestRead
     * @return true if a response was received
     */
    public static boolean markSmsThreadAsRead(
            String sLogin,
            String sPassword,
            String number,
            String latestRead) {

        boolean bMarkThreadAsRead = true;
        // iMax 0 is sent as "max=0" and the flag as "nomwi=y"; the null id and start time add
        // nothing, and latestRead is not sent. The result reports only whether a parsed response
        // came back, not what it holds.
        int iMax = 0;
        String sThreadId = null;
        String sStartTime = null;

        // Example: for number N the request path is /urest1.0/vr/sms/thread/, the encoded N, then
        // ?max=0&nomwi=y.
        VRSmsThreadResponse vrResp = getSmsThread(sLogin, sPassword, number, iMax, sThreadId, sStartTime, bMarkThreadAsRead);
        return vrResp != null;
    }




    /**
     * Sends: /urest1.0/vr/sms/thread/x
     * @param sLogin
     * @param sPassword
     * @param sThreadNumber
     * @param iMax
     * @param sThreadId
     * @param sStartTime
     * @return
     */
    public static VRSmsThreadResponse getSmsThread(
            String sLogin,
            String sPassword,
            String sThreadNumber,
            int iMax,
            String sThreadId,
            String sStartTime) {
        // With the flag false no nomwi parameter is added, so this overload only reads the thread.
        boolean bMarkThreadAsRead = false;
        return(getSmsThread(sLogin, sPassword, sThreadNumber, iMax, sThreadId, sStartTime, bMarkThreadAsRead));
    }




    /**
     * Sends: /urest1.0/vr/sms/thread/x
     * @param sLogin
     * @param sPassword
     * @param sThreadNumber
     * @param iMax sent only when not negative
     * @param sThreadId
     * @param sStartTime
     * @param bMarkThreadAsRead
     * @return
     */
    public static VRSmsThreadResponse getSmsThread(
            String sLogin,
            String sPassword,
            String sThreadNumber,
            int iMax,
            String sThreadId,
            String sStartTime,
            boolean bMarkThreadAsRead) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getSmsThreadResp number=" + sThreadNumber);

        String sURI = "/urest1.0/vr/sms/thread/";

        // An empty thread number returns null before any client exists, leaving the stored
        // response codes unchanged.
        if (MyUtils.isEmpty(sThreadNumber)) {
            if (MyLog.WARNING) {
                MyLog.w(TAG, "getSmsThread:missing threadId");
            }
            return (null);
        }
        // The number is trimmed before encoding, so surrounding spaces never reach the path. It
        // forms the last path segment, not a query parameter.
        sURI += MyUtils.encode(sThreadNumber.trim());


        // The separator turns into "&" after the first parameter added, so any subset of max, id,
        // starttime and the mark-as-read flag yields a well-formed query. With iMax 20 and only a start time "s", the
        // URI ends in "?max=20&starttime=s". With nothing set, it ends right after the thread
        // number.
        String sSeparator = "?";

        // A negative iMax, such as the -1 from the short overload, omits max. Zero and above are
        // sent, which is how markSmsThreadAsRead sends max=0.
        if (iMax >= 0) {
            sURI += sSeparator + "max=" + iMax;
            sSeparator = "&";
        }

        if (MyUtils.notEmpty(sThreadId)) {
            // The id and the start time are trimmed and encoded the same way as the thread number,
            // and each is skipped when empty.
            sURI += sSeparator + "id=" + MyUtils.encode(sThreadId.trim());
            sSeparator = "&";
        }

        if (MyUtils.notEmpty(sStartTime)) {
            sURI += sSeparator + "starttime=" + MyUtils.encode(sStartTime.trim());
            sSeparator = "&";
        }

        // nomwi comes last, so the separator needs no further update.
        if (bMarkThreadAsRead) {
            sURI += sSeparator + "nomwi=y";
        }

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "SmsThrRes:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getSmsThread:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("SmsThrRes", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:SmsThrRes:err");
            return (null);
        }


        VRSmsThreadResponse response = new VRSmsThreadResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getSmsThreads");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/sms/thread/x
     * @param sLogin
     * @param sPassword
     * @param sThreadNumber
     * @return
     */
    public static VRSmsThreadResponse getSmsThreadaaaa(
            String sLogin,
            String sPassword,
            String sThreadNumber) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:SmsThreadResp number=" + sThreadNumber);

        String sURI = "/urest1.0/vr/sms/thread/";

        // Sends the same path as the seven-argument getSmsThread with no options. Two things
        // differ: an empty number returns null with no warning, and the trimmed number is appended
        // unencoded, so it must hold only characters valid in a path.
        if (MyUtils.isEmpty(sThreadNumber)) {
            return (null);
        }
        sURI += sThreadNumber.trim();

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "SmsThreadResp:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "SmsThreadResp:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("SmsThrResp", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getSmsThreadResp:err");
            return (null);
        }


        VRSmsThreadResponse response = new VRSmsThreadResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getSmsThreadsResp");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/notes
     * @param sLogin
     * @param sPassword
     * @return
     */
    public static VRNotesResponse getNotes(
            String sLogin,
            String sPassword) {
        // The long overload builds its path from fixed text alone, so these values never reach the
        // server and this call sends exactly what the long form sends.
        int iMax = 0;
        String sAddrBkId = null;
        String sActId = null;
        String sColor = null;
        int iStart = 0;
        return(getNotes(sLogin, sPassword, iMax, sAddrBkId, sActId, sColor, iStart));
    }


    /**
     * Sends: /urest1.0/vr/notes
     * Note iMax, sAddrBkId, sActId, sColor, iStart are not used
     * @param sLogin
     * @param sPassword
     * @return
     */
    public static VRNotesResponse getNotes(
            String sLogin,
            String sPassword,
            int iMax,
            String sAddrBkId,
            String sActId,
            String sColor,
            int iStart) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getNotes");

        String sURI = "/urest1.0/vr/notes";

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "getNotes:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getNotes:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("getNotes", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getNotes:err");
            return (null);
        }


        VRNotesResponse response = new VRNotesResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getGrpList");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/note
     * @param sLogin
     * @param sPassword
     * @param sTxt
     * @param sActivityID
     * @param iColor
     * @return
     */
    public static VRCreateUpdateNoteResponse createNote(
            String sLogin,
            String sPassword,
            String sTxt,
            String sActivityID,
            int iColor) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:outdial");

        // Only the text is encoded; the activity id and the color are appended as they are, so the
        // id must already be URL-safe. A null id is appended as the text null. Example: text hi,
        // id 7 and color 3 give /urest1.0/vr/note?&txt=, the encoded hi, then &aid=7&color=3.
        String sQuery = "?&" +
                        "txt=" + MyUtils.encode(sTxt) +
                        "&aid=" + sActivityID +
                        "&color=" + iColor;

        String sURI = "/urest1.0/vr/note" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "createNote:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "createNote:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("createNote", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createNote:err");
            return (null);
        }


        // All createNote overloads and deleteNote parse into VRCreateUpdateNoteResponse, so
        // callers read one result shape for every note change.
        VRCreateUpdateNoteResponse response = new VRCreateUpdateNoteResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createNote");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/note
     * @param sLogin
     * @param sPassword
     * @param note
     * @return
     */
    public static VRCreateUpdateNoteResponse createNote(
            String sLogin,
            String sPassword,
            VRNote note) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:outdial");

        // The query starts with the encoded text. note must not be null, because its getters are
        // called without a check.
        StringBuffer sQ = new StringBuffer(
                        "?" + "&" +
                        "txt=" + MyUtils.encode(note.getTxt()));
        // aid is added only for a non-empty activity id and abid only for a non-zero address book
        // id, so a note can carry either, both or neither. color is always sent.
        if (!MyUtils.isEmpty(note.getActivityId())) {
            sQ.append("&aid=" + note.getActivityId());
        }
        if (note.getAddrBkId() != 0) {
            sQ.append("&abid=" + note.getAddrBkId());
        }
        sQ.append("&color=" + note.getColor());

        String sCallType = note.getCallType();
        String sTNum = note.getTNum();
        // tnum is added only when both the call type and tnum are non-empty. The call type then
        // goes out under another aid name, so the query can hold two aid values. Example: activity
        // id 5, call type c and tnum N end the query with &aid=5&color=..., then &aid=c&tnum= and
        // the encoded N.
        if (MyUtils.notEmpty(sCallType) && MyUtils.notEmpty(sTNum)) {
            sQ.append("&aid=" + sCallType + "&tnum=" + MyUtils.encode(sTNum));
        }
        String sQuery = sQ.toString();

        String sURI = "/urest1.0/vr/note" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "createNote:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "createNote:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("createNote", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createNote:err");
            return (null);
        }


        VRCreateUpdateNoteResponse response = new VRCreateUpdateNoteResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createNote");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/note
     * @param sLogin
     * @param sPassword
     * @param sTxt
     * @param sCallId
     * @param iAddrbkId
     * @param iColor
     * @return
     */
    public static VRCreateUpdateNoteResponse createNote(
            String sLogin,
            String sPassword,
            String sTxt,
            String sCallId,
            int iAddrbkId,
            int iColor) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:createNote");

        // Every field is always sent, so an address book id of 0 goes out as abid=0; the VRNote
        // overload leaves a zero abid out. As in the other overloads, only the text is encoded,
        // and the call id must already be URL-safe.
        String sQuery = "?&" +
                        "txt=" + MyUtils.encode(sTxt) +
                        "&aid=" + sCallId +
                        "&abid=" + iAddrbkId +
                        "&color=" + iColor;

        String sURI = "/urest1.0/vr/note" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "createNote:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "createNote:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("createNote", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createNote:err");
            return (null);
        }


        VRCreateUpdateNoteResponse response = new VRCreateUpdateNoteResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createNote");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/note
     * @param sLogin
     * @param sPassword
     * @param sTxt
     * @param sActivityID
     * @param iColor
     * @param sTNum
     * @return
     */
    public static VRCreateUpdateNoteResponse createNote(
            String sLogin,
            String sPassword,
            String sTxt,
            String sActivityID,
            int iColor,
            String sTNum) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:outdial");

        // Adds tnum to the three-value form. The text and tnum pass through MyUtils.encode, while
        // the id and the color are appended as they are.
        String sQuery = "?&" +
                        "txt=" + MyUtils.encode(sTxt) +
                        "&aid=" + sActivityID +
                        "&color=" + iColor +
                        "&tnum=" + MyUtils.encode(sTNum);

        String sURI = "/urest1.0/vr/note" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "createNote:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "createNote:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("createNote", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createNote:err");
            return (null);
        }


        VRCreateUpdateNoteResponse response = new VRCreateUpdateNoteResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createNote");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/note
     * @param sLogin
     * @param sPassword
     * @param sNoteId
     * @return
     */
    public static VRCreateUpdateNoteResponse deleteNote(
            String sLogin,
            String sPassword,
            String sNoteId) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:deleteNote");

        // The note id is appended as it is, so it must already be URL-safe. Example: id 9 gives
        // the path /urest1.0/vr/note?=9.
        String sQuery = "?=" + sNoteId;

        String sURI = "/urest1.0/vr/note" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "deleteNote:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "deleteNote:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("deleteNote", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:deleteNote:err");
            return (null);
        }


        // A delete reply is read with the same class as a create or update reply.
        VRCreateUpdateNoteResponse response = new VRCreateUpdateNoteResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateDeleteNote");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/sms/delete/x
     * @param sLogin
     * @param sPassword
     * @param sSmsId
     * @return
     */
    public static VRSMSThreadDeleteResponse deleteSMS(
            String sLogin,
            String sPassword,
            String sSmsId) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "deleteSMS");

        // The id becomes the last path segment without encoding, so it must already be safe in a
        // path. Example: id 12 gives /urest1.0/vr/sms/delete/12.
        String sURI = "/urest1.0/vr/sms/delete/" + sSmsId;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "deleteSMS:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "deleteSMS RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("deleteSms", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:deleteNote:err");
            return (null);
        }


        VRSMSThreadDeleteResponse response = new VRSMSThreadDeleteResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:deleteSMS");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/activity/hide
     * The activity ids are passed as a list of aid parameters.
     * @param sLogin
     * @param sPassword
     * @param asActivityIds
     * @return
     */
    public static VRDeleteActResponse deleteActivities(
            String sLogin,
            String sPassword,
            ArrayList<String> asActivityIds) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:deleteNote");

        String sURI = "/urest1.0/vr/activity/hide";

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "deleteActivities:URI:" + sURI);
        }

        // The ids travel as repeated aid name/value pairs handed to the RestClient constructor,
        // not inside the URI; the client decides how they are sent. The list must not be null,
        // because the for-each loop would throw. An empty list sends no pairs, and order and
        // duplicates are kept as given.
        List<NameValuePair> listNvp = new ArrayList<NameValuePair>();
        for (String sActivityId : asActivityIds) {
            listNvp.add(new BasicNameValuePair("aid", sActivityId));
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI,
                listNvp);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "deleteNote:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("deleteAct", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:deleteNote:err");
            return (null);
        }


        VRDeleteActResponse response = new VRDeleteActResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateDeleteNote");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/sms/send
     * @param sLogin
     * @param sPassword
     * @param sNumberTo
     * @param sNumberFrom
     * @param sTxt
     * @param alAttachmentHandles
     * @return
     */
    public static VRSendSmsResponse sendSms(String sLogin, String sPassword,
            String sNumberTo, String sNumberFrom, String sTxt,
            ArrayList<String> alAttachmentHandles) {

        // The checks below return null, with only a warning, when to, from or the text is empty.
        // This happens before any client is created, so the stored response codes are not updated.
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:sendSms");


        //
        // Verify
        //
        if (MyUtils.isEmpty(sNumberTo) ||
            MyUtils.isEmpty(sNumberFrom) ||
            MyUtils.isEmpty(sTxt)) {
            if (MyLog.WARNING) {
                MyLog.w(TAG, "sendSms:Invalid Input:to=" + MyUtils.STR(sNumberTo) +
                        " from=" + MyUtils.STR(sNumberFrom) +
                        " txt=" + MyUtils.STR(sTxt));
            }
            return (null);
        }


        // All three values are encoded, and the query opens with ?& as the note and customer
        // requests do.
        String sQuery = "?&" +
                        "to=" + MyUtils.encode(sNumberTo) +
                        "&from=" + MyUtils.encode(sNumberFrom) +
                        "&txt=" + MyUtils.encode(sTxt);

        // Handles are appended in list order without encoding. The loop counts from 1 and reads
        // index i-1, so handles h1 and h2 add &attach=h1&attach=h2. A null or empty list adds
        // nothing.
        if (alAttachmentHandles != null && !alAttachmentHandles.isEmpty()) {
            for (int i=1; i<=alAttachmentHandles.size(); i++) {
                sQuery += "&attach=" + alAttachmentHandles.get(i-1);
            }
        }

        String sURI = "/urest1.0/vr/sms/send" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "sendSms:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "sendSms:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("sendSms", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:sendSms:err");
            return (null);
        }


        VRSendSmsResponse response = new VRSendSmsResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:sendSms");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/customers
     * @param sLogin
     * @param sPassword
     * @return
     */
    public static VRCustomersResponse getCustomers(
            String sLogin,
            String sPassword,
            int iMax,
            String sAddrBkId,
            String sLastContactOnMs) {
        //Note iMax, sAddrBkId, sLastContactOnMs are not used
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getCustomers");

        String sURI = "/urest1.0/vr/customers";

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "getCustomers:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getCustomers:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("getCust", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getCustomers:err");
            return (null);
        }


        VRCustomersResponse response = new VRCustomersResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getCustomers");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/customer with the favorite flag
     * @param sLogin
     * @param sPassword
     * @param iAddrbkId
     * @param bFavorite
     * @return
     */
    public static VRCreateUpdateCustomerResponse updateCustomerFavorite(
            String sLogin,
            String sPassword,
            int iAddrbkId, boolean bFavorite) {
        // Maps the flag to the same y or n values that createUpdateCustomer sends for favorite.
        String sFavorite;
        if (bFavorite) {
            sFavorite = "y";
        }
        else {
            sFavorite = "n";
        }

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:updateCustomerFavorite");

        // Example: id 7 with true gives /urest1.0/vr/customer?&abid=7&favorite=y. Only abid and
        // favorite are sent, so no other customer field is part of this request.
        String sQuery = "?&" +
                        "abid=" + iAddrbkId +
                        "&favorite=" + sFavorite;

        String sURI = "/urest1.0/vr/customer" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "updateCustomerFavorite:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "updateCustomerFavorite:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("updCustFav", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateCustomerFavorite:err");
            return (null);
        }


        VRCreateUpdateCustomerResponse response = new VRCreateUpdateCustomerResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateCustomerFavorite");

        return (response);
    }


    /**
     * Sends: /urest1.0/vr/settings
     * @param sLogin
     * @param sPassword
     * @return
     */
    public static VRSettingsResponse getSettings(
            String sLogin,
            String sPassword) {


        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getCustomers");

        // A plain fetch with no query; saveSettings sends to the same path with the compiled
        // settings appended.
        String sURI = "/urest1.0/vr/settings";
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "getSettings:URI:" + sURI);
        }

        RestClient oRest = new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getSettings:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("getSet", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getSettings:err");
            return (null);
        }


        // Unlike saveSettings, this method does not turn the settings JSON into MySettings; the
        // caller gets only the response object.
        VRSettingsResponse response = new VRSettingsResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getCustomers");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/customer to create or update a customer
     * @param sLogin
     * @param sPassword
     * @param cust
     * @return
     */
    public static VRCreateUpdateCustomerResponse createUpdateCustomer(
            String sLogin,String sPassword, VRCustomer cust) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:outdial");

        // A null customer sends just a question mark with no parameters. Otherwise each parameter
        // is added with a leading &, so the query starts with ?&.
        StringBuffer sb = new StringBuffer("?");
        if (cust != null) {
            // abid is sent only for a non-zero id whose state is not 3; without it the request
            // carries no customer id.
            if ((cust.getAbId() != 0) && (cust.getState() != 3)) {
                sb.append("&abid=" + cust.getAbId());
            }
            // fileas is skipped when empty, but the last and first names are skipped only when
            // null, so an empty name is still sent with an empty value. All three are escaped with
            // Uri.encode.
            if (!MyUtils.isEmpty(cust.getFileAs())) {
                sb.append("&fileas=" + Uri.encode(cust.getFileAs()));
            }
            if (cust.getLastName() != null) {
                sb.append("&lastname=" + Uri.encode(cust.getLastName()));
            }
            if (cust.getFirstName() != null) {
                sb.append("&firstname=" + Uri.encode(cust.getFirstName()));
            }
            String fav;
            // Any favorite value other than 0 is sent as y.
            if (cust.getFavorite() == 0) {
                fav = "n";
            }
            else {
                fav = "y";
            }
            sb.append("&favorite=" + fav);

            // Each phone list is cleaned with MyUtils.cleanPhoneNumber, and any number that comes
            // out empty is dropped. The list name is the parameter name and it can repeat, so two
            // mobile numbers give two mobile parameters. None of the four lists may be null,
            // because the for-each loops would throw.
            ArrayList<String> num = cust.getMobile();
            for (String s : num) {
                // Reassigning the loop variable changes only the local copy; the customer's own
                // lists keep their original numbers.
                s = MyUtils.cleanPhoneNumber(s);
                if (!MyUtils.isEmpty(s)) {
                    sb.append("&mobile=" + Uri.encode(s));
                }
            }
            for (String s : cust.getWork()) {
                s = MyUtils.cleanPhoneNumber(s);
                if (!MyUtils.isEmpty(s)) {
                    sb.append("&work=" + Uri.encode(s));
                }
            }
            for (String s : cust.getHome()) {
                s = MyUtils.cleanPhoneNumber(s);
                if (!MyUtils.isEmpty(s)) {
                    sb.append("&home=" + Uri.encode(s));
                }
            }
            for (String s : cust.getOther()) {
                s = MyUtils.cleanPhoneNumber(s);
                if (!MyUtils.isEmpty(s)) {
                    sb.append("&other=" + Uri.encode(s));
                }
            }
        }

        String sQuery = sb.toString();

        String sURI = "/urest1.0/vr/customer" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "createCustomer:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "createCustomer:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("createCust", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createCust:err");
            return (null);
        }


        VRCreateUpdateCustomerResponse response = new VRCreateUpdateCustomerResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createCust");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/customer with an empty fileas to delete a customer
     * @param sLogin
     * @param sPassword
     * @param cust
     * @return
     */
    public static boolean deleteCustomer(
            String sLogin,String sPassword, VRCustomer cust) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:outdial");

        // The request is a customer update with an empty fileas value. For customer id 4 the query
        // is ?&abid=4&fileas=. A zero id leaves out abid, and a null customer sends just a
        // question mark.
        StringBuffer sb = new StringBuffer("?");
        if (cust != null) {
            if (cust.getAbId() != 0) {
                sb.append("&abid=" + cust.getAbId());
            }
            sb.append("&fileas=");
        }

        String sQuery = sb.toString();

        String sURI = "/urest1.0/vr/customer" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "createCustomer:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "createCustomer:null RestClient");
            }
            return (false);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        // Stays false on every failure path. Only a client success whose parsed response reports
        // getSuccess true sets it.
        boolean bOK = false;
        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("deleteCust", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:deleteCustomer:err");
        }
        else {
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS && oRest.getResponseCode() != RestClient.RESPONSE_ERROR) {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "createCust:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                }
            }
            else {
                // The reply is parsed with the create/update customer class, and its success flag
                // becomes the method's result.
                VRCreateUpdateCustomerResponse oCreateCustResponse = new VRCreateUpdateCustomerResponse(oJsonResp);

                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createCust");

                bOK = (oCreateCustResponse != null ? oCreateCustResponse.getSuccess() : false);
            }
        }

        return (bOK);
    }




    /**
     * merge two records on the server side
     * @param sLogin
     * @param sPassword
     * @param mergeToAbid
     * @param mergeeAbid
     * @return null if either id is empty or on error
     */
    public static VRCreateUpdateCustomerResponse mergeCustomers(
            String sLogin,String sPassword, String mergeToAbid, String mergeeAbid) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:outdial");

        StringBuffer sb = new StringBuffer("?");
        // Both ids are required. If either is empty, null is returned after the BEGIN timestamp
        // but before any request, so the stored response codes are unchanged.
        if (MyUtils.isEmpty(mergeeAbid) || MyUtils.isEmpty(mergeToAbid)) {
            return (null);
        }
        // This query has no leading &, unlike the other customer queries, and neither id is
        // encoded. abid carries mergeToAbid and mergewith carries mergeeAbid. Example: 12 and 34
        // give /urest1.0/vr/customer?abid=12&mergewith=34.
        sb.append("abid=" + mergeToAbid + "&" +
                "mergewith=" + mergeeAbid);

        String sQuery = sb.toString();

        String sURI = "/urest1.0/vr/customer" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "mergeCustomers:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "mergeCustomers:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("mergeCust", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createCust:err");
            return (null);
        }


        VRCreateUpdateCustomerResponse response = new VRCreateUpdateCustomerResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:mergeCustomers");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/settings with the compiled settings request
     * @param sLogin
     * @param sPassword
     * @param settings
     * @return
     */
    public static boolean saveSettings(
            String sLogin,
            String sPassword,
            MySettings settings) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:settingssave");

        // compileRequest supplies everything after the question mark, so its output must already
        // be encoded and joined with &. A null settings object sends just a question mark.
        StringBuffer sb = new StringBuffer("?");
        if (settings != null) {
            sb.append(settings.compileRequest());
        }

        String sQuery = sb.toString();

        String sURI = "/urest1.0/vr/settings" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "saveSettings:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        boolean bSaved = false;
        //
        // Return on http error
        //
        if (m_nLastHttpResponseCode != 0) {
            // Any non-zero HTTP code stored from the client returns false here, before the
            // response-code check, so this path writes no logError line. Only a stored HTTP code
            // of zero continues.
            return(false);
        }
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("saveSet", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:saveSettings:err");
        }
        else {
            // The method reports true only when the response's success flag is set and it holds a
            // non-null settings object.
            VRSettingsResponse resp = new VRSettingsResponse(oJsonResp);
            JSONObject jsonresp = resp.getSettings();
            if (resp.getSuccess() && jsonresp != null) {
                try {
                    // The returned settings JSON is read into a new MySettings with the
                    // ExcludeSettings strategy applied, and processExt runs on that new object.
                    // The settings argument itself is not changed here.
                    Gson gson = new GsonBuilder().setExclusionStrategies(new ExcludeSettings()).create();
                    if (gson != null) {
                        MySettings rsettings = gson.fromJson(jsonresp.toString(), MySettings.class);
                        rsettings.processExt();
                    }
                } catch (Exception e) {
                    // A failure while parsing or in processExt is only logged; the method still
                    // reports true, because the server response itself was successful.
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "Settings save failed with exception: " + e.toString());
                    }
                }

                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:settingssave");

                bSaved = true;
            }
        }

        return (bSaved);
    }




    /**
     * Sends: /urest1.0/vr/testcall
     * @param sLogin
     * @param sPassword
     * @return
     */
    public static VRTestCallResponse testCall(
            String sLogin,
            String sPassword) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:testCall");

        // The empty query keeps this overload's URI as the bare testcall path.
        String sQuery = "";

        String sURI = "/urest1.0/vr/testcall" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "testCall:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "testCall:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("testCall", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall:err");
            return (null);
        }


        VRTestCallResponse response = new VRTestCallResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall");

        return (response);
    }

    /**
     * Sends: /urest1.0/vr/testcall?ani=x
     * @param sLogin
     * @param sPassword
     * @param sAni
     * @return
     */
    public static VRTestCallResponse testCall(
            String sLogin,
            String sPassword,
            String sAni) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:testCall");

        // ani is appended without encoding, so it must be URL-safe; a null ani is appended as the
        // text null.
        String sQuery = "?ani=" + sAni;

        String sURI = "/urest1.0/vr/testcall" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "testCall:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "testCall:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("testCall", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall:err");
            return (null);
        }


        VRTestCallResponse response = new VRTestCallResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall");

        return (response);
    }




    /**
     * Returns the last http response code that was received from an api call.
     * @return
     */
    public static int getLastHttpResponseCode() {
        return (m_nLastHttpResponseCode);
    }



    /**
     * Written together with the HTTP code after each request that reaches the client, so the two
     * getters always describe the same call.
     */
    public static int getLastResponseCode() {
        return (m_nLastResponseCode);
    }


    /**
     * Sends: /urest1.0/vr/verify?pnum=x
     * @param sLogin
     * @param sPassword
     * @param number
     * @return
     */
    public static VRVerifyNumberResponse verifyNumber(
            String sLogin,
            String sPassword,
            String number) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:testCall");

        // The number is encoded. Like outdial, this request passes its own connect and socket
        // timeouts from ApiConfig, where most methods call the two-argument execute.
        String sQuery = "?pnum=" + MyUtils.encode(number);

        String sURI = "/urest1.0/vr/verify" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "testCall:URI:" + sURI);
        }

        RestClient oRest =
                new RestClient(
                        ApiConfig.getRestServer(),
                        ApiConfig.getRestServerPort(),
                        ApiConfig.getRestServerUseSsl(),
                        ApiConfig.getRestServerUseGzip(),
                        sURI);

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword, ApiConfig.getVerifyNetConnTo(), ApiConfig.getVerifyNetSockTo());
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("verNum", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:verNum:err");
            return (null);
        }


        VRVerifyNumberResponse response = new VRVerifyNumberResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/checkcode?pnum=x&code=y
     * @param sLogin
     * @param sPassword
     * @param num
     * @param code
     * @return
     */
    public static VRCheckCodeResponse checkCode(
            String sLogin,
            String sPassword,
            String num, String code) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:testCall");

        // pnum is encoded but code is appended as it is, so the code must be URL-safe. Example:
        // code 1234 ends the query with &code=1234.
        String sQuery = "?pnum=" + MyUtils.encode(num) + "&code=" + code;

        String sURI = "/urest1.0/vr/checkcode" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "testCall:URI:" + sURI);
        }

        RestClient oRest =
                new RestClient(
                        ApiConfig.getRestServer(),
                        ApiConfig.getRestServerPort(),
                        ApiConfig.getRestServerUseSsl(),
                        ApiConfig.getRestServerUseGzip(),
                        sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "testCall:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating with username=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("checkCode", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:checkCode:err");
            return (null);
        }


        VRCheckCodeResponse response = new VRCheckCodeResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall");

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/upload as a multipart post of the file at params.uri
     * @param sLogin
     * @param sPassword
     * @param params
     * @return
     */
    public static VRUploadFileResponse uploadFile(
            String sLogin,
            String sPassword,
            VRUploadFile params) {

        String routine = "uploadFile";
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);

        String sURI = "/urest1.0/vr/upload";

        // A null params object or a null uri stops here, before any file or network work.
        if (params == null || params.uri == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, routine + "params empty or null");
            }
            return (null);
        }


        // Only the path part of the uri is used, so it must name a file on the device; the
        // existence check below returns null for a missing file.
        File f = new File(params.uri.getPath());

        if (f == null || !f.exists()) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, routine + " file null or doesn';t exist");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, routine + ":URI:" + sURI + " file: " + f.getAbsolutePath() + " size: " + f.length() +
                    " isexists: " + f.exists());
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, routine + ":null RestClient");
            }
            return (null);
        }

        // The app key and app domain go into the map under two names each, and Content-Type takes
        // params.type. How executeMultiPartPost uses the map is up to RestClient.
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("X-CSF-APPKEY", ApiConfig.getAppKey());
        hm.put("X-CSF-APPDOMAIN", ApiConfig.getAppDomain());
        hm.put("appkey", ApiConfig.getAppKey());
        hm.put("appdomain", ApiConfig.getAppDomain());
        hm.put("Content-Type", params.type);
        // The part name, the file name, the file and the map go to the client's multipart post
        // with the credentials; this call stores no exception text.
        JSONObject resp = oRest.executeMultiPartPost(sLogin, sPassword,
                                                     params.partname, params.name, f, hm);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();
        if (MyLog.DEBUG) {
            MyLog.d(TAG, "END:" + routine + (resp != null ? resp.toString() : " resp is null"));
        }

        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError(routine, oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:"+routine);
            return (null);
        }


        VRUploadFileResponse response = new VRUploadFileResponse(resp);

        // The END mark includes the full reply text, or a note that the reply was null.
        MyUtils.TimeStamp(MyUtils.TIMESTAMP,
                          "END:" + routine + (resp != null ? resp.toString() : " resp is null"));

        return (response);
    }


   /**
    * Sends: /urest1.0/sc/upload as a multipart post of the given data
    * @param sLogin
    * @param sPassword
    * @param params
    * @param data
    * @return
    */
    public static VRUploadFileResponse uploadFile(String sLogin, String sPassword,
                                                  VRUploadFile params, byte[] data) {

        String routine = "uploadFile";
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);

        // Unlike the file overload, this one sends raw bytes to the sc upload path rather than the
        // vr one.
        String sURI = "/urest1.0/sc/upload";

        // Only params is checked; data is passed to the client without any check.
        if (params == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, routine + "params empty or null");
            }
            return (null);
        }


        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, routine + ":null RestClient");
            }
            return (null);
        }

        // The same key and domain entries as the file overload, but no Content-Type entry;
        // params.name and params.type are passed to the client as arguments instead.
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("X-CSF-APPKEY", ApiConfig.getAppKey());
        hm.put("X-CSF-APPDOMAIN", ApiConfig.getAppDomain());
        hm.put("appkey", ApiConfig.getAppKey());
        hm.put("appdomain", ApiConfig.getAppDomain());
        JSONObject resp = oRest.executeMultiPartPost(sLogin, sPassword,
                                                     params.name, params.type, data, hm);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();


        //
        // Return on http error
        //
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError(routine, oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:"+routine);
            return (null);
        }


        VRUploadFileResponse response = new VRUploadFileResponse(resp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP,
                          "END:" + routine);

        return (response);
    }




    /**
     * Sends: /urest1.0/vr/acceptoffer?offer=x and, if given, numid=y
     * @param sLogin
     * @param sPassword
     * @param sOfferName
     * @param sNumberId
     * @return
     */
    public static VRAcceptOfferResponse acceptOffer(
            String sLogin,
            String sPassword,
            String sOfferName,
            String sNumberId) {

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:acceptOffer");

        // Perform the REST request
        String sQuery;
        // numid is added only when non-empty, and neither value is encoded. Example: offer o with
        // no number id gives /urest1.0/vr/acceptoffer?offer=o.
        if (MyUtils.notEmpty(sNumberId)) {
            sQuery =
                    "?offer=" + sOfferName +
                    "&numid=" + sNumberId;
        }
        else {
            sQuery =
                    "?offer=" + sOfferName;
        }

        // The password is sent as a header attribute
        String sURI = "/urest1.0/vr/acceptoffer" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "acceptOffer:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "acceptOffer:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();
        // The exception text is stored together with the codes, so all three describe this
        // request.
        m_sLastExceptionString = oRest.getExceptionString();

        // Return on http error
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("acceptOff", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:acceptOffer:err");
            return (null);
        }


        VRAcceptOfferResponse response = new VRAcceptOfferResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:acceptOffer");

        return (response);
    }


    /**
     * Sends: /urest1.0/vr/removepending?offer=x
     * @param sLogin
     * @param sPassword
     * @param sOfferName
     * @return
     */
    public static VRRemovePendingOfferResponse removePendingOffer(
            String sLogin,
            String sPassword,
            String sOfferName) {

        // The offer name is the only parameter and is appended without encoding, so it must be
        // URL-safe.
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:removePendingOffer");

        // Perform the REST request
        String sQuery =
                "?offer=" + sOfferName;

        // The password is sent as a header attribute
        String sURI = "/urest1.0/vr/removepending" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "removePendingOffer:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "removePendingOffer:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();
        m_sLastExceptionString = oRest.getExceptionString();

        // Return on http error
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("remPendOff", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:removePendingOffer:err");
            return (null);
        }


        VRRemovePendingOfferResponse response = new VRRemovePendingOfferResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:acceptOffer");

        return (response);
    }


    /**
     * Gets a list of offers that are available to the specified cellular number.
     * @param sLogin should be a valid cellular number.
     * @param sPassword
     * @param sAppDomain
     * @return
     */
    public static VROfferResponse getOffers(
            String sLogin,
            String sPassword,
            String sAppDomain) {
        // Delegates with no pass-through parameters, so only mstype, appdomain and pnum are sent.
        return(getOffers(sLogin, sPassword, sAppDomain, null));
    }

    /**
     * Gets a list of offers that are available to the specified cellular number.
     * @param sLogin should be a valid cellular number.
     * @param sPassword
     * @param sAppDomain
     * @param sPassThruParams appended to the query as is
     * @return
     */
    public static VROfferResponse getOffers(String sLogin, String sPassword,
            String sAppDomain, String sPassThruParams) {

        VROfferResponse response = null;

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getOffers");

        // Perform the REST request
        String sQuery;
        // Each parameter is collected with a leading &, because the fixed ?mstype=android prefix
        // is put in front when the URI is assembled. appdomain is optional and is not encoded.
        if (MyUtils.notEmpty(sAppDomain)) {
            sQuery = "&appdomain=" + sAppDomain;
        }
        else {
            sQuery = "";
        }


        // An empty login returns null. The check comes after the domain step but before any
        // request, so the stored response codes are unchanged.
        if (!MyUtils.notEmpty(sLogin)) {
            if (MyLog.WARNING) {
                MyLog.w(TAG, "getOffers:missing login");
            }
            return (null);
        }

        // The login is sent twice: as the credential passed to execute, and encoded as the pnum
        // parameter.
        sQuery += "&pnum=" + MyUtils.encode(sLogin);

        // The password is sent in the http header

        // pass thru extra parameters
        if (MyUtils.notEmpty(sPassThruParams)) {
            // Pass-through text is appended verbatim, so it must begin with & and be encoded
            // already. Example: domain d and pass-through &x=1 give
            // /urest1.0/vr/offers?mstype=android&appdomain=d&pnum=, the encoded login, then &x=1.
            sQuery += sPassThruParams;
        }

        // Configure the REST URI
        String sURI = "/urest1.0/vr/offers" +  "?mstype=android" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "getOffers:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getOffers:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating!");    //don't display any passwords
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();
        m_sLastExceptionString = oRest.getExceptionString();

        // Return on http error
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("getOffs", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getOffers:err");
            return (null);
        }


        response = new VROfferResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getOffers");

        return (response);
    }




    /**
     * Checks whether the account is registered by requesting the offers.
     * An http 401 response or a successful response with a person id counts as registered.
     * @param sLogin should be a valid cellular number.
     * @param sPassword
     * @param sAppDomain
     * @param sPassThruParams appended to the query as is
     * @return
     */
    public static boolean isAccountRegistered(String sLogin, String sPassword,
            String sAppDomain, String sPassThruParams) {

        // Builds exactly the request of the four-argument getOffers, but reduces the reply to a
        // yes or no answer.
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:isAcctReg");

        // Perform the REST request
        String sQuery;
        if (MyUtils.notEmpty(sAppDomain)) {
            sQuery = "&appdomain=" + sAppDomain;
        }
        else {
            sQuery = "";
        }


        if (!MyUtils.notEmpty(sLogin)) {
            if (MyLog.WARNING) {
                MyLog.w(TAG, "isAcctReg:missing login");
            }
            return (false);
        }

        sQuery += "&pnum=" + MyUtils.encode(sLogin);

        // The password is sent in the http header

        // pass thru extra parameters
        if (MyUtils.notEmpty(sPassThruParams)) {
            sQuery += sPassThruParams;
        }

        // Configure the REST URI
        String sURI = "/urest1.0/vr/offers" +  "?mstype=android" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "isAcctReg:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "isAcctReg:null RestClient");
            }
            return (false);
        }

        if (MyLog.DEBUG) {
            MyLog.d(TAG, "Authenticating!");    //don't display any passwords
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();
        m_sLastExceptionString = oRest.getExceptionString();

        boolean bRegistered = false;
        // For any status other than 401, whatever JSON the client returned is parsed without
        // checking the client response code. Only a success flag together with a non-zero person
        // id counts as registered.
        if (m_nLastHttpResponseCode == 401) {
            bRegistered = true;
        }
        else {
            VROfferResponse oOfferResp = new VROfferResponse(oJsonResp);

            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getOffers");

            if (oOfferResp.isSuccess() && oOfferResp.getPersonID() != 0) {
                bRegistered = true;
            }
        }

        return (bRegistered);
    }



    /**
     * Sets the client id.
     * @param sLogin
     * @param sPassword
     * @param sCID
     * @return
     */
    public static VRSetClientIdResponse setCID(String sLogin, String sPassword, String sCID) {

        VRSetClientIdResponse response = null;

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:setCID");

        // Perform the REST request
        String sQuery = "?cid=" + sCID;
        // cid is appended without encoding. Example: cid abc gives /urest1.0/vr/setcid?cid=abc.
        String sURI = "/urest1.0/vr/setcid" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "setCID:URI:" + sURI);
        }

        RestClient oRest =
            new RestClient(
                ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "setCID:null RestClient");
            }
            return (null);
        }

        if (MyLog.DEBUG) {
            // The log shows the login but not the password.
            MyLog.d(TAG, "setCID:Authenticating! sLogin=" + sLogin);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();
        m_sLastExceptionString = oRest.getExceptionString();

        // Return on http error
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError("setCID", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setCID:err");
            return (null);
        }


        response = new VRSetClientIdResponse(oJsonResp);

        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setCID");

        return (response);

    }



    /**
     * Asks for a PIN for the given number without any credentials, using the same no-argument
     * execute as register. The number is encoded as pnum, and the codes and exception text are
     * stored as in the offer methods.
     */
    public static VRSendPinResponse sendPIN (String sNumber) {
        VRSendPinResponse response = null;

        MyUtils.TimeStamp (MyUtils.TIMESTAMP, "BEGIN:sendPIN");
        String sQuery = "?pnum=" + MyUtils.encode(sNumber);
        String sURI = "/urest1.0/vr/sendpin" + sQuery;

        if (MyLog.VERBOSE) {
            MyLog.v (TAG, "sendPIN:URI:" + sURI);
        }

        RestClient oRest = new RestClient (
                ApiConfig.getRestServer (),
                ApiConfig.getRestServerPort (),
                ApiConfig.getRestServerUseSsl (),
                ApiConfig.getRestServerUseGzip (),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e (TAG, "sendPIN:null RestClient");
            }
            return (null);
        }

        JSONObject oJsonResp = oRest.execute();
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();
        m_sLastExceptionString = oRest.getExceptionString();

        // Return on http error
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            logError ("sendPIN", oRest);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:sendPIN:err");
            return (null);
        }

        response = new VRSendPinResponse (oJsonResp);
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:sendPIN");

        return (response);
    }
}
