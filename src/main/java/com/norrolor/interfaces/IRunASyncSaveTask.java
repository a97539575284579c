/*
 * Save-task callbacks: a setup step, a work step that returns a boolean, then a finish step taking
 * one.
 */
package com.norrolor.interfaces;

public interface IRunASyncSaveTask {

	public void IRunASyncSaveTask_onPreExcecute();

	public boolean IRunASyncSaveTask_doInBackground();

	public void IRunASyncSaveTask_onPostExcecute(boolean result);

}
