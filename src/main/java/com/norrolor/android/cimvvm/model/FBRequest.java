/*
 * Sends Graph API calls and wraps their JSON replies in response objects. getStatus and getPicture
 * go through the Facebook session object and return plain values, a status text or avatar bytes,
 * with null on failure. friends and feed build a REST path that carries the access token and send
 * it with RestClient. They store the client's result code in a shared static field that
 * getLastHttpResponseCode reads, and return null on any non-success result. readFileAsString and
 * main form a console harness that checks a saved reply file and then calls friends and feed.
 */
package com.norrolor.android.cimvvm.model;

import android.content.Context;

import com.facebook.android.Facebook;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.api.ApiConfig;
import com.norrolor.net.NetworkUtils;
import com.norrolor.net.RestClient;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class FBRequest {

	private static final String TAG ="FBReq";

	/**
	 * Result code of the latest friends or feed call, taken from RestClient.getResponseCode rather
	 * than the HTTP status; 0 until one of them runs.
	 */
	private static int nLastHttpResponseCode = 0;

	/**
	 * Returns null for an empty friend ID, a request or parse exception, an error reply, or a
	 * blank status. The request path is the friend ID followed by /posts, so ID 42 asks for
	 * 42/posts.
	 */
	public static String getStatus(Context context, Facebook facebook, String sFriendID) {
		String sResponse = null;
		JSONObject joResponse = null;
		String sStatusReq = null;
		FBPostsResponse fbPostsResp = null;
		String sStatus = null;

		if (MyUtils.isEmpty(sFriendID)) {
			return null;
		}

		sStatusReq = sFriendID + "/posts";

		if (MyLog.DEBUG) {
			MyLog.d(TAG, "getStatus GraphRequest:" + sStatusReq);
		}
		try {
			sResponse = facebook.request(sStatusReq);
			joResponse = new JSONObject(sResponse);
			fbPostsResp = new FBPostsResponse(joResponse);
			if (fbPostsResp == null) {
				if (MyLog.ERROR) {
					MyLog.e(TAG, "getStatus failed fbposgtsresp = null " + " graphrequest=" + sStatusReq);
				}
				return null;
			}
			
			// An empty status becomes null, so callers test one value for no status.
			if (fbPostsResp.isSuccess()) {
				sStatus = fbPostsResp.getStatus();
				if (MyUtils.isEmpty(sStatus)) {
					sStatus = null;
				}
			} else {
				String sErrorType = MyUtils.STR(fbPostsResp.getErrorType());
				
				// An OAuth error means the stored Facebook session is no longer valid
				if (sErrorType.equals("OAuthException")) {
					CimVvmPreference.clearFacebook(context);
				}
				return null;
			}
		} catch (Exception e) {
			if (MyLog.ERROR) {
				MyLog.e(TAG, "getStatus failed to retrieve graphrequest=" + sStatusReq + " e:" + e);
			}
			sStatus = null;
		}

		return sStatus;
	}

	/**
	 * Returns null for an empty friend ID. Otherwise it fills the format with the friend ID and
	 * the URL-encoded access token, asking for the large size, and returns whatever bytes
	 * NetworkUtils.readBytesFromNetwork reads from that address.
	 */
	public static byte[] getPicture(Context context, Facebook facebook, String sFriendID) {
		String sPictureFormat = "https://graph.facebook.com//%s/picture?access_token=%s&type=large";
		String sUri = null;
		String sPictureReq = null;
		String sAccessToken = null;
		byte[] abAvatar = null;
		
		if (MyUtils.isEmpty(sFriendID)) {
			return null;
		}
		
		sPictureReq = sFriendID + "/picture";
		
		sAccessToken = facebook.getAccessToken();
		sUri = String.format(sPictureFormat, sFriendID, URLEncoder.encode(sAccessToken));
		abAvatar = NetworkUtils.readBytesFromNetwork(null, null, sUri);
		
		return abAvatar;
	}

	/**
	 * On any result other than RESPONSE_SUCCESS it logs the error, HTTP errors with their status
	 * code and other failures with the exception text, and returns null. The code stays readable
	 * through getLastHttpResponseCode.
	 */
	public static FBFriendsResponse friends(String sAccessToken) {
		String sURI = null;
		String sQuery = null;
		RestClient oRest = null;

		// The token is URL-encoded, so characters such as & or = in it cannot split the query into
		// other parameters.
		sQuery = "?access_token=" + URLEncoder.encode(sAccessToken);

		// The query is kept apart so the log line below can cut it off by its length:
		// /me/friends?access_token=abc minus the query leaves /me/friends.
		sURI = "/me/friends" + sQuery;

		if (MyLog.VERBOSE) {
			// the query holds the access token, so only the path is logged
			MyLog.v(TAG, "URI:" + sURI.substring(0, sURI.length() - sQuery.length()));
		}

		oRest = new RestClient("graph.facebook.com", 443, true, true, sURI);
		JSONObject oJsonResp = oRest.execute();
		nLastHttpResponseCode = oRest.getResponseCode();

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
			return null;
		}

		return new FBFriendsResponse(oJsonResp);
	}
	
	public static FBFeedResponse feed() {
		return feed(null);
	}
	
	/**
	 * A null user gives the path /feed and any other value /user/feed, so user 42 gives /42/feed.
	 * Error handling and the return value follow friends.
	 */
	public static FBFeedResponse feed(String sUser) {
		String sURI = null;
		String sQuery = null;
		RestClient oRest = null;
		String sAccessToken = "YOUR_FACEBOOK_ACCESS_TOKEN";
		
		sQuery = "?access_token=" + URLEncoder.encode(sAccessToken);
		
		if (sUser != null) {
			sURI = "/" + sUser + "/feed" + sQuery;
		} else {
			sURI = "/feed" + sQuery;
		}

		if (MyLog.VERBOSE) {
			// the query holds the access token, so only the path is logged
			MyLog.v(TAG, "URI:" + sURI.substring(0, sURI.length() - sQuery.length()));
		}

		oRest = new RestClient("graph.facebook.com", 443, true, true, sURI);
		JSONObject oJsonResp = oRest.execute();
		nLastHttpResponseCode = oRest.getResponseCode();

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
			return null;
		}

		return new FBFeedResponse(oJsonResp);
	}


	/**
	 * Holds whatever the latest friends or feed call stored, so read it right after the call of
	 * interest.
	 */
	public static int getLastHttpResponseCode() {
		return nLastHttpResponseCode;
	}

	/**
	 * Reads the whole file in 1024-character chunks with the default charset that FileReader uses
	 * and returns it as one string. Read errors reach the caller as IOException.
	 */
	public static String readFileAsString(String filePath) throws IOException{
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead=0;
		while((numRead=reader.read(buf)) != -1){
			fileData.append(buf, 0, numRead);
		}
		reader.close();
		return fileData.toString();
	}

	public static void main(String args[]) {
		
		String sAccessToken = "YOUR_FACEBOOK_ACCESS_TOKEN";
		ApiConfig.getAppDomain();
		String sFile="friends_response.json";

		try {
			String sJsonResp = readFileAsString(sFile);
			// The parsed object is discarded; this only confirms the file holds valid JSON before
			// any network call, and exits with status 1 otherwise.
			new JSONObject(sJsonResp);
		} catch (Exception e) {
			System.out.println("Error reading file:" + sFile + " exp=" + e);
			System.exit(1);
		}

		FBFriendsResponse oFriendResp = FBRequest.friends(sAccessToken);

		if (oFriendResp == null) {
			System.out.println("Failed to submit message list request http error code:" + getLastHttpResponseCode());
		} else {
			System.out.println("friends:Success:" + oFriendResp.isSuccess() + " errcode:" + oFriendResp.getErrorCode() + " errmsg:" + oFriendResp.getErrorMessage());

			ArrayList<FBFriend> arFriends = oFriendResp.getFriends();
			int i = 0;
			for (FBFriend friend : arFriends) {
				i++;
				System.out.println("Friend:" + i + "/" + arFriends.size() + ":" + friend.toString());
			}
			
			String sUser = "1000000001";
			FBFeedResponse oFeedResp = FBRequest.feed(sUser);

			if (oFeedResp == null) {
				System.out.println("Failed to submit message list request http error code:" + getLastHttpResponseCode());
			} else {
				System.out.println("feedResult:Success:" + oFeedResp.isSuccess() + " errcode:" + oFeedResp.getErrorCode() + " errmsg:" + oFeedResp.getErrorMessage());

				ArrayList<FBPost> arPosts = oFeedResp.getPosts();
				i = 0;
				for (FBPost post : arPosts) {
					i++;
					System.out.println("Post:" + i + "/" + arPosts.size() + ":" + post.toString());
				}
			}
		}

	}


}
