/*
 * Checks runtime permissions for groups of features and asks the user for the missing ones. Each
 * is...Allowed method rebuilds notAllowedPermissionsList with the permissions in its group that
 * are not granted, and requestPermissions asks for exactly that list, so a check method must fill
 * it first. Below API level M the checks return true without touching the list.
 * requestAllPermissions asks for a fixed set whatever is already granted.
 */
package com.norrolor.android.cimvvm.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils{
	/**
	 * Passed with every request, so the activity's result callback can tell these results apart
	 * from others.
	 */
	public static final int PERMISSONS_REQUEST_CODE = 2018;
	/**
	 * Holds what the latest check found not granted; each check method replaces it, and it stays
	 * null until one runs on API M or later.
	 */
	public ArrayList<String> notAllowedPermissionsList;
	Activity mActivity;

	public PermissionUtils(Activity activity) {
		mActivity = activity;
	}

	public void requestPermissions() {
		// An array sized to the list lets toArray fill it in place and return that same array.
		String[] notAllowedPermissionsArray = new String[notAllowedPermissionsList.size()];
		notAllowedPermissionsArray = notAllowedPermissionsList.toArray(notAllowedPermissionsArray);
		ActivityCompat.requestPermissions(mActivity, notAllowedPermissionsArray, PERMISSONS_REQUEST_CODE);
	}

	public void requestAllPermissions() {
		// Fixed set asked for even if granted; it does not read or change
		// notAllowedPermissionsList, and it is not the same as the groups the check methods test.
		String[] notAllowedPermissionsArray = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.READ_PHONE_STATE
		};

		ActivityCompat.requestPermissions(mActivity, notAllowedPermissionsArray, PERMISSONS_REQUEST_CODE);
	}

	public void closeApp() {
		// finishAffinity, available from API 16, also finishes the activities below this one in
		// the same task; older versions only finish this activity.
		if (Build.VERSION.SDK_INT >= 16) {
			mActivity.finishAffinity();
		} else {
			mActivity.finish();
		}
	}

	public boolean isContactPermissionsAllowed() {
		boolean allowed = true;
		// Before M, permissions are granted at install time, so the check is skipped, true is
		// returned and the list keeps its previous value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (notAllowedPermissionsList != null) {
				notAllowedPermissionsList = null;
			}

			// A fresh list on every call keeps another group's results out. Example: READ_CONTACTS
			// granted, WRITE_CONTACTS denied gives [WRITE_CONTACTS] and false.
			notAllowedPermissionsList = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED) {
				notAllowedPermissionsList.add(Manifest.permission.READ_CONTACTS);
			}

			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED) {
				notAllowedPermissionsList.add(Manifest.permission.WRITE_CONTACTS);
			}

			if (notAllowedPermissionsList.size() != 0) {
				allowed = false;
			}
		}

		return allowed;
	}

	public boolean isContactAndPhonePermissionsAllowed() {
		boolean allowed = true;
		// Same pattern as the contacts check, with CALL_PHONE added as a third permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (notAllowedPermissionsList != null) {
				notAllowedPermissionsList = null;
			}

			notAllowedPermissionsList = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED) {
				notAllowedPermissionsList.add(Manifest.permission.READ_CONTACTS);
			}

			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED) {
				notAllowedPermissionsList.add(Manifest.permission.WRITE_CONTACTS);
			}

			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE)
					!= PackageManager.PERMISSION_GRANTED) {
				notAllowedPermissionsList.add(Manifest.permission.CALL_PHONE);
			}

			if (notAllowedPermissionsList.size() != 0) {
				allowed = false;
			}
		}

		return allowed;
	}

	public boolean isStorageAndCameraPermissionsAllowed() {
		boolean allowed = true;
		// Same pattern, testing external storage read access and the camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (notAllowedPermissionsList != null) {
				notAllowedPermissionsList = null;
			}

			notAllowedPermissionsList = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				notAllowedPermissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}

			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				notAllowedPermissionsList.add(Manifest.permission.CAMERA);
			}

			if (notAllowedPermissionsList.size() != 0) {
				allowed = false;
			}
		}

		return allowed;
	}

	public boolean isMicrophonePermissionAllowed() {
		boolean allowed = true;
		// Same pattern with RECORD_AUDIO alone, so the list holds at most one entry.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (notAllowedPermissionsList != null) {
				notAllowedPermissionsList = null;
			}

			notAllowedPermissionsList = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				notAllowedPermissionsList.add(Manifest.permission.RECORD_AUDIO);
			}

			if (notAllowedPermissionsList.size() != 0) {
				allowed = false;
			}
		}

		return allowed;
	}
}
