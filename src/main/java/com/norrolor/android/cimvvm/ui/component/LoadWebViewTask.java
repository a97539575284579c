/*
 * Shows a URL inside a WebView hosted in an AlertDialog, driven as an AsyncTask. The visible work
 * runs in onPostExecute: displayAlertDialog inflates the web_view layout, enables JavaScript and
 * DOM storage, starts loading the URL and installs a WebViewClient. That client keeps every
 * navigation inside the same WebView and shows the dialog with the given title when the first
 * resource loads. It hides the progress spinner once a page finishes without a pending redirect.
 * Three boolean fields carry state between those callbacks.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.utils.MyUtils;

public class LoadWebViewTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "LoadWebViewTask";
	Activity m_activity = null;
	String m_URL = null;
	String m_dialogTitle = null;
	WebView m_wvWebView = null;
	TextView m_tvLoading = null;
	private int m_iProgressStatus = 0;

	/**
	 * Starts true so the first navigation is not taken for a redirect; it is set false whenever a
	 * navigation or a resource load starts.
	 */
	boolean m_bLoadingFinished = true;
	/**
	 * Set when a new URL is requested before the previous load finished, and cleared by the next
	 * onPageFinished.
	 */
	boolean m_bRedirect = false;
	/**
	 * Keeps the dialog from being shown again for each later resource.
	 */
	boolean m_bDialogShown = false;

	public LoadWebViewTask(Activity activity, String URL, String dialogTitle) {
		m_activity = activity;
		m_URL = URL;
		m_dialogTitle = dialogTitle;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if (m_tvLoading != null) {
				while (m_iProgressStatus < 100) {
					m_iProgressStatus = m_wvWebView.getProgress();
					m_tvLoading.setText(MyUtils.STR(m_activity
							.getString(R.string.loading) + " "
							+ m_iProgressStatus));
				}
			}
		} catch (Exception ex) {
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		displayAlertDialog();
	}

	private void displayAlertDialog() {
		Context mContext = m_activity.getApplicationContext();
		Activity m_activity = this.m_activity;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.web_view,
				(ViewGroup) m_activity.findViewById(R.id.layout_root));

		final RelativeLayout pbSpinner = (RelativeLayout) layout
				.findViewById(R.id.progress_spinner);
		m_tvLoading = (TextView) layout.findViewById(R.id.tv_loading);
		if (m_tvLoading != null)
			m_tvLoading.setText(mContext.getString(R.string.loading));

		m_wvWebView = (WebView) layout.findViewById(R.id.webview);
		WebSettings webSettings = m_wvWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		m_wvWebView.getSettings().setDomStorageEnabled(true);
		// load the url
		m_wvWebView.loadUrl(m_URL);
		m_wvWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		builder.setView(layout);

		final AlertDialog alertDialog = builder.create();
		// The only button is the negative one, labelled with the ok string; it just cancels the
		// dialog.
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				m_activity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.cancel();
					}
				});

		m_wvWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps links and redirects inside this
				// WebView instead of letting the system handle them.
				if (!m_bLoadingFinished) {
					m_bRedirect = true;
				}

				m_bLoadingFinished = false;
				m_wvWebView.loadUrl(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				m_bLoadingFinished = false;
				// Called for every resource. The dialog is shown only for the first one.
				if (!m_bDialogShown) {
					m_bDialogShown = true;
					alertDialog.setTitle(m_dialogTitle);
					alertDialog.show();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Trace: page A asks for page B before A has finished, so shouldOverrideUrlLoading
				// set m_bRedirect. A's finish then keeps m_bLoadingFinished false and takes the
				// else branch, clearing the flag. B's finish sets m_bLoadingFinished true and
				// hides the spinner.
				if (!m_bRedirect) {
					m_bLoadingFinished = true;
				}

				if (m_bLoadingFinished && !m_bRedirect) {
					pbSpinner.setVisibility(RelativeLayout.GONE);
				} else {
					m_bRedirect = false;
				}
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						m_activity);
				builder.setMessage(R.string.ssl_certificate_error);
				builder.setPositiveButton("continue",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.proceed();
							}
						});
				builder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		// Focus is requested here and again on a down or up touch if it was lost. The touch
		// listener returns false, so the WebView still handles each touch itself.
		m_wvWebView.requestFocus(View.FOCUS_DOWN);

		m_wvWebView.setOnTouchListener(new View.OnTouchListener() {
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
}
