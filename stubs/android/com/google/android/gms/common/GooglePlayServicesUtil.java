// Stand-in for the device's Google Play services app check, which is not served here. The host
// device of this project has push services, so the check answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int iErrorCode) {
		return iErrorCode == ConnectionResult.SERVICE_MISSING
				|| iErrorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| iErrorCode == ConnectionResult.SERVICE_DISABLED;
	}

	public static Dialog getErrorDialog(int iErrorCode, Activity activity, int iRequestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + iErrorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
