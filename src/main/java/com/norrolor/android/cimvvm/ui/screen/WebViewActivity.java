/*
 * Signs the user in to the app's web server inside a full-screen WebView, then lets pages from
 * that server call back into the app. onCreate maps the stored account state to the static
 * m_bAcceptOffer and m_sBuyOrUpdate fields and posts a login form built from that state, the
 * stored phone number and the PIN. The WebViewClient keeps every link inside this view and uses
 * m_bLoadingFinished and m_bRedirect so the spinner is hidden only after a load that was not
 * interrupted by a redirect. Pages call JavaScriptInterface through the name "AndroidApp"; its
 * close and offer calls are posted to the UI thread through mHandler and do nothing unless the
 * current page's host is the configured web server.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolor.android.cimvvm.CimVvm;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.ApiConfig;
import com.norrolor.utils.GoogleAnalyticsUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import org.apache.http.util.EncodingUtils;

/********************************************************************************
 * WebViewActivity class to Allow  webviews and display info/URL
 *******************************************************************************/
public class WebViewActivity extends Activity implements View.OnClickListener  {
	@SuppressWarnings("unused")
	private static final String TAG = "WebViewActivity";
	
	/**
	 * Codes a page passes to closeWebViewActivity to choose what happens when the web view closes.
	 */
	private static final int START_PREVIOUS_ACTIVITY = -1;
	private static final int START_ENABLE_SERVICE_ACTIVITY = 0;
	private static final int START_WIZARD_ACTIVITY = 1;
	private static final int START_MESSAGE_LIST_ACTIVITY = 2;
	private static final int FINISH_ACTIVITY = 3;
	
	private static final int ACTIVITY_RESULT_FORWARD = 1;
	
	WebView m_wvWebView = null;
	TextView m_tvLoading = null;
    private int m_iProgressStatus = 0;
    
    /**
     * True while no load is in progress; cleared by shouldOverrideUrlLoading and onLoadResource,
     * and set again in onPageFinished only when no redirect was seen.
     */
    boolean m_bLoadingFinished = true;
    /**
     * Set when a new URL is intercepted before the previous load finished, so the next
     * onPageFinished belongs to that redirect and must not hide the spinner.
     */
    boolean m_bRedirect = false;
    
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * bridge methods, which WebView calls on a background thread, run on the UI thread.
     */
    private Handler mHandler = new Handler();
		
	/**
	 * Static, so they outlive this instance; set in onCreate and read later by acceptOffer and the
	 * login form.
	 */
	private static int m_nAccountState = -1;
	private static boolean m_bAcceptOffer = false;
	private static String m_sBuyOrUpdate = null;
	private static String m_URL_web1 = "http://www.portal-one.example/cgi-bin/login";
	private static String m_URL_www1 =  "http://www1.portal-two.example/cgi-bin/login";
	private static String m_URL_SSL_norrolor = "https://www.portal-three.example/cgi-bin/login";

	
    Activity mActivity = this;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps one page back through the web history while there is one and finishes the
		// activity otherwise; returning true consumes the key.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(keyCode){
				case KeyEvent.KEYCODE_BACK:
					if(MyLog.DEBUG) MyLog.d(TAG, "onKeyDown(): KEYCODE_BACK event fired");
					if( m_wvWebView.canGoBack() == true){
						m_wvWebView.goBack();
					}else{
						finish();
					}
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
	protected void onStart() {
		super.onStart();
		CimVvm app = (CimVvm) this.getApplication();  
		// Sends a screen view named after the simple class name each time the activity starts.
		GoogleAnalyticsUtils.sendScreenView(app.getTracker(), this.getClass().getSimpleName());
	}
 
    @SuppressLint("JavascriptInterface") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_view_full);
		
		// Captured once per creation and sent in the login form as year, month, day, hour, minute
		// and second digits with no separators.
		Time time = new Time();
		time.setToNow();
		
		m_nAccountState = CimVvmPreference.getIntPref(this, "intAccountstate");
		
		// States 0, 1, 2, 3 and 5 give mode "buy", 7 and 8 give "update", and every other value
		// disables the offer with an empty mode; for example state 7 sends ws=update and lets
		// acceptOffer(0) go ahead.
		switch(m_nAccountState){
			case 0:
			case 1:
			case 2:
			case 3:
			case 5:

				m_bAcceptOffer = true;
				m_sBuyOrUpdate = "buy";
				break;
				
			case 7:
			case 8:
				m_bAcceptOffer = true;
				m_sBuyOrUpdate = "update";
				break;
	
			default:
				m_bAcceptOffer = false;
				m_sBuyOrUpdate = "";
				break;
		} 
		
		
		m_wvWebView = (WebView) findViewById(R.id.webview);
		final RelativeLayout pbSpinner = (RelativeLayout) findViewById(R.id.progress_spinner);
		m_tvLoading = (TextView) findViewById(R.id.tv_loading);
		
		WebSettings webSettings = m_wvWebView.getSettings();
		// Keeps the WebView from storing the posted password or form entries.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		
		webSettings.setAppCacheEnabled(false);

		m_wvWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Alerts are confirmed by MyWebChromeClient; the empty override means load progress is not
		// shown anywhere.
		m_wvWebView.setWebChromeClient(new MyWebChromeClient() {
        
		   @Override
		    public void onProgressChanged(WebView view, int newProgress) {
		    }
		});

		// Exposed to every page loaded in this view, so each UI-side bridge action checks the page
		// host itself.
		m_wvWebView.addJavascriptInterface(new JavaScriptInterface(), "AndroidApp");

		String sLogin = MyUtils.cleanPhoneNumber(CimVvmPreference.getUserHandle(this));
		String sPassword = CimVvmPreference.getPIN(this);
        // Login form body: timestamp, app domain, buy/update mode from the account state, the
        // cleaned phone number as login and the PIN as password.
        String HTTPdata = "&time="+time.format("%Y%m%d%H%M%S")+"&domain=unumber&rememberID=0&errfile=/home/httpd/html/login.50.html&badpasswd=Incorrect Password&tsover=388&styleover=-1&PT=["+ ApiConfig.getAppDomain()+","+ m_sBuyOrUpdate + "]&app="+ ApiConfig.getAppDomain()  +"&ws="+ m_sBuyOrUpdate + "&login="+sLogin+"&passwd=" + sPassword ;
        
        String strTargetURL = (ApiConfig.getWebServerUseSsl() ? "https://" : "http://") + ApiConfig.getWebServer() + ":" + ApiConfig.getWebServerPort() + "/cgi-bin/login";
        
        if(MyLog.DEBUG) MyLog.d(TAG, "Authenticating " + strTargetURL);
        m_wvWebView.postUrl(strTargetURL, EncodingUtils.getBytes(HTTPdata, "BASE64"));

		        
        m_wvWebView.setWebViewClient(new WebViewClient() {
	        
	            @Override
	            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
	            	if (m_bLoadingFinished) {
	            		m_bLoadingFinished = false;
	                } else {
	                    m_bRedirect = true;
	                }

	            	m_bLoadingFinished = false;
	            	m_wvWebView.loadUrl(url);

                    return true;
	            }
	            
                @Override
                public void onLoadResource(WebView view, String url) {
                    // Subresource loads keep the page counted as still loading.
                    m_bLoadingFinished = false;
        	    }

              @Override
        	    public void onPageFinished(WebView view, String url) {
                    if (!m_bRedirect) {
                    	m_bLoadingFinished = true;
                    }

                    if (m_bLoadingFinished && !m_bRedirect) {
                    	pbSpinner.setVisibility(View.GONE);
                	} else {
                        m_bRedirect = false;
                    }                      
        	    }
              
    			@Override
                public void onReceivedSslError(WebView view,
                        final SslErrorHandler handler, SslError error) {
            		// Leaves the load paused until the user picks a button: "continue" proceeds
            		// with the page, "cancel" stops it.
            		AlertDialog.Builder builder2 = new AlertDialog.Builder(WebViewActivity.this);
            		builder2.setMessage(R.string.ssl_certificate_error);
            		builder2.setPositiveButton("continue",
            				new DialogInterface.OnClickListener() {
            					@Override
            					public void onClick(DialogInterface dialog, int which) {
            						// Ignore SSL certificate errors
            						handler.proceed();
            					}
            				});

            		builder2.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            					@Override
            					public void onClick(DialogInterface dialog, int which) {
            						handler.cancel();
            					}
            				});

            		final AlertDialog dialog = builder2.create();
            		dialog.show();
                }
	        	});
        m_wvWebView.requestFocus(View.FOCUS_DOWN);
        // Gives the web view focus on touch down or up; returning false lets the WebView still
        // handle the touch itself.
        m_wvWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
		
	}

		
	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent iData) {
		super.onActivityResult(nRequestCode, nResultCode, iData);
		
		
		// Results are only logged; no request code is handled.
		if (RESULT_OK != nResultCode) {
			if(MyLog.DEBUG) MyLog.d(TAG, "OnActivityResult:result !=RESULT_OK:" + nResultCode);
		}
		
		if(MyLog.DEBUG) MyLog.d(TAG, "OnActivityResult:requestcode=" + nRequestCode + " resultcode=" + nResultCode);
		switch (nRequestCode) {
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {

	}

	/**
	 * Tells whether the page now shown in the web view comes from the app's web server
	 */
	private boolean isWebServerPage() {
		String sPageUrl = m_wvWebView.getUrl();
		if (sPageUrl == null) {
			return false;
		}
		String sPageHost = Uri.parse(sPageUrl).getHost();
		String sServerHost = ApiConfig.getWebServer();
		return sPageHost != null && sServerHost != null && sPageHost.equalsIgnoreCase(sServerHost);
	}

	/**
	 *  onBackPressed()
	 * 
	 */
	@Override
	public void onBackPressed() {
		// Finishes without stepping back through the web history.
		finish();
	}


	/**
	 * Keeps this activity in portrait orientation
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
   		// Re-applies portrait after every configuration change.
   		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	// This class is needed to handle the javascript onJsAlert
	class MyWebChromeClient extends WebChromeClient {
		/**
		 * Confirms each alert at once without showing a dialog, so the page's script continues.
		 */
		@Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	    	if(MyLog.DEBUG) MyLog.d(TAG, "onJsAlert()...URL = " + url + "\n" + "Message = " + message + "\n" + "jsResult = " + result);
	    	// handle js alert...
	    	result.confirm();
	    	return true;
	    }
	}

	final class JavaScriptInterface {

	   // Called from JavaScript to leave the web view
	    @JavascriptInterface
	    public void closeWebViewActivity(final int iIndex) {
		   
		   // Before acting, tells the page through AndroidDoIt; -1 marks the account paid and
		   // finishes even if that throws, 0 and 3 just finish, 2 opens MessageListActivity and
		   // finishes, and other codes only notify the page.
		   mHandler.post(new Runnable() { // This thread runs in the UI
	            @Override
	            public void run() {
	            	if (!isWebServerPage()) {
	            		return;
	            	}
	        		if(MyLog.DEBUG) MyLog.d(TAG, "closeWebViewActivity: starting intent = " + iIndex);
	        		m_wvWebView.loadUrl("javascript:AndroidDoIt('Back in the app...')");
	        		
	            	if(iIndex == START_PREVIOUS_ACTIVITY){
	            		try {
	            			CimVvmPreference.setAccountStateToPaid(WebViewActivity.this);
	            			finish();
						} catch (Exception e) {
	        				if(MyLog.ERROR) MyLog.e(TAG, "closeWebViewActivity() error: + " + e);
	        				finish();
						}

	            	}else if(iIndex == FINISH_ACTIVITY){
	            		if(MyLog.DEBUG) MyLog.d(TAG, "FINISH_ACTIVITY: calling finish()...");
	            		finish();
	            	}else if(iIndex == START_ENABLE_SERVICE_ACTIVITY){
	            		if(MyLog.DEBUG) MyLog.d(TAG, "Closing WebView...GET OFFERS");
	            		finish();
	            	}else if(iIndex == START_MESSAGE_LIST_ACTIVITY){
						// CLEAR_TOP reuses an existing MessageListActivity in the task and removes
						// activities above it.
						Intent iMessage = new Intent(WebViewActivity.this, MessageListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(iMessage);
						finish();
	            	}
	            }
	        });
		   
	   }
	   
	   @JavascriptInterface
	   public void acceptOffer(final int iIndex) {
		   if(MyLog.DEBUG) MyLog.d(TAG, "acceptOffer: iIndex=" + iIndex + " | m_bAcceptOffer=" + m_bAcceptOffer);
		   
		   mHandler.post(new Runnable() { // This thread runs in the UI
	            @Override
	            public void run() {
	            	if (!isWebServerPage()) {
	            		return;
	            	}
	        		
	        		if(MyLog.DEBUG) MyLog.d(TAG, "acceptOffer: starting intent = " + iIndex);
	            	// Only index 0 with an offer allowed by the account state does anything.
	            	if(iIndex == 0){
	                	        			   
		        	   if(m_bAcceptOffer == true){
		        		   if(MyLog.DEBUG) MyLog.d(TAG, "Accepting offer...");
		        		   // VmUtils.acceptOffer runs on its own thread so the UI thread is not
		        		   // held while it works.
		        		   new Thread(new Runnable() {    
		        	            @Override
		        	            public void run() {
	        	                    boolean result = VmUtils.acceptOffer(WebViewActivity.this, "paid");
	        	                    
	        	                    if(result){
	        	                    	if(MyLog.DEBUG) MyLog.d(TAG, "acceptOffer(): setting account state to Paid Active");
	        	                    	
	        	                		//If user was asked to enable Call Forwarding it will be done after the offer was accepted
	        	                		try {
	        	                			// Missing extras throw here and are caught, so the
	        	                			// account is still marked paid after a successful
	        	                			// offer.
	        	                			if(	getIntent().getExtras().getBoolean("EnableCallForwarding")) {
	        		    						VmUtils.dialFwdDigits(WebViewActivity.this, 1);
	        		    					}
									} catch (Exception e) {
										if(MyLog.ERROR) MyLog.e(TAG, "acceptOffer() failed to Enable Call Forwarding error: + " + e);
									}
	        	                    	
	        	            			//set account state to Paid Active
	        	            			CimVvmPreference.setAccountStateToPaid(WebViewActivity.this);          			
	        	            			// Stored only after the offer succeeds.
	        	            			CimVvmPreference.setLongPref(WebViewActivity.this, "gofrd", 300000L);
	        	                    }
		        		   		}
		        		   }).start();
		        	   }		        	   
	            	}
 	            }
		   });
	   }

	   @JavascriptInterface
	   public void showToast(String toast) {    	 
		   // Runs directly on the bridge thread, not through mHandler, and shows the page's text
		   // for a long duration.
		   if(MyLog.INFO) MyLog.i(TAG, "Toast:" + toast);
		   Toast.makeText(WebViewActivity.this, toast, Toast.LENGTH_LONG).show();
	   }
	 };

    // Tracks the page loading progress
    private class LoadWebViewTask extends AsyncTask<Void, Void, Void> {
    
    	@Override
        protected void onPreExecute() {
        }
    
        @Override
        protected Void doInBackground(Void... params) {
            // Loop until the page is loaded...  value 100 = loaded
            try{
                // Ends once progress reaches 100, or when any exception is thrown, since the catch
                // swallows it.
                while (m_iProgressStatus < 100) {
                	m_iProgressStatus = m_wvWebView.getProgress();       	
                	m_tvLoading.setText(MyUtils.STR("Loading...", m_iProgressStatus));
                }
            } catch (Exception e) {
            	
            }
            return null;
        }    
    
        @Override
        protected void onPostExecute(Void result) {
        }
    
      }
    

}
