/*
 * Shows the page at the privacy-policy URL resource in a WebView. A non-cancellable loading dialog
 * stays up until the page reports it has finished loading.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrolor.android.cimvvm.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView privacyPolicyWebView;
    private ProgressDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        loadingDialog = new ProgressDialog(this);

        privacyPolicyWebView = (WebView) findViewById(R.id.privacy_policy_webview);
        // Loading starts before the settings and client are configured.
        privacyPolicyWebView.loadUrl(getString(R.string.PRIVACY_POLICY_URL));
        WebSettings webSettings = privacyPolicyWebView.getSettings();
        // JavaScript is on and zoom is off for the policy page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        showProgressBar();

        privacyPolicyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressBar();
            }
        });

    }

    private void showProgressBar(){
        // Any dialog already showing is dismissed before being set up and shown again.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void hideProgressBar(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog on destroy so it does not outlive the activity.
        hideProgressBar();
        super.onDestroy();
    }
}
