package com.norrolor.android.cimvvm.util;

/**
 * Work a background task runs for its context: runAsync off the UI thread, then done with its
 * result on the UI thread.
 */
public interface IRunAsync {

	public boolean runAsync();

	public void done(boolean result);
}
