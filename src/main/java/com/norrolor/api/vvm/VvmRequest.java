/*
 * Wraps the REST endpoints under /urest1.0/vvm as static calls. Each method builds a path and
 * query string from its arguments, creates a RestClient from the ApiConfig server, port, SSL and
 * gzip settings, and runs it with or without the login and password. On success it wraps the
 * returned JSON in an endpoint-specific response object; it returns null when the request fails or
 * when a local precondition is not met. After each request that actually runs, the HTTP status,
 * the client's result code and the exception text go into shared static fields, which the three
 * getters at the end expose to callers that got a null back. A file sent through uploadFile yields
 * a handle that sendMessage then delivers to a number.
 */
package com.norrolor.api.vvm;

import android.os.Build;

import com.norrolor.api.ApiConfig;
import com.norrolor.net.RestClient;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no instance state, and every method is static. Each call builds its own RestClient, so the
 * only thing calls share is the three last-result fields below.
 */
public class VvmRequest {

    /**
     * Log tag used by every MyLog call in this class, so filtering on it shows the URIs, errors
     * and debug lines of all endpoints together.
     */
    final private static String TAG = "VVReq";

    /**
     * Accepted values for the fmt query parameter of getMessage and getMessageList. The shorter
     * overloads default to AUDIO_FMT_MP3 for a single message and to AUDIO_FMT_AMR for a list.
     */
    public static final String AUDIO_FMT_AMR = "amr";

    public static final String AUDIO_FMT_MP3 = "mp3";

    public static final String AUDIO_FMT_GSM = "gsm";

    /**
     * HTTP status of the most recent request that reached RestClient. It is 0 until the first
     * request runs, and calls that return early, such as playConfirm with a null id, do not reset
     * it.
     */
    private static int m_iLastHttpResponseCode = 0;

    /**
     * RestClient result code of that same request. Every method compares it with
     * RestClient.RESPONSE_SUCCESS to decide between null and a parsed response, and with
     * RESPONSE_HTTP_ERROR to decide how to log the failure.
     */
    private static int m_iLastResponseCode = 0;

    /**
     * Exception text the client reported for that request; it is null before any request has run.
     * The three fields are plain statics without locking, so if requests run on several threads,
     * the getters show whichever request wrote last.
     */
    private static String m_sLastExceptionString = null;

    // ================================================================================
    public static VvmRegisterResponse register(String sAppDomain, String sAppStore, String sNumber, String sClientVersion, String sClientId, String sOs, String sDeviceInfo, String sAppStoreReferrer) {
        // Registers without credentials. The query carries domain, number, client version, OS,
        // device info, client id and app store, then the Android Build manufacturer, model, brand
        // and product, then the referrer if one is given. Returns null on any transport or HTTP
        // failure. A non-null result can still hold a server error code, so the caller must
        // inspect getErrorCode as well as check for null.
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:register");
        VvmRegisterResponse oRegResp = null;
        String sQuery;
        // sAppDomain is inserted exactly as passed, while every other value goes through
        // MyUtils.encode. The domain must therefore already be safe to place in a query, or it
        // will alter the parameters that follow it.
        sQuery = "?appdomain=" + sAppDomain + "&pnum=" + MyUtils.encode(sNumber) + "&client=" + MyUtils.encode(sClientVersion) + "&os=" + MyUtils.encode(sOs) + "&di=" + MyUtils.encode(sDeviceInfo)
                + "&cid=" + MyUtils.encode(sClientId) + "&as=" + MyUtils.encode(sAppStore);
        String lcManufacturer = Build.MANUFACTURER;
        String lcModel = Build.MODEL;
        String lcProduct = Build.PRODUCT;
        String lcBrand = Build.BRAND;
        // The Build fields are read from the platform on each call and passed through MyUtils.STR
        // before encoding. The order on the wire is mfg, mod, bra, prod, then the optional asref
        // added below.
        sQuery += "&mfg=" + MyUtils.encode(MyUtils.STR(lcManufacturer)) + "&mod=" + MyUtils.encode(MyUtils.STR(lcModel)) + "&bra=" + MyUtils.encode(MyUtils.STR(lcBrand)) + "&prod="
                + MyUtils.encode(MyUtils.STR(lcProduct));
        // pass the app store referrer along, if there is one
        if (!MyUtils.isEmpty(sAppStoreReferrer)) {
            sQuery += "&asref=" + MyUtils.encode(MyUtils.STR(sAppStoreReferrer));
        }
        // Build URI
        String sURI = "/urest1.0/vvm/register" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "reg:URI:" + sURI);
        }
        // A fresh RestClient is built from ApiConfig on every call, here and in every other
        // method. A change to the server, port, SSL or gzip setting therefore applies to the next
        // request without any reset.
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        // Uses the execute overload that takes no arguments, as sendPIN does. The other endpoints
        // pass the login and password.
        JSONObject oJsonResp = oRest.execute();
        // The three results are saved before the success check, so the getters describe failed
        // requests as well as successful ones.
        m_iLastHttpResponseCode = oRest.getHttpResponseCode();
        m_iLastResponseCode = oRest.getResponseCode();
        m_sLastExceptionString = oRest.getExceptionString();
        // Any result other than RESPONSE_SUCCESS leaves oRegResp null. An HTTP error is logged
        // with its status code; every other failure is logged with the exception text only.
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "Register:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                }
            } else {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "Register:ERROR:" + oRest.getExceptionString());
                }
            }
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:register:err");
        } else {
            // The JSON is parsed into a response object only after a successful transport result.
            // A failed request never reaches the response constructor.
            oRegResp = new VvmRegisterResponse(oJsonResp);
            if (MyLog.DEBUG) {
                MyLog.d(TAG, "LastRespCode = " + m_iLastResponseCode + "\n" + "error code =" + oRegResp.getErrorCode());
            }

            // Server error code 202 is logged at both debug and error level, but the response is
            // still returned. The caller, not this method, decides what to do with it.
            if (oRegResp.getErrorCode() == 202) {
                if (MyLog.DEBUG) {
                    MyLog.d(TAG, "error code=202:" + oRegResp.getErrorMessage());
                }
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "error code=202:" + oRegResp.getErrorMessage());
                }
            }

            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:register");
        }
        return (oRegResp);
    }

    // ================================================================================
    public static VvmOfferResponse getOffers(String sLogin, String sPassword, String sAppDomain) {
        // Delegates with null pass-through parameters, so only appdomain and pnum are sent.
        return (getOffers(sLogin, sPassword, sAppDomain, null));
    }

    // ================================================================================
    public static VvmOfferResponse getOffers(String sLogin, String sPassword, String sAppDomain, String sPassThruParams) {
        // A login is required. If sLogin is empty, no request is made and only a warning is
        // logged; the last-result fields keep their previous values and null is returned.
        VvmOfferResponse oRegResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getOffers");
        // Build URI
        String sQuery;
        // With a domain D the query becomes "?appdomain=D", and the login step then appends
        // "&pnum=". With an empty domain it starts as a bare "?", which produces "?&pnum=<encoded
        // login>".
        if (MyUtils.notEmpty(sAppDomain)) {
            sQuery = "?appdomain=" + sAppDomain;
        } else {
            sQuery = "?";
        }
        if (MyUtils.notEmpty(sLogin)) {
            sQuery += "&" + "pnum=" + MyUtils.encode(sLogin);
            // sPassThruParams is appended verbatim after pnum, so it must begin with its own "&"
            // and be encoded already. For example, "&x=1" gives "...&pnum=<encoded login>&x=1".
            if (MyUtils.notEmpty(sPassThruParams)) {
                sQuery += sPassThruParams;
            }
            String sURI = "/urest1.0/vvm/offers" + sQuery;
            if (MyLog.VERBOSE) {
                MyLog.v(TAG, "getOffers:URI:" + sURI);
            }
            RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
            if (oRest == null) {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "getOffers:null RestClient");
                }
            } else {
                if (MyLog.DEBUG) {
                    MyLog.d(TAG, "Authenticating!");
                }
                // The login serves both as the pnum query value and as the credential passed to
                // execute.
                JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
                m_iLastHttpResponseCode = oRest.getHttpResponseCode();
                m_iLastResponseCode = oRest.getResponseCode();
                m_sLastExceptionString = oRest.getExceptionString();
                if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                    if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                        if (MyLog.ERROR) {
                            MyLog.e(TAG, "getOffers:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                        }
                    } else {
                        if (MyLog.ERROR) {
                            MyLog.e(TAG, "getOffers:ERROR:" + oRest.getExceptionString());
                        }
                    }
                    MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getOffers:err");
                } else {
                    oRegResp = new VvmOfferResponse(oJsonResp);
                    MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getOffers");
                }
            }
        } else {
            if (MyLog.WARNING) {
                MyLog.w(TAG, "getOffers:missing login");
            }
        }
        return (oRegResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // ================================================================================
    public static VvmStatusResponse status(String sLogin, String sPassword) {
        // Delegates with no referrer, so the bare /status path is requested.
        return (status(sLogin, sPassword, null));
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // @param - sAppStoreReferrer if not empty, sent as the query string
    // ================================================================================
    public static VvmStatusResponse status(String sLogin, String sPassword, String sAppStoreReferrer) {
        VvmStatusResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:status");
        // Build URI
        String sQuery = "";
        // The referrer follows "?" directly and is not encoded, so it must already be a complete
        // query string. An empty or null referrer sends no query at all.
        if (MyUtils.notEmpty(sAppStoreReferrer)) {
            sQuery = "?" + sAppStoreReferrer;
        }
        String sURI = "/urest1.0/vvm/status" + sQuery;
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "status:null RestClient");
            }
        } else {
            // No number is sent in the query; the account is identified only by the credentials.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "Status:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }

                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "Status:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:status:err");
            } else {
                oResp = new VvmStatusResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:status");
            }
        }
        return (oResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // ================================================================================
    public static VvmSetClientIdResponse setCID(String sLogin, String sPassword, String sCID) {
        VvmSetClientIdResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:setCID");
        // The client id is appended without encoding, so it must not contain "&", "=", spaces or
        // other characters that would change how the query parses.
        String sQuery = "?cid=" + sCID;
        String sURI = "/urest1.0/vvm/setcid" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "setCID:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "setCID:null RestClient");
            }
        } else {
            if (MyLog.DEBUG) {
                MyLog.d(TAG, "setCID:Authenticating! sLogin=" + sLogin);
            }
            // The two-argument execute overload sends the login and password; this is the form
            // most endpoints in this class use.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            // Failure handling is the same as in the other calls: null is returned, and the HTTP
            // status or exception text stays available through the getters.
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "setCID:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }
                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "setCID:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setCID:err");
            } else {
                oResp = new VvmSetClientIdResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setCID");
            }
        }
        return (oResp);
    }

    // ================================================================================
    public static VvmSendPinResponse sendPIN(String sNumber) {
        VvmSendPinResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:sendPIN");
        // The number is encoded before it is inserted. The request uses the execute call without
        // credentials.
        String sQuery = "?pnum=" + MyUtils.encode(sNumber);
        String sURI = "/urest1.0/vvm/sendpin" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "sendPIN:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "sendPIN:null RestClient");
            }
        } else {
            // Runs without credentials. The server's reply, not the login, decides whether the PIN
            // request was accepted.
            JSONObject oJsonResp = oRest.execute();
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "sendPIN:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }
                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "sendPIN:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:sendPIN:err");
            } else {
                // Only a successful transport result is wrapped; the response object parses
                // whatever the server put in the JSON body.
                oResp = new VvmSendPinResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:sendPIN");
            }
        }
        return (oResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // ================================================================================
    public static VvmVerifyForwardingResponse verifyForwarding(String sLogin, String sPassword, String sANI) {
        VvmVerifyForwardingResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:verifyForwarding");
        // The ANI is appended without encoding, so it must already be query-safe.
        String sQuery = "?ani=" + sANI;
        String sURI = "/urest1.0/vvm/verifyforward" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "verifyForwarding:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "verifyForwarding:null RestClient");
            }
        } else {
            if (MyLog.DEBUG) {
                MyLog.d(TAG, "verifyForwarding:Authenticating! sLogin=" + sLogin);
            }
            // This overload adds the connection and socket timeouts from
            // ApiConfig.getVerifyNetConnTo and getVerifyNetSockTo. checkJob and verifyNumber use
            // the same pair; the other authenticated calls use the two-argument overload without
            // them.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword, ApiConfig.getVerifyNetConnTo(), ApiConfig.getVerifyNetSockTo());
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "verifyForwarding:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }
                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "verifyForwarding:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:verifyForwarding:err");
            } else {
                // A non-null result means the transport succeeded. Any job or status fields the
                // caller needs come from the wrapped JSON.
                oResp = new VvmVerifyForwardingResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:verifyForwarding");
            }
        }
        return (oResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // @param - sWaitTime If non-null, a string representation of an integer (e.g. "30") sent as the maxwait parameter.
    // ================================================================================
    public static VvmVerifyForwardingCheckJobResponse checkJob(String sLogin, String sPassword, String sJobID, String sWaitTime) {
        VvmVerifyForwardingCheckJobResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:checkJob");
        String sQuery;
        // maxwait is dropped only when sWaitTime is null; an empty string still sends "&maxwait=".
        // Neither value is encoded, so job id J1 with wait "30" gives "?jobid=J1&maxwait=30".
        if (sWaitTime != null) {
            sQuery = "?jobid=" + sJobID + "&maxwait=" + sWaitTime;
        } else {
            sQuery = "?jobid=" + sJobID;
        }
        String sURI = "/urest1.0/vvm/checkjob" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "checkJob:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "checkJob:null RestClient");
            }
        } else {
            if (MyLog.DEBUG) {
                MyLog.d(TAG, "checkJob:Authenticating! sLogin=" + sLogin);
            }
            // Uses the same verify connection and socket timeouts as verifyForwarding, rather than
            // the two-argument overload.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword, ApiConfig.getVerifyNetConnTo(), ApiConfig.getVerifyNetSockTo());
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "checkJob:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }
                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "checkJob:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:checkJob:err");
            } else {
                // The job response is built only on transport success. A failed request leaves
                // oResp null, and the caller can read the reason through the getters.
                oResp = new VvmVerifyForwardingCheckJobResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:checkJob");
            }
        }
        return (oResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // @param - sOfferName the offer to accept
    // ================================================================================
    public static VvmAcceptOfferResponse acceptOffer(String sLogin, String sPassword, String sOfferName) {
        VvmAcceptOfferResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:acceptOffer");
        // The offer name is appended without encoding, so a name containing "&", "=" or spaces
        // would change the query.
        String sQuery = "?offer=" + sOfferName;
        String sURI = "/urest1.0/vvm/acceptoffer" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "acceptOffer:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "acceptOffer:null RestClient");
            }
        } else {
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "acceptOffer:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }
                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "acceptOffer:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:acceptOffer:err");
            } else {
                oResp = new VvmAcceptOfferResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:acceptOffer");
            }
        }
        return (oResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // @param - sOfferName the pending offer to remove
    // ================================================================================
    public static VvmRemovePendingOfferResponse removePendingOffer(String sLogin, String sPassword, String sOfferName) {
        VvmRemovePendingOfferResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:removePendingOffer");
        // Same query shape as acceptOffer, but sent to the removepending path.
        String sQuery = "?offer=" + sOfferName;
        String sURI = "/urest1.0/vvm/removepending" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "removePendingOffer:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "removePendingOffer:null RestClient");
            }
        } else {
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "removePendingOffer:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }
                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "removePendingOffer:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:removePendingOffer:err");
            } else {
                // On success the JSON is wrapped in the removal response. The timestamp label
                // reused here is the one acceptOffer marks on success.
                oResp = new VvmRemovePendingOfferResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:acceptOffer");
            }
        }
        return (oResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPwd password (aka PIN)
    // @param - sMessageList the messages to delete
    // ================================================================================
    public static VvmDeleteMessageListResponse deleteMessageList(String sLogin, String sPwd, String sMessageList) {
        VvmDeleteMessageListResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:deleteMsgList");
        // The whole list is encoded as one msg value, so any separators between ids are encoded
        // along with them instead of splitting the query into several parameters.
        String sQuery = "?msg=" + MyUtils.encode(sMessageList);
        String sURI = "/urest1.0/vvm/delmsg" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "delmsglst:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "delMsgList:null RestClient");
            }
        } else {
            // This method names the password sPwd, but passes it to execute exactly as the other
            // calls do.
            JSONObject oJsonResp = oRest.execute(sLogin, sPwd);
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "RegistrationId:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }

                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "RegistrationId:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:deleteMsgList:err");
            } else {
                oResp = new VvmDeleteMessageListResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:deleteMsgList");
            }
        }
        return (oResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPwd password (aka PIN)
    // ================================================================================
    public static VvmCancelServiceResponse cancelService(String sLogin, String sPwd) {
        VvmCancelServiceResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:cancelService");
        // Fixed path with no query; the account is identified only by the credentials.
        String sURI = "/urest1.0/vvm/quit";
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "greetingSettings:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "cancelService:null RestClient");
            }
        } else {
            // Failures here are logged under the same labels deleteMessageList uses, so the URI in
            // the verbose log is the way to tell the two apart.
            JSONObject oJsonResp = oRest.execute(sLogin, sPwd);
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "RegistrationId:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }

                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "RegistrationId:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:cancelService:err");
            } else {
                oResp = new VvmCancelServiceResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:cancelService");
            }
        }
        return (oResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPwd password (aka PIN)
    // @param - sMsgId The vvm id of the message
    // ================================================================================
    public static VvmPlayConfirmResponse playConfirm(String sLogin, String sPwd, String sMsgId) {
        VvmPlayConfirmResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:playConfirm");
        // A null id returns null without making a request, so the last-result fields still
        // describe whatever call ran before.
        if (sMsgId == null) {
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:playConfirm:err");
        } else {
            // The id is encoded here, unlike the offer, ANI and client id values in other calls.
            String sQuery = "?id=" + MyUtils.encode(sMsgId);
            String sURI = "/urest1.0/vvm/playconfirm" + sQuery;
            if (MyLog.VERBOSE) {
                MyLog.v(TAG, "playConfirm:URI:" + sURI);
            }
            RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
            if (oRest == null) {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "playConfirm:null RestClient");
                }
            } else {
                JSONObject oJsonResp = oRest.execute(sLogin, sPwd);
                m_iLastHttpResponseCode = oRest.getHttpResponseCode();
                m_iLastResponseCode = oRest.getResponseCode();
                m_sLastExceptionString = oRest.getExceptionString();
                if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                    if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                        if (MyLog.ERROR) {
                            MyLog.e(TAG, "playConfirm:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                        }

                    } else {
                        if (MyLog.ERROR) {
                            MyLog.e(TAG, "playConfirm:ERROR:" + oRest.getExceptionString());
                        }
                    }
                    MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:playConfirm:err");
                } else {
                    oResp = new VvmPlayConfirmResponse(oJsonResp);
                    MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:playConfirm");
                }
            }
        }
        return (oResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPwd password (aka PIN)
    // @param - sMsgId The vvm id of the message to update
    // @param - sState new state, not sent if null
    // @param - BFlag flag value, not sent if null
    // ================================================================================
    public static VvmUpdateMessageResponse updateMessage(String sLogin, String sPwd, String sMsgId, String sState, Boolean BFlag) {
        VvmUpdateMessageResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:updateMsg");
        // A null id returns null with no request, as in playConfirm, and the last-result fields
        // stay as they were.
        if (sMsgId == null) {
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateMsg:err");
        } else {
            String sQuery = "?id=" + MyUtils.encode(sMsgId);
            // sDelim is "&" from the start because id is always the first parameter. Every later
            // parameter is added as "&name=value". For example, a null state with BFlag false
            // gives "?id=<encoded id>&flag=<encoded n>"; with both null, only the id is sent.
            String sDelim = "&";
            if (sState != null) {
                sQuery += sDelim + "state=" + MyUtils.encode(sState);
                sDelim = "&";
            }
            if (BFlag != null) {
                // The Boolean is unboxed only after the null check, so a null BFlag leaves flag
                // out entirely instead of failing. A true value sends y and a false value sends n.
                if (BFlag) {
                    sQuery += sDelim + "flag=" + MyUtils.encode("y");
                } else {
                    sQuery += sDelim + "flag=" + MyUtils.encode("n");
                }
            }
            String sURI = "/urest1.0/vvm/updatemsg" + sQuery;
            if (MyLog.VERBOSE) {
                MyLog.v(TAG, "updMsg:URI:" + sURI);
            }
            RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
            if (oRest == null) {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "updateMessage:null RestClient");
                }
            } else {
                JSONObject oJsonResp = oRest.execute(sLogin, sPwd);
                m_iLastHttpResponseCode = oRest.getHttpResponseCode();
                m_iLastResponseCode = oRest.getResponseCode();
                m_sLastExceptionString = oRest.getExceptionString();
                if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                    if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                        if (MyLog.ERROR) {
                            MyLog.e(TAG, "UpdateMsg:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                        }

                    } else {
                        if (MyLog.ERROR) {
                            MyLog.e(TAG, "UpdateMsg:ERROR:" + oRest.getExceptionString());
                        }
                    }
                    MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateMsg:err");
                } else {
                    oResp = new VvmUpdateMessageResponse(oJsonResp);
                    MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:updateMsg");
                }
            }
        }
        return (oResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // @param - bSetTranscribe unused
    // @param - bTranscribe unused
    // @param - bSetEmail Whether to send the email and emailaddr parameters
    // @param - bEmail unused
    // @param - sEmailAddr sent as emailaddr when bSetEmail is true; null or empty sends an empty value
    // @param - sSMS unused
    // @param - sName unused
    // =====================================================================
    public static VvmUpdateSettingsResponse settings(String sLogin, String sPassword, boolean bSetTranscribe, boolean bTranscribe, boolean bSetEmail, boolean bEmail, String sEmailAddr, String sSMS, String sName, String sReachMe,
            String emailnotif, String smsnotif, String fmfm) {
        // Only sReachMe, bSetEmail with sEmailAddr, smsnotif, emailnotif and fmfm reach the query,
        // added in that order. The other parameters are never read.
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:settings");
        String sQuery = "";
        // sQuestion and sAmper make the first parameter added start with "?" and every later one
        // with "&". After a parameter is added, sQuestion is cleared and sAmper is set to "&".
        String sQuestion = "?";
        String sAmper = "";
        if (sReachMe != null) {
            sQuery += sQuestion + sAmper + "reachme=" + MyUtils.encode(sReachMe);
            sQuestion = "";
            sAmper = "&";
        }

        if (bSetEmail) {
            // Setting bSetEmail always sends email=true. bEmail is not consulted, so this call
            // cannot send a false value.
            sQuery += sQuestion + sAmper + "email=true";
            sQuestion = "";
            sAmper = "&";
            if (MyUtils.isEmpty(sEmailAddr)) {
                sQuery += sQuestion + sAmper + "emailaddr=";
            } else {
                sQuery += sQuestion + sAmper + "emailaddr=" + MyUtils.encode(sEmailAddr);
            }
        }
        if (smsnotif != null) {
            // From here on, the separator depends on whether sQuery is still empty, which gives
            // the same result as the sQuestion and sAmper scheme above. For example, with no
            // reachme or email, smsnotif "a" and fmfm "b" give "?smsnotif=<encoded
            // a>&fmfm=<encoded b>".
            sQuery += (MyUtils.isEmpty(sQuery) ? "?" : "&") + "smsnotif=" + MyUtils.encode(smsnotif);
        }
        if (emailnotif != null) {
            sQuery += (MyUtils.isEmpty(sQuery) ? "?" : "&") + "emailnotif=" + MyUtils.encode(emailnotif);
        }
        if (fmfm != null) {
            sQuery += (MyUtils.isEmpty(sQuery) ? "?" : "&") + "fmfm=" + MyUtils.encode(fmfm);
        }
        // If no setting is given, the query stays empty and the bare /settings path is requested
        // with the credentials alone.
        String sURI = "/urest1.0/vvm/settings" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "settings:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            VvmUpdateSettingsResponse oUpdSetResp = null;
            if (MyLog.ERROR) {
                MyLog.e(TAG, "Settings:null RestClient");
            }
            // Returns null before any request, so the last-result fields are not touched.
            return (oUpdSetResp);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        VvmUpdateSettingsResponse oUpdSetResp = null;
        m_iLastHttpResponseCode = oRest.getHttpResponseCode();
        m_iLastResponseCode = oRest.getResponseCode();
        m_sLastExceptionString = oRest.getExceptionString();
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "Settings:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                }

            } else {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "Settings:ERROR:" + oRest.getExceptionString());
                }
            }
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:settings:err");
        } else {
            // A response object is created only on transport success. Otherwise oUpdSetResp stays
            // null and the failure details are in the static fields.
            oUpdSetResp = new VvmUpdateSettingsResponse(oJsonResp);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:settings");
        }
        return (oUpdSetResp);
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // @param - sMessageId The vvm id of the source message
    // ================================================================================
    public static VvmShareUrlResponse getShareUrl(String sLogin, String sPassword, String sMessageId) {
        // Delegates with bArchive true. That value does not change the request built below.
        boolean bArchive = true;
        return (getShareUrl(sLogin, sPassword, sMessageId, bArchive));
    }

    // ================================================================================
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // @param - sMessageId The vvm id of the source message
    // @param - bArchive unused
    // ================================================================================
    public static VvmShareUrlResponse getShareUrl(String sLogin, String sPassword, String sMessageId, boolean bArchive) {
        VvmShareUrlResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getShareUrl");
        // The message id goes into the path, not the query, passed through MyUtils.STR and then
        // encoded.
        String sURI = "/urest1.0/vvm/share/" + MyUtils.encode(MyUtils.STR(sMessageId));
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "GetShareUrl:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getShareUrl:null RestClient");
            }
        } else {
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "ShareUrl:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }

                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "ShareUrl:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getShareUrl:err");
            } else {
                oResp = new VvmShareUrlResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getShareUrl");
            }
        }
        return (oResp);
    }

    // ================================================================================
    // Grab the details of a single message, requesting mp3 audio.
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // @param - sId The vvm id of the message
    // ================================================================================
    public static VvmMessageResponse getMessage(String sLogin, String sPassword, String sId) {
        return getMessage(sLogin, sPassword, sId, AUDIO_FMT_MP3);
    }

    // ================================================================================
    // Grab the details of a single message.
    // @param - sLogin login (phone) number
    // @param - sPassword password (aka PIN)
    // @param - sId The vvm id of the message
    // @param - sAudioFmt The audio format requested (see AUDIO_FMT static definitions in this class for accepted values)
    // ================================================================================
    public static VvmMessageResponse getMessage(String sLogin, String sPassword, String sId, String sAudioFmt) {
        VvmMessageResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getMsg");
        // The id is encoded because it becomes a path segment. The format is appended unencoded,
        // which works for the AUDIO_FMT constants; a null or empty format omits fmt.
        String sEncodedSId = MyUtils.encode(sId);
        String sURI = "/urest1.0/vvm/message/" + sEncodedSId;
        if (MyUtils.notEmpty(sAudioFmt)) {
            sURI += "?fmt=" + sAudioFmt;
        }
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "getMsg:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getMsg:null RestClient");
            }
        } else {
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "Message:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }

                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "Message:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getMsg:err");
            } else {
                oResp = new VvmMessageResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getMsg");
            }
        }
        return (oResp);
    }

    // ================================================================================
    // Retrieve data for a list of messages, requesting amr audio
    // @param sLogin
    // @param sPassword
    // @param sFolderList
    // @param sStateList
    // @param sTypeList
    // @param nMax -1 for no limit
    // ================================================================================
    public static VvmMessageListResponse getMessageList(String sLogin, String sPassword, String sFolderList, String sStateList, String sTypeList, int nMax) {
        return (getMessageList(sLogin, sPassword, sFolderList, sStateList, sTypeList, nMax, AUDIO_FMT_AMR));
    }

    // ================================================================================
    // Retrieve data for a list of messages
    // @param sLogin
    // @param sPassword
    // @param sFolderList
    // @param sStateList
    // @param sTypeList
    // @param nMax -1 for no limit
    // @param sAudioFmt
    // ================================================================================
    public static VvmMessageListResponse getMessageList(String sLogin, String sPassword, String sFolderList, String sStateList, String sTypeList, int nMax, String sAudioFmt) {
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getMsgList:MAX_CNT=" + nMax);
        // sDelim stays empty until the first parameter is added, so the list query never starts
        // with "?&". This differs from the one getOffers builds when the domain is empty.
        String sQuery = "?";
        String sDelim = "";
        if (!MyUtils.isEmpty(sFolderList)) {
            sQuery += "folder=" + MyUtils.encode(sFolderList);
            sDelim = "&";
        }
        if (!MyUtils.isEmpty(sStateList)) {
            sQuery += sDelim + "state=" + MyUtils.encode(sStateList);
            sDelim = "&";
        }
        if (!MyUtils.isEmpty(sTypeList)) {
            sQuery += sDelim + "type=" + MyUtils.encode(sTypeList);
            sDelim = "&";
        } else {
            // A type is always sent, defaulting to v, so the delimiter is already "&" by the time
            // max and fmt are added. That is why fmt can be appended with "&" unconditionally. For
            // example, empty folder, state S, empty type, nMax 20 and format amr give
            // "?state=<encoded S>&type=v&max=20&fmt=amr".
            sQuery += sDelim + "type=v";
            sDelim = "&";
        }
        // Only exactly -1 means no limit. Zero and other negative values are sent as max
        // unchanged.
        if (nMax != -1) {
            sQuery += sDelim + "max=" + nMax;
        }
        if (MyUtils.notEmpty(sAudioFmt)) {
            sQuery += "&fmt=" + sAudioFmt;
        }
        String sURI = "/urest1.0/vvm/messages" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "getMsgLst:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "getMsgList:null RestClient");
            }
            // Returns null before any request, leaving the last-result fields as they were.
            return (null);
        }

        JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
        VvmMessageListResponse oResp = null;
        m_iLastHttpResponseCode = oRest.getHttpResponseCode();
        m_iLastResponseCode = oRest.getResponseCode();
        m_sLastExceptionString = oRest.getExceptionString();
        if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
            if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "MessageList:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                }

            } else {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "MessageList:ERROR:" + oRest.getExceptionString());
                }
            }
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getMsgList:err");
        } else {
            // The list response parses the JSON only after a successful transport result.
            oResp = new VvmMessageListResponse(oJsonResp);
            MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getMsgList");
        }
        return (oResp);
    }

    // ================================================================================
    public static VvmVerifyNumberResponse verifyNumber(String sLogin, String sPassword, String number) {
        VvmVerifyNumberResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:testCall");
        // The number is encoded. This call uses the verify timeouts.
        String sQuery = "?pnum=" + MyUtils.encode(number);
        String sURI = "/urest1.0/vvm/verify" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "testCall:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "testCall:null RestClient");
            }
        } else {
            // Uses the verify timeouts, as verifyForwarding and checkJob do.
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword, ApiConfig.getVerifyNetConnTo(), ApiConfig.getVerifyNetSockTo());
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "testCall:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }
                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "testCall:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall:err");
            } else {
                // Logs and timestamps for this call use the testCall labels, which checkCode and
                // sendMessage also use.
                oResp = new VvmVerifyNumberResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall");
            }
        }
        return (oResp);
    }

    // ================================================================================
    public static VvmCheckCodeResponse checkCode(String sLogin, String sPassword, String num, String code) {
        VvmCheckCodeResponse oResp = null;
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:testCall");
        // The number is encoded and the code is not. A null code becomes the text "null".
        String sQuery = "?pnum=" + MyUtils.encode(num) + "&code=" + code;
        // Unlike verifyNumber, this call runs the two-argument execute without the verify
        // timeouts.
        String sURI = "/urest1.0/vvm/checkcode" + sQuery;
        if (MyLog.VERBOSE) {
            MyLog.v(TAG, "testCall:URI:" + sURI);
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, "testCall:null RestClient");
            }
        } else {
            JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "testCall:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }
                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, "testCall:ERROR:" + oRest.getExceptionString());
                    }
                }
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall:err");
            } else {
                // Whether the code matched is in the wrapped JSON. A non-null result only means
                // the request itself succeeded.
                oResp = new VvmCheckCodeResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall");
            }
        }
        return (oResp);
    }

    // ================================================================================
    /*
     * the uri defined in VvmUploadFile should be the uri of the file to upload
     */

    public static VvmUploadFileResponse uploadFile(String sLogin, String sPassword, VvmUploadFile params) {
        // routine prefixes every log line and timestamp in this method, so renaming it changes all
        // of them together.
        String routine = "uploadFile";
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:" + routine);
        VvmUploadFileResponse resp = null;
        String sURI = "/urest1.0/vvm/upload";
        // A null params or a null uri returns null before any request, and the last-result fields
        // are left as they were.
        if (params == null || params.uri == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, routine + "params empty or null");
            }
            return resp;
        }
        // The upload reads the local file at the uri's path. If no file exists there, the method
        // returns null without making a request.
        File f = new File(params.uri.getPath());
        if (f == null || f.exists() == false) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, routine + " file null or doesn't exist");
            }
            return resp;
        }
        RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
        if (oRest == null) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, routine + ":null RestClient");
            }
        } else {
            // Extra request headers for the multipart post. The app key and domain are set both
            // under the X-CSF- names and under plain names, and Content-Type is taken from
            // params.type.
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("X-CSF-APPKEY", ApiConfig.getAppKey());
            hm.put("X-CSF-APPDOMAIN", ApiConfig.getAppDomain());
            hm.put("appkey", ApiConfig.getAppKey());
            hm.put("appdomain", ApiConfig.getAppDomain());
            hm.put("Content-Type", params.type);
            // Sends the file with the login and password, under the part name attach, together
            // with params.name and the header map.
            JSONObject oJsonResp = oRest.executeMultiPartPost(sLogin, sPassword, "attach", params.name, f, hm);
            m_iLastHttpResponseCode = oRest.getHttpResponseCode();
            m_iLastResponseCode = oRest.getResponseCode();
            m_sLastExceptionString = oRest.getExceptionString();
            if (MyLog.DEBUG) {
                // The raw JSON, or a note that it is null, is logged at debug level whether or not
                // the request succeeded.
                MyLog.d(TAG, "END:" + routine + (oJsonResp != null ? oJsonResp.toString() : " resp is null"));
            }

            if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, routine + ":HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                    }
                } else {
                    if (MyLog.ERROR) {
                        MyLog.e(TAG, routine + ":ERROR:" + oRest.getExceptionString());
                    }
                }
                // On failure the timestamp label has no ":err" suffix, unlike the other endpoints.
                // Only the error log lines show that the upload failed.
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:" + routine);
            } else {
                // The handle that sendMessage expects comes from this wrapped response.
                resp = new VvmUploadFileResponse(oJsonResp);
                MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:" + routine + (oJsonResp != null ? oJsonResp.toString() : " resp is null"));
            }
        }
        return (resp);
    }

    // ================================================================================
    // send an uploaded file to a number
    // sHandleToVideo is the handle returned by the uploadFile(...) call for a media file
    // sToNumber is the 'To' number
    public static VvmSendMessageResponse sendMessage(String sLogin, String sPassword, String sToNumber, String sHandleToVideo) {
        VvmSendMessageResponse resp = null;
        String routine = "sendMsg";
        MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:" + routine);
        // An empty number or handle returns null with no request and leaves the last-result fields
        // unchanged.
        if (MyUtils.isEmpty(sToNumber) || MyUtils.isEmpty(sHandleToVideo)) {
            if (MyLog.ERROR) {
                MyLog.e(TAG, routine + "Missing To or Handle");
            }
        } else {
            // The number is encoded. The handle is inserted without encoding, so it must already
            // be safe to use in a query.
            String sQuery = "?to=" + MyUtils.encode(sToNumber) + "&attach=" + sHandleToVideo;
            String sURI = "/urest1.0/vvm/sendmsg" + sQuery;
            if (MyLog.VERBOSE) {
                MyLog.v(TAG, routine + ":URI:" + sURI);
            }
            // The body of the request is only the query. The file itself must already be on the
            // server through uploadFile.
            RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
            if (oRest == null) {
                if (MyLog.ERROR) {
                    MyLog.e(TAG, "testCall:null RestClient");
                }
            } else {
                JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
                m_iLastHttpResponseCode = oRest.getHttpResponseCode();
                m_iLastResponseCode = oRest.getResponseCode();
                m_sLastExceptionString = oRest.getExceptionString();
                if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
                    if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
                        if (MyLog.ERROR) {
                            MyLog.e(TAG, "testCall:HTTP_ERROR:(" + oRest.getHttpResponseCode() + "):" + oRest.getExceptionString());
                        }
                    } else {
                        if (MyLog.ERROR) {
                            MyLog.e(TAG, "testCall:ERROR:" + oRest.getExceptionString());
                        }
                    }
                    MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:testCall:err");
                } else {
                    resp = new VvmSendMessageResponse(oJsonResp);
                    MyUtils.TimeStamp(MyUtils.TIMESTAMP, routine + ":END");
                }
            }
        }
        return (resp);
    }

    // ================================================================================
    public static int getLastHttpResponseCode() {
        // Returns the HTTP status of the last request that actually ran, whichever method made it.
        // After a null return, compare getLastResponseCode with RestClient.RESPONSE_HTTP_ERROR
        // first; this status is meaningful in that case.
        return (m_iLastHttpResponseCode);
    }

    // ================================================================================
    public static int getLastResponseCode() {
        // Returns the RestClient result code of that request. RESPONSE_SUCCESS means the transport
        // worked, even if the server's JSON then reports an error code.
        return (m_iLastResponseCode);
    }

    // ================================================================================
    public static String getLastExceptionString() {
        // Returns the exception text of that request; it is null if no request has run yet.
        return (m_sLastExceptionString);
    }

}
