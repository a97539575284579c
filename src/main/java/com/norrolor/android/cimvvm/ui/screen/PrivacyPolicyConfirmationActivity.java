/*
 * Asks the user to agree to the privacy policy before login. Agreeing stores the confirmation in
 * preferences and replaces this screen with LoginActivity. Tapping the agreement text opens the
 * full policy, and back sends the task to the background instead of leaving.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;

public class PrivacyPolicyConfirmationActivity extends AppCompatActivity {

    private Button agreeButton;
    private TextView agreementTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy_confirmation);

        initViews();
    }

    /**
     * Initializes view components for this view
     */
    private void initViews(){

        agreeButton = (Button) findViewById(R.id.agreeButton);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement is stored before login opens.
                CimVvmPreference.confirmPrivacyPolicyAgreement(PrivacyPolicyConfirmationActivity.this);
                Intent intent = new Intent(PrivacyPolicyConfirmationActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing here means back from the login screen does not return to this screen.
                finish();
            }
        });

        agreementTextView = (TextView) findViewById(R.id.tv_privacyPolicyAgreement);
        // The agreement string is rendered as HTML, so its markup shows as formatted text.
        agreementTextView.setText(Html.fromHtml(getString(R.string.agree_and_continue_privacy_policy_text)));
        agreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PrivacyPolicyConfirmationActivity.this, PrivacyPolicyActivity.class);
                // If a policy screen is already in the task, the activities above it are cleared
                // and that screen is brought forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background rather than finishing, so leaving this
        // screen does not skip the agreement.
        moveTaskToBack(true);
    }
}
