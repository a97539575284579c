/*
 * Main screen that makes sure the device has a C2DM push registration and opens greeting
 * management from a button. On create it reads the stored registration id and, when it is missing,
 * asks C2DM to register with the sender account; otherwise it only logs. Screen views are reported
 * on each start, and configuration changes handled here force portrait.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.c2dm.C2DMessaging;
import com.norrolor.android.cimvvm.CimVvm;
import com.norrolor.android.cimvvm.R;
import com.norrolor.utils.GoogleAnalyticsUtils;
import com.norrolor.utils.MyLog;

public class VoiceMailListActivity extends Activity {
	private static final String LOG_TAG = "VMLA";
	
	   @Override
	   protected void onStart() {
		   super.onStart();
		   CimVvm myAppInst = ((CimVvm) this.getApplication());
		   GoogleAnalyticsUtils.sendScreenView(myAppInst.getTracker(),
				   this.getClass().getSimpleName());
	   }

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		final Context appContext = getApplicationContext();
				String registration_id = C2DMessaging
						.getRegistrationId(appContext);
				// A null id and an empty id both count as unregistered, so registration is
				// requested on every create until an id is stored.
				if (registration_id == null || registration_id.length() == 0) {
						if(MyLog.DEBUG)MyLog.d(LOG_TAG, "Registering:"+"push-sender@mail.example");
						// registers the application on the C2DM servers
						C2DMessaging.register(appContext, "push-sender@mail.example");
				} else {
						// device has already registered on the C2DM servers
						if(MyLog.DEBUG)MyLog.d(LOG_TAG, "Got valid registration_id");
				}
				
				final Button btnMgnGreet = (Button)findViewById(R.id.manage_greetings_button_id);
				// Each tap starts a new ManageGreetingActivity on top of this one, which stays on
				// the back stack.
				btnMgnGreet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{ 
						Intent intMgnGreet=new Intent(VoiceMailListActivity.this,ManageGreetingActivity.class);
						startActivity(intMgnGreet);
									
					}
				});
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
            super.onConfigurationChanged(newConfig);
            // This callback fires only for changes the activity handles itself, and each one
            // forces the screen back to portrait.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
