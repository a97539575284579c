package com.norrolor.android.cimvvm.ui.screen;

import android.content.ContentProviderOperation;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolor.android.cimvvm.R;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adds a caller to the phone's contacts: the "number" extra with the first and last name typed
 * here. Returns RESULT_OK once saved, RESULT_CANCELED on cancel or without a number.
 */
public class ContactEditActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String TAG = "ContactEditAct";

	String m_sNumber;
	EditText m_etFirstName;
	EditText m_etLastName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_sNumber = getIntent().getStringExtra("number");
		if (MyUtils.isEmpty(m_sNumber)) {
			if (MyLog.ERROR) MyLog.e(TAG, "onCreate:missing number");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setContentView(R.layout.contact_edit_view);
		if (getSupportActionBar() != null) getSupportActionBar().setTitle(getString(R.string.contact_edit_title));
		((TextView) findViewById(R.id.number)).setText(MyUtils.formatPhoneNumber(m_sNumber, Locale.getDefault()));
		m_etFirstName = (EditText) findViewById(R.id.first_name);
		m_etLastName = (EditText) findViewById(R.id.last_name);
		findViewById(R.id.save_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_btn) {
			String sFirstName = m_etFirstName.getText().toString().trim();
			String sLastName = m_etLastName.getText().toString().trim();
			if (MyUtils.isEmpty(sFirstName) && MyUtils.isEmpty(sLastName)) {
				Toast.makeText(this, getString(R.string.contact_edit_name_missing), Toast.LENGTH_SHORT).show();
			} else if (saveContact(sFirstName, sLastName)) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(this, getString(R.string.contact_edit_error_saving), Toast.LENGTH_SHORT).show();
			}
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * One raw contact (on no account) with its name and the number as a mobile number.
	 */
	private boolean saveContact(String sFirstName, String sLastName) {
		ArrayList<ContentProviderOperation> alOps = new ArrayList<ContentProviderOperation>();
		alOps.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		alOps.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, (sFirstName + " " + sLastName).trim())
				.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, sFirstName)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, sLastName).build());
		alOps.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, m_sNumber)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, alOps);
			return true;
		} catch (Exception e) {
			if (MyLog.ERROR) MyLog.e(TAG, "saveContact:failed:" + e);
			return false;
		}
	}
}
