/*
 * Wraps the CSF server's REST endpoints under /urest1.0/csf: push registration, greeting settings,
 * listing, upload and playback URLs, number pools and area codes, event injection, remote logging,
 * and name/value storage. Each request method builds a path and query string, creates a new
 * RestClient from ApiConfig's server, port, SSL and gzip settings, and runs it with the caller's
 * login and password. The two upload methods use a multipart POST; the others call execute. On
 * RESPONSE_SUCCESS the JSON reply is wrapped in a typed response object. Any other result is
 * logged and the method returns null, or false in setPreference. Two static fields keep the HTTP
 * status and RestClient result code of the latest request from any method, so a caller can look up
 * why a null came back, as long as it reads them before another request overwrites them.
 */
package com.norrolor.api.csf;

import com.norrolor.api.ApiConfig;
import com.norrolor.net.RestClient;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Has only static members and keeps no per-caller state. The one state shared between methods is
 * the pair of last-code fields, which every request overwrites.
 */
public class CSFRequest
{

    /**
     * Tag passed as the first argument to every MyLog call in this class, so all of its log lines
     * can be filtered together.
     */
    private final static String TAG = "CSFReq";
    /**
     * HTTP status of the most recent request made by any method here. It is 0 until the first
     * request runs and is overwritten right after each execute or multipart POST, on success and
     * failure alike. Nothing synchronizes it, so concurrent calls can overwrite each other's
     * value.
     */
    private static int m_nLastHttpResponseCode = 0;
    /**
     * RestClient's own result code for the most recent request, as compared with RESPONSE_SUCCESS
     * and RESPONSE_HTTP_ERROR below. With it a caller can tell an HTTP error apart from the other
     * failure kinds, which the methods only log.
     */
    private static int m_nLastResponseCode = 0;
    /**
     * Part name given to executeMultiPartPost by both upload methods, so changing it changes the
     * part name the server receives for both personal and id-based greetings.
     */
    public static final String CSF_AUDIO_PART_NAME = "audio";
    /**
     * File name sent with the uploaded audio bytes in both uploads. The bytes themselves are
     * passed on unchanged and are not checked against this name.
     */
    public static final String CSF_GREETING_FILE_NAME = "greeting.3gp";

    /**
     * This uses REST. Registers the FCM registration id with the CSF server
     * so it can send push notifications.
     * <p>
     * URI /urest1.0/csf/android/regid?new=x
     *
     * @param sRegistrationId	Android FCM Registration Id
     * @return CSFRegistrationIdResponse
     */
    public static CSFRegistrationIdResponse setRegistrationId(String sLogin,
                                                              String sPassword,
                                                              String sRegistrationId,
                                                              String sVersionName)
    {
        // Stays null unless the request succeeds, so a null return is the only failure signal;
        // getLastResponseCode and getLastHttpResponseCode give the cause.
        CSFRegistrationIdResponse oRegIdResp = null;
        // The BEGIN label pairs with the END:setRegId marks written on both the failure and
        // success branches after the request runs.
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:setRegId");
        // A null registration id is replaced by an empty string before encoding, so encode never
        // receives null from that argument. The version name is encoded as given, the app domain
        // from ApiConfig is appended without encoding, and type is fixed at fcm. Example: id R and
        // version V give ?new=enc(R)&appdomain=<domain>&type=fcm&ver=enc(V).
        String sQuery = "?new=" + MyUtils.encode(sRegistrationId == null ? "" : sRegistrationId) +
                "&appdomain=" + ApiConfig.getAppDomain() +
                "&type=fcm" +
                "&ver=" + MyUtils.encode(sVersionName);
        String sURI = "/urest1.0/csf/android/regid" + sQuery;
        // With verbose logging on, the whole URI is logged, registration id included.
        if (MyLog.VERBOSE) MyLog.v(TAG, "setRegId:URI:" + sURI);
        // Each call builds a fresh RestClient with the current ApiConfig values, so a change to
        // the server settings takes effect on the next request without any reset here.
        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "setRegId:null RestClient");
        } else {
            // Sends the request with the caller's credentials. The returned JSON is used only if
            // the result code below is RESPONSE_SUCCESS.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            // Both codes are stored before the success check so they hold this request's outcome
            // whichever branch runs next.
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // Any result other than RESPONSE_SUCCESS leaves oRegIdResp null, and that null is
            // returned.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                // Only the HTTP-error case adds the HTTP status to the log line. Every other
                // failure kind logs only RestClient's exception text.
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "RegistrationId:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "RegistrationId:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setRegId");
            } else {
                // Parsing of the JSON reply is left entirely to the response class's constructor.
                oRegIdResp = new CSFRegistrationIdResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setRegId");
            }
        }
        return oRegIdResp;
    }


    /**
     * This uses REST. Sets the default greeting.
     * <p>
     * URI /urest1.0/csf/greetings/settings?default=x
     *
     * @param sDefaultGreeting
     * @return CSFGreetingSettingsResponse
     */
    public static CSFGreetingSettingsResponse updateGreetingSettings(String sLogin,
                                                                     String sPassword,
                                                                     String sDefaultGreeting)
    {
        // Null unless the server call succeeds. The caller gets no exception, only null plus the
        // two last-code fields.
        CSFGreetingSettingsResponse oGreetingResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:updateMsg");
        // Sends exactly one parameter, and the greeting value always goes through MyUtils.encode,
        // unlike the raw extra query that the four-argument overload accepts. Example: D gives
        // ?default=enc(D).
        String sQuery = "?default=" + MyUtils.encode(sDefaultGreeting);
        String sURI = "/urest1.0/csf/greetings/settings" + sQuery;
        // The settings path is shared with getGreetingSettings and the other overload; only the
        // query string differs between them.
        if (MyLog.VERBOSE) MyLog.v(TAG, "greetingSettings:URI:" + sURI);
        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "greetingSettings:null RestClient");
        } else {
            // Runs through the same execute call as the read in getGreetingSettings. In this code
            // the query string is the only thing that marks the request as an update.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // The failure branch writes the END:updateMsg:err mark and the success branch writes
            // END:updateMsg, so timestamp output shows how each call ended.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "RegistrationId:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "RegistrationId:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateMsg:err");
            } else {
                // The same CSFGreetingSettingsResponse type is returned by both update overloads
                // and the read, so callers can handle them alike.
                oGreetingResp = new CSFGreetingSettingsResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateMsg");
            }
        }
        return oGreetingResp;
    }

    /**
     * This uses REST. Updates the greeting settings; the default greeting
     * and any extra query parameters are optional.
     * <p>
     * URI /urest1.0/csf/greetings/settings
     *
     * @param sDefaultGreeting
     * @param sRecordGreeting	Extra query string appended as is
     * @return CSFGreetingSettingsResponse
     */
    public static CSFGreetingSettingsResponse updateGreetingSettings(String sLogin,
                                                                     String sPassword,
                                                                     String sDefaultGreeting,
                                                                     String sRecordGreeting)
    {
        // Null on any failure, as in the other greeting methods.
        CSFGreetingSettingsResponse oGreetingResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:updateMsg");
        // The query starts as a bare ? and each part is added only when MyUtils.isEmpty reports it
        // non-empty.
        String sQuery = "?";
        // The encoded default is followed by & so the extra query can be joined on directly.
        if (!MyUtils.isEmpty(sDefaultGreeting))
            sQuery += "default=" + MyUtils.encode(sDefaultGreeting) + "&";
        // sRecordGreeting is appended without encoding, so the caller must supply already-encoded
        // name=value pairs with no leading ? or &.
        if (!MyUtils.isEmpty(sRecordGreeting))
            sQuery += sRecordGreeting;
        // Traces: with default D and extra R the query is ?default=enc(D)&R. With D only it is
        // ?default=enc(D)&. With R only it is ?R. With both empty it is a bare ?.
        String sURI = "/urest1.0/csf/greetings/settings" + sQuery;
        if (MyLog.VERBOSE) MyLog.v(TAG, "greetingSettings:URI:" + sURI);
        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "greetingSettings:null RestClient");
        } else {
            // Same credentials, execute call and result handling as the other settings methods.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // On failure the response stays null and the :err END mark is written.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "RegistrationId:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "RegistrationId:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateMsg:err");
            } else {
                // Wraps the reply only after RESPONSE_SUCCESS, so callers never receive an object
                // built from a failed request's JSON.
                oGreetingResp = new CSFGreetingSettingsResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateMsg");
            }
        }
        return oGreetingResp;
    }

    /**
     * This uses REST. Fetches the greeting settings.
     * <p>
     * URI /urest1.0/csf/greetings/settings
     *
     * @return CSFGreetingSettingsResponse
     */
    public static CSFGreetingSettingsResponse getGreetingSettings(String sLogin,
                                                                  String sPassword)
    {
        // Null unless the fetch succeeds.
        CSFGreetingSettingsResponse oGreetingResp = null;
        // Uses the same updateMsg BEGIN and END labels as the update overloads, so timestamp
        // output alone does not show whether a read or an update ran.
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:updateMsg");
        // No parameters, so the request goes to the bare settings path.
        String sQuery = "";  // No parms.
        String sURI = "/urest1.0/csf/greetings/settings" + sQuery;
        if (MyLog.VERBOSE) MyLog.v(TAG, "greetingSettings:URI:" + sURI);
        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "greetingSettings:null RestClient");
        } else {
            // Sends the bare settings path with the caller's credentials. The codes are recorded
            // immediately afterwards, as in every method here.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // Any non-success result gives a null return after logging.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "RegistrationId:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "RegistrationId:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateMsg:err");
            } else {
                // The reply is parsed into the same response type the update overloads return.
                oGreetingResp = new CSFGreetingSettingsResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateMsg");
            }
        }
        return oGreetingResp;
    }

    /**
     * This uses REST. Fetches the list of greetings.
     * <p>
     * URI /urest1.0/csf/greetings/list
     *
     * @return CSFGreetingListResponse
     */
    public static CSFGreetingListResponse greetings(String sLogin,
                                                    String sPassword)
    {
        // Null unless the list request succeeds.
        CSFGreetingListResponse oGreetingResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:greetings");
        // Fixed path with no query. Unlike most methods, this one writes no verbose URI log.
        String sURI = "/urest1.0/csf/greetings/list";
        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "greetings:null RestClient");
        } else {
            // Credentials are passed per call; nothing is cached between calls.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // On failure the log lines use the Greetings prefix and the END:greetings:err mark is
            // written.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "Greetings:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "Greetings:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:greetings:err");
            } else {
                // CSFGreetingListResponse is built from the whole JSON reply.
                oGreetingResp = new CSFGreetingListResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:greetings");
            }
        }
        return oGreetingResp;
    }

    /**
     * This uses REST. Uploads the personal greeting audio.
     * <p>
     * URI /urest1.0/csf/upload/greetings/personal1
     *
     * @return CSFCreateUpdatePersonalGreetingResponse
     */
    public static CSFCreateUpdatePersonalGreetingResponse createUpdatePersonalGreeting(String sLogin,
                                                                                       String sPassword,
                                                                                       byte [] abGreeting)
    {
        // Null unless the upload succeeds.
        CSFCreateUpdatePersonalGreetingResponse oPersGreetingResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:createUpdatePerGreeting");
        // The target is fixed at personal1; createUpdateGreeting is the variant that takes an id.
        String sURI = "/urest1.0/csf/upload/greetings/personal1";
        if (MyLog.VERBOSE) MyLog.v(TAG, "UpdateGrp:URI:" + sURI);

        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);
        // This method returns early here instead of using an else block. The result is the same
        // null return, but without END timestamps.
        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "crUpPerGreeting:null RestClient");
            return oPersGreetingResp;
        }
        // Sends abGreeting as one multipart part under the shared part and file name constants.
        // The array is passed on as is, with no null or length check in this method, and the null
        // final argument means no extra map, unlike createUpdateGreeting.
        JSONObject oJsonResp = oRest.executeMultiPartPost(sLogin, sPassword, CSF_AUDIO_PART_NAME,
                CSF_GREETING_FILE_NAME, abGreeting, null);

        // The codes are recorded after the POST, so they describe this upload whatever the
        // outcome.
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();
        // Failure logs use the CUPerGreeting prefix and the createUpdatePerGreeting :err mark.
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "CUPerGreeting:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
            } else if (MyLog.ERROR)
                MyLog.e(TAG, "CUPerGreeting:ERROR:" + oRest.getExceptionString());
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createUpdatePerGreeting:err");
        } else {
            // The upload response is built from the JSON alone, without an id.
            oPersGreetingResp = new CSFCreateUpdatePersonalGreetingResponse(oJsonResp);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createUpdatePerGreeting");
        }

        return oPersGreetingResp;
    }

    /**
     * This uses REST. Uploads the audio of the greeting with the given id.
     * <p>
     * URI /urest1.0/csf/upload/greetings/{eid}
     *
     * @return CSFCreateUpdateGreetingResponse
     */
    public static CSFCreateUpdateGreetingResponse createUpdateGreeting(String sLogin,
                                                                       String sPassword,
                                                                       byte [] abGreeting, String eid)
    {
        // Null unless the upload succeeds.
        CSFCreateUpdateGreetingResponse oPersGreetingResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:uploadGreeting");
        // eid is joined onto the path as given, without encoding. Example: g7 gives
        // /urest1.0/csf/upload/greetings/g7, and a null eid becomes the text null through string
        // concatenation.
        String sURI = "/urest1.0/csf/upload/greetings/" + eid;
        if (MyLog.VERBOSE) MyLog.v(TAG, "UpdateGrp:URI:" + sURI);

        // A fresh client per upload, configured the same way as every other request here.
        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);
        // Early null return, as in the personal upload, with no END mark.
        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "crUpPerGreeting:null RestClient");
            return oPersGreetingResp;
        }


        // A new map of four entries on each call: the app key and app domain from ApiConfig, each
        // stored under two key spellings.
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("X-CSF-APPKEY", ApiConfig.getAppKey());
        hm.put("X-CSF-APPDOMAIN", ApiConfig.getAppDomain());
        hm.put("appkey", ApiConfig.getAppKey());
        hm.put("appdomain", ApiConfig.getAppDomain());


        // Same multipart POST as createUpdatePersonalGreeting, except that the map above is passed
        // as the final argument instead of null.
        JSONObject oJsonResp = oRest.executeMultiPartPost(sLogin, sPassword, CSF_AUDIO_PART_NAME,
                CSF_GREETING_FILE_NAME, abGreeting, hm);

        // Stored before the branch so callers can inspect them after a null return.
        m_nLastHttpResponseCode = oRest.getHttpResponseCode();
        m_nLastResponseCode = oRest.getResponseCode();
        // Failure and success write the createUpdatePerGreeting END labels, the same names the
        // personal upload uses, so the two uploads share timing labels.
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                if (MyLog.ERROR)
                    MyLog.e(TAG, "CUPerGreeting:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
            } else if (MyLog.ERROR)
                MyLog.e(TAG, "CUPerGreeting:ERROR:" + oRest.getExceptionString());
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createUpdatePerGreeting:err");
        } else {
            // eid is passed into the response together with the JSON, which the personal upload's
            // response does not receive.
            oPersGreetingResp = new CSFCreateUpdateGreetingResponse(oJsonResp, eid);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createUpdatePerGreeting");
        }

        return oPersGreetingResp;
    }

    /**
     * This uses REST. Fetches the play URL of the personal greeting.
     * <p>
     * URI /urest1.0/csf/play/greetings/personal1
     *
     * @return CSFPlayPersonalGreetingResponse
     */
    public static CSFPlayPersonalGreetingResponse getPersonalGreetingUrl(String sLogin,
                                                                         String sPassword)
    {
        // Null unless the lookup succeeds.
        CSFPlayPersonalGreetingResponse oGreetingResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:perGrtResp");
        // No parameters, so the request goes to the fixed personal1 play path.
        String sQuery = "";  // No parms.
        String sURI = "/urest1.0/csf/play/greetings/personal1" + sQuery;
        if (MyLog.VERBOSE) MyLog.v(TAG, "perGrtResp:URI:" + sURI);
        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "perGrtResp:null RestClient");
        } else {
            // A read-only request sent with the caller's credentials through execute.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // A failed lookup logs with the perGrtResp prefix and writes the :err END mark.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "perGrtResp:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "perGrtResp:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:perGrtResp:err");
            } else {
                // The play-URL response is built from the whole reply.
                oGreetingResp = new CSFPlayPersonalGreetingResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:perGrtResp");
            }
        }
        return oGreetingResp;
    }

    /**
     * This uses REST. Fetches the play URL of the greeting with the given id.
     * <p>
     * URI /urest1.0/csf/play/greetings/{eid}?fmt=amr
     *
     * @return CSFPlayPersonalGreetingResponse
     */
    public static CSFPlayPersonalGreetingResponse getGreetingUrl(String sLogin,
                                                                         String sPassword, String eid)
    {
        // Null unless the lookup succeeds.
        CSFPlayPersonalGreetingResponse oGreetingResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getGreetingUrl");
        String sQuery = "";  // No parms.
        // eid is appended to the path unencoded, as in createUpdateGreeting.
        String sURI = "/urest1.0/csf/play/greetings/" + eid;

        // The empty initial query is replaced, so every id-based lookup asks for fmt=amr. Example:
        // eid g7 gives /urest1.0/csf/play/greetings/g7?fmt=amr.
        sQuery = "?fmt=amr";
        sURI += sQuery;
        if (MyLog.VERBOSE) MyLog.v(TAG, "getGreetingUrl:" + sURI);
        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "perGrtResp:null RestClient");
        } else {
            // Uses the same execute and code recording as the personal lookup.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // Failure handling and the log and timestamp labels match getPersonalGreetingUrl, so
            // the logs do not show which lookup failed.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "perGrtResp:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "perGrtResp:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:perGrtResp:err");
            } else {
                // Returns the same response type as the personal lookup, so one handler can serve
                // both.
                oGreetingResp = new CSFPlayPersonalGreetingResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:perGrtResp");
            }
        }
        return oGreetingResp;
    }

    /**
     * Returns the HTTP status of the latest request made by any method in this class, or 0 if none
     * has run. A request on another thread can replace it before it is read.
     */
    public static int getLastHttpResponseCode() {
        return m_nLastHttpResponseCode;
    }

    /**
     * Returns RestClient's result code of the latest request from any method. Compare it with
     * RestClient.RESPONSE_SUCCESS or RESPONSE_HTTP_ERROR to learn why a method returned null or
     * false.
     */
    public static int getLastResponseCode() {
        return m_nLastResponseCode;
    }


    /**
     * URI: /urest1.0/csf/poolnumbers?pool=all
     *
     * @param sLogin
     * @param sPassword
     * @return CSFFetchAreaCodesResponse
     */
    public static CSFFetchAreaCodesResponse getPremiumAreaCodes(String sLogin,
    		String sPassword) {
    	// Null unless the request succeeds.
    	CSFFetchAreaCodesResponse oAreaCodesResponse = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getPremiumAreaCodes");
        // sQuery is empty, so the path is unchanged before the fixed pool parameter is added.
        String sQuery = "";
        String sURI = "/urest1.0/csf/poolnumbers" + sQuery;
        // pool=all on the poolnumbers path. getPoolAreaCodes sends pool=free to the same path, and
        // getPoolNumbers sends npa and limit instead.
        sURI += "?pool=all";
        if (MyLog.VERBOSE) MyLog.v(TAG, "getPremiumAreaCodes:URI:" + sURI);


        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "getPremiumAreaCodes:null RestClient");
        } else {
            // The request runs with the caller's credentials and the codes are recorded straight
            // after.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // Failure logs use the perGrtResp prefix, as in the greeting lookups, with
            // getPremiumAreaCodes only in the timestamp label.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "perGrtResp:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "perGrtResp:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getPremiumAreaCodes:err");
            } else {
            	// CSFFetchAreaCodesResponse is also what getPoolAreaCodes returns.
            	oAreaCodesResponse = new CSFFetchAreaCodesResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getPremiumAreaCodes");
            }
        }
    	return oAreaCodesResponse;
    }

    /**
     * URI: /urest1.0/csf/freenumbers?npa=xyz&limit=n
     *
     * @param sLogin
     * @param sPassword
     * @param sNPAorNXX
     * @param iLimit
     * @return CSFFetchNumbersResponse
     */
    public static CSFFetchNumbersResponse getPremiumNumbers(String sLogin,
    		String sPassword, String sNPAorNXX, int iLimit) {
    	// Null unless the request succeeds.
    	CSFFetchNumbersResponse oNumbersResponse = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getPremiumNumbers");
        String sQuery = "";
        String sURI = "/urest1.0/csf/freenumbers" + sQuery;
        // sNPAorNXX is appended unencoded and iLimit in decimal, with zero or negative values sent
        // as they are. Example: 212 and 5 give /urest1.0/csf/freenumbers?npa=212&limit=5.
        sURI += "?npa=" + sNPAorNXX;
        sURI += "&limit="+iLimit;
        if (MyLog.VERBOSE) MyLog.v(TAG, "getPremiumNumbers:URI:" + sURI);


        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "getPremiumNumbers:null RestClient");
        } else {
            // Sends the lookup through execute with the caller's credentials.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // Non-success logs the error and leaves the result null.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "perGrtResp:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "perGrtResp:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getPremiumNumbers:err");
            } else {
            	// The same response type as getPoolNumbers, though the two use different paths.
            	oNumbersResponse = new CSFFetchNumbersResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getPremiumNumbers");
            }
        }
        return oNumbersResponse;
    }

    /**
     * URI: /urest1.0/csf/poolnumbers?npa=XY&limit=n
     *
     * @param sLogin
     * @param sPassword
     * @param sNPA
     * @param iLimit
     * @return CSFFetchNumbersResponse
     */
    public static CSFFetchNumbersResponse getPoolNumbers(String sLogin,
    		String sPassword, String sNPA, int iLimit) {
    	// Null unless the request succeeds.
    	CSFFetchNumbersResponse oNumbersResponse = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getPoolNumbers");
        String sQuery = "";
        String sURI = "/urest1.0/csf/poolnumbers" + sQuery;
        // The poolnumbers path is shared with both area-code lookups, and the query decides which
        // data is asked for. Example: 415 and 10 give /urest1.0/csf/poolnumbers?npa=415&limit=10,
        // with sNPA unencoded.
        sURI += "?npa=" + sNPA;
        sURI += "&limit="+iLimit;
        if (MyLog.VERBOSE) MyLog.v(TAG, "getPoolNumbers:URI:" + sURI);


        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "getPoolNumbers:null RestClient");
        } else {
            // Runs the request through execute and records the codes before the check.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // Failure is logged and null is returned.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "perGrtResp:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "perGrtResp:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getPoolNumbers:err");
            } else {
            	// Wraps the reply in the same number-list response type as getPremiumNumbers.
            	oNumbersResponse = new CSFFetchNumbersResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getPoolNumbers");
            }
        }
        return oNumbersResponse;
    }

    /**
     * Lists area codes with pool=free on the poolnumbers path. Apart from that value, the flow and
     * response type are the same as getPremiumAreaCodes.
     */
    public static CSFFetchAreaCodesResponse getPoolAreaCodes(String sLogin,
    		String sPassword) {
    	// Null unless the request succeeds.
    	CSFFetchAreaCodesResponse oAreaCodesResponse = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getPoolAreaCodes");
        String sQuery = "";
        String sURI = "/urest1.0/csf/poolnumbers" + sQuery;
        // free here against all in getPremiumAreaCodes is the only difference between the two
        // requests.
        sURI += "?pool=free";
        if (MyLog.VERBOSE) MyLog.v(TAG, "getPoolAreaCodes:URI:" + sURI);


        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "getPoolAreaCodes:null RestClient");
        } else {
            // Sent with the caller's credentials through execute.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "perGrtResp:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "perGrtResp:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getPoolAreaCodes:err");
            } else {
            	// Built only after RESPONSE_SUCCESS.
            	oAreaCodesResponse = new CSFFetchAreaCodesResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getPoolAreaCodes");
            }
        }
    	return oAreaCodesResponse;
    }

    /**
     * Inject JSON string event into the CSF server.
     * Does a URL Encode.
     * <p>
     * URI /urest1.0/csf/inject?event=x
     *
     * @param sLogin
     * @param sPassword
     * @param sEventData JSON string data of a CSFAgentEvent
     * @return CSFInjectEventResponse
     */
    public static CSFInjectEventResponse injectEvent(String sLogin,
                                                     String sPassword,
                                                     String sEventData) {
        // Null unless the server accepts the request.
        CSFInjectEventResponse oInjectEventResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:injectEvt");
        String sQuery = "";
        String sURI = "/urest1.0/csf/inject" + sQuery;
        // The whole JSON event text is encoded into the query, so the event travels in the URI and
        // its length grows with the event.
        sURI += "?event=" + MyUtils.encode(sEventData);
        if (MyLog.VERBOSE) MyLog.v(TAG, "injectEvt:URI:" + sURI);

        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                                          ApiConfig.getRestServerPort(),
                                          ApiConfig.getRestServerUseSsl(),
                                          ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) MyLog.e(TAG, "injectEvt:null RestClient");
        } else {
            // Runs the injection through execute and records the codes.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // Non-success leaves the result null after logging with the injectEvt prefix.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR)
                        MyLog.e(TAG, "injectEvt:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR)
                    MyLog.e(TAG, "injectEvt:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateMsg:err");
            } else {
                // The reply is wrapped after success; its contents are read by the response class.
                oInjectEventResp = new CSFInjectEventResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:injectEvt");
            }
        }
        return oInjectEventResp;
    }

    /**
     * Send a text line to the CSF server log.
     * Does a URL Encode.
     *
     * URI /urest1.0/csf/log?txt
     *
     * @param sLogin
     * @param sPassword
     * @param sTxt
     * @return CsfLogResponse
     */
    public static CsfLogResponse log(String sLogin,
                                     String sPassword,
                                     String sTxt)
    {
        // Null unless the log request succeeds.
        CsfLogResponse oLogResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:log");
        // The text is encoded into the txt parameter. Example: T gives
        // /urest1.0/csf/log?txt=enc(T).
        String sURI = "/urest1.0/csf/log" + "?txt=" + MyUtils.encode(sTxt);
        // Under the VERBOSE flag this uses MyLog.lv rather than v, as do the preference methods.
        if (MyLog.VERBOSE) MyLog.lv(TAG, "log:URI:" + sURI);

        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            // The error lines from here to the end of the class use le gated by ERROR_LOCAL,
            // instead of e gated by ERROR as in the methods above.
            if (MyLog.ERROR_LOCAL) MyLog.le(TAG, "log:null RestClient");
        } else {
            // A fresh request per log line, sent with the caller's credentials.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR_LOCAL)
                        MyLog.le(TAG, "log:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR_LOCAL)
                    MyLog.le(TAG, "log:ERROR:" + oRest.getExceptionString());
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:log:err");
            } else {
                // The result object is created only after success.
                oLogResp = new CsfLogResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:log");
            }
        }
        return oLogResp;
    }

    /**
     * Store name value pair data in app global storage.
     *
     * @param sName		Name of storage location
     * @param sValue	Value of storage location
     */
    public static boolean setPreference(String sLogin,
                                        String sPassword,
                                        String sName,
                                        String sValue) {
        // Stays false unless the store request succeeds; no response object is returned.
        boolean bStatus = false;
        // Both name and value are encoded. Example: name k and value v give
        // /urest1.0/csf/store?name=enc(k)&data=enc(v).
        String sURI = "/urest1.0/csf/store" +
                "?name=" + MyUtils.encode(sName) +
                "&data=" + MyUtils.encode(sValue);
        if (MyLog.VERBOSE) MyLog.lv(TAG, "setPref:URI:" + sURI);
        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                                          ApiConfig.getRestServerPort(),
                                          ApiConfig.getRestServerUseSsl(),
                                          ApiConfig.getRestServerUseGzip(), sURI);

        if (oRest == null) {
            if (MyLog.ERROR_LOCAL) MyLog.le(TAG, "setPref:null RestClient");
        } else {
            // The JSON reply is discarded, and only the recorded result code decides the return
            // value.
            oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // Any non-success result leaves bStatus false after logging; the two last-code fields
            // tell which failure occurred.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR_LOCAL)
                        MyLog.le(TAG, "setPref:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR_LOCAL)
                    MyLog.le(TAG, "setPref:ERROR:" + oRest.getExceptionString());
            } else
                bStatus = true;
        }
        // Unlike the other request methods, neither preference method writes BEGIN or END
        // timestamps.
        return bStatus;
    }

    /**
     * Get name value pair data from app global storage.
     *
     * @param sName		Name of storage location
     */
    public static CsfGetPreferenceResponse getPreference(String sLogin,
                                                         String sPassword,
                                                         String sName)
    {
        // Null unless the retrieve request succeeds.
        CsfGetPreferenceResponse oPrefsResp = null;
        // The retrieve path takes only the encoded name parameter, the same parameter name
        // setPreference sends to the store path.
        String sURI = "/urest1.0/csf/retrieve" +
                "?name=" + MyUtils.encode(sName);
        if (MyLog.VERBOSE) MyLog.lv(TAG, "getPref:URI:" + sURI);
        RestClient oRest = new RestClient(ApiConfig.getRestServer(),
                ApiConfig.getRestServerPort(),
                ApiConfig.getRestServerUseSsl(),
                ApiConfig.getRestServerUseGzip(),
                sURI);

        if (oRest == null) {
            if (MyLog.ERROR_LOCAL) MyLog.le(TAG, "getPref:null RestClient");
        } else {
            // The JSON reply is kept here, unlike in setPreference, because the stored value comes
            // back in it.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_nLastHttpResponseCode = oRest.getHttpResponseCode();
            m_nLastResponseCode = oRest.getResponseCode();
            // Failure logs use le gated by ERROR_LOCAL, and the result stays null.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR_LOCAL)
                        MyLog.le(TAG, "getPref:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                } else if (MyLog.ERROR_LOCAL)
                    MyLog.le(TAG, "getPref:ERROR:" + oRest.getExceptionString());
            } else {
                // The response object is built from the full reply; reading the value out of it is
                // up to CsfGetPreferenceResponse.
                oPrefsResp = new CsfGetPreferenceResponse(oJsonResp);
            }
        }
        return oPrefsResp;
    }

}
