package com.norrolor.android.cimvvm.ui.component;

/**
 * Events of a GreetingPlayer. onStartMode gets MediaGetter.GREETING (-2) when there is nothing to
 * play yet (record mode) and -1 when a greeting file is there to play.
 */
public interface GreetingPlayerListener {

	public void onPlayStart();

	public void onPlayStop();

	public void onPlayComplete();

	public void onRecordStart();

	public void onRecordComplete();

	public void onStartMode(int mode);
}
