/*
 * Sends requests to one REST endpoint (host, port, scheme and path) and returns the reply body
 * parsed as a JSONObject, or null on failure. The constructors fill the target fields. execute
 * sends a GET or a form-encoded POST through DefaultHttpClient. upload writes a multipart body by
 * hand over HttpURLConnection. The executeMultiPartPost variants build multipart bodies with
 * MultipartEntityBuilder. Each request method records its outcome in m_nResponseCode,
 * m_nHttpResponseCode and m_sExceptionString, which callers read through the getters after the
 * call, so each call overwrites the outcome of the one before it on the same instance.
 */
package com.norrolor.net;

import android.graphics.Bitmap;
import android.util.Base64;

import com.norrolor.api.ApiConfig;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http related functions
 */
public class RestClient {
	
	private static final String TAG = "RestClt";
	
	/**
	 * Outcome codes stored in m_nResponseCode. RESPONSE_HTTP_ERROR covers any HTTP failure status
	 * other than 401, not only 400. RESPONSE_COMM_ERROR is set by execute for network and IO
	 * failures, not for a server 500 reply.
	 */
	public static final int RESPONSE_HTTP_AUTHENTICATION_ERROR = 401;
	public static final int RESPONSE_HTTP_ERROR = 400;
	public static final int RESPONSE_COMM_ERROR = 500;
	public static final int RESPONSE_ERROR = 300;
	public static final int RESPONSE_SUCCESS = 200;
	
	
	/**
	 * Called by CountingOutputStream after every write, with the cumulative number of bytes
	 * written so far, not the size of that write.
	 */
	public static interface ProgressListener {
		void transferred(long num);
	}
	
	/**
	 * Request target filled by the constructors. m_sUri is sent as the request path relative to an
	 * HttpHost built from m_sServer, m_nPort and m_bUseSSL. m_bUsePost makes execute send a POST
	 * with m_listNvp as its form body.
	 */
	String m_sUri = null;
	String m_sServer = null;
	int m_nPort = 0;
	boolean m_bUseSSL = true;
	boolean m_bUseGzip = false;
	boolean m_bUsePost = false;
	List<NameValuePair> m_listNvp = null;

	/**
	 * Outcome of the most recent request, read back through the getters.
	 */
	private int m_nResponseCode = 0;
	private int m_nHttpResponseCode = 0;
	private String m_sExceptionString = null;


	/**
	 * Parses the complete url into server, port and path.
	 * @param sUrl
	 */
	public RestClient(String sUrl) {
		// A URL-built client always uses GET and offers gzip; there is no way to give it POST
		// parameters.
		m_bUseGzip = true;
		m_bUsePost = false;
		try {
			// On an empty URL the server, port and path stay unset (null, 0, null), and every
			// later request will fail.
			if (MyUtils.isEmpty(sUrl)) {
				if (MyLog.INFO) MyLog.i(TAG,"parseUrl:empty url");
			} else {
				URL url = new URL(sUrl);
				m_sServer = url.getHost();
				if (MyUtils.isEmpty(m_sServer)) {
					if (MyLog.INFO) MyLog.i(TAG,"parseUrl:missing host url="+sUrl);
				} else {
					// The field default of true is overridden here, so only an explicit "https"
					// scheme turns SSL on. Any other scheme, for example ftp, returns early with
					// the port still 0 and the path null.
					m_bUseSSL = false;
					String sProtocol = url.getProtocol();
					if (MyUtils.notEmpty(sProtocol) && sProtocol.equals("http")) {
						m_bUseSSL = false;
					} else if (MyUtils.notEmpty(sProtocol) && sProtocol.equals("https")) {
						m_bUseSSL = true;
					} else {
						if (MyLog.INFO) MyLog.i(TAG,"setRestUrl:Invalid Protocol url["+sUrl+"]");
						return;
					}
					m_nPort = url.getPort();
					if (m_nPort == -1) {
						if (m_bUseSSL) {
							m_nPort = 443;
						} else {
							m_nPort = 80;
						}
					}
					m_sUri = url.getPath();
				}
			}
		} catch (MalformedURLException e) {
			// A malformed URL is only logged, and the fields stay as far as they were filled.
			if (MyLog.ERROR) MyLog.e(TAG, "setUrl:Malformed URL["+MyUtils.STR(sUrl)+"]: e="+e.toString());
		}			
	}


	/**
	 * GET client: m_bUsePost keeps its default false, so execute sends a GET to the given path.
	 */
	public RestClient(String sServer, int nPort, boolean bUseSSL, boolean bUseGzip,
			String sUri) {
		m_sServer = sServer;
		m_nPort = nPort;
		m_sUri = sUri;
		m_bUseSSL = bUseSSL;
		m_bUseGzip = bUseGzip;
		if (MyLog.VERBOSE) MyLog.v(TAG,"RestClient(get):server="+sServer+",port="+nPort+",ssl="+bUseSSL+",gzip="+bUseGzip+",uri="+sUri);
	}


	/**
	 * POST client: execute sends nvps URL-encoded as UTF-8 form data, but only when the list is
	 * non-null and non-empty.
	 */
	public RestClient(String sServer, int nPort, boolean bUseSSL, boolean bUseGzip,
			String sUri, List<NameValuePair> nvps) {
		m_sServer = sServer;
		m_nPort = nPort;
		m_sUri = sUri;
		m_bUseSSL = bUseSSL;
		m_bUseGzip = bUseGzip;
		m_bUsePost = true;
		m_listNvp = nvps;
		if (MyLog.VERBOSE) MyLog.v(TAG,"RestClient(post):server="+sServer+",port="+nPort+",ssl="+bUseSSL+",gzip="+bUseGzip+",uri="+sUri);
	}

	/**
	 * Returns http response code.
	 * @return
	 * <dl>
	 * <dt>RestClient.RESPONSE_SUCCESS<dd> - response is successful and response is non-empty.
	 * <dt>RestClient.RESPONSE_HTTP_AUTHENTICATION_ERROR<dd> - HTTP 401
	 * <dt>RestClient.RESPONSE_HTTP_ERROR<dd> - other HTTP errors
	 * <dt>RestClient.RESPONSE_ERROR<dd> - other errors like NPE, JSON errors
	 * <dt>RestClient.RESPONSE_COMM_ERROR<dd> - IO errors
	 * </dl>
	 */
	public int getResponseCode() {
		return m_nResponseCode;
	}
	/**
	 * Holds the server's status only after an error status was seen (an HttpResponseException, or
	 * a non-200 reply in upload). It is 0 after a success or a network failure.
	 */
	public int getHttpResponseCode() {
		return m_nHttpResponseCode;
	}
	public String getExceptionString() {
		// Returns "" instead of null when no failure text was recorded, so callers can concatenate
		// it directly.
		return (m_sExceptionString == null)?"":m_sExceptionString;
	}


	/**
	 * Calls REST api.
	 * 
	 * execute() - sends the request without authentication.
	 * getResponseCode() - Use getResponseCode() to determine the kind of failure.
	 * @return JSONObject Null if the REST api failed
	 */
	public JSONObject execute() {
		// No credentials are sent, so neither the credentials provider nor the preemptive
		// Authorization header is set up.
		return execute(null, null);
	}


	public void testexecutetimer() {

		final HttpClient httpclient = new DefaultHttpClient();

		// Closes the connections after 3 seconds in a different thread
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
					// close expired connections
					httpclient.getConnectionManager().closeExpiredConnections();
					// shutdown the connection and clear it from memory
					httpclient.getConnectionManager().shutdown();
				} catch (InterruptedException ex) {
					// terminate
				}
			}
		};
		t.start();  
		t.interrupt();

	}





	/**
	 * Calls REST api with Basic Authentication.
	 * 
	 * We assume that the authentication method is Basic.
	 * @param sUsername
	 * @param sPassword
	 * @return JSONObject Null if the REST api failed
	 */
	public JSONObject execute(String sUsername, String sPassword) {
		// Uses the connection and socket timeouts configured in ApiConfig, in milliseconds.
		return execute(sUsername,sPassword,ApiConfig.getNetConnTo(),ApiConfig.getNetSockTo());
	}


	public JSONObject execute(String sUsername, String sPassword, int iNetworkConnectionTimeoutMS,int iNetworkSocketTimeoutMS) {
		boolean bUseGzip = true;
		// Gzip is requested here, but execute still needs m_bUseGzip to be true before it enables
		// it.
		return execute(sUsername,sPassword,iNetworkConnectionTimeoutMS,iNetworkSocketTimeoutMS, bUseGzip);


	}

	/**
	 * Builds a fresh client per call, sends the request, and returns the body parsed as JSON.
	 * HTTP, network and parse failures are turned into outcome codes rather than exceptions.
	 */
	public JSONObject execute(String sUsername, String sPassword, int iNetworkConnectionTimeoutMS,int iNetworkSocketTimeoutMS, boolean bUseGzip) {
		String username = sUsername;
		String password = sPassword;
		if (MyLog.INFO) MyLog.i(TAG,"server:"+MyUtils.STR(m_sServer)+" ssl:"+m_bUseSSL+" exe:"+MyUtils.STR(m_sUri)+" connTO="+iNetworkConnectionTimeoutMS+" sockTO="+iNetworkSocketTimeoutMS);
		MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:Exe:"+MyUtils.STR(m_sUri));
		HttpHost oHttpHost;
		// The host and scheme live in the HttpHost; the request objects below carry only the path.
		if (m_bUseSSL) {
			oHttpHost = new HttpHost(m_sServer,m_nPort, "https");
		} else {
			oHttpHost = new HttpHost(m_sServer,m_nPort, "http");
		}
		HttpGet oHttpGet = null;
		HttpPost oHttpPost = null;
		DefaultHttpClient httpclient;


		try {
			// The ApiConfig app key and domain headers are added to every GET and POST. Exceptions
			// in this block, such as an unparsable path in the HttpGet or HttpPost constructor or
			// an encoding failure in the form entity, end the call as RESPONSE_ERROR with an
			// "invalid URI:" prefix.
			if (m_bUsePost) {
				oHttpPost = new HttpPost(m_sUri);
				oHttpPost.addHeader("X-CSF-APPKEY", ApiConfig.getAppKey());
				oHttpPost.addHeader("X-CSF-APPDOMAIN", ApiConfig.getAppDomain());
				if (m_listNvp != null && m_listNvp.size() > 0) {
					oHttpPost.setEntity(new UrlEncodedFormEntity(m_listNvp, "UTF-8"));
				}
			} else {
				oHttpGet = new HttpGet(m_sUri);
				oHttpGet.addHeader("X-CSF-APPKEY", ApiConfig.getAppKey());
				oHttpGet.addHeader("X-CSF-APPDOMAIN", ApiConfig.getAppDomain());
			}

			if (MyLog.DEBUG) MyLog.d(TAG,"RestClient:domain="+ ApiConfig.getAppDomain());

			// Added to override socket/connection timeout
			HttpParams httpParameters = new BasicHttpParams();
			// Timeouts are given in milliseconds. In HttpConnectionParams a value of 0 means no
			// timeout.
			int timeoutConnection = iNetworkConnectionTimeoutMS;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = iNetworkSocketTimeoutMS;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpclient = new DefaultHttpClient(httpParameters);


			// Credentials are used only when a username is given; a null password is then sent as
			// an empty one. The client's credentials provider answers Basic challenges for this
			// host on any port and realm.
			if (username != null) {
				if (password == null) {
					password = "";
				}
				CredentialsProvider oCredProvider = new BasicCredentialsProvider();
				AuthScope oAuthScope = new AuthScope(m_sServer, AuthScope.ANY_PORT, AuthScope.ANY_REALM);
				UsernamePasswordCredentials oCreds = new UsernamePasswordCredentials(username, password);
				oCredProvider.setCredentials(oAuthScope, oCreds);
				httpclient.getCredentialsProvider().setCredentials(oAuthScope, oCreds);

				// enable sending in advance
				if (m_bUsePost) {
					// Adds the Basic Authorization header up front, so the first request is
					// already authenticated without waiting for a 401 challenge.
					oHttpPost.addHeader(BasicScheme.authenticate(oCreds, "US-ASCII", false));
				} else {
					oHttpGet.addHeader(BasicScheme.authenticate(oCreds, "US-ASCII", false));					
				}
			}

		} catch (Exception e) {
			// This failure path returns before the outcome fields are reset below, so only the
			// code and the text are updated here.
			m_nResponseCode = RESPONSE_ERROR;
			m_sExceptionString = "invalid URI:"+e.toString();
			if (MyLog.INFO) MyLog.i(TAG,"Exception:"+m_sExceptionString);
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:Exe:FAIL:"+MyUtils.STR(m_sUri));
			return null;
		}


		// Gzip is enabled only when both the argument and m_bUseGzip are true. The request
		// interceptor asks for gzip unless the caller already set Accept-Encoding. The response
		// interceptor wraps the entity in GzipDecompressingEntity when any Content-Encoding
		// element is gzip, so the response handler reads plain text.
		if (bUseGzip && m_bUseGzip) {
			try {
				if (MyLog.DEBUG) MyLog.d(TAG,"RestClient:Turning on Gzip");
				httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
					public void process(
							final HttpRequest request, 
							final HttpContext context) throws HttpException, IOException {
						if (!request.containsHeader("Accept-Encoding")) {
							request.addHeader("Accept-Encoding", "gzip");
						}
					}

				});

				httpclient.addResponseInterceptor(new HttpResponseInterceptor() {

					public void process(
							final HttpResponse response, 
							final HttpContext context) throws HttpException, IOException {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							Header ceheader = entity.getContentEncoding();
							if (ceheader != null) {
								HeaderElement[] codecs = ceheader.getElements();
								if (MyLog.DEBUG) MyLog.d(TAG,"exec:GZIP found "+codecs.length+" codecs" );
								for (int i = 0; i < codecs.length; i++) {
									if (codecs[i].getName().equalsIgnoreCase("gzip")) {
										if (MyLog.DEBUG) MyLog.d(TAG,"exec:GZIP adding gzip codec["+codecs[i].getName()+"]");
										response.setEntity(
												new GzipDecompressingEntity(response.getEntity())); 
										return;
									}
								}
							}
						}
					}

				});

			} catch (Exception e) {
				if (MyLog.INFO) MyLog.i(TAG, "exec:Gzip: failed to enable gzip Exception:"+e);
			}
		}
		// Create a response handler to handle the response

		JSONObject oJSONResp = null;
		// Clears the results of any earlier call on this instance before sending, starting from
		// success.
		m_nHttpResponseCode = 0;
		m_sExceptionString = null;
		m_nResponseCode = RESPONSE_SUCCESS;
		// BasicResponseHandler returns the body as a string for statuses below 300, returns null
		// when the reply has no entity, and throws HttpResponseException for 300 or more. That is
		// how HTTP errors reach the first catch below.
		ResponseHandler<String> responseHandler = new BasicResponseHandler(); 
		try {
			// Consume the HttpResponse
			long lPreExecuteTimeMillis = System.currentTimeMillis();
			String result;
			if (m_bUsePost) {
				result = httpclient.execute(oHttpHost, oHttpPost, responseHandler);
			} else {
				result = httpclient.execute(oHttpHost, oHttpGet, responseHandler);
			}

			long lDur = System.currentTimeMillis() - lPreExecuteTimeMillis;
			// The duration is compared against the sum of the configured ApiConfig timeouts, not
			// the timeouts passed in. It only chooses the log level.
			if (lDur > (ApiConfig.getNetConnTo() + ApiConfig.getNetSockTo())) {
				if (MyLog.ERROR) MyLog.e(TAG,"exec:request took ["+lDur+"] ms to complete:"+m_sUri);
			} else {
				if (MyLog.INFO) MyLog.i(TAG,"exec:request took ["+lDur+"] ms to complete:"+m_sUri);
			}
			httpclient.getConnectionManager().shutdown();
			InputStream instream = null;
			HttpEntity entity = null;
			if (entity != null) {
				// A Simple JSON Response Read
				instream = entity.getContent();
				result = convertStreamToString(instream);
				instream.close();
			}
			// A null result skips parsing and falls through to the final else, which records
			// RESPONSE_ERROR with no exception text. A body that is not a JSON object, for example
			// "[1,2]", throws JSONException and is recorded with a "jsonexc:" prefix.
			if (result != null) {
				if (MyLog.DEBUG) MyLog.d(TAG,"JSONResp:" + result);
				oJSONResp = new JSONObject(result);
				if (MyLog.DEBUG) MyLog.d(TAG, "parsed json:<jsonobject>\n" + oJSONResp.toString() + "\n</jsonobject>");
				m_nResponseCode = RESPONSE_SUCCESS;
				MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:Exe:SUCCESS:"+MyUtils.STR(m_sUri));
				return oJSONResp;
			}

		} catch (HttpResponseException e) {
			m_nHttpResponseCode = e.getStatusCode();
			m_sExceptionString = e.toString();
			if (m_nHttpResponseCode == HttpStatus.SC_UNAUTHORIZED) {
				m_nResponseCode = RESPONSE_HTTP_AUTHENTICATION_ERROR;
			} else {
				m_nResponseCode = RESPONSE_HTTP_ERROR;
			}
		} catch (ClientProtocolException e) {
			m_nResponseCode = RESPONSE_ERROR;
			m_sExceptionString = "clprotexc:"+e.toString();
		} catch (UnknownHostException e) {
			m_nResponseCode = RESPONSE_COMM_ERROR;
			m_sExceptionString = "unknwnhst:"+e.toString();
			// The extra host lookup for the log runs only when warning logging is on.
			if (MyLog.WARNING) {
				String sHostInfo = NetworkUtils.getStringInfoFromHost(m_sServer);
				MyLog.w(TAG,"unknwnhst err: ssl:"+m_bUseSSL+" server="+m_sServer+" port="+m_nPort+" hostinfo:"+sHostInfo);
			}
		} catch (IOException e) {
			m_nResponseCode = RESPONSE_COMM_ERROR;
			m_sExceptionString = "ioexc:"+e.toString();
		} catch (org.json.JSONException e) {
			m_sExceptionString = "jsonexc:"+e.toString();
			m_nResponseCode = RESPONSE_ERROR;
		} finally {
			// Releases the client's connections on every path, including the failure paths.
			httpclient.getConnectionManager().shutdown();
		} 
		// A non-null exception string means one of the catches above ran and has already set the
		// code.
		if (m_sExceptionString != null) {
			if (MyLog.INFO) {
				if (m_nResponseCode == RESPONSE_HTTP_AUTHENTICATION_ERROR) {
					MyLog.i(TAG,"RespCode:"+m_nHttpResponseCode+", Exception:"+m_sExceptionString);
				} else if (m_nResponseCode == RESPONSE_HTTP_ERROR) {
					MyLog.i(TAG,"RespCode:"+m_nHttpResponseCode+", Exception:"+m_sExceptionString);
				} else {
					MyLog.i(TAG,"Exception:"+m_sExceptionString);
				}
			}
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:Exe:FAIL:"+MyUtils.STR(m_sUri));
			return null;
		} else {
			// Reached when the handler returned null: there was no exception, but there was no
			// body to parse either.
			m_nResponseCode = RESPONSE_ERROR;
			MyUtils.TimeStamp(MyUtils.TIMESTAMP, "BEGIN:Exe:FAIL:"+MyUtils.STR(m_sUri));
			return null;
		}
	}

	/**
	 * Reads the stream line by line using the platform default charset and ends every line,
	 * including the last, with "\n". An IOException is printed and the text read so far is
	 * returned. The stream is always closed.
	 */
	private static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}



	/**
	 * Overwrites the three outcome fields directly, so the getters report the given values without
	 * a request being made.
	 */
	public void debugSetResponseCode(int nResponseCode, int nHttpResponseCode, String sExceptionString) {
		this.m_nResponseCode = nResponseCode;
		this.m_nHttpResponseCode = nHttpResponseCode;
		this.m_sExceptionString = sExceptionString; 
	}


	/**
	 * Standalone test that sends a GET with Basic credentials to a fixed host and path and prints
	 * the parsed JSON. Only the first two arguments are read, as username and password; with fewer
	 * than two the program exits.
	 */
	public static void main(String[] args) {
		System.out.println("args="+args.length);

		if (args.length<2) { 
			System.out.println("Syntax: server uri method username password");
			System.out.println("Eg. http://dev-server.example/cgi-bin/rest");
			System.out.println("Eg. http://ajax.googleapis.com/ajax/services/search/web?v=1.0&q=Earth%20Day"); 
			System.exit(1);
		}
		String sUser = args[0];
		String sPwd = args[1];

		String sServer = "ajax.googleapis.com";
		String sUri = "/ajax/services/search/web?v=1.0&q=Earth%20Day";

		HttpHost oHttpHost = new HttpHost(sServer,80, "http"); 
		HttpGet oHttpGet = new HttpGet(sUri);
		DefaultHttpClient httpclient = new DefaultHttpClient();
		CredentialsProvider oCredProvider = new BasicCredentialsProvider();
		AuthScope oAuthScope = new AuthScope(sServer, AuthScope.ANY_PORT, AuthScope.ANY_REALM);
		UsernamePasswordCredentials oCreds = new UsernamePasswordCredentials(sUser, sPwd);
		oCredProvider.setCredentials(oAuthScope, oCreds);
		httpclient.getCredentialsProvider().setCredentials(oAuthScope, oCreds);



		ResponseHandler<String> responseHandler = new BasicResponseHandler(); 
		try {
			// Consume the HttpResponse
			String result = httpclient.execute(oHttpHost, oHttpGet, responseHandler);
			httpclient.getConnectionManager().shutdown();

			InputStream instream = null;
			HttpEntity entity = null;
			if (entity != null) {
				// A Simple JSON Response Read
				instream = entity.getContent();
				result = convertStreamToString(instream);
			}
			if (result != null) {
				System.out.println("RestClt" + result);
				JSONObject oJSONResp = new JSONObject(result);
				System.out.println("RestCltmain:<jsonobject>\n" + oJSONResp.toString() + "\n</jsonobject>");

				// names() and toJSONArray(names) give parallel arrays, so index i pairs the i-th
				// name with its value.
				JSONArray nameArray = oJSONResp.names();
				JSONArray valArray = oJSONResp.toJSONArray(nameArray);
				System.out.println("Let's print all Name/Value Pairs from JSON object\n\n*****\n");
				for (int i = 0; i < valArray.length(); i++) {
					System.out.println("<jsonname"+i+">\n" + nameArray.getString(i) + "\n</jsonname"+i+">\n"
							+"<jsonvalue"+i+">\n" + valArray.getString(i) + "\n</jsonvalue"+i+">"); 
				}
				
				// The added key changes only this local object, which is printed again afterwards.
				oJSONResp.put("sample key", "sample value");
				System.out.println("RestClt<jsonobject>\n" + oJSONResp.toString() + "\n</jsonobject>");
			}
			if (entity != null) {
				instream.close();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		} 
	}




	/**
	 * Posts a multipart form over HttpURLConnection, always with a Basic Authorization header
	 * built from login and password. The body holds the text fields followed by one file part. The
	 * response is read only after the body stream is closed; a 200 reply is parsed as JSON, and
	 * any other status or failure returns null with the outcome fields set.
	 */
	public JSONObject upload(String sLogin, String sPassword, String sPartName, String sFileName, File fFile, HashMap<String, String> hmStrings) {

		HttpURLConnection conn = null;
		DataOutputStream dos = null;  
		FileInputStream fileInputStream = null;
		DataInputStream dis = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Separates the parts of the body, so it must not occur inside any field value or file
		// content.
		String boundary =  "dbnedrzWK8fZHiZk0xKwMU0neXhbQTlceQ";

		String sExceptionString = null;
		JSONObject oJSONObject = null;
		// Clears the results of any earlier call before starting.
		m_nHttpResponseCode = 0;
		m_sExceptionString = null;
		m_nResponseCode = RESPONSE_SUCCESS;
		try
		{ 
			if (MyLog.DEBUG) MyLog.d(TAG,"upload:uploading"+fFile.toString());
			// The file is opened before any connection. A missing file therefore throws an
			// IOException while conn is still null, and the method returns null at the conn check
			// below with RESPONSE_ERROR.
			fileInputStream = new FileInputStream(fFile);
			URL url;
			// The URL is rebuilt with the port always written out, and m_sUri is appended as it
			// is, query included.
			if (m_bUseSSL) {
				url = new URL("https://"+m_sServer+":"+m_nPort+m_sUri);
			} else {
				url = new URL("http://"+m_sServer+":"+m_nPort+m_sUri);
			}
			conn = (HttpURLConnection) url.openConnection();

			// Added to override socket/connection timeout
			int iNetworkConnectionTimeoutMillis = ApiConfig.getNetConnTo();;
			conn.setConnectTimeout(iNetworkConnectionTimeoutMillis);
			int iSockTimeoutMillis = ApiConfig.getNetSockTo();
			conn.setReadTimeout(iSockTimeoutMillis);
			String sAuth = sLogin + ":" + sPassword;
			// Use Base64.NO_WRAP to avoid (\n) turning to "%0A"
			String sBase64Auth = null;
			try {
				// The UTF-8 bytes of "login:password" are Base64-encoded for the Basic scheme.
				sBase64Auth = Base64.encodeToString( sAuth.getBytes("UTF-8"), Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) { }
			conn.setRequestProperty("Authorization", "Basic " + sBase64Auth);


			// These settings must all be made before getOutputStream, which opens the connection
			// and fixes the request headers.
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			dos = new DataOutputStream( conn.getOutputStream() );
			// The duration measured from here covers only writing the body, not the server's
			// reply.
			long lPreExecuteTimeMillis = System.currentTimeMillis();

			// Each text field becomes its own part; entries with a null key or value are skipped.
			// writeBytes keeps only the low byte of each char, so text outside single-byte
			// characters is not sent as written.
			if (hmStrings != null) {
				for (Map.Entry<String, String> entry : hmStrings.entrySet()) {
					String sName = entry.getKey();
					String sValue = entry.getValue();
					if (sName != null && sValue != null) {
						dos.writeBytes(twoHyphens + boundary + lineEnd);
						dos.writeBytes("Content-Disposition: form-data; name=\""+sName+"\"" + lineEnd);
						dos.writeBytes(lineEnd);
						dos.writeBytes(sValue);
						dos.writeBytes(lineEnd);
					}
				}
			}

			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\""+sPartName+"\"; filename=\"" + sFileName +"\"" + lineEnd);
			String sContentType = "application/octet-stream";
			// A "Content-Type" entry in hmStrings sets the file part's type, and is also sent as
			// an ordinary text field by the loop above. If MyUtils.notEmpty rejects the value, no
			// Content-Type line is written for the part.
			if (hmStrings != null && hmStrings.containsKey("Content-Type")) {
				sContentType = hmStrings.get("Content-Type");
			}
			if (MyUtils.notEmpty(sContentType)) {
				dos.writeBytes("Content-Type: " + sContentType+lineEnd);
			}
			dos.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
			dos.writeBytes(lineEnd);
			if (MyLog.DEBUG) MyLog.d(TAG,"upload:Headers are written");

			// create a buffer of maximum size
			fileInputStream.available();
			// The buffer is the file length capped at 20 KiB: a 5000-byte file gets 5000 bytes and
			// a 100000-byte file gets 20480. The loop runs while a read returns more than 0 bytes.
			// Each later read asks for available() bytes capped at the buffer size, so the loop
			// stops once available() reports 0.
			int maxBufferSize = 20*1024;
			int iBufferSize = Math.min((int) fFile.length(), maxBufferSize);
			final byte buffer[] = new byte[iBufferSize];
			int bytesAvailable;
			for (int bytesRead = fileInputStream.read(buffer, 0, iBufferSize);
					bytesRead > 0;
					bytesRead = fileInputStream.read(buffer, 0, bytesAvailable)) {
				dos.write(buffer, 0, bytesRead);
				bytesAvailable = fileInputStream.available();
				bytesAvailable = Math.min(bytesAvailable, iBufferSize);
			}

			// Ends the file part with CRLF and then writes the closing delimiter, which carries a
			// trailing "--".
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			long lDur = System.currentTimeMillis() - lPreExecuteTimeMillis;
			if (lDur > ApiConfig.getNetConnTo() + ApiConfig.getNetSockTo()) {
				if (MyLog.ERROR) MyLog.e(TAG,"upload:request took ["+lDur+"] ms to complete:"+m_sUri);
			} else {
				if (MyLog.INFO) MyLog.i(TAG,"upload:request took ["+lDur+"] ms to complete:"+m_sUri);
			}
			if (MyLog.DEBUG) MyLog.d(TAG,"Upload:File is written");
			dos.flush();
		}
		catch (MalformedURLException ex)
		{
			if (MyLog.ERROR) MyLog.e(TAG, "error: " + ex.getMessage(), ex);
			sExceptionString = ex.toString();
			m_sExceptionString = sExceptionString;
			m_nResponseCode = RESPONSE_ERROR;
		}
		catch (IOException ioe)
		{
			if (MyLog.ERROR) MyLog.e(TAG, "error: " + ioe.getMessage(), ioe);
			sExceptionString = ioe.toString();
			m_sExceptionString = sExceptionString;
			m_nResponseCode = RESPONSE_ERROR;
		}
		catch (Exception e)
		{
			String sError = "n/a";
			if (e != null) {
				sError = e.toString();
			}
			if (MyLog.ERROR) MyLog.e(TAG, "error: " + sError);
			sExceptionString = sError;
			m_sExceptionString = sExceptionString;
			m_nResponseCode = RESPONSE_ERROR;
		}
		finally
		{   
			try {     
				// Closing dos also closes the connection's output stream, which completes the
				// request body before the reply is read.
				if (fileInputStream != null) fileInputStream.close();
			} catch (IOException ioe) { }
			try {     
				if (dos != null) dos.close();
			} catch (IOException ioe) { }
		}

		// no connection was opened, the error is already set
		if (conn == null) {
			return null;
		}

		//-----------------------
		// read response
		//-----------------------
		try
		{
			// HttpURLConnection.getInputStream throws an IOException for statuses of 400 or more.
			// Those replies therefore land in the IOException catch as RESPONSE_ERROR and never
			// reach the non-200 branch below.
			dis = new DataInputStream( conn.getInputStream() );
			{
				StringBuilder sbResponse = new StringBuilder();
				{
					String ln;
					BufferedReader br = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
					while ( ( ln = br.readLine() ) != null )
					{
						sbResponse.append(ln).append('\n');
					}
				}
				int iRespCode;
				try {
					// If reading the status throws, it is asked once more; a second failure
					// propagates to the outer IOException catch.
					iRespCode = conn.getResponseCode();
				} catch (IOException e) {
					iRespCode = conn.getResponseCode();
				}
				// Only exactly 200 counts as success. A 201, for example, goes to the else branch
				// as RESPONSE_HTTP_ERROR with getHttpResponseCode() equal to 201.
				if (iRespCode == HttpURLConnection.HTTP_OK) {
					m_nResponseCode = RESPONSE_SUCCESS;
					//it was a 200
					try {
						oJSONObject = new JSONObject(sbResponse.toString());
					} catch (JSONException e) {
						m_sExceptionString = e.toString();
						m_nResponseCode = RESPONSE_ERROR;
						oJSONObject = null;
					}
				} else {
					m_nHttpResponseCode = iRespCode;
					// An empty string rather than null, so the failure text is present but blank.
					m_sExceptionString = "";
					m_nResponseCode = RESPONSE_HTTP_ERROR;
				}
			}
		} catch (IOException ioex){
			m_sExceptionString = ioex.toString();
			m_nResponseCode = RESPONSE_ERROR;
			return null;
		} finally {
			try {     
				// Closes the reply stream and disconnects on every path after the send, including
				// the early return in the catch.
				if (dis != null) dis.close();
			} catch (IOException ioe) { ioe.printStackTrace(); }
			if (conn != null) {
				conn.disconnect();
			}
		}
		return oJSONObject;
	}


	/**
	 * Uploads the data as a multipart post through the http client.
	 * @see com.norrolor.net.RestClient#upload(String, String, String, String, File, HashMap)
	 */

	public JSONObject executeMultiPartPost(String sLogin, String sPwd, String sPartName, String sFileName, byte[] abData, HashMap<String, String> hmStrings) {
		DefaultHttpClient httpClient = null;
		// Clears the results of any earlier call before starting.
		m_nHttpResponseCode = 0;
		m_sExceptionString = null;
		m_nResponseCode = RESPONSE_SUCCESS;
		try
		{ 
			// Added to override socket/connection timeout
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = ApiConfig.getNetConnTo();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = ApiConfig.getNetSockTo();
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient = new DefaultHttpClient(httpParameters);
			// Uses the same gzip request and response interceptors as execute, controlled only by
			// m_bUseGzip.
			if (m_bUseGzip) {
				try {
					if (MyLog.DEBUG) MyLog.d(TAG,"execMultiPartPost:Turning on Gzip");
					httpClient.addRequestInterceptor(new HttpRequestInterceptor() {

						public void process(
								final HttpRequest request, 
								final HttpContext context) throws HttpException, IOException {
							if (!request.containsHeader("Accept-Encoding")) {
								request.addHeader("Accept-Encoding", "gzip");
							}
						}

					});

					httpClient.addResponseInterceptor(new HttpResponseInterceptor() {

						public void process(
								final HttpResponse response, 
								final HttpContext context) throws HttpException, IOException {
							HttpEntity entity = response.getEntity();
							if (entity != null) {
								Header ceheader = entity.getContentEncoding();
								if (ceheader != null) {
									HeaderElement[] codecs = ceheader.getElements();
									if (MyLog.DEBUG) MyLog.d(TAG,"execMultiPartPost:GZIP found "+codecs.length+" codecs" );
									for (int i = 0; i < codecs.length; i++) {
										if (codecs[i].getName().equalsIgnoreCase("gzip")) {
											if (MyLog.DEBUG) MyLog.d(TAG,"execMultiPartPost:GZIP adding gzip codec["+codecs[i].getName()+"]");
											response.setEntity(
													new GzipDecompressingEntity(response.getEntity())); 
											return;
										}
									}
								}
							}
						}

					});


				} catch (Exception e) {
					if (MyLog.INFO) MyLog.i(TAG, "RestClient:Gzip: failed to enable gzip Exception:"+e);
				}
			}
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(m_sUri);
			HttpHost oHttpHost;
			if (m_bUseSSL) {
				oHttpHost = new HttpHost(m_sServer,m_nPort, "https");
			} else {
				oHttpHost = new HttpHost(m_sServer,m_nPort, "http");
			}

			// Credentials are used only when both login and password are non-null; otherwise the
			// post is sent unauthenticated. Unlike execute, a null password is not replaced by "".
			if (sLogin != null && sPwd != null) {
				CredentialsProvider oCredProvider = new BasicCredentialsProvider();
				AuthScope oAuthScope = new AuthScope(m_sServer, AuthScope.ANY_PORT, AuthScope.ANY_REALM);
				UsernamePasswordCredentials oCreds = new UsernamePasswordCredentials(sLogin, sPwd);
				oCredProvider.setCredentials(oAuthScope, oCreds);
				httpClient.getCredentialsProvider().setCredentials(oAuthScope, oCreds);
				httpPost.addHeader(BasicScheme.authenticate(oCreds, "US-ASCII", false));
			}

			MultipartEntityBuilder multiPartEntityBuilder = MultipartEntityBuilder.create();
			// BROWSER_COMPATIBLE mode writes part headers the way browsers do, with only
			// Content-Disposition and Content-Type.
			multiPartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); 

			if (hmStrings != null) {
				for (Map.Entry<String, String> entry : hmStrings.entrySet()) {
					String sName = entry.getKey();
					String sValue = entry.getValue();
					if (sName != null && sValue != null) {
						multiPartEntityBuilder.addTextBody(sName, sValue, ContentType.TEXT_PLAIN);
					}
				}
			}

			// A binary part is added only when both the part name and the file name are non-null;
			// null data with a file name sends an empty part. The part type comes from the
			// hmStrings "Content-Type" entry. A null hmStrings makes the lookup throw, which is
			// only logged, and any exception from parsing the type falls back to DEFAULT_BINARY.
			if (sPartName != null) { 
				byte abNull[] = new byte[0];
				String sContentType = null;
				try {
					sContentType = hmStrings.get("Content-Type");
				} catch (Exception e) {MyLog.e(TAG,e.toString());}
				ContentType ct;
				try {
					ct = ContentType.parse(sContentType);
				} catch (Exception e) {
					ct = ContentType.DEFAULT_BINARY;
				}				

				if (abData != null && sFileName != null) {
					multiPartEntityBuilder.addBinaryBody(sPartName, abData, ct, sFileName);
				} else if (sFileName != null) {
					multiPartEntityBuilder.addBinaryBody(sPartName, abNull, ct, sFileName);
				}			
			}


			HttpEntity reqEntity = multiPartEntityBuilder.build();
			httpPost.setEntity(reqEntity);

			// This form of execute returns the response for any status, so the status is checked
			// here and a status of 300 or more goes to the HttpResponseException handler.
			HttpResponse response = httpClient.execute(oHttpHost, httpPost, localContext);
			int iStatus = response.getStatusLine().getStatusCode();
			if (iStatus >= 300) {
				throw new HttpResponseException(iStatus, response.getStatusLine().getReasonPhrase());
			}
			// The body is read as UTF-8 and its lines are joined with "\n" before parsing. A reply
			// without an entity fails here and is caught by the general Exception handler as
			// RESPONSE_ERROR.
			HttpEntity entity = response.getEntity();
			BufferedReader r = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
			
			StringBuilder sbResponse = new StringBuilder();
			String sLine;
			while ((sLine = r.readLine()) != null) {
				sbResponse.append(sLine).append('\n');
			}
			String sResponse = sbResponse.toString();
			
			JSONObject oJSONObject = new JSONObject(sResponse);
			m_nResponseCode = RESPONSE_SUCCESS;
			return oJSONObject;
		} catch (HttpResponseException e) {
			// Here every status of 300 or more, including 401, becomes RESPONSE_HTTP_ERROR; only
			// execute separates out authentication failures.
			if (MyLog.ERROR_LOCAL) MyLog.le(TAG, "multipost1:failed["+MyUtils.STR(m_sUri)+"] to upload httpex:"+e.getMessage());
			m_nHttpResponseCode = e.getStatusCode();
			m_sExceptionString = e.toString();
			m_nResponseCode = RESPONSE_HTTP_ERROR;
		} catch (ClientProtocolException e) {
			if (MyLog.ERROR_LOCAL) MyLog.le(TAG,"multipost1:failed["+MyUtils.STR(m_sUri)+"] to upload cpex:"+e.getMessage());
			m_nResponseCode = RESPONSE_ERROR;
			m_sExceptionString = e.toString();
		} catch (IOException e) {
			if (MyLog.ERROR_LOCAL) MyLog.le(TAG,"multipost1:failed["+MyUtils.STR(m_sUri)+"] to upload ioex:"+e.getMessage());
			m_nResponseCode = RESPONSE_ERROR;
			m_sExceptionString = e.toString();
		} catch (JSONException e) {
			if (MyLog.ERROR_LOCAL) MyLog.le(TAG,"multipost1:failed["+MyUtils.STR(m_sUri)+"] to upload jsonex:"+e.getMessage());
			m_sExceptionString = e.toString();
			m_nResponseCode = RESPONSE_ERROR;
		} catch (Exception e) {
			if (MyLog.ERROR_LOCAL) MyLog.le(TAG,"multipost1:failed["+MyUtils.STR(m_sUri)+"] to upload ex:"+e.getMessage());
			m_sExceptionString = e.toString();
			m_nResponseCode = RESPONSE_ERROR;
		} finally {
			// The client is created inside the try, so it may still be null when the finally block
			// runs.
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		return null;

	}
	
	
	
	
	

	
	/**
	 * Forwards every write to the wrapped stream and reports the running total to the listener.
	 * Overriding the array write matters because FilterOutputStream's default version would push
	 * each byte through write(int) one at a time. The listener must be non-null.
	 */
	static class CountingOutputStream extends FilterOutputStream {
			     
			      private final ProgressListener listener;
			      private long transferred;
			     
			      CountingOutputStream(OutputStream out, ProgressListener listener) {
		              super(out);
		              this.listener = listener;
		              this.transferred = 0;
		      }
			     
		      public void write(byte[] b, int off, int len) throws IOException {
	              out.write(b, off, len);
	              this.transferred += len;
	              this.listener.transferred(this.transferred);
		      }
			     
		      public void write(int b) throws IOException {
	              out.write(b);
	              this.transferred++;
	              this.listener.transferred(this.transferred);
		      }
	}
	
	
	/**
	 * Counts bytes as the wrapped entity writes them, wrapping the target stream in a
	 * CountingOutputStream unless it already is one, so nesting does not count the same bytes
	 * twice. As a non-static inner class it needs an enclosing RestClient instance to be created.
	 */
	public class CountingHttpEntity extends HttpEntityWrapper {
        private final ProgressListener listener;
	    public CountingHttpEntity(HttpEntity entity, ProgressListener listener) {
            super(entity);
            this.listener = listener;
	    }
       
	    @Override
        public void writeTo(OutputStream out) throws IOException {
               this.wrappedEntity.writeTo(out instanceof CountingOutputStream ? out : new CountingOutputStream(out, this.listener));
	    }
	}
	
	
	
	
	
	/**
	 * Posts the text fields plus the file as a multipart form. The builder reads the file from its
	 * File rather than from a byte array. The file part is always typed application/octet-stream,
	 * whatever hmStrings holds. No gzip interceptors are added here.
	 */
	public JSONObject executeMultiPartPost(String sLogin, String sPwd, String sPartName, String sFileName, File fFile, HashMap<String, String> hmStrings) {
		m_nHttpResponseCode = 0;
		m_sExceptionString = null;
		m_nResponseCode = RESPONSE_SUCCESS;
		DefaultHttpClient defHttpClient = null;
		HttpClient httpClient = null;
		HttpClientBuilder      builder = null;
		try
		{ 
		  // With this flag true the DefaultHttpClient is used and the builder stays null, so every
		  // builder branch below depends on the flag being false.
		  boolean bUseDefaultHttp = true;
			// Added to override socket/connection timeout
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = ApiConfig.getNetConnTo();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = ApiConfig.getNetSockTo();
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            if (bUseDefaultHttp) {
                defHttpClient = new DefaultHttpClient(httpParameters);
            } else {
                builder = HttpClientBuilder.create();
            }




			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(m_sUri);
			HttpHost oHttpHost;
			if (m_bUseSSL) {
				oHttpHost = new HttpHost(m_sServer,m_nPort, "https");
			} else {
				oHttpHost = new HttpHost(m_sServer,m_nPort, "http");
			}
			// Credentials are used only when both values are non-null; the preemptive header is
			// added in either client mode.
			if (sLogin != null && sPwd != null) {
				CredentialsProvider oCredProvider = new BasicCredentialsProvider();
				AuthScope oAuthScope = new AuthScope(m_sServer, AuthScope.ANY_PORT, AuthScope.ANY_REALM);
				UsernamePasswordCredentials oCreds = new UsernamePasswordCredentials(sLogin, sPwd);
				oCredProvider.setCredentials(oAuthScope, oCreds);
                if (bUseDefaultHttp) {
                    defHttpClient.getCredentialsProvider().setCredentials(oAuthScope, oCreds);
                } else {
                    builder.setDefaultCredentialsProvider(oCredProvider);
                }

				httpPost.addHeader(BasicScheme.authenticate(oCreds, "US-ASCII", false));
			}

			
            if (!bUseDefaultHttp) {
                try {
                    httpClient = builder.build();
                } catch (Exception e) {
                    if (MyLog.ERROR_LOCAL) MyLog.le(TAG,"multipost2:build failed ex:"+e.toString());
                }
            }



			MultipartEntityBuilder multiPartEntityBuilder = MultipartEntityBuilder.create();
			multiPartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); 

			if (hmStrings != null) {
				for (Map.Entry<String, String> entry : hmStrings.entrySet()) {
					String sName = entry.getKey();
					String sValue = entry.getValue();
					if (sName != null && sValue != null) {
						multiPartEntityBuilder.addTextBody(sName, sValue, ContentType.TEXT_PLAIN);
					}
				}
			}

			multiPartEntityBuilder.addBinaryBody(sPartName, fFile,
					ContentType.APPLICATION_OCTET_STREAM, sFileName);

			HttpEntity reqEntity = multiPartEntityBuilder.build();
			httpPost.setEntity(reqEntity);

			HttpResponse response;
			if (bUseDefaultHttp) {
                response = defHttpClient.execute(oHttpHost, httpPost, localContext);
			} else {
                response = httpClient.execute(oHttpHost, httpPost, localContext);
            }
			HttpEntity entity = response.getEntity();
			// The whole body is read before the status is checked, so an error reply's text is
			// consumed but not kept. A status of 300 or more then becomes RESPONSE_HTTP_ERROR in
			// the catch below.
			BufferedReader r = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));

			StringBuilder sbResponse = new StringBuilder();
			String sLine;
			while ((sLine = r.readLine()) != null) {
				sbResponse.append(sLine).append('\n');
			}
			String sResponse = sbResponse.toString();
			int iStatus = response.getStatusLine().getStatusCode();
			if (iStatus >= 300) {
				throw new HttpResponseException(iStatus, response.getStatusLine().getReasonPhrase());
			}
			JSONObject oJSONObject = new JSONObject(sResponse);
			m_nResponseCode = RESPONSE_SUCCESS;
			return oJSONObject;
		} catch (HttpResponseException e) {
			if (MyLog.ERROR_LOCAL) MyLog.le(TAG,"multipost2:failed["+MyUtils.STR(m_sUri)+"] to upload httpex:"+e.getMessage());
			m_nHttpResponseCode = e.getStatusCode();
			m_sExceptionString = e.toString();
			m_nResponseCode = RESPONSE_HTTP_ERROR;
		} catch (ClientProtocolException e) {
			if (MyLog.ERROR_LOCAL) MyLog.le(TAG,"multipost2:failed["+MyUtils.STR(m_sUri)+"] to upload cpex:"+e.getMessage());
			m_nResponseCode = RESPONSE_ERROR;
			m_sExceptionString = e.toString();
		} catch (IOException e) {
			if (MyLog.ERROR_LOCAL) MyLog.le(TAG,"multipost2:failed["+MyUtils.STR(m_sUri)+"] to upload ioex:"+e.getMessage());
			m_nResponseCode = RESPONSE_ERROR;
			m_sExceptionString = e.toString();
		} catch (JSONException e) {
			if (MyLog.ERROR_LOCAL) MyLog.le(TAG,"multipost2:failed["+MyUtils.STR(m_sUri)+"] to upload jsonex:"+e.getMessage());
			m_sExceptionString = e.toString();
			m_nResponseCode = RESPONSE_ERROR;
		} catch (Exception e) {
			if (MyLog.ERROR_LOCAL) MyLog.le(TAG,"multipost2:failed["+MyUtils.STR(m_sUri)+"] to upload ex:"+e.getMessage());
			m_sExceptionString = e.toString();
			m_nResponseCode = RESPONSE_ERROR;
		} finally {
			// Only the DefaultHttpClient is shut down here.
			if (defHttpClient != null) defHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Uploads a bitmap
	 * @see com.norrolor.net.RestClient#executeMultiPartPost(String, String, String, String, byte[], HashMap)
	 * @param sLogin
	 * @param sPwd
	 * @param sPartName
	 * @param sFileName
	 * @param bmImage
	 * @param hmStrings
	 * @return
	 */
	public JSONObject executeMultiPartPost(String sLogin, String sPwd, String sPartName, String sFileName, Bitmap bmImage, HashMap<String, String> hmStrings) {
		// PNG is lossless, so the quality argument has no effect. A null bitmap gives null data,
		// and the delegate then sends an empty part if a file name is given.
		byte[] abData = null;
		if (bmImage != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();   
			bmImage.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);     
			abData = bos.toByteArray(); 
		}		
		return executeMultiPartPost(sLogin, sPwd, sPartName, sFileName, abData, hmStrings); 
	}


	public JSONObject executeMultiPartPost_TOBYTEARRAY_USES_TOO_MUCH_MEMORY(String sLogin, String sPwd, String sPartName, String sFileName, File oFile, HashMap<String, String> hmStrings) {
		// Loads the whole file into a byte array through MyUtils.toByteArray, then posts it like
		// any byte data. A null file gives null data.
		byte[] abData = null;
		if (oFile != null) {
			abData = MyUtils.toByteArray(oFile);
		}
		return executeMultiPartPost(sLogin, sPwd, sPartName, sFileName, abData, hmStrings); 
	}

	
	/**
	 * Does multi-part post without attachment
	 * @param sLogin
	 * @param sPwd
	 * @param hmStrings
	 * @return
	 */
	public JSONObject executeMultiPartPost(String sLogin, String sPwd, HashMap<String, String> hmStrings) {
		// With no part name the delegate adds no binary part, so only the text fields in hmStrings
		// are posted.
		String sPartName = null;
		String sFileName = null;
		byte[] abData = null;
		return executeMultiPartPost(sLogin, sPwd, sPartName, sFileName, abData, hmStrings);	
	}
	
	
	/**
	 * Unwraps a gzip-encoded entity. Each getContent call opens a new GZIPInputStream over the
	 * wrapped stream, and that constructor reads the gzip header at once, so a body that is not
	 * gzip fails with an IOException there. Reporting the length as -1 makes readers read until
	 * end of stream instead of relying on the compressed Content-Length.
	 */
	static class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent()
				throws IOException, IllegalStateException {

			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();

			return new GZIPInputStream(wrappedin);
		}

		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}

	}
}
