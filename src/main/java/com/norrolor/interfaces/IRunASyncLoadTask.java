/*
 * Load-task callbacks: a setup step, a work step returning a boolean, then a finish step taking a
 * boolean result.
 */
package com.norrolor.interfaces;

public interface IRunASyncLoadTask {

	public void IRunASyncLoadTask_onPreExcecute();

	public boolean IRunASyncLoadTask_doInBackground();

	public void IRunASyncLoadTask_onPostExcecute(boolean result);

}
