/*
 * Provides one shared, non-cancelable loading dialog with an optional message. getInstance lazily
 * creates a single instance. show adds it only when it is neither added nor already being added,
 * and onCreate clears that pending mark once the fragment exists. A message set before the dialog
 * exists is held in a field and applied in onCreateDialog, while dismiss hides and forgets it so
 * the next showing starts without one.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;

public class LoadingDialog extends DialogFragment {

	private static LoadingDialog instance;

	/**
	 * synchronized so two threads asking at once cannot each create an instance.
	 */
	public static synchronized LoadingDialog getInstance() {
		if (instance == null) {
			instance = new LoadingDialog();
		}
		return instance;
	}

	TextView tvLoadingMessage;
	String loadingMessage;
	ProgressBar progressBar;
	// True from show until the add transaction has run and the fragment is created.
	private boolean showPending;

	public LoadingDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPending = false;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity(), R.style.LoadingDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_loading, null);
		tvLoadingMessage = (TextView) dialogView
				.findViewById(R.id.tvLoadingMessage);
		// The message view is only made visible when a message was set before the dialog was
		// built.
		if (loadingMessage != null) {
			tvLoadingMessage.setText(loadingMessage);
			tvLoadingMessage.setVisibility(View.VISIBLE);
		}
		progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(dialogView);
		return dialogBuilder.create();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Adding an already-added fragment throws IllegalStateException, so repeated show calls on
		// the shared instance are ignored, including while the first add is still pending.
		if (!isAdded() && !showPending) {
			showPending = true;
			super.show(manager, tag);
			// Applied after super.show so the fragment's dialog itself cannot be cancelled by the
			// user, not only the builder's.
			setCancelable(false);
		}
	}

	@Override
	public void dismiss() {
		if (tvLoadingMessage != null) {
			tvLoadingMessage.setVisibility(View.GONE);
		}
		// Cleared so a later show on the shared instance does not reuse this message.
		this.loadingMessage = null;
		super.dismiss();
	}

	public void setLoadingMessage(String loadingMessage) {
		this.loadingMessage = loadingMessage;
		// Before the view exists, only the field is set; onCreateDialog picks it up from there.
		if (tvLoadingMessage != null) {
			tvLoadingMessage.setText(loadingMessage);
			tvLoadingMessage.setVisibility(View.VISIBLE);
		}
	}
}
