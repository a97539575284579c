/*
 * Shows the greeting management layout under a custom title bar, sends a screen view with the
 * class's simple name to the app's tracker on each onStart, and hands menu creation and item
 * handling to OptionsMenu.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.norrolor.android.cimvvm.CimVvm;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.ui.component.OptionsMenu;
import com.norrolor.utils.GoogleAnalyticsUtils;

public class ManageGreetingActivity extends Activity implements View.OnClickListener {
	private static final String LOG_TAG = "MngGreet";

	private OptionsMenu m_optionsMenu;

	private String msFileName = "TotalPlayAudioFile.3gp";
	private boolean bStatusPlaying = false;
	private boolean bStatusRecording = false;


	protected void onStart() {
		super.onStart();

		CimVvm cimvvm = (CimVvm)getApplication();
		GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(), this.getClass().getSimpleName());
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_optionsMenu = new OptionsMenu(this);

		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.manage_greeting);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
	}

	public void onClick(View v)
	{
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return m_optionsMenu.onCreateOptionsMenu(menu, null);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return m_optionsMenu.onOptionsItemSelected(item);
	}


	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Every configuration change forces portrait orientation again, so this screen stays in
		// portrait.
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
