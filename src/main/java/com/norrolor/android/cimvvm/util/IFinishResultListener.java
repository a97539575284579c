package com.norrolor.android.cimvvm.util;

import android.content.Intent;

/**
 * A helper that an activity hands its onActivityResult on to.
 */
public interface IFinishResultListener {
	void onFinishResult(int requestCode, int resultCode, Intent data);
}
