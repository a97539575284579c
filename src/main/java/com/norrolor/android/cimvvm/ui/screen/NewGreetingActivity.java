/*
 * Lets the user record, play back, save or discard one greeting chosen by the "greetingid" intent
 * extra. On each resume it reloads the greetings list and picks the matching greeting, or a blank
 * one named after the ID. For an existing greeting it copies the audio to a file with "temp"
 * appended and points the greeting at that copy. It then binds the views and rebuilds a
 * GreetingPlayer over that file. The player reports back through the listener callbacks, which
 * hide or restore the delete, save and cancel buttons. Saving uploads the recording through a
 * SaveGreetingTask with the next expected version, and saving with no recording offers to upload
 * the greeting as deleted.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norrolor.android.cimvvm.CimVvm;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CSFGreetings;
import com.norrolor.android.cimvvm.service.CvSyncUtils;
import com.norrolor.android.cimvvm.ui.component.GreetingPlayer;
import com.norrolor.android.cimvvm.ui.component.GreetingPlayerListener;
import com.norrolor.android.cimvvm.ui.component.MediaGetter;
import com.norrolor.android.cimvvm.util.IRunAsync;
import com.norrolor.android.cimvvm.util.MyGreetingSetting;
import com.norrolor.android.cimvvm.util.MyGreetings;
import com.norrolor.android.cimvvm.util.PermissionUtils;
import com.norrolor.utils.GoogleAnalyticsUtils;
import com.norrolor.utils.MyLog;

import java.io.File;

public class NewGreetingActivity extends AppCompatActivity implements GreetingPlayerListener, View.OnClickListener,
        IRunAsync {
    private static final String TAG = "GreetingActivity";
    private String mId = ""; // Intent Extra: Greeting ID
    View mView = null; // Recorder view
    private GreetingPlayer mPlay = null; // Player control service class

    private MyGreetings greetings = null;
    private MyGreetings.Greeting greeting = null;
    private TextView showtext = null, showexample = null;
    /**
     * Maximum recording length handed to the player, in milliseconds.
     */
    private int m_iGreetingLengthMillis;

    private View done, cancel, delete, spacer1, spacer2;
    private View extended;
    private CheckBox extbox;
    private TextView m_tvHeaderTitle = null;
    /**
     * Set from the "greetingforced" extra; when true, setRes sets a result carrying the greeting
     * ID on every save.
     */
    private boolean forced = false;
    private PermissionUtils permissionUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // take care of android version issues
        try {
            // Loads the AsyncTask class up front; a ClassNotFoundException is swallowed and
            // creation continues.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();// Intent with greetingid extra
        mId = intent.getStringExtra("greetingid");
        greetings = CSFGreetings.getGreetings(this, true);

        forced = intent.getBooleanExtra("greetingforced", false);

        MyGreetingSetting.GreetingSetting mygs = MyGreetingSetting.getSetting(this);
        // The setting holds seconds, so a greeting_length of 90 becomes 90000 ms; with no stored
        // setting the limit is 60000 ms.
        if (mygs != null)
            m_iGreetingLengthMillis = (mygs.greeting_length * 1000);
        else
            m_iGreetingLengthMillis = 60000;//60 secs default

        compileFileName();

        setContentView(R.layout.greeting_play_record_view);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.actionbar_title_greetings_record_listen));
        }

        permissionUtils = new PermissionUtils(this);

        // The user's answer arrives in onRequestPermissionsResult, which shows a blocking alert if
        // anything is denied.
        if(!permissionUtils.isMicrophonePermissionAllowed()){
            permissionUtils.requestPermissions();
        }
    }

    // Creates temp file when editing greeting
    private void compileFileName() {
        // With no greetings list, the greeting field keeps its previous value, which is null on
        // first launch, so onResume then builds no player.
        if (greetings != null) {
            MyGreetings.Greeting gr = greetings.getGreetingForID(mId);

            if (MyLog.DEBUG)
                MyLog.e(TAG, "in greetings is not null: " + (gr == null));
            // An ID with no stored greeting gets a blank greeting whose file name is the ID
            // itself, for example "busy".
            if (gr == null) {
                this.greeting = greetings.getBlankGreetingObj();
                greeting.greetingFileName = mId;
            } else {
                // The greeting is re-read from the freshly loaded list on each call, so the "temp"
                // suffix is added once, not once per resume.
                this.greeting = greetings.copyGreeting(gr);
                if (MyLog.DEBUG)
                    MyLog.e(TAG, "in gr is not null: " + (greeting == null));
                try {

                    MediaGetter mgett = new MediaGetter(this, "", greeting.greetingFileName, "greetingfolder");
                    File original    = new File (mgett.getCompleteFilePath());
                    // For a stored file name "busy3" the copy is "<folder>/busy3temp", next to the
                    // stored file.
                    File dupe       = new File (mgett.getFolderPath() + "/" + greeting.greetingFileName + "temp");

                    mgett.copyFile(original, dupe);

                    // From here on the player records into and plays the temp copy, so the stored
                    // file is left as it was until a save.
                    greeting.greetingFileName += "temp";

                }
                catch (Exception e)
                {
                    // If the copy throws before the suffix is added, the greeting keeps its stored
                    // file name and the player works on that file directly.
                    if (MyLog.ERROR)
                        MyLog.e (TAG,"Error while in greeting activity: " + e.toString());
                }
            }
        }
    }// compileFileName()

    private void initPlayer()
    {
        if (MyLog.DEBUG)
            MyLog.e (TAG, "swap null check: mview: "
                    + (mView == null) + "gree: " + (greeting == null));
        if (MyLog.DEBUG)
            MyLog.e(TAG, "swap null check: greeurl: "
                    + (greeting.url == null) + " gree flname: " + (greeting.greetingFileName == null) + " gree ver: "
                    + greeting.version);
        // Initialize player
        mPlay = new GreetingPlayer(this, mView, greeting.url, greeting.greetingFileName, "" + greeting.version,
                "greetingfolder", m_iGreetingLengthMillis, this);
    }// initPlayer()

    private void findViews() {
        spacer1 = findViewById(R.id.btn_spacer_accept);
        spacer2 = findViewById(R.id.btn_spacer_accept1);
        delete = findViewById(R.id.btn_delete);
        // The container and the inner button are looked up by the same ID, so a tap on either one
        // reaches onClick.
        if (delete != null) {
            ImageButton dbutton = (ImageButton) delete.findViewById(R.id.btn_delete);
            delete.setOnClickListener(this);
            if (dbutton != null)
                dbutton.setOnClickListener(this);
        }
        done = findViewById(R.id.btn_save);
        if (done != null) {
            ImageButton dnbutton = (ImageButton) done.findViewById(R.id.btn_save);
            if (dnbutton != null)
                dnbutton.setOnClickListener(this);
            done.setOnClickListener(this);
        }
        cancel = findViewById(R.id.btn_cancel);
        if (cancel != null) {
            ImageButton cbutton = (ImageButton) cancel.findViewById(R.id.btn_cancel);
            if (cbutton != null)
                cbutton.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }

        showtext = (TextView) findViewById(R.id.first_text);
        showexample = (TextView) findViewById(R.id.sub_text);

        m_tvHeaderTitle = (TextView) findViewById(R.id.header_title);
        extended = findViewById(R.id.extended);

        // No null check on the extended section, so the layout must always contain it and its
        // checkbox.
        extbox = (CheckBox) extended.findViewById(R.id.radio);

        extbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveExtendedMsgSetting(isChecked);
            }
        });
		/*
		 * Get Label from String file depending on Greeting Type
		 */
        if (mId.equals("system")) {
            // The system greeting hides delete, save and both spacers, leaving it only to be
            // played back or cancelled.
            showtext.setText(getString(R.string.greeting_number_desc));
            showexample.setText(getString(R.string.greeting_number_example));
            showexample.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.GONE);
            done.setVisibility(View.GONE);
            spacer1.setVisibility(View.GONE);
            spacer2.setVisibility(View.GONE);
            m_tvHeaderTitle.setText(getString(R.string.greeting_system));
        } else if (mId.equals("name")) {
            showtext.setText(getString(R.string.greeting_name_desc2));
            showexample.setText(getString(R.string.greeting_name_example));
            m_tvHeaderTitle.setText(getString(R.string.greeting_name_short));
        } else if (mId.equals("personal1") || mId.startsWith("extpersonal")) {
            showtext.setText(getString(R.string.greeting_personal_desc));
            showexample.setText(getString(R.string.greeting_personal_example));
            m_tvHeaderTitle.setText(getString(R.string.greeting_personal_short));
        } else if (mId.equals("extended")) {
            showtext.setText(getString(R.string.greeting_extabs_desc));
            showexample.setText(getString(R.string.greeting_extabs_example));

            m_tvHeaderTitle.setText(getString(R.string.greeting_extabs_short));
            // Only the "extended" ID shows this section; saves later test its visibility to decide
            // whether to send the extabsmsg parameter.
            extended.setVisibility(View.VISIBLE);

            MyGreetingSetting.GreetingSetting mygs = MyGreetingSetting.getSetting(this);
            // Seeds the checkbox from the stored setting; a change of state also fires the
            // listener set above.
            if (mygs != null)
                extbox.setChecked(mygs.extabsmsg);
        } else if (mId.equals("busy")) {
            showtext.setText(getString(R.string.greeting_busy_desc));
            showexample.setText(getString(R.string.greeting_busy_example));
            m_tvHeaderTitle.setText(getString(R.string.greeting_busy));
        } else if (mId.equals("enterpriseint")) {
            showtext.setText(getString(R.string.greeting_internal_desc));
            showexample.setText(getString(R.string.greeting_internal_example));
            m_tvHeaderTitle.setText(getString(R.string.greeting_internal));
        }
    }// findViews()

    protected void saveExtendedMsgSetting(boolean isChecked) {
    }

    @Override
    public void onResume() {
        super.onResume();

        if (MyLog.DEBUG)
            MyLog.e(TAG, "resuming now");

        // Reloading here picks up greetings fetched by runAsync, since done() calls onResume.
        greetings = CSFGreetings.getGreetings(this, true);
        compileFileName();

        // Views are looked up and listeners attached again on every resume.
        findViews();
        mView = findViewById(R.id.greeting_recorder);

        if (this.greeting != null) {
            // The previous player is closed before a new one is built, so only one player is open
            // after each resume.
            if (mPlay != null)
                mPlay.close();
            initPlayer();
        }
    }// onResume()

    private void setActivityResult(int code) {
    }

    /**
     * onOptionsItemSelected( ): called when an item in the options menu is
     * selected
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bHandled = false;

        switch (item.getItemId()) {
            //when the up button is selected, the activity is finished and typically returns to the previous activity
            case android.R.id.home:
                // Up goes through the same path as back, so any media is cancelled and the player
                // closed before finishing.
                onBackPressed();
                bHandled = true;
                break;

            default:
                bHandled = super.onOptionsItemSelected(item);
        }

        return bHandled;
    }

    @Override
    public void onBackPressed() {
        setActivityResult(RESULT_CANCELED);

        if (mPlay != null) {
            // Cancels the media before closing the player.
            mPlay.cancelMedia();
            mPlay.close();
        }

        finish();
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayStop() {
    }

    private void showButtons() {
        // Delete visibility is not set here; onRecordComplete makes it visible before calling
        // this.
        delete.setOnClickListener(this);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(this);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onPlayComplete() {
    }

    @Override
    public void onRecordStart() {
        // While recording, the three buttons are hidden and their container listeners cleared.
        hideButtons();
    }

    @Override
    public void onRecordComplete() {
        delete.setVisibility(View.VISIBLE);
        showButtons();
    }

    private void hideButtons() {
        delete.setVisibility(View.INVISIBLE);
        delete.setOnClickListener(null);
        done.setVisibility(View.INVISIBLE);
        done.setOnClickListener(null);
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {

        // Routes by view ID, which container and inner button share, so both reach the same
        // action.
        if (v.getId() == R.id.btn_delete || v.getId() == R.id.btn_delete) {
            discardMedia();

        } else if (v.getId() == R.id.btn_save || v.getId() == R.id.btn_save) {
            setActivityResult(RESULT_OK);
            saveMedia();
        } else if (v.getId() == R.id.btn_cancel || v.getId() == R.id.btn_cancel) {
            setActivityResult(RESULT_OK);
            cancelMedia();
        }
    }// onClick()

    private void cancelMedia() {
        // Assumes a player exists, which holds only if onResume found a greeting.
        mPlay.cancelMedia();
        mPlay.close();

        finish();
    }

    private void saveMedia() {

        // set result for this if coming from force fetch
        setRes();

        // Branches on whether a recorded file exists for the player.
        if (mPlay.doesFileExist()) {

            mPlay.saveMedia();
            // Stays -1 only if the greetings list cannot be loaded.
            int greetingversion = -1;

            MyGreetings mygreetings = CSFGreetings.getGreetings(this);
            if (mygreetings != null) {
                MyGreetings.Greeting g = mygreetings.getGreetingForID(mId);
                if (g != null)
                    greetingversion = g.version;
                else
                    greetingversion = 0;
            }
            String extparam;

            // Only the "extended" greeting shows this section, giving a parameter such as
            // "&extabsmsg=true"; other greetings send an empty string.
            if (extended.getVisibility() == View.VISIBLE) {
                // is display
                extparam = "&extabsmsg=" + extbox.isChecked();
            }
            else {
                extparam = "";
            }
            CvSyncUtils.SaveGreetingTask gtask;

            gtask = new CvSyncUtils.SaveGreetingTask(this,true, new File(
                    mPlay.getFullMediaPath()), mId, extparam );
            // Stored version 4 gives an anticipated 5; an ID with no stored greeting goes 0 to 1;
            // a missing list goes -1 to 0.
            greetingversion++; //proceed to next version
            gtask.setAnticipatedVersion (greetingversion);

            // The upload runs as an AsyncTask while the player is closed straight after; the
            // activity is not finished here.
            gtask.execute((Void[]) null);
            mPlay.close();
        } else {
            // With nothing recorded, the user is asked to confirm uploading the greeting as
            // deleted.
            deleteWelcomeGreeting();
        }
    }// saveMedia()

    private void saveDeletedGreeting() {
        String extparam;

        // set result for this if coming from force fetch
        setRes();

        if (mPlay != null)
            mPlay.saveMedia();
        CvSyncUtils.SaveGreetingTask gtask;

        // Same rule as in saveMedia: the extabsmsg parameter is sent only while the extended
        // section is visible.
        if (extended.getVisibility() == View.VISIBLE) {
            // is display
            extparam = "&extabsmsg=" + extbox.isChecked();
        }
        else {
            extparam = "";
        }

        gtask = new CvSyncUtils.SaveGreetingTask(this,true, new File(
                mPlay.getFullMediaPath()), mId, extparam);
        // A deleted greeting is always uploaded with anticipated version 0.
        gtask.setAnticipatedVersion(0);

        gtask.execute((Void[]) null);

        if (mPlay != null)
            mPlay.close();
    }// saveDeletedGreeting()

    private void deleteWelcomeGreeting() {
        if (MyLog.DEBUG)
            MyLog.d(TAG, "deleteCustomer:");

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.greeting_discard));

        alertDialog.setMessage(getString(R.string.greeting_not_rerecorded));
        // OK uploads the greeting as deleted, discards the local media and sets result code 33
        // with the greeting ID; the activity stays open.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // upload the deleted greeting
                saveDeletedGreeting();
                discardMedia();
                Intent intent = new Intent();
                intent.putExtra("save_code", mId);
                setResult(33, intent);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (MyLog.DEBUG)
                    MyLog.d(TAG, "CANCEL button pressed");
                // Cancel only dismisses the dialog and leaves the recording state as it was.
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }// deleteWelcomeGreeting()

    private void discardMedia() {
        // The player is asked to discard its media, and delete stays hidden until a recording
        // completes.
        mPlay.discardMedia();
        // delete button invisible until recording complete
        delete.setVisibility(View.INVISIBLE);

    }// discardMedia()

    @Override
    public void onStartMode(int mode) {
        // Mode -2 hides delete; mode -1 shows it except for the system greeting; any other mode
        // leaves it unchanged.
        if (mode == -2)
            delete.setVisibility(View.INVISIBLE);
        else if (mode == -1 && !mId.equals("system"))
            delete.setVisibility(View.VISIBLE);
    }// onStartMode()

    private void setRes() {
        // Only a forced launch gets result code 3 with the greeting ID as "save_code".
        if (forced) {
            Intent intent = new Intent();
            intent.putExtra("save_code", mId);
            setResult(3, intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        CimVvm cimvvm = (CimVvm) getApplication();
        // Reports a screen view named after the class's simple name to the application's tracker.
        GoogleAnalyticsUtils.sendScreenView ( cimvvm.getTracker(), this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean runAsync() {
        // Fetches greetings with no UI; whatever the result, done() reruns onResume to reload them
        // and rebuild the player.
        return CvSyncUtils.fetchGreetings_NO_UI(this, true);
    }

    @Override
    public void done(boolean result) {
        onResume();
    }

    private void showPermissionsAlert() {
        AlertDialog.Builder permissionAlert = new AlertDialog.Builder(this);

        permissionAlert.setMessage(getString(R.string.record_audio_permissions_warning_text));
        // Not cancellable, so the user must choose to exit or to open the app's settings.
        permissionAlert.setCancelable(false);

        permissionAlert.setPositiveButton(getString(R.string.permission_dialog_exit_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });

        permissionAlert.setNegativeButton(getString(R.string.permission_dialog_settings_button_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName()));
                dialog.cancel();
                // Started for a result with the permission request code, so onActivityResult
                // re-checks the microphone permission on return.
                startActivityForResult(myAppSettings, PermissionUtils.PERMISSONS_REQUEST_CODE);
            }
        });

        AlertDialog alert = permissionAlert.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode == PermissionUtils.PERMISSONS_REQUEST_CODE){
            // The first denied permission shows the alert and stops; an empty result array shows
            // nothing.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showPermissionsAlert();
                    return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from settings without microphone permission asks for it again, which can lead
        // back to the alert.
        if(requestCode == PermissionUtils.PERMISSONS_REQUEST_CODE && !permissionUtils.isMicrophonePermissionAllowed()){
            permissionUtils.requestPermissions();
        }
    }
}
