/*
 * Wraps the /urest1.0/sc REST endpoints in static calls. Each method builds a path and query from
 * its arguments and sends it through a new RestClient configured from ApiConfig's server, port,
 * SSL and gzip settings. It then wraps the JSON reply in an endpoint-specific response object.
 * Most calls hand the login and password to RestClient.execute. After each executed request, the
 * HTTP status and the RestClient result code go into two shared static fields that the getters
 * read. When RestClient reports anything but RESPONSE_SUCCESS, most methods log it and return
 * null, so null means the request failed rather than that a reply carried a server error.
 */
package com.norrolor.api.sc;

import android.content.Context;
import android.net.Uri;

import com.norrolor.api.ApiConfig;
import com.norrolor.net.RestClient;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.JsonUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no instance state and is used only through static methods. Each call creates its own
 * RestClient, so the two last-code fields are the only values that carry over from one request to
 * the next.
 */
public class ScRequest {
	private static final String TAG = "ScReq";
	/**
	 * HTTP status from the most recent request sent by any method in this class. It stays 0 until
	 * a first request has run, and every later request overwrites it, whichever method sends it.
	 */
	private static int m_nLastHttpResponseCode = 0;
	/**
	 * RestClient's own result code for that same most recent request. The methods compare this
	 * value with RESPONSE_SUCCESS, RESPONSE_HTTP_ERROR and the other RestClient constants before
	 * deciding whether to return null.
	 */
	private static int m_nLastResponseCode = 0;

	
	
	/**
	 * Meaningful only when read right after the call it should describe, because the next request
	 * from any method replaces it. After a null return it gives the HTTP status behind that
	 * failure.
	 */
	public static int getLastHttpResponseCode() {
		return m_nLastHttpResponseCode;
	}
	/**
	 * Pairs with the HTTP code. Compare it with RestClient.RESPONSE_SUCCESS to see whether the
	 * last request got through at all.
	 */
	public static int getLastResponseCode() {
		return m_nLastResponseCode;
	}

	/**
	 * Probes the offers endpoint, with the login as pnum and the given password, to decide whether
	 * an account exists. An HTTP 401 returns true at once. Otherwise the reply is parsed, and the
	 * account counts as registered only when the offer response reports success and a non-zero
	 * person ID. A successful reply with person ID 0 therefore gives false.
	 */
	public static boolean isAccountRegistered(String sLogin, String sPassword, String sAppDomain){
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getOffers");
		// The login is URL-encoded before it becomes the pnum value, so a login containing spaces
		// or plus signs still arrives as one parameter.
		String sQuery = "?pnum="+MyUtils.encode(sLogin);
		String sURI = "/urest1.0/sc/offers" + sQuery;
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, "getOffers:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, "getOffers:null RestClient");
			}
			return false;
		}
		if(MyLog.DEBUG) MyLog.d(TAG,"Authenticating!");
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		// Both codes are stored before the 401 test, so a caller can still read the status behind
		// either a true or a false result.
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		// an authentication failure still means the account exists
		if (m_nLastHttpResponseCode == 401) {
			return true;
		}
		// Apart from the 401 case, the RestClient result code is not checked here. The outcome
		// rests entirely on what ScOfferResponse makes of the returned JSON.
		ScOfferResponse oOfferResp = new ScOfferResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getOffers");
		
		return oOfferResp.isSuccess() && oOfferResp.getPersonID() != 0;
	}

	/**
	 * Registers the device and user with the server. The query always holds the app domain, the
	 * phone number as copnum, and the user handle. The hardware ID, OS, client version, app store,
	 * store referrer and the android.os.Build manufacturer, model, brand and product are each
	 * added only when non-empty. The request goes out without credentials, and a RestClient
	 * failure returns null.
	 */
	public static ScRegisterResponse register(Context iCtx, String sAppStoreReferrer, String sPhoneNumber, String sUserHandle) {
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"BEGIN:register");
		String sAppDomain = ApiConfig.getAppDomain();
		String sAppStore = ApiConfig.getAppStore();
		String sClientVersion = AndroidUtils.getClientVersion(iCtx);
		String sOs = AndroidUtils.getOS(iCtx);
		String sClientId = AndroidUtils.getClientId(iCtx);
		String sManufacturer = android.os.Build.MANUFACTURER;
		String sModel = android.os.Build.MODEL;
		String sProduct = android.os.Build.PRODUCT;
		String sBrand = android.os.Build.BRAND;
		String sQuery = "?appdomain=" + MyUtils.encode(sAppDomain)+ "&copnum="+MyUtils.encode(sPhoneNumber);
		// In the emulator the user handle goes into the query unencoded, so any & or = inside it
		// splits into extra parameters. On devices it is encoded like the other values.
		if(ApiConfig.isEmulator()) {
				MyLog.d(TAG, "disabling urlencoding of user to enable testingh inside the emulator userhandle="+sUserHandle);
				sQuery +=  "&user=" + sUserHandle;
		} else {
				sQuery +=  "&user=" + MyUtils.encode(sUserHandle);
		}
		// Each optional field is appended only when it is not empty, so an absent value is left
		// out rather than sent as an empty parameter. The order of these blocks fixes the order of
		// the parameters in the query.
		if (!MyUtils.isEmpty(sClientId))
			sQuery += "&hwid=" + MyUtils.encode(sClientId);
		if (!MyUtils.isEmpty(sOs))
			sQuery += "&os=" + MyUtils.encode(sOs);
		if (!MyUtils.isEmpty(sClientVersion))
			sQuery += "&cv=" + MyUtils.encode(sClientVersion);

		if (!MyUtils.isEmpty(sAppStore))
			sQuery += "&as=" + MyUtils.encode(sAppStore);

		if (!MyUtils.isEmpty(sAppStoreReferrer))
			sQuery += "&asref=" + MyUtils.encode(sAppStoreReferrer);

		if (!MyUtils.isEmpty(sManufacturer))
			sQuery += "&mfg=" + MyUtils.encode(sManufacturer);

		if (!MyUtils.isEmpty(sModel))
			sQuery += "&mod=" + MyUtils.encode(sModel);

		if (!MyUtils.isEmpty(sBrand))
			sQuery += "&bra=" + MyUtils.encode(sBrand);

		if (!MyUtils.isEmpty(sProduct))
			sQuery += "&prod=" + MyUtils.encode(sProduct);

		String sURI = "/urest1.0/sc/register" + sQuery;
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, "reg:URI:"+sURI);
		}

		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, "register:null RestClient");
			}
			return null;
		}
		// No login or password is passed here. The registration rests only on the query values
		// built above.
		JSONObject oJsonResp = oRest.execute();
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		// HTTP errors are logged with their status code, and other RestClient failures with the
		// exception text. Both paths return null after the codes have been saved.
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"Register:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"Register:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,	"END:register:err");
			return null;
		} else {
			// A successful transport result still returns the parsed response even when it carries
			// a server error code, so callers must inspect the response. Code 202 is only logged
			// as a warning.
			ScRegisterResponse oRegResp = new ScRegisterResponse(oJsonResp);
			if (MyLog.DEBUG)MyLog.d(TAG, "m_nLastResponseCode = "
							+ m_nLastResponseCode + "\nerror code ="
							+ oRegResp.getErrorCode());
			// The try block stops an exception thrown while reading the response's error code or
			// message from escaping. It is logged and the response is still returned.
			try {
				if(oRegResp.getErrorCode() == 202 && MyLog.WARNING) MyLog.w(TAG, "error code=202:"+ oRegResp.getErrorMessage());
			} catch (Exception e) {
				if (MyLog.ERROR)
					MyLog.e(TAG, "Register:ERROR:setting cid state: "
							+ e.toString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:register");
			return oRegResp;
		} // else
	} //register

	/**
	 * Fetches the offers for a user, authenticating with the user handle and PIN in place of a
	 * login and password. The path has no query. Returns null on any RestClient failure, otherwise
	 * the parsed ScOfferResponse.
	 */
	public static ScOfferResponse getOffers(String sUserHandle, String sPin){
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getOffers handle:"+MyUtils.STR(sUserHandle));
		String sURI = "/urest1.0/sc/offers"; 
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, "getOffers:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, "getOffers:null RestClient");
			}
			return null;
		}//else
		if(MyLog.DEBUG) MyLog.d(TAG,"Authenticating!");
		JSONObject oJsonResp = oRest.execute(sUserHandle, sPin);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		// Null here comes after both codes are saved, so the getters can show why null came back.
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"getOffers:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"getOffers:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getOffers:err");
			return null;
		}//if
		ScOfferResponse oOfferResp = new ScOfferResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getOffers");
		return oOfferResp;
	} //getOffers

	/**
	 * Prepares an outbound call. The query always carries callfrom and copnum. dial, callerid and
	 * idial are added only when not empty, and teamid only when iTeamId is above 0. For example,
	 * callfrom A, copnum B, empty dial and caller ID, idial C and team 0 give
	 * /urest1.0/sc/outdialprep?callfrom=A&copnum=B&idial=C.
	 */
	public static ScOutdialResponse outdial(String sLogin, String sPassword, String sCallFrom, String sBtNumber, String sCallTo, String idial, String sCallerId, int iTeamId){
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:outdial");
		String sQuery = "?callfrom="+MyUtils.encode(sCallFrom);
		sQuery += "&copnum="+MyUtils.encode(sBtNumber);
		if (!MyUtils.isEmpty(sCallTo)) sQuery += "&dial="+MyUtils.encode(sCallTo);
		if (!MyUtils.isEmpty(sCallerId)) sQuery += "&callerid="+MyUtils.encode(sCallerId);
		if (!MyUtils.isEmpty(idial)) sQuery += "&idial="+MyUtils.encode(idial);
		if(iTeamId > 0) sQuery += "&teamid="+iTeamId;
		String sURI = "/urest1.0/sc/outdialprep" + sQuery; 
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, "outdial:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, "outdial:null RestClient");
			}
			return null;
		}//else
		if(MyLog.DEBUG) MyLog.d(TAG,"Authenticating with username="+sLogin);
		// This call passes ApiConfig's outdial connect and socket timeouts to execute, unlike the
		// plain two-argument form used by most methods here.
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword,ApiConfig.getOutdialNetConnTo(),ApiConfig.getOutdialNetSockTo());
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"outdial:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"outdial:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:outdial:err");
			return null;
		}//if
		ScOutdialResponse oOutdialResp = new ScOutdialResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:outdial");
		return oOutdialResp;
	} //outdial
	
	/**
	 * Requests the event feed URL for the account, passing ApiConfig's event-feed connect and
	 * socket timeouts to execute. The path carries no query. Returns the parsed
	 * ScEventFeedResponse, or null when RestClient reports failure.
	 */
	public static ScEventFeedResponse getEventFeed(String sLogin, String sPassword){
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getEventUrl");
		String sURI = "/urest1.0/sc/eventurl"; 
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, "getEventUrl:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, "setRegId:null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword,ApiConfig.getEventFeedNetConnTo(),ApiConfig.getEventFeedNetSockTo());
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"getEvtFeed:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"getEvtFeed:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getEvtFeed");
			return null;
		}else {
			ScEventFeedResponse oEventFeedResp = new ScEventFeedResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getEvtFeed");
			return oEventFeedResp;
		}//else
	} //getEventFeed
	
	/**
	 * Fetches the customers for the login. The path carries no query. The result is the parsed
	 * ScCustomersResponse, or null on RestClient failure; a non-HTTP failure log also records the
	 * login.
	 */
	public static ScCustomersResponse getCustomers(String sLogin, String sPassword, int iMax,String sAddrBkId, String sLastSync){
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getCustomers");
		String sURI = "/urest1.0/sc/customers"; 
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, "getCustomers:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, "getCustomers:null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"getCustomers:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"getCustomers:ERROR:"+ oRest.getExceptionString()+" Login="+MyUtils.STR(sLogin));
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getCustomers:err");
			return null;
		}else {
			ScCustomersResponse oCustomersResp = new ScCustomersResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getCustomers");
			return oCustomersResp;
		}//else
	} //getCustomers
	


	/**
	 * Sets or clears the favorite flag of one address-book entry through the customer endpoint,
	 * mapping the boolean to y or n. For abid 42 and bFavorite true the path becomes
	 * /urest1.0/sc/customer?&abid=42&favorite=y. The empty pair between ? and & is part of the
	 * string as built.
	 */
	public static ScCreateUpdateCustomerResponse updateCustomerFavorite(String sLogin, String sPassword,int iAddrbkId,boolean bFavorite){
		String sFavorite = "";
		if (bFavorite) sFavorite = "y";
		else sFavorite = "n";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:updateCustomerFavorite");
		String sQuery = "?&abid="+iAddrbkId+"&favorite="+sFavorite;
		String sURI = "/urest1.0/sc/customer" + sQuery; 
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, "updateCustomerFavorite:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, "updateCustomerFavorite:null RestClient");
			}
			return null;
		}//else
		if(MyLog.DEBUG) MyLog.d(TAG,"Authenticating with username="+sLogin);
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"updateCustomerFavorite:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"updateCustomerFavorite:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:updateCustomerFavorite:err");
			return null;
		}//if
		ScCreateUpdateCustomerResponse oUpdateCustResponse = new ScCreateUpdateCustomerResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:updateCustomerFavorite");
		return oUpdateCustResponse;
	} //updateCustomerFavorite
	
	/**
	 * Lists feeds. It always sends details=y and no other parameters, and returns null on
	 * RestClient failure.
	 */
	public static ScFeedListResponse getFeedList(String sLogin , String sPassword ){

		String routine = "getFeedList";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/feeds";
		sURI += "?details=y";
		if (MyLog.VERBOSE){
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}//if
		ScFeedListResponse resp = new ScFeedListResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
		return resp;
	} //getFeedList

	/**
	 * API to create or update a team.
	 */
	public static ScTeamCreateUpdateResponse createUpdateTeam(String sLogin , String sPassword, ScTeamCreateUpdate params){
		// Creates or updates a team from the fields of params. Null params return null before any
		// request, leaving the stored last codes from the previous call untouched.
		String routine = "createUpdateTeam";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/team";
		if (params == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine +"params empty or null");
			}
			return null;
		}
		// JsonUtils.getUri output is appended straight after the path with no separator added
		// here, so it must carry its own leading ? for the query to parse.
		sURI += JsonUtils.getUri(params);
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}//if
		ScTeamCreateUpdateResponse resp = new ScTeamCreateUpdateResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
		return resp;

	} //createUpdateTeam
	
	
	/**
	 * Fetches the team directory. params is optional; when it is null the bare
	 * /urest1.0/sc/directory path is sent, which is what main does.
	 */
	public static ScTeamDirectoryResponse getDirectoryList(String sLogin , String sPassword, ScTeamDirectory params){
		String routine = "getDirectoryList";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/directory";
		if (params != null) {
			sURI += JsonUtils.getUri(params);
		}
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}//if
			ScTeamDirectoryResponse resp = new ScTeamDirectoryResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		
	} //getDirectoryList
	
	/**
	 * API to create or update a post.
	 * @param attach - attachment ids appended to the request
	 */
	public static ScCreateUpdatePostResponse createUpdatePost(String sLogin , String sPassword, ScCreateUpdatePost params, ArrayList<String> attach){
		// Creates or updates a post from params plus optional attachment IDs. Null params return
		// null before any request.
		String routine = "createUpdatePost";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/post";
		if (params == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine +"params empty or null");
			}
			return null;
		}
		sURI += JsonUtils.getUri(params);
		// Attachments are numbered from 1, so a list of a and b appends &attach1=a&attach2=b.
		// Values go in as given, without encoding. An empty or null list adds nothing.
		if (attach != null && !attach.isEmpty()) {
			for (int i=1; i <= attach.size(); i++) {
				sURI += "&attach"+i+"="+attach.get(i-1);
			}
		}
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScCreateUpdatePostResponse resp = new ScCreateUpdatePostResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else

	} //createUpdatePost
	
	/**
	 * API to upload a file as a multipart post.
	 */
	public static ScUploadFileResponse uploadFile(String sLogin , String sPassword, ScUploadFile params){
		// Uploads a local file as a multipart POST to /urest1.0/sc/upload. params and params.uri
		// must be set, and the file at the URI path must exist; otherwise null is returned before
		// any request. params.partname and params.name go to executeMultiPartPost with the file,
		// and params.type becomes the Content-Type header.
		String routine = "uploadFile";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/upload";
		if (params == null || params.uri == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine +"params empty or null");
			}
			return null;
		}
		// Only the path component of the URI is used, so the file is opened as a local path. A URI
		// whose path does not point to an existing file fails the exists check.
		File f = new File(params.uri.getPath());
		if (f == null || !f.exists()) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine +" file null or doesn';t exist");
			}
			return null;
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else		
		
		// Extra headers sent with the upload. The app key and domain go both as X-CSF- headers and
		// under the plain names appkey and appdomain, plus Content-Type taken from params.type.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("X-CSF-APPKEY",ApiConfig.getAppKey());
		hm.put("X-CSF-APPDOMAIN",ApiConfig.getAppDomain());
		hm.put("appkey",ApiConfig.getAppKey());
		hm.put("appdomain",ApiConfig.getAppDomain());
		hm.put("Content-Type",params.type);

		JSONObject oJsonResp = oRest.executeMultiPartPost(sLogin, sPassword, params.partname, params.name, f, hm);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		// Logs the raw JSON reply before the result check, so failed uploads also show whatever
		// body came back.
		if (MyLog.DEBUG) MyLog.d(TAG,"END:"+routine+(oJsonResp != null ? oJsonResp.toString() : " resp is null"));
		
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScUploadFileResponse resp = new ScUploadFileResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine+(oJsonResp != null ? oJsonResp.toString() : " resp is null"));
			return resp;
		}//else
	
	} //uploadFile
	
	/**
	 * API to upload raw bytes as a multipart post.
	 */
	public static ScUploadFileResponse uploadFileBytes(String sLogin , String sPassword, ScUploadFile params, byte[] data){
		// Uploads an in-memory byte array instead of a file. Only params is checked for null, and
		// its name and type go to executeMultiPartPost with the bytes. Logs and timestamps use the
		// uploadFile label, so entries from both upload methods look alike.
		String routine = "uploadFile";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/upload";
		if (params == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine +"params empty or null");
			}
			return null;
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else		
		
		// Sends the same app key and domain headers as uploadFile but without a Content-Type
		// entry. The type travels as an argument of executeMultiPartPost instead.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("X-CSF-APPKEY",ApiConfig.getAppKey());
		hm.put("X-CSF-APPDOMAIN",ApiConfig.getAppDomain());
		hm.put("appkey",ApiConfig.getAppKey());
		hm.put("appdomain",ApiConfig.getAppDomain());
		
		JSONObject oJsonResp = oRest.executeMultiPartPost(sLogin, sPassword, params.name, params.type, data, hm);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScUploadFileResponse resp = new ScUploadFileResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else
	
	} //uploadFileBytes
	
	/*
	 * API to get activities
	 */
	public static ScActivityListResponse getActivityList(String sLogin , String sPassword, ArrayList<Integer> feeds, int max, String start, String end, 
				String type, String tz, String dst, String fmt){
		// Lists activities, building the query in a StringBuffer. Numeric max is left out when -1
		// and string filters when empty. tz is sent only when both tz and dst are present. Values
		// are appended unencoded, so callers must pass query-safe text.
		String routine = "ScActivityList";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		StringBuffer sb = new StringBuffer("/urest1.0/sc/activity");
		sb.append("?");
		// feed is the only parameter written without a leading &, so it has to come first. With
		// feeds 1 and 2 and max 20, the query starts ?feed= followed by JsonUtils.getArrayUri
		// output and then &max=20. Without feeds it begins ?&max=20.
		if (feeds != null && !feeds.isEmpty()) {
			sb.append("feed=");
			sb.append(JsonUtils.getArrayUri(feeds));
		}
		if (max != -1) {
			sb.append("&max=");
			sb.append(max);
		}
		if (!MyUtils.isEmpty(start)) {
			sb.append("&start=");
			sb.append(start);
		}
		if (!MyUtils.isEmpty(end)) {
			sb.append("&end=");
			sb.append(end);
		}
		if (!MyUtils.isEmpty(type)) {
			sb.append("&type=");
			sb.append(type);
		}
		// tz and dst are sent together as one value: tz, then a comma, then dst. If either is
		// empty, neither is sent.
		if (!MyUtils.isEmpty(tz) && !MyUtils.isEmpty(dst)) {
			sb.append("&tz=");
			sb.append(tz);
			sb.append(",");
			sb.append(dst);
		}
		if (!MyUtils.isEmpty(fmt)) {
			sb.append("&fmt=");
			sb.append(fmt);
		}
		String sURI = sb.toString();
		
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScActivityListResponse resp = new ScActivityListResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else
	
	} //getActivityList
	
	/*
	 * API to get call logs
	 */
	public static ScCallsListResponse getCallList(String sLogin , String sPassword, String start, String end, 
			String type, String tz, String dst){
		// Lists call logs with optional start, end and tz filters, each prefixed by &. A call with
		// only start s sends /urest1.0/sc/calls?&start=s, and one with no filters sends the path
		// with a bare trailing ?.
		String routine = "getCallList";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		StringBuffer sb = new StringBuffer("/urest1.0/sc/calls");
		sb.append("?");
		if (!MyUtils.isEmpty(start)) {
			sb.append("&start=");
			sb.append(start);
		}
		if (!MyUtils.isEmpty(end)) {
			sb.append("&end=");
			sb.append(end);
		}
		if (!MyUtils.isEmpty(tz) && !MyUtils.isEmpty(dst)) {
			sb.append("&tz=");
			sb.append(tz);
			sb.append(",");
			sb.append(dst);
		}
		
		String sURI = sb.toString();
		
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScCallsListResponse resp = new ScCallsListResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else
	
	} //getCallList
	
	/*
	 * API to get activities
	 */
	public static JSONObject getActivityListJson(String sLogin , String sPassword, ArrayList<Integer> feeds, int max, String start, String end, 
			String type, String tz, String dst, String fmt){
		// Builds exactly the same activity query as getActivityList but returns the raw JSONObject
		// instead of a wrapper. Its logs and timestamps share the ScActivityList label with
		// getActivityList.
		String routine = "ScActivityList";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		StringBuffer sb = new StringBuffer("/urest1.0/sc/activity");
		sb.append("?");
		if (feeds != null && !feeds.isEmpty()) {
			sb.append("feed=");
			sb.append(JsonUtils.getArrayUri(feeds));
		}
		if (max != -1) {
			sb.append("&max=");
			sb.append(max);
		}
		if (!MyUtils.isEmpty(start)) {
			sb.append("&start=");
			sb.append(start);
		}
		if (!MyUtils.isEmpty(end)) {
			sb.append("&end=");
			sb.append(end);
		}
		if (!MyUtils.isEmpty(type)) {
			sb.append("&type=");
			sb.append(type);
		}
		if (!MyUtils.isEmpty(tz) && !MyUtils.isEmpty(dst)) {
			sb.append("&tz=");
			sb.append(tz);
			sb.append(",");
			sb.append(dst);
		}
		if (!MyUtils.isEmpty(fmt)) {
			sb.append("&fmt=");
			sb.append(fmt);
		}
		String sURI = sb.toString();
		
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
		
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			// On success the unparsed JSON is returned as is. On failure it returns null, as the
			// wrapped version does.
			return oJsonResp;
		}//else
	
	} //getActivityListJson
	
	
	/*
	 * API to get tagged activities
	 */
	public static ScTagActivityListResponse getTaggedActivityList(String sLogin , String sPassword, ArrayList<String> feeds, String args){
		// Lists tagged activities. Tag IDs go in as tid= followed by JsonUtils.getArrayUri output,
		// then args is appended verbatim.
		String routine = "ScActivityList";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		StringBuffer sb = new StringBuffer("/urest1.0/sc/tagged");
		sb.append("?");
		if (feeds != null && !feeds.isEmpty()) {
			sb.append("tid=");
			sb.append(JsonUtils.getArrayUri(feeds));
		}		
		// args lands directly after the tid list or the bare ?, so extra parameters in it need
		// their own & separators. Pass an empty string for none, since StringBuffer.append writes
		// a null String as the text null.
		sb.append(args);
		
		String sURI = sb.toString();
		
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScTagActivityListResponse resp = new ScTagActivityListResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else
	
	} //getTaggedActivityList
	
	/**
	 * API to create or update a comment.
	 * @param attach - attachment ids appended to the request
	 */
	public static SccreateUpdateCommentResponse createUpdateComment(String sLogin , String sPassword, ScActivityComment params, ArrayList<String> attach){
		// Creates or updates a comment from params, with attachment IDs numbered from attach1
		// exactly as in createUpdatePost. Null params return null without a request.
		String routine = "createUpdateComment";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/comment";
		if (params == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine +"params empty or null");
			}
			return null;
		}
		sURI += JsonUtils.getUri(params);
		if (attach != null && !attach.isEmpty()) {
			for (int i=1; i <= attach.size(); i++) {
				sURI += "&attach"+i+"="+attach.get(i-1);
			}
		}
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			SccreateUpdateCommentResponse resp = new SccreateUpdateCommentResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else

	} //createUpdateComment
	
	/**
	 * API to like or unlike an activity.
	 */
	public static ScLikeUnlikeResponse likeUnlike(String sLogin , String sPassword, ScActivityLike params){
		// Likes or unlikes an activity from the fields in params. Null params return null before
		// any request. Otherwise the result is the parsed ScLikeUnlikeResponse, or null on
		// RestClient failure.
		String routine = "likeUnlike";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/like";
		if (params == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine +"params empty or null");
			}
			return null;
		}
		sURI += JsonUtils.getUri(params);
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScLikeUnlikeResponse resp = new ScLikeUnlikeResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else

	} //likeUnlike
	
	/**
	 * Pins an item when pinid is -1, otherwise unpins the given pin.
	 */
	public static ScPinUnpinResponse pinUnpin(String sLogin , String sPassword, String aid, String feedid, String uid, String id, String type, String thread, int pinid){
		// Builds either a pin or an unpin request. With pinid -1 the path is /urest1.0/sc/pin, and
		// aid, feedid, uid, id, type and thread are added when not empty. Any other pinid sends
		// /urest1.0/sc/unpin?pinid=N and ignores every other argument.
		String routine = "pinUnpin";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI;
		if (pinid == -1) {
			sURI = "/urest1.0/sc/pin";
		} else {
			sURI = "/urest1.0/sc/unpin";
		}
		if (pinid != -1) {
			sURI += "?pinid="+pinid;
		} else {
			
			if (!MyUtils.isEmpty(aid)) {
				// The separator is ? for the first parameter added and & after that, so the query
				// is well formed whichever subset is present. feedid 7 and type post alone give
				// /urest1.0/sc/pin?feedid=7&type=post, and no values leave the bare path. Values
				// are not encoded.
				sURI += (sURI.contains("?")) ? "&" : "?";
				sURI += "aid="+aid;
			}

			if (!MyUtils.isEmpty(feedid)) {
				sURI += (sURI.contains("?")) ? "&" : "?";
				sURI += "feedid="+feedid;
			}
			
			if (!MyUtils.isEmpty(uid)) {
				sURI += (sURI.contains("?")) ? "&" : "?";
				sURI += "uid="+uid;
			}
			
			if (!MyUtils.isEmpty(id)) {
				sURI += (sURI.contains("?")) ? "&" : "?";
				sURI += "id="+id;
			}
	
			if (!MyUtils.isEmpty(type)) {
				sURI += (sURI.contains("?")) ? "&" : "?";
				sURI += "type="+type;
			}
			
			if (!MyUtils.isEmpty(thread)) {
				sURI += (sURI.contains("?")) ? "&" : "?";
				sURI += "thread="+thread;
			}
		}
		
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScPinUnpinResponse resp = new ScPinUnpinResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else

	} //pinUnpin
	
	/*
	 * API to get customers
	 */
	public static ScCustomerListResponse getCustomerList(String sLogin , String sPassword, int max, long created, long modified, long touched, int abid, 
				String tnum){
		// Lists customers filtered by max, created, modified, touched, abid and tnum. Each numeric
		// filter is left out when -1, and tnum when empty. Every parameter carries a leading &, so
		// max 50 with the rest unset gives /urest1.0/sc/customers?&max=50. Values are not encoded.
		String routine = "ScActivityList";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		StringBuffer sb = new StringBuffer("/urest1.0/sc/customers");
		sb.append("?");
		if (max != -1) {
			sb.append("&max=");
			sb.append(max);
		}
		if (created != -1) {
			sb.append("&created=");
			sb.append(created);
		}
		if (modified != -1) {
			sb.append("&modified=");
			sb.append(modified);
		}
		if (touched != -1) {
			sb.append("&touched=");
			sb.append(touched);
		}
		if (abid != -1) {
			sb.append("&abid=");
			sb.append(abid);
		}
		if (!MyUtils.isEmpty(tnum)) {
			sb.append("&tnum=");
			sb.append(tnum);
		}
		String sURI = sb.toString();
		
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScCustomerListResponse resp = new ScCustomerListResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else
	
	} //getCustomerList
	
	/**
	 * API for a single customer; mergewith names a customer to merge into it.
	 */
	public static ScCustomerResponse getCustomer(String sLogin , String sPassword, ScCustomerGson params, String mergewith){
		// Fetches or edits a single customer described by params, optionally with the customer
		// named by mergewith to merge into it. Null params return null before any request.
		String routine = "ScActivityList";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/customer";
		if (params == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine +"params empty or null");
			}
			return null;
		}
		sURI += JsonUtils.getUri(params);
		// getUri output writes booleans as true and false, and the server expects y and n. Only
		// whole values equal to true or false are rewritten, and mergewith is added afterwards.
		sURI = sURI.replaceAll("=true(?=&|$)", "=y");
		// For example, ?abid=5&favorite=true&company=false becomes ?abid=5&favorite=y&company=n. A
		// value such as trueblue stays unchanged, because the lookahead requires & or the end of
		// the string right after the word.
		sURI = sURI.replaceAll("=false(?=&|$)", "=n");
		// mergewith is appended unencoded and only when non-empty.
		if (!MyUtils.isEmpty(mergewith)) sURI+="&mergewith="+mergewith;
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScCustomerResponse resp = new ScCustomerResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else
	}
	
	/**
	 * Fetches the account settings with a bare path and no query. Apart from the endpoint and the
	 * ScSettingsResponse wrapper, it follows the same flow as getCustomers, log labels included.
	 */
	public static ScSettingsResponse getSettings(String sLogin, String sPassword){
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getCustomers");
		String sURI = "/urest1.0/sc/settings"; 
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, "getCustomers:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, "getCustomers:null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"getCustomers:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"getCustomers:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getCustomers:err");
			return null;
		}else {
			ScSettingsResponse oCustomersResp = new ScSettingsResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getCustomers");
			return oCustomersResp;
		}//else
	} //getSettings

	/**
	 * Creates a customer or updates an existing one through the customer endpoint. Each field of
	 * cust is sent as a query parameter encoded with Android's Uri.encode. With cust null the path
	 * ends in a lone ?, and the request is still sent.
	 */
	public static ScCreateUpdateCustomerResponse createUpdateCustomer(String sLogin, String sPassword, ScCustomer cust) {
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:outdial");
		StringBuffer sb = new StringBuffer("?");
		if(cust != null) {
			// abid is sent only for a non-zero ID whose state is not 3. Otherwise the request
			// carries no abid.
			if(cust.getAbId() != 0 && cust.getState() != 3)
				sb.append("&abid=" + cust.getAbId());
			if(!MyUtils.isEmpty(cust.getFileAs()))
				sb.append("&fileas=" + Uri.encode(cust.getFileAs()));
			// Last and first names are sent whenever they are non-null, even when empty, whereas
			// fileas is skipped when empty.
			if(cust.getLastName() != null)
				sb.append("&lastname=" + Uri.encode(cust.getLastName()));
            if(cust.getFirstName() != null)
            	sb.append("&firstname=" + Uri.encode(cust.getFirstName()));
			// company and favorite are always present. favorite 0 becomes n, and any other value,
			// such as 2, becomes y.
			sb.append("&company=" + (cust.isCompany() ? "y" : "n"));
			String fav;
			if(cust.getFavorite() == 0)
				fav = "n";
			else
				fav = "y";
			sb.append("&favorite=" + fav);

			// Each of the four number lists is iterated directly, so getMobile, getWork, getHome
			// and getOther must return non-null lists when cust is set. Every number is cleaned
			// with MyUtils.cleanPhoneNumber and repeated under its own key, so two mobile numbers
			// give two mobile parameters. Numbers that clean down to empty are dropped.
			ArrayList<String> num = cust.getMobile();
			for(String s : num) {
				s = MyUtils.cleanPhoneNumber(s);
				if(!MyUtils.isEmpty(s))
					sb.append("&mobile=" + Uri.encode(s));
			}
			num = cust.getWork();
			for(String s : num) {
				s = MyUtils.cleanPhoneNumber(s);
				if(!MyUtils.isEmpty(s))
					sb.append("&work=" + Uri.encode(s));
			}
			num = cust.getHome();
			for(String s : num) {
				s = MyUtils.cleanPhoneNumber(s);
				if(!MyUtils.isEmpty(s))
					sb.append("&home=" + Uri.encode(s));
			}
			num = cust.getOther();
			for(String s : num) {
				s = MyUtils.cleanPhoneNumber(s);
				if(!MyUtils.isEmpty(s))
					sb.append("&other=" + Uri.encode(s));
			}
		}
		
		String sQuery = sb.toString();
		String sURI = "/urest1.0/sc/customer"+sQuery;
		if (MyLog.VERBOSE){
			MyLog.v(TAG, "createCustomer:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){
				MyLog.e(TAG, "createCustomer:null RestClient");
			}
			return null;
		}//else
		if(MyLog.DEBUG) MyLog.d(TAG,"Authenticating with username="+sLogin);
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"createCust:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"createCust:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:createCust:err");
			return null;
		}//if

		ScCreateUpdateCustomerResponse oCreateCustResponse = new ScCreateUpdateCustomerResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:createCust");
		return oCreateCustResponse;
	} //createUpdateCustomer

	/**
	 * Deletes a customer by sending its abid, when non-zero, with an empty fileas value and no
	 * other fields. Returns false on RestClient failure, and otherwise the success flag of the
	 * parsed reply.
	 */
	public static boolean deleteCustomer(String sLogin, String sPassword, ScCustomer cust) {
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:outdial");
		StringBuffer sb = new StringBuffer("?");
		if(cust != null) {
			if(cust.getAbId() != 0)
				sb.append("&abid=" + cust.getAbId());
			// fileas is always sent with an empty value when cust is given. With cust null the
			// query is a bare ?.
			sb.append("&fileas=");
		}

		String sQuery = sb.toString();
		String sURI = "/urest1.0/sc/customer"+sQuery;
		if (MyLog.VERBOSE){
			MyLog.v(TAG, "createCustomer:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){
				MyLog.e(TAG, "createCustomer:null RestClient");
			}
			return false;
		}//else
		if(MyLog.DEBUG) MyLog.d(TAG,"Authenticating with username="+sLogin);

		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"deleteCustomer:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"deleteCustomer:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:deleteCustomer:err");
			return false;
		}//if
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS && oRest.getResponseCode() != RestClient.RESPONSE_ERROR) {
			if (MyLog.ERROR) MyLog.e(TAG,"createCust:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			return false;
		}//if

		ScCreateUpdateCustomerResponse oCreateCustResponse = new ScCreateUpdateCustomerResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:createCust");
		// Success is read from the parsed reply, so a request that reached the server can still
		// return false.
		return oCreateCustResponse != null ? oCreateCustResponse.getSuccess() : false;
	}


	/**
	 * Merges the customer with ID mergeeAbid into the one with ID mergeToAbid. Both IDs must be
	 * non-empty; otherwise null comes back with no request sent. The IDs are placed in the query
	 * unencoded, as ?abid=<to>&mergewith=<mergee>.
	 */
	public static ScCreateUpdateCustomerResponse mergeCustomers(String sLogin, String sPassword, String mergeToAbid, String mergeeAbid) {
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:mergeCustomers");
		StringBuffer sb = new StringBuffer("?");
		if(!MyUtils.isEmpty(mergeeAbid) && !MyUtils.isEmpty(mergeToAbid)) {

			sb.append("abid=" + mergeToAbid + "&mergewith="+mergeeAbid);

			String sQuery = sb.toString();
			String sURI = "/urest1.0/sc/customer"+sQuery;
			if (MyLog.VERBOSE){
				MyLog.v(TAG, "mergeCustomers:URI:"+sURI);
			}
			RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
			if (oRest == null) {
				if (MyLog.ERROR){
					MyLog.e(TAG, "mergeCustomers:null RestClient");
				}
				return null;
			}//else
			if(MyLog.DEBUG) MyLog.d(TAG,"Authenticating with username="+sLogin);

			JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
			m_nLastHttpResponseCode = oRest.getHttpResponseCode();
			m_nLastResponseCode = oRest.getResponseCode();
			if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
				if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
					if (MyLog.ERROR) MyLog.e(TAG,"mergeCustomers:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
				}else {
					if (MyLog.ERROR) MyLog.e(TAG,"mergeCustomers:ERROR:"+ oRest.getExceptionString());
				}
				MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:createCust:err");
				return null;
			}//if

			ScCreateUpdateCustomerResponse oCreateCustResponse = new ScCreateUpdateCustomerResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:mergeCustomers");
			return oCreateCustResponse;
		}
		// Reached only when one of the IDs is empty. No request was sent, so the stored codes
		// still describe the previous call.
		return null;
	}

	/**
	 * Lists SMS threads. A non-empty sTouchedSince is encoded and sent as touched, and an empty
	 * one sends the bare path.
	 */
	public static ScSmsThreadsResponse getSmsThreads(String sLogin, String sPassword, String sTouchedSince) {
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"BEGIN:getSmsThreadsResp touchedSince="+MyUtils.STR(sTouchedSince));
		String sURI = "/urest1.0/sc/sms/threads";
		if(MyUtils.notEmpty(sTouchedSince))
			sURI += "?touched="+MyUtils.encode(sTouchedSince);
		if (MyLog.VERBOSE) MyLog.v(TAG, "getSmsThreadsResp:URI:"+sURI);

		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR) MyLog.e(TAG, "getSmsThreadsResp:null RestClient");
			return null;
		}//else

		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"getSmsThreadsResp:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"getSmsThreadsResp:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getSmsThreadsResp:err");
			return null;
		}else {
			ScSmsThreadsResponse oSmsThreadsResp = new ScSmsThreadsResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getSmsThreadsResp");
			return oSmsThreadsResp;
		}//else
	} //getSmsThreads

	/**
	 * Fetches one thread with server defaults. -1 keeps max out of the query, and the thread ID
	 * and start time are null, so neither is sent.
	 */
	public static ScSmsThreadResponse getSmsThread(String sLogin, String sPassword, String sThreadNumber, String sThreadType) {
		final int iUseMaxServerDefault = -1;
		final String sThreadIdNoneProvided = null;
		final String sStartTimeNoneProvided = null;
		return getSmsThread(sLogin, sPassword, sThreadNumber, sThreadType, iUseMaxServerDefault, sThreadIdNoneProvided, sStartTimeNoneProvided);
	} //getSmsThread

	/**
	 * Marks a thread read by requesting it with nomwi=y. Max 0 goes into the query as &max=0,
	 * since the full overload only omits negative values. The result is true exactly when
	 * RestClient reported success; the reply itself is not inspected.
	 */
	public static boolean markSmsThreadAsRead(String sLogin, String sPassword, String sThreadNumber, String sThreadType) {
		boolean bMarkThreadAsRead = true;
		final int iUseMaxServerDefault = 0;
		final String sThreadIdNoneProvided = null;
		final String sStartTimeNoneProvided = null;
		ScSmsThreadResponse scResp = getSmsThread(sLogin, sPassword, sThreadNumber, sThreadType, iUseMaxServerDefault, sThreadIdNoneProvided, sStartTimeNoneProvided, bMarkThreadAsRead);
		return (scResp != null);
	} //markSmsThreadAsRead
	
	/**
	 * Same as the full overload with bMarkThreadAsRead false, so nomwi is left out.
	 */
	public static ScSmsThreadResponse getSmsThread(String sLogin, String sPassword, String sThreadNumber, String sThreadType, int iMax, String sThreadId, String sStartTime) {
		boolean bMarkThreadAsRead = false;
		return getSmsThread(sLogin, sPassword, sThreadNumber, sThreadType, iMax, sThreadId, sStartTime, bMarkThreadAsRead);
	} //getSmsThread

	/**
	 * Fetches a thread's messages. Number and type are required, and an empty one returns null
	 * before any request. Both are trimmed and encoded: the number as a path segment and the type
	 * as the first query value. For number 42, type sms and max 20 the path is
	 * /urest1.0/sc/sms/thread/42?type=sms&max=20. id and starttime follow when non-empty, and
	 * nomwi=y comes last when marking the thread read.
	 */
	public static ScSmsThreadResponse getSmsThread(String sLogin, String sPassword, String sThreadNumber, String sThreadType, int iMax, String sThreadId, String sStartTime, boolean bMarkThreadAsRead) {
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"BEGIN:getSmsThreadResp number="+sThreadNumber);
		String sURI = "/urest1.0/sc/sms/thread/";
		if(MyUtils.isEmpty(sThreadNumber)) {
			if (MyLog.WARNING) MyLog.w(TAG, "getSmsThread:missing threadId");
			return null;
		}
		if(MyUtils.isEmpty(sThreadType)) {
			if (MyLog.WARNING) MyLog.w(TAG, "getSmsThread:missing threadType");
			return null;
		}

		sURI += MyUtils.encode(sThreadNumber.trim());
		sURI += "?type=" + MyUtils.encode(sThreadType.trim());
		// max is sent for any value from 0 up. Negative values, such as the -1 from the short
		// overload, leave it out.
		if(iMax >= 0)
			sURI += "&max=" + iMax;
		if(MyUtils.notEmpty(sThreadId))
			sURI += "&id=" + MyUtils.encode(sThreadId.trim());
		if(MyUtils.notEmpty(sStartTime))
			sURI += "&starttime="+MyUtils.encode(sStartTime.trim());
		if(bMarkThreadAsRead)
			sURI += "&nomwi=y";
		if (MyLog.VERBOSE) MyLog.v(TAG, "getSmsThread:URI:"+sURI);

		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR) MyLog.e(TAG, "getSmsThread:null RestClient");
			return null;
		}//else

		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"getSmsThread:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"getSmsThread:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getSmsThread:err");
			return null;
		}else {
			ScSmsThreadResponse oSmsThreadResp = new ScSmsThreadResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:getSmsThreads");
			return oSmsThreadResp;
		}//else
	} //getSmsThread
	
	/**
	 * Sends a text message. sNumberTo and sTxt are required. sType picks the addressing: internal
	 * sends touid, adteam sends touids, and any other type sends to plus from, where from is then
	 * also required. sType must be non-null because equalsIgnoreCase is called on it. Missing
	 * input returns null before any request.
	 */
	public static ScSendSmsResponse sendSms(String sLogin, String sPassword, String sType, String sNumberTo, String sNumberFrom, String sTxt, ArrayList<String> alAttachmentHandles) {
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"BEGIN:sendSms");
		if(MyUtils.isEmpty(sNumberTo) || MyUtils.isEmpty(sTxt)) {
			if (MyLog.WARNING) MyLog.w(TAG, "sendSms:Invalid Input:to="+MyUtils.STR(sNumberTo)+" from="+MyUtils.STR(sNumberFrom)+" txt="+MyUtils.STR(sTxt));
			return null;
		}
		String sQuery=null;
		if(sType.equalsIgnoreCase("internal"))
			sQuery = "?&touid="+ MyUtils.encode(sNumberTo) + "&txt=" + MyUtils.encode(sTxt);
		else if(sType.equalsIgnoreCase("adteam"))
			sQuery = "?&touids="+ MyUtils.encode(sNumberTo) + "&txt=" + MyUtils.encode(sTxt);
		else {
			if (MyUtils.isEmpty(sNumberFrom)) {
				if (MyLog.WARNING) MyLog.w(TAG, "sendSms:Invalid Input:to="+MyUtils.STR(sNumberTo)+" from="+MyUtils.STR(sNumberFrom)+" txt="+MyUtils.STR(sTxt));
				return null;
			}
			sQuery = "?&to="+ MyUtils.encode(sNumberTo) + "&from="+ MyUtils.encode(sNumberFrom) + "&txt=" + MyUtils.encode(sTxt);
		}
		// Unlike posts and comments, attachments here repeat the same key: two handles a and b add
		// &attach=a&attach=b, unencoded.
		if (alAttachmentHandles != null && !alAttachmentHandles.isEmpty()) {
			for (int i=1; i <= alAttachmentHandles.size(); i++)
				sQuery+= "&attach="+alAttachmentHandles.get(i-1);
		}
		String sURI = "/urest1.0/sc/sms/send" + sQuery;
		if (MyLog.VERBOSE){
			MyLog.v(TAG, "sendSms:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){
				MyLog.e(TAG, "sendSms:null RestClient");
			}
			return null;
		}//else
		if(MyLog.DEBUG) MyLog.d(TAG,"Authenticating with username="+sLogin);

		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"sendSms:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,"sendSms:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:sendSms:err");
			return null;
		}//if

		ScSendSmsResponse oSendSmsResponse = new ScSendSmsResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:sendSms");
		return oSendSmsResponse;
	} //sendSms
	
	/**
	 * API to get or set status
	 */
	public static ScgetSetStatusResponse getSetStatus(String sLogin , String sPassword, ScStatus params){
		// Reads or sets the user's status. Null params is logged and the request is still sent
		// with the bare path. Otherwise the getUri output for params is appended.
		String routine = "getSetStatus";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/status";
		if (params == null) {
			if (MyLog.ERROR){ 
				MyLog.i(TAG, routine+"params empty or null");
			}
		} else {
			sURI += JsonUtils.getUri(params);
		}
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScgetSetStatusResponse resp = new ScgetSetStatusResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else

	} //getSetStatus
	
	/**
	 * Variant taking a prepared query string. A non-empty arg is appended after ? exactly as
	 * given, so it must already be encoded. Empty or null sends the bare path.
	 */
	public static ScgetSetStatusResponse getSetStatus(String sLogin, String sPassword, String arg){
		String routine = "getSetStatus";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/status";
		if (!MyUtils.isEmpty(arg))
			sURI += "?"+arg;
		
		if (MyLog.VERBOSE) MyLog.v(TAG, routine+":URI:"+sURI);
		
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR) MyLog.e(TAG, routine+":null RestClient");
			return null;
		}
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScgetSetStatusResponse resp = new ScgetSetStatusResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}
	}
	
	/**
	 * Reads or sets reach-me settings from params. As in getSetStatus, null params still send the
	 * bare /urest1.0/sc/reachme request rather than returning early.
	 */
	public static ScReachMeResponse getSetReachMe(String sLogin, String sPassword, ScNorrolorMe params){
		String routine = "getSetReachMe";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/reachme";
		if (params == null) {
			if (MyLog.ERROR){ 
				MyLog.i(TAG, routine+"params empty or null");
			}
		} else {
			sURI += JsonUtils.getUri(params);
		}
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScReachMeResponse resp = new ScReachMeResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else

	} //getSetReachMe	
	
	/**
	 * Writes to the same reachme endpoint, appending a caller-built query string after ? verbatim.
	 * Null params sends the bare path.
	 */
	public static ScReachMeResponse setSchedule(String sLogin, String sPassword, String params){
		String routine = "setSchedule";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/reachme";
		if (params == null) {
			if (MyLog.ERROR){ 
				MyLog.i(TAG, routine+"params empty or null");
			}
		} else {
			sURI += "?"+params;
		}
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScReachMeResponse resp = new ScReachMeResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else

	} //setSchedule
	
	/**
	 * change pin
	 */
	public static ScChangePinResponse changePIN(String sLogin, String sPassword, String npin){
		// Changes the PIN of the account by sending the new value as pin, unencoded. A null npin
		// still sends the request, just without a pin parameter.
		String routine = "changePIN";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/changepin";
		if (npin == null) {
			if (MyLog.ERROR){ 
				MyLog.i(TAG, routine+"params empty or null");
			}
		} else {
			sURI += "?pin="+npin;
		}
		if (MyLog.VERBOSE){ 
			// The verbose log swaps pin=<value> for pin=**** so the new PIN is not written to the
			// log.
			MyLog.v(TAG, routine+":URI:"+(npin == null ? sURI : sURI.replace("pin="+npin, "pin=****")));
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScChangePinResponse resp = new ScChangePinResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else

	} //changePIN
	
	/**
	 * Logs in through the status endpoint, carrying the user handle and PIN in the query rather
	 * than as credentials, alongside the same device fields as register. Authentication failures
	 * are logged as warnings and HTTP errors as errors; either way null comes back. On success the
	 * ScgetSetStatusResponse is returned, and a 202 error code is only logged.
	 */
	public static ScgetSetStatusResponse doLogin(Context iCtx, String sAppStoreReferrer, String sUserHandle,String sPin) {
		if(MyLog.ERROR_LOCAL) MyLog.le(TAG,"doLogin:IS IT WORKING?");
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"BEGIN:doLogin");
		String sAppDomain = ApiConfig.getAppDomain();
		String sAppStore = ApiConfig.getAppStore();
		String sClientVersion = AndroidUtils.getClientVersion(iCtx);
		String sOs = AndroidUtils.getOS(iCtx);
		String sClientId = AndroidUtils.getClientId(iCtx);
		String sManufacturer = android.os.Build.MANUFACTURER;
		String sModel = android.os.Build.MODEL;
		String sProduct = android.os.Build.PRODUCT;
		String sBrand = android.os.Build.BRAND;
		String sQuery = "?appdomain=" + MyUtils.encode(sAppDomain) + "&pin=" + MyUtils.encode(sPin) + "&user=" + MyUtils.encode(sUserHandle);
		
		if (!MyUtils.isEmpty(sClientId))
			sQuery += "&hwid=" + MyUtils.encode(sClientId);
		if (!MyUtils.isEmpty(sOs))
			sQuery += "&os=" + MyUtils.encode(sOs);
		if (!MyUtils.isEmpty(sClientVersion))
			sQuery += "&cv=" + MyUtils.encode(sClientVersion);
		
		if (!MyUtils.isEmpty(sAppStore))
			sQuery += "&as=" + MyUtils.encode(sAppStore);

		if (!MyUtils.isEmpty(sAppStoreReferrer))
			sQuery += "&asref=" + MyUtils.encode(sAppStoreReferrer);

		if (!MyUtils.isEmpty(sManufacturer))
			sQuery += "&mfg=" + MyUtils.encode(sManufacturer);

		if (!MyUtils.isEmpty(sModel))
			sQuery += "&mod=" + MyUtils.encode(sModel);

		if (!MyUtils.isEmpty(sBrand))
			sQuery += "&bra=" + MyUtils.encode(sBrand);

		if (!MyUtils.isEmpty(sProduct))
			sQuery += "&prod=" + MyUtils.encode(sProduct);

		String sURI = "/urest1.0/sc/status" + sQuery;
		
		if (MyLog.VERBOSE){ 
			// The pin is masked in its encoded form, because that is how it appears in sURI.
			MyLog.v(TAG, "doLogin:URI:"+sURI.replace("pin=" + MyUtils.encode(sPin), "pin=****"));
		}

		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, "doLogin:null RestClient");
			}
			return null;
		}
		
		// execute() runs without a login or password, so the handle and PIN travel only in the
		// query.
		JSONObject oJsonResp = oRest.execute();
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,"DoLogin:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_AUTHENTICATION_ERROR) {
				if (MyLog.WARNING) MyLog.w(TAG, "DoLogin:Auth Error:"+ oRest.getExceptionString());
			} else {
				if (MyLog.WARNING) MyLog.w(TAG,"DoLogin:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,	"END:doLogin:err");
			return null;
		} else {
			ScgetSetStatusResponse oRegResp = new ScgetSetStatusResponse(oJsonResp);
			if (MyLog.DEBUG)MyLog.d(TAG, "m_nLastResponseCode = " + m_nLastResponseCode + "\nerror code =" + oRegResp.getErrorCode());

			try {
				if(oRegResp.getErrorCode() == 202 && MyLog.WARNING) MyLog.w(TAG, "error code=202:"+ oRegResp.getErrorMessage());
			} catch (Exception e) {
				if (MyLog.ERROR) MyLog.e(TAG, "doLogin:ERROR:setting cid state: " + e.toString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:register");
			return oRegResp;
		} // else
	} //doLogin
	

	/**
	 * follow or unfollow a feed
	 * @param isfollow - true to follow, false to unfollow
	 */
	public static ScFollowResponse followFeed(String sLogin , String sPassword, ScFollow params, boolean isfollow){
		// Follows a feed through /urest1.0/sc/join when isfollow is true, or leaves it through
		// /urest1.0/sc/unjoin otherwise. Null params is logged and falls through to the final
		// return null without any request, leaving the stored codes unchanged.
		String routine = "followFeed";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI;
		if (isfollow) {
			sURI = "/urest1.0/sc/join";
		} else {
			sURI = "/urest1.0/sc/unjoin";
		}
		if (params == null) {
			if (MyLog.ERROR){ 
				MyLog.i(TAG, routine+"params empty or null");
			}
		} else {
			sURI += JsonUtils.getUri(params);
			
			if (MyLog.VERBOSE){ 
				MyLog.v(TAG, routine+":URI:"+sURI);
			}
			RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
			if (oRest == null) {
				if (MyLog.ERROR){ 
					MyLog.e(TAG, routine+":null RestClient");
				}
				return null;
			}//else
			JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
			m_nLastHttpResponseCode = oRest.getHttpResponseCode();
			m_nLastResponseCode = oRest.getResponseCode();
			if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
				if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
					if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
				}else {
					if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
				}
				MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
				return null;
			}else {
				ScFollowResponse resp = new ScFollowResponse(oJsonResp);
				MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
				return resp;
			}//else
		}
		return null;

	} //followFeed
	
	/**
	 * gets tags for specified feeds or all feeds
	 */
	public static ScTagResponse getTagList(String sLogin , String sPassword, ArrayList<Integer> feeds){
		// Lists tags for the given feed IDs, or for all feeds when the list is null or empty; in
		// that case the bare path is sent.
		String routine = "getTagList";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+routine);
		String sURI = "/urest1.0/sc/tags";
		if (feeds != null && !feeds.isEmpty()) {
			String append = "?feed=";
			// IDs are joined with commas. Feeds 3 and 5 first build the text ?feed=3,5 followed by
			// a comma, which the substring below removes.
			for(int i : feeds) {
				append += i+",";
			}
			// drop the trailing comma
			sURI += append.substring(0, append.length()-1);
		}
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, routine+":URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, routine+":null RestClient");
			}
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG,routine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return null;
		}else {
			ScTagResponse resp = new ScTagResponse(oJsonResp);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+routine);
			return resp;
		}//else

	} //getTagList
	
	/**
	 * gets the voip params for logged in user
	 */
	public static ScVoipResponse getVoipParameters(String sLogin, String sPassword) {
		// Fetches the VoIP parameters for the account with a bare path. Returns the parsed
		// ScVoipResponse, or null on RestClient failure.
		String sRoutine = "getVoipParams";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+sRoutine); 
		String sUri = "/urest1.0/sc/voip";
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, sRoutine+":URI:"+sUri);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sUri);
		if (oRest == null) {
			if (MyLog.ERROR) MyLog.e(TAG, sRoutine+":null RestClient");
			return null;
		}//else
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG, sRoutine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG, sRoutine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+sRoutine);
			return null;
		}//if
		ScVoipResponse oCustomersResp = new ScVoipResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+sRoutine);
		return oCustomersResp;
	} //getVoipParameters
	
	/**
	 * Calls the sendpin endpoint with the encoded email as its only parameter.
	 */
	public static ScSendPinResponse sendPin(String sEmail) {
		String sRoutine = "pinReset";
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:"+sRoutine); 
		String sUri = "/urest1.0/sc/sendpin";
		sUri+="?email="+MyUtils.encode(sEmail);
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, sRoutine+":URI:"+sUri);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sUri);
		if (oRest == null) {
			if (MyLog.ERROR) MyLog.e(TAG, sRoutine+":null RestClient");
			return null;
		}//else
		
		// Both credentials are null, so this request carries no login or password.
		JSONObject oJsonResp = oRest.execute(null, null);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG, sRoutine+":HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG, sRoutine+":ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+sRoutine);
			return null;
		}//if
		ScSendPinResponse p = new ScSendPinResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP,"END:"+sRoutine);
		return p;
	} //sendPin
	
	/**
	 * Sends a client ID to the setcid endpoint. sCID goes into the query unencoded, so it must
	 * already be query-safe.
	 */
	public static ScSetClientIdResponse setCID(String sLogin, String sPassword, String sCID) {
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:setCID");
		String sQuery = "?cid="+sCID;
		String sURI = "/urest1.0/sc/setcid"+ sQuery;
		if (MyLog.VERBOSE){ 
			MyLog.v(TAG, "setCID:URI:"+sURI);
		}
		RestClient oRest = new RestClient(ApiConfig.getRestServer(),ApiConfig.getRestServerPort(),ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(),sURI);
		if (oRest == null) {
			if (MyLog.ERROR){ 
				MyLog.e(TAG, "setCID:null RestClient");
			}
			return null;
		}//else
		if(MyLog.DEBUG) MyLog.d(TAG,"setCID:Authenticating! sLogin="+sLogin);
		JSONObject oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) {
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) {
				if (MyLog.ERROR) MyLog.e(TAG, "setCID:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+ oRest.getExceptionString());
			}else {
				if (MyLog.ERROR) MyLog.e(TAG, "setCID:ERROR:"+ oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setCID:err");
			return null;
		}
		ScSetClientIdResponse p = new ScSetClientIdResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:setCID");
		return p;
	} //setCID

	/**
	 * Issues one directory request with null params, so the bare /urest1.0/sc/directory path is
	 * sent. The result is discarded; only the log shows the outcome.
	 */
	public static void main(String[] args) {
		String login = "user@mail.example";
		String pass = "0000";
		getDirectoryList(login, pass, null);
	}
}
