/*
 * Callbacks an implementer supplies for a background task: setup, a boolean work step, integer
 * progress, then completion or cancellation.
 */
package com.norrolor.interfaces;

public interface IRunASyncTask {
	
	public void IRunASyncTask_onPreExcecute();
	
	public boolean IRunASyncTask_doInBackground();
	
	public void IRunASyncTask_onProgressUpdate(Integer... actualpos);
		
	public void IRunASyncTask_onPostExcecute(boolean result);
	
	public void IRunASyncTask_onCancelled(boolean result);

}
