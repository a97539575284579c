/*
 * Query callbacks: setup first, a work step returning a boolean, and a finish step given a
 * boolean.
 */
package com.norrolor.interfaces;

public interface IRunASyncQuery {

	public void IRunASyncQuery_onPreExcecute();

	public boolean IRunASyncQuery_doInBackground();

	public void IRunASyncQuery_onPostExcecute(boolean result);

}
