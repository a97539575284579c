/*
 * Static network helpers: a blocking HTTP GET that returns the body bytes, connectivity checks
 * through Android's ConnectivityManager, URL validation and host-to-IP conversions.
 * readBytesFromNetwork resets three static status fields before each request and fills them on
 * failure. The instance getters read those same fields, so they describe only the latest fetch
 * made by any caller. A successful fetch returns the entity bytes and leaves the response code at
 * 0, while a failure returns null with RESPONSE_HTTP_ERROR or RESPONSE_ERROR recorded.
 */
package com.norrolor.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.norrolor.api.ApiConfig;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {
	private static final String TAG = "NetUtils";
	
	/**
	 * Outcome codes written into m_iResponseCode by the catch blocks; a successful fetch leaves
	 * the field at the 0 set by init.
	 */
	public static final int RESPONSE_SUCCESS = 200;
	public static final int RESPONSE_ERROR   = 300;
	public static final int RESPONSE_HTTP_ERROR   = 400;
	
	/**
	 * Static, so one copy is shared by all callers; m_iHttpResponseCode is set only when the
	 * server answered with a status of 300 or more.
	 */
	private static int m_iResponseCode=0;
	private static int m_iHttpResponseCode=0;
	
	private static String m_sExceptionString=null;
	
	/**
	 * Clears the previous call's outcome, so that a success doesn't report an older failure.
	 */
	private static void init() {
		m_iResponseCode=0;
		m_iHttpResponseCode=0;
		m_sExceptionString=null;
	}
	
	public int getResponseCode() {
		return m_iResponseCode;
	}
	
	public int getHttpResponseCode() {
		return m_iHttpResponseCode;
	}
	
	/**
	 * Gives an empty string instead of null when the last call recorded no exception.
	 */
	public String getExceptionString() {
		return m_sExceptionString==null?"":m_sExceptionString;
	}
	
	/**
	 * Passing 0 for both timeouts makes the overload build a client with default settings.
	 */
	public static byte[] readBytesFromNetwork( String sLogin, String sPassword, String sUri ) {
		return readBytesFromNetwork(0,0,sLogin,sPassword,sUri);
	}

	public static byte[] readBytesFromNetwork( int iConnectionTimeoutMs, int iSocketTimeoutMs, String sLogin, String sPassword, String sUri ) {
		if( MyLog.DEBUG ) MyLog.d(TAG, "readBytesFromNetwork:"+MyUtils.STR(sUri));
		init();
		byte[] result = null;
        try {
        	DefaultHttpClient httpclient = null;
        	// Custom parameters are built when either timeout is positive; the other value is
        	// still written, and 0 there means no timeout for that phase.
        	if( iConnectionTimeoutMs > 0 || iSocketTimeoutMs > 0 ) {
	        	HttpParams httpParameters = new BasicHttpParams();
	        	// Set the timeout in milliseconds until a connection is established.
	        	// The default value is zero, that means the timeout is not used.
	        	HttpConnectionParams.setConnectionTimeout(httpParameters, iConnectionTimeoutMs);
	        	// Set the default socket timeout (SO_TIMEOUT) 
	        	// in milliseconds which is the timeout for waiting for data.
	        	HttpConnectionParams.setSoTimeout(httpParameters, iSocketTimeoutMs);	        	
	        	// Instantiate a new HttpClient with the given timeouts
	        	httpclient = new DefaultHttpClient(httpParameters);	        	
        	} else {
        		// Instantiate a new HttpClient with default timeouts
	        	httpclient = new DefaultHttpClient();        		
        	}
	        
            // Every request carries the app key and domain from ApiConfig as headers, whether or
            // not credentials are given.
            HttpGet httpget = new HttpGet(sUri);   
	        httpget.addHeader("X-CSF-APPKEY",ApiConfig.getAppKey());
	        httpget.addHeader("X-CSF-APPDOMAIN",ApiConfig.getAppDomain());
	        // Create a response handler
            ResponseHandler<byte[]> responseHandler = new ResponseHandler<byte[]>() {
                // Any status of 300 or above becomes an HttpResponseException for the first catch
                // below; otherwise the whole body is read into bytes, or null is returned when
                // there is no entity.
                public byte[] handleResponse(HttpResponse response)
                        throws ClientProtocolException, IOException {
                    int iStatus = response.getStatusLine().getStatusCode();
                    if (iStatus >= 300) {
                        throw new HttpResponseException(iStatus, response.getStatusLine().getReasonPhrase());
                    }
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        return EntityUtils.toByteArray(entity);
                    } else {
                        return null;
                    }
                }
            };	        
            // Setup credentials in provider:
	        if( sLogin != null && sPassword != null ) {
		        // Runs only when both login and password are non-null; the credentials are scoped
		        // to any host, port and realm and installed on the client's own credentials
		        // provider.
		        CredentialsProvider oCredProvider = new BasicCredentialsProvider();			
				AuthScope oAuthScope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM);
				UsernamePasswordCredentials oCreds = new UsernamePasswordCredentials(sLogin, sPassword);
				oCredProvider.setCredentials(oAuthScope, oCreds);
				((AbstractHttpClient)httpclient).getCredentialsProvider().setCredentials(oAuthScope,oCreds);
	        }
			
			// The finally shuts the connection manager down even when execute throws, so the
			// client is released before any catch runs.
			try {
				result = httpclient.execute(httpget, responseHandler);
			} finally {
			    httpclient.getConnectionManager().shutdown();
			}
		} catch( HttpResponseException e) {
			// This catch must come before ClientProtocolException and IOException, because
			// HttpResponseException extends both; placed later, the HTTP status code would not be
			// recorded.
			m_iHttpResponseCode = e.getStatusCode();
			m_sExceptionString = e.toString();
			m_iResponseCode = RESPONSE_HTTP_ERROR;
			if( MyLog.ERROR)MyLog.e(TAG, "readBytesFromNetwork:HTTP err:"+e);
			return null;
		} catch (ClientProtocolException e) {
			m_iResponseCode = RESPONSE_ERROR;
			m_sExceptionString = e.toString();
			if( MyLog.ERROR)MyLog.e(TAG, "readBytesFromNetwork:Proto err:"+e);
			return null;
		} catch (IOException e) {
			m_iResponseCode = RESPONSE_ERROR;
			m_sExceptionString = e.toString();
			if( MyLog.ERROR)MyLog.e(TAG, "readBytesFromNetwork:IO err:"+e);
			return null;
		} catch( Exception e ) {
			// Also catches unchecked errors, such as the IllegalArgumentException HttpGet throws
			// for a malformed URI, so that the method returns null instead of throwing.
			m_iResponseCode = RESPONSE_ERROR;
			m_sExceptionString = e.toString();
			if( MyLog.ERROR)MyLog.e(TAG, "readBytesFromNetwork:err:"+e);
			return null;
		}
        if( MyLog.DEBUG )MyLog.d(TAG, "readBytesFromNetwork:Success");
        return result;
	}
	 
		
	/**
	 * True only when the active network is Wi-Fi and connected; a missing manager or no active
	 * network gives false.
	 */
	public static boolean isWifi(Context context) {
		boolean bIsWifi = false;
		ConnectivityManager connManager = 
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( connManager != null) {
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		    if( activeNetwork != null ) {
		        int netType = activeNetwork.getType();
		        int netSubtype = activeNetwork.getSubtype();
		        if (netType == ConnectivityManager.TYPE_WIFI) {
		            bIsWifi = activeNetwork.isConnected();
		        }
		    }
		}				
		return bIsWifi;
	}
	
	/**
	 * Matches only the UMTS mobile subtype, so a connected mobile network of any other subtype
	 * returns false.
	 */
	public static boolean isMobileNetwork(Context context) {
		boolean bIs3gUmts = false;
		ConnectivityManager connManager = 
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( connManager != null) {
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		    if( activeNetwork != null ) {
		        int netType = activeNetwork.getType();
		        int netSubtype = activeNetwork.getSubtype();
		        if (netType == ConnectivityManager.TYPE_MOBILE &&
		                netSubtype == TelephonyManager.NETWORK_TYPE_UMTS ) {
		            bIs3gUmts = activeNetwork.isConnected();
		        }
		    }
		}				
		return bIs3gUmts;
	}
	
	/**
	 * True when the active network reports connected, whatever its type.
	 */
	public static boolean isOnline(Context context) {
		boolean bIsOnline = false;
		ConnectivityManager connManager = 
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( connManager != null) {
			NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();		
			if( activeNetwork != null && activeNetwork.isConnected() ) {
				bIsOnline = true;
			}
		}
		
		return bIsOnline;
	}
	
	/**
	 * Returns the active NetworkInfo's text, or a fixed message when the manager or the active
	 * network is missing.
	 */
	public static String getConnectionInfo(Context context) {
		String sInfo = "";
		ConnectivityManager connManager = 
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if( connManager == null) {
			sInfo = "getInfo failed";
		} else {
			NetworkInfo network = connManager.getActiveNetworkInfo();
			if( network == null) {
				sInfo = "getInfo Failed";
			} else {
				String sNetInfo = network.toString();
				sInfo = MyUtils.STR(sNetInfo);
			}
		}
		return sInfo; 
	}
	
	/**
	 * Checks only that java.net.URL accepts the string, which requires a protocol it knows; the
	 * host is not resolved or contacted.
	 */
	public static boolean isValidUrl( String sUrl ) {
		boolean bValid = false;
		try {
			new URL(sUrl);
			bValid = true;
		} catch (MalformedURLException e) {
			
		}
		return bValid;
	}
	
	/**
	 * Get the IP number in integer format
	 * @return integer IP of the host of the given URL
	 */
	public static int getIntIpFromUrl(String sUrl) {
		URL url = null;
		try {
			url = new URL(sUrl);
			if( url==null)
				return -1;
		} catch (MalformedURLException e) {
			if( MyLog.ERROR )MyLog.e(TAG, "getIntIpFromUrl:invalid url:"+sUrl+" e:"+e);
			return -1;
		}
		return getIntIpFromHost(url.getHost());
	}	
	
	public static int getIntIpFromHost(String hostname) {

		InetAddress inetAddress=null;
	    try {
	    	// getByName may block on a DNS lookup when given a hostname rather than a literal
	    	// address.
	    	inetAddress = InetAddress.getByName(hostname);
	    } catch (UnknownHostException e) {
	    	return -1;
	    }
		
		byte[] addrBytes = inetAddress.getAddress(); 
		
		// First address byte goes to the lowest bits
		int address = (addrBytes[3] & 0xFF) << 24; 
		address |= (addrBytes[2] & 0xFF) << 16; 
		address |= (addrBytes[1] & 0xFF) << 8; 
		address |= addrBytes[0] & 0xFF;		
		return address;
	}
	
	public static int ipToInt(String addr) {
	    String[] addrArray = addr.split("\\.");

	    int num = 0;
	    for (int i=0;i<addrArray.length;i++) {
	        int power = 3-i;

	        num += (int)(Integer.parseInt(addrArray[i])%256 * (long)Math.pow(256,power));
	    }
	    return num;
	} 
	
	public static String getStringIpFromHost(String sHostname) {
		
	    String sIp = null;   
	    try {
	    	// Gives the resolved address in text form, or null when the host cannot be resolved.
	    	InetAddress inetAddress = InetAddress.getByName(sHostname);
	    	sIp = inetAddress.getHostAddress();
	    } catch (UnknownHostException e) {
	    }
		return sIp;
	}	
	
	public static String getStringInfoFromHost(String sHostname) {
		
	    String sInfo = null;   
	    try {
	    	// InetAddress.toString gives "hostname/address"; null is returned when the host cannot
	    	// be resolved.
	    	InetAddress inetAddress = InetAddress.getByName(sHostname);
	    	sInfo = inetAddress.toString();
	    } catch (UnknownHostException e) {
	    }
		return sInfo;
	}	

	
	public static void main(String[] args) {
		System.out.println("Loading bytes");
		// Fetches with a fixed login and password, then prints the array reference rather than its
		// contents, or "null" on failure.
		byte[] abBytes = readBytesFromNetwork( "G", "L", "http://web1.app-host.example");
		System.out.println("result"+abBytes);
	}
	
}
