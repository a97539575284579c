/*
 * Wraps the contacts and groups calls of a REST server as static methods. Each one builds a
 * RestClient from ApiConfig's host, port, SSL and gzip settings plus a request path, runs it with
 * the caller's login and password, and wraps the returned JSON in a typed response object.
 * Listing, deleting and addContact go through execute, with any parameters in the query string.
 * Contact and group replacement go through executeMultiPartPost, with a map of form fields and an
 * optional binary part. The group helpers near the end fill fixed nulls and delegate to
 * createUpdateGroup, and each executed request overwrites two shared static code fields.
 */
package com.norrolor.api.ct;

import com.norrolor.api.ApiConfig;
import com.norrolor.net.RestClient;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/************************
 * CtRequest - create an api request object, sends http request
 *
 *
 *
 ***********************/
public class CtRequest 
{
	private static final String TAG = "CtReq";
	/**
	 * Codes of the most recent executed request, written right after each execute or
	 * executeMultiPartPost call and read by the two getters. Both stay 0 until the first request,
	 * and any early return before execution leaves the previous values in place. Being static,
	 * they are shared by all callers of every method here.
	 */
	private static int  
		m_nLastHttpResponseCode = 0,
		m_nLastResponseCode = 0;
	
	/********
	 * create or replace a contact, sent as a multipart post (optionally with a photo part)
	 *
	 * Returns null if the request failed; the http and response codes of the last request are
	 * available from getLastHttpResponseCode() and getLastResponseCode().
	 *
	 ******/
	public static CtCreateUpdateContactResponse createUpdateContact(String sLogin, String sPwd, String sMsid, int iAbid, 
			String sFirstName, String sLastName, String sHomePhone, String sBizPhone, String sCellPhone, String sOtherPhone, 
			String sPartName, String sFileName, byte[] abPhoto)
	{
		// BEGIN/END timestamp marks bracket the request; the failure path after execution logs its
		// END mark with an :err suffix.
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:addContact");

		// The path carries no query string; every field travels in the multipart body instead.
		String sURI = "/urest1.0/contacts/replace/contact";
		
		RestClient oRest = null;
		oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
		
		if(null == oRest)
		{
			if(MyLog.ERROR) MyLog.e(TAG, "addContact:null RestClient");
			return null;
		}
		
		String sDbgInfo = "";
		JSONObject oJsonResp = null;
		
		HashMap<String, String> hmStrings = new HashMap<String, String>();
		
		// msid is only added when MyUtils.notEmpty accepts it, whereas abid is always sent, so an
		// abid of -1 still goes out as the string "-1".
		if(MyUtils.notEmpty(sMsid))
		{
			hmStrings.put("msid", sMsid);
			sDbgInfo += ":smid:" + sMsid;
		}
		
		hmStrings.put("abid", iAbid+"");
		sDbgInfo += ":abid:" + iAbid;
		
		// Each remaining field is added only when non-null; an empty string is still put in the
		// map and sent as an empty value.
		if(null != sFirstName)
		{
			hmStrings.put("firstname", sFirstName);
			sDbgInfo += ":F:" + sFirstName;
		}
		
		if(null != sLastName)
		{
			hmStrings.put("lastname", sLastName);
			sDbgInfo += ":L:" + sLastName;
		}
		
		if(null != sHomePhone)
		{
			hmStrings.put("homephone", sHomePhone);
			sDbgInfo += ":H:" + sHomePhone;
		}
		
		if(null != sBizPhone)
		{
			hmStrings.put("bizphone", sBizPhone);
			sDbgInfo += ":B:" + sBizPhone;
		}
		
		if(null != sCellPhone)
		{
			hmStrings.put("cellphone", sCellPhone);
			sDbgInfo += ":M:" + sCellPhone;
		}
		
		if(null != sOtherPhone)
		{
			hmStrings.put("otherphone", sOtherPhone);
			sDbgInfo += ":M:" + sOtherPhone;
		}
		
		// Part name, file name and photo are not form fields; here they only feed the debug string
		// and are handed separately to executeMultiPartPost below.
		if(null != sPartName)
			sDbgInfo += ":PN=" + sPartName;
		
		
		if(null != sFileName)
			sDbgInfo += ":FN=" + sFileName;
		
		
		if(null != abPhoto)
		{
			sDbgInfo += "PHOTO_NULL=false";
		}
		else
		{
			sDbgInfo += ":PHOTO_NULL=true";
		}
		
		// The collected string holds names and phone numbers and is logged only when
		// MyLog.ERROR_LOCAL is set.
		if(MyLog.ERROR_LOCAL) MyLog.le(TAG, "createUpdateCt:"+sDbgInfo);

		// Sends the form map plus the optional binary part; the returned JSON is only used once
		// the response code is confirmed as success.
		oJsonResp = oRest.executeMultiPartPost(sLogin, sPwd, sPartName, sFileName, abPhoto, hmStrings);

		// Codes are stored before the success test so that callers can still read them after a
		// null return.
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		
		// Any result other than RESPONSE_SUCCESS yields null; the HTTP error case also logs the
		// HTTP status, while other failures log only the exception text.
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS)
		{
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR)
			{
				if(MyLog.ERROR) MyLog.e(TAG, "RegistrationId:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+oRest.getExceptionString());
			}
			else
			{
				if(MyLog.ERROR) MyLog.e(TAG, "RegistrationId:ERROR:" + oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:addContact:err");
			return null;
		}
		
		CtCreateUpdateContactResponse oResp = new CtCreateUpdateContactResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:addContact");
		return oResp;

	}

	/******************
	 * get list of contacts from server
	 *
	 *****************/
	public static CtContactsResponse getContacts(String sLogin, String sPassword)
	{
		// Fills both optional values with -1 and delegates; the four-argument overload decides
		// what happens to them.
		int iMax = -1,
			iModSinceEpoch = -1;
		return getContacts(sLogin, sPassword, iMax, iModSinceEpoch);
	}

	/******************
	 * get list of contacts from server
	 *
	 * iMax and iModSinceEpoch are not sent with the request
	 *
	 *****************/
	public static CtContactsResponse getContacts(String sLogin, String sPassword, int iMax, int iModSinceEpoch)
	{
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getContacts");

		String sURI;
		
		sURI = "/urest1.0/contacts/contacts";
		
		if(MyLog.VERBOSE) MyLog.v(TAG, "getContacts:URI:"+sURI);
		
		RestClient oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);

		if(null == oRest)
		{
			if(MyLog.ERROR) MyLog.e(TAG, "getContacts:null RestClient");
			return null;
		}
		
		JSONObject oJsonResp = null;
		
		oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS) 
		{
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR) 
			{
				if(MyLog.ERROR) MyLog.e(TAG, "getContacts:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+oRest.getExceptionString());
			}
			else
			{
				// Non-HTTP failures here also log the login, passed through MyUtils.STR as the
				// other log lines do.
				if(MyLog.ERROR) MyLog.e(TAG, "getContacts:ERROR:" + oRest.getExceptionString() + " Login=" + MyUtils.STR(sLogin));
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getContacts:err");
			return null;
		}

		
		CtContactsResponse oResp = new CtContactsResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getContacts");
		return oResp;
		
	}

	/**
	 * Both getters return values from the latest executed request, whichever method made it, so
	 * read them straight after the call whose outcome is wanted.
	 */
	public static int getLastHttpResponseCode(){return m_nLastHttpResponseCode;}
	public static int getLastResponseCode(){return m_nLastResponseCode;}
	
	/********
	 * delete an existing group
	 *
	 *	parms: gid
	 *
	 ******/
	public static CtDeleteGroupResponse deleteGroup(String sLogin, String sPwd, int nGID)
	{
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:delGrp");
		
		// The group id goes in the query string, e.g. nGID 7 gives
		// /urest1.0/contacts/delete/group?gid=7, and a negative id is sent as is, e.g. ?gid=-1.
		String sQuery = "?gid="+nGID;

		String sURI = "/urest1.0/contacts/delete/group"+sQuery;
		
		if(MyLog.VERBOSE) MyLog.v(TAG, "delgrp:URI:"+sURI);
		
		RestClient oRest = null;
		oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
		
		if(null == oRest)
		{
			if(MyLog.ERROR) MyLog.e(TAG, "deleteGroup:null RestClient");
			return null;
		}
		
		JSONObject oJsonResp = null;
		
		oJsonResp = oRest.execute(sLogin, sPwd);

		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS)
		{
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR)
			{
				if(MyLog.ERROR) MyLog.e(TAG, "RegistrationId:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+oRest.getExceptionString());
			}
			else
			{
				if(MyLog.ERROR) MyLog.e(TAG, "RegistrationId:ERROR:" + oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:delGrp:err");
			return null;
		}
		
		CtDeleteGroupResponse oResp = new CtDeleteGroupResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:delGrp");
		return oResp;
	}
	
	/********
	 * add a contact
	 *
	 * The msid is always sent; each of the other entries is only sent when it is not null.
	 *
	 *  msid
	 *  firstname (optional)
	 *  lastname (optional)
	 *  homephone (optional)
	 *  bizphone (optional)
	 *  cellphone (optional)
	 *  otherphone (optional)
	 *
	 ******/
	public static CtAddContactResponse addContact(String sLogin, String sPwd, 
			String sMSID, String sFirstName, String sLastName, String sHomePhone, String sBizPhone, String sCellPhone, String sOtherPhone)
	{
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:addContact");

		// msid comes first after '?' and each later non-null field is prefixed by '&'. For
		// example, msid "a1", lastname "Lee" and cellphone "555" give
		// ?msid=a1&lastname=Lee&cellphone=555 when encoding leaves them unchanged. msid is always
		// included and handed to MyUtils.encode as is.
		String sQuery = "?msid="+MyUtils.encode(sMSID);
		String sDelim = "&";
		String sDbgName = "", sDbgNum = "";
		if(null != sFirstName)
		{
			// firstname is encoded with the one-argument URLEncoder.encode, which uses the
			// platform default charset, while the other fields go through MyUtils.encode.
			sQuery += sDelim+"firstname="+URLEncoder.encode(sFirstName);
			sDelim = "&";
			sDbgName += ":F:"+sFirstName;
		}
		if(null != sLastName)
		{
			sQuery += sDelim+"lastname="+MyUtils.encode(sLastName);
			sDelim = "&";
			sDbgName += ":L:"+sLastName;
		}
		if(null != sHomePhone)
		{
			sQuery += sDelim+"homephone="+MyUtils.encode(sHomePhone);
			sDelim = "&";
			sDbgNum += ":H:"+sHomePhone;
		}
		if(null != sBizPhone)
		{
			sQuery += sDelim+"bizphone="+MyUtils.encode(sBizPhone);
			sDelim = "&";
			sDbgNum += ":B:"+sBizPhone;
		}
		if(null != sCellPhone)
		{
			sQuery += sDelim+"cellphone="+MyUtils.encode(sCellPhone);
			sDelim = "&";
			sDbgNum += ":M:"+sCellPhone;
		}
		if(null != sOtherPhone)
		{
			sQuery += sDelim+"otherphone="+MyUtils.encode(sOtherPhone);
			sDbgNum += ":M:"+sOtherPhone;
		}

		// Same path as createUpdateContact, but here the fields travel in the query string of a
		// plain execute rather than in a multipart body.
		String sURI = "/urest1.0/contacts/replace/contact"+sQuery;
		
		if(MyLog.VERBOSE) MyLog.v(TAG, "addCon:URI:"+sURI);
		if(MyLog.VERBOSE) MyLog.v(TAG, "MSID="+sMSID+ " NAME= "+sDbgName+" PHONE="+ sDbgNum);
		
		RestClient oRest = null;
		oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
		
		if(null == oRest)
		{
			if(MyLog.ERROR) MyLog.e(TAG, "addContact:null RestClient");
			return null;
		}
		
		JSONObject oJsonResp = null;
		
		oJsonResp = oRest.execute(sLogin, sPwd);

		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS)
		{
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR)
			{
				if(MyLog.ERROR) MyLog.e(TAG, "RegistrationId:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+oRest.getExceptionString());
			}
			else
			{
				if(MyLog.ERROR) MyLog.e(TAG, "RegistrationId:ERROR:" + oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:addContact:err");
			return null;
		}
		
		CtAddContactResponse oResp = new CtAddContactResponse(oJsonResp);
		
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:addContact");
		return oResp;
		
	}
	
	/******
	 * Get the list of groups for the user
	 *
	 ******/
	public static CtGroupListResponse getGroupList(String sLogin, String sPassword)
	{
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:getGrpList");
		
		String sURI = "/urest1.0/contacts/groups";
		
		if(MyLog.VERBOSE) MyLog.v(TAG, "GetGrpLst:URI:"+sURI);
		
		RestClient oRest = null;
		oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
		
		if(null == oRest)
		{
			if(MyLog.ERROR) MyLog.e(TAG, "getGrpList:null RestClient");
			return null;
		}
		
		JSONObject oJsonResp = null;
		
		// Same flow as getContacts: plain execute with only the credentials, codes stored, and
		// null on any non-success result.
		oJsonResp = oRest.execute(sLogin, sPassword);
		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS)
		{
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR)
			{
				if(MyLog.ERROR) MyLog.e(TAG, "GroupList:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+oRest.getExceptionString());
			}
			else
			{
				if(MyLog.ERROR) MyLog.e(TAG, "GroupList:ERROR:" + oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getGrpList:err");
			return null;
		}
		
		CtGroupListResponse oResp = new CtGroupListResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:getGrpList");
		return oResp;
		
	}

	/******
	 * create or replace group
	 *
	 *  msid (optional)
	 * 	gid
	 *  name (optional)
	 *  members (comma delimited, optional)
	 *  reachme (y or n, optional)
	 *  rmorphans (y or n, optional)
	 *
	 ******/
	public static CtCreateUpdateGroupResponse createUpdateGroup(String sLogin, String sPassword, 
			String sMSID, int nGID, String sName, String sMembers, Boolean bReachMe, Boolean bRemoveOrphans, String sPartName, String sFileName, byte[] abPhoto)
	{
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:createUpdateGroup");
		String sURI = "/urest1.0/contacts/replace/group";
		String sQuery = "";
		
		// Only when MyLog.DEBUG is set, some fields are mirrored onto the path as dbg-prefixed
		// query parameters; the real values still go in the multipart form. rmorphans and the file
		// name are not mirrored. With nGID 5 and everything else null, this gives
		// ?dbgGID=5&dbgRM=0&dbgPHOTO=false.
		if(MyLog.DEBUG)
		{
			if(MyLog.VERBOSE) MyLog.v(TAG, "UpdateGrp:URI:"+sURI + " msid="+MyUtils.STR(sMSID) + " gid=" + nGID + " name=" + MyUtils.STR(sName) + " mems=" + MyUtils.STR(sMembers));
			
			sQuery = "?dbgGID="+nGID;
			String sDelim="&";
			
			if(null != sName)
				sQuery += sDelim+"dbgFN="+MyUtils.encode(sName);
			
			if(null != sMembers)
				sQuery += sDelim+"dbgMBRS="+MyUtils.encode(sMembers);
			
			// A null bReachMe and a false one both yield dbgRM=0, so this debug value cannot tell
			// them apart.
			if(null != bReachMe && bReachMe)
				sQuery += sDelim+"dbgRM=1";
			else
				sQuery += sDelim+"dbgRM=0";
				
			if(null != sPartName)
				sQuery += sDelim+"dbgPN="+MyUtils.encode(sPartName);

			if(null != abPhoto)
				sQuery += sDelim+"dbgPHOTO=true";
			else
				sQuery += sDelim+"dbgPHOTO=false";
			
			sURI += sQuery;
		}
		
		if(MyLog.VERBOSE) MyLog.v(TAG, "UpdateGrp:URI:"+sURI);
		
		
		String sDbgInfo = "";
		RestClient oRest = null;
		// The client is built before the id check below, so a rejected call still creates it but
		// never sends anything.
		oRest = new RestClient(ApiConfig.getRestServer(), ApiConfig.getRestServerPort(), ApiConfig.getRestServerUseSsl(), ApiConfig.getRestServerUseGzip(), sURI);
		
		if(null == oRest)
		{
			if(MyLog.ERROR) MyLog.e(TAG, "updateGrp:null RestClient");
			return null;
		}
		
		JSONObject oJsonResp = null;
		
		HashMap<String, String> hmStrings = new HashMap<String, String>();
		
		// At least one identifier is required: a null msid together with gid -1 is rejected
		// without a request. A non-null msid with gid -1, or any other gid with a null msid,
		// passes this check.
		if(null == sMSID && -1 == nGID)
		{
			if(MyLog.ERROR) MyLog.e(TAG, "createUpdateGrp: missing ID");
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createUpdateGroup:err");
			return null;
		}

		if(null != sMSID)
		{
			sDbgInfo += ":MSID="+sMSID;
			hmStrings.put("msid", sMSID);
		}
		
		//gid is always sent (even though it might be -1)
		sDbgInfo += ":GID="+nGID;
		hmStrings.put("gid", nGID+"");
		
		if(null != sName)
		{
			sDbgInfo += ":Name="+sName;
			hmStrings.put("name", sName);
		}
		
		if(null != sMembers)
		{
			sDbgInfo += ":Mem="+sMembers;
			hmStrings.put("members", sMembers);
		}

		// reachme and rmorphans are three-state: TRUE sends "y", FALSE sends "n", and null leaves
		// the field out of the form entirely.
		if(null != bReachMe)
		{
			if(bReachMe)
				hmStrings.put("reachme", "y");
			else
				hmStrings.put("reachme", "n");
		}

		// As in createUpdateContact, these three values only shape the debug string and reach the
		// request as separate arguments to executeMultiPartPost.
		if(null != sPartName)
			sDbgInfo += ":PN="+sPartName;

		
		if(null != sFileName)
			sDbgInfo += ":FN="+sFileName;

		
		if(null != abPhoto)
		{
			sDbgInfo += ":PHOTO_NULL=false";
		}
		else
		{
			sDbgInfo += ":PHOTO_NULL=true";
		}
		
		if(MyLog.VERBOSE) MyLog.v(TAG, "createUpdateGrp:"+sDbgInfo);

		if(null != bRemoveOrphans)
		{
			if(bRemoveOrphans)
				hmStrings.put("rmorphans", "y");
			else
				hmStrings.put("rmorphans", "n");
		}

		// With sPartName, sFileName and abPhoto all null, as the reachme and members helpers pass
		// them, only the form map is supplied; how a null part is handled is up to
		// executeMultiPartPost.
		oJsonResp = oRest.executeMultiPartPost(sLogin, sPassword, sPartName, sFileName, abPhoto, hmStrings);

		m_nLastHttpResponseCode = oRest.getHttpResponseCode();
		m_nLastResponseCode = oRest.getResponseCode();
		
		if (oRest.getResponseCode() != RestClient.RESPONSE_SUCCESS)
		{
			if (oRest.getResponseCode() == RestClient.RESPONSE_HTTP_ERROR)
			{
				if(MyLog.ERROR) MyLog.e(TAG, "createUpdateGrp:HTTP_ERROR:("+oRest.getHttpResponseCode()+"):"+oRest.getExceptionString());
			}
			else
			{
				if(MyLog.ERROR) MyLog.e(TAG, "createUpdateGrp:ERROR:" + oRest.getExceptionString());
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createUpdateGroup:err");
			return null;
		}
		
		CtCreateUpdateGroupResponse oResp = new CtCreateUpdateGroupResponse(oJsonResp);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "END:createUpdateGroup");
		return oResp;
		
	}
	
	/*******
	 * update the toggle indicating whether the group is reachable or not
	 *
	 */
	public static CtCreateUpdateGroupResponse updateReachMe(String sLogin, String sPassword, int nGID, boolean bReachMe)
	{
		// Autoboxing makes reachme always present, so this call supplies gid and reachme and no
		// other form field or part.
		Boolean oBoolReachMe = bReachMe;
		String sMSID = null;
		String sName = null;
		String sMembers = null;
		Boolean oBoolRemoveOrphans = null;
		String sPartName = null;
		String sFileName = null;
		byte[] abPhoto = null;
		return createUpdateGroup(sLogin, sPassword, sMSID, nGID, sName, sMembers, oBoolReachMe, oBoolRemoveOrphans, sPartName, sFileName, abPhoto);
	}
	
	/**
	 * Hands createUpdateGroup the greeting part name and the file name greeting.3gp with null
	 * data; what that does to the stored greeting depends on executeMultiPartPost and the server.
	 */
	public static CtCreateUpdateGroupResponse removeGreeting(String sLogin, String sPassword, int nGID)
	{
		String sMSID = null;
		String sName = null;
		String sMembers = null;
		Boolean oBoolRemoveOrphans = null;
		Boolean oBoolReachMe = null;
		String sPartName = "greeting";
		String sFileName = "greeting.3gp";
		byte[] abData = null;
		
		return createUpdateGroup(sLogin, sPassword, sMSID, nGID, sName, sMembers, oBoolReachMe, oBoolRemoveOrphans, sPartName, sFileName, abData);
	}
	
	/**
	 * Reads the file named by sFileName into memory when a name is given. A null name leaves the
	 * data null, which makes this call identical to removeGreeting. The part file name is always
	 * greeting.3gp, whatever the local file is called.
	 */
	public static CtCreateUpdateGroupResponse updateGreeting(String sLogin, String sPassword, int nGID, String sFileName)
	{
		byte[] abData = null;
		File fGreeting = null;
		if(null != sFileName)
			fGreeting = new File(sFileName);
		
		if(null != fGreeting)
			abData = MyUtils.toByteArray(fGreeting);
		
		String sMSID = null;
		String sName = null;
		Boolean oBoolReachMe = null;
		String sMembers = null;
		Boolean oBoolRemoveOrphans = null;
		String sPartName = "greeting";
		String sPartFileName = "greeting.3gp";
		
		return createUpdateGroup(sLogin, sPassword, sMSID, nGID, sName, sMembers, oBoolReachMe, oBoolRemoveOrphans, sPartName, sPartFileName, abData);
	}
	
	/**
	 * Same as the String overload but takes the File directly; a null File likewise passes the
	 * greeting part names with null data.
	 */
	public static CtCreateUpdateGroupResponse updateGreeting(String sLogin, String sPassword, int nGID, File fGreeting)
	{
		String sMSID = null;
		String sName = null;
		Boolean oBoolReachMe = null;
		String sMembers = null;
		byte[] abData = null;
		Boolean oBoolRemoveOrphans = null;
		String sPartName = "greeting";
		String sFileName = "greeting.3gp";
		
		if(null != fGreeting)
			abData = MyUtils.toByteArray(fGreeting);
	
		return createUpdateGroup(sLogin, sPassword, sMSID, nGID, sName, sMembers, oBoolReachMe, oBoolRemoveOrphans, sPartName, sFileName, abData);
	}
	
	/**
	 * Only gid and members are supplied as form fields; sMembers is first passed through
	 * MyUtils.STR, the same helper the log lines use on possibly null values.
	 */
	public static CtCreateUpdateGroupResponse updateMembers(String sLogin, String sPassword, int nGID, String sMembers)
	{
		String sMSID = null;
		String sName = null;
		Boolean oBoolReachMe = null;
		byte[] abData = null;
		Boolean oBoolRemoveOrphans = null;
		String sPartName = null;
		String sFileName = null;
		
		sMembers = MyUtils.STR(sMembers);
		
		return createUpdateGroup(sLogin, sPassword, sMSID, nGID, sName, sMembers, oBoolReachMe, oBoolRemoveOrphans, sPartName, sFileName, abData);
	}
	
	/**
	 * Supplies msid and gid as form fields, with no name, members, flags or part, so with a null
	 * msid and gid -1 the call is rejected by createUpdateGroup.
	 */
	public static CtCreateUpdateGroupResponse updateMSID(String sLogin, String sPassword, String sMSID, int nGID, String sFileName)
	{
		String sName = null;
		Boolean oBoolReachMe = null;
		String sMembers = null;
		byte[] abData = null;
		Boolean oBoolRemoveOrphans = null;
		String sPartName = null;
		String sPartFileName = null;
		
		if(null != sFileName)
			new File(sFileName);
			
		return createUpdateGroup(sLogin, sPassword, sMSID, nGID, sName, sMembers, oBoolReachMe, oBoolRemoveOrphans, sPartName, sPartFileName, abData);
	}

	
}
