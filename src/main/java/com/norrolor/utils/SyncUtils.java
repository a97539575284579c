/*
 * Sends refresh and new-item broadcasts, maps numeric record states to sync operations, and
 * provides four AsyncTask wrappers that hand all their work to listener interfaces. Each wrapper
 * runs the same cycle. onPreExecute may show an indeterminate ProgressDialog and then calls the
 * listener's pre hook on the UI thread. doInBackground calls the listener's background method on a
 * worker thread and yields false when there is no listener or the call throws. onPostExecute
 * dismisses the dialog and then passes the result to the listener. Exceptions at every stage are
 * logged and swallowed. Only RunASyncTask forwards progress values and cancellation to its
 * listener.
 */
package com.norrolor.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.norrolor.interfaces.IRunASyncLoadTask;
import com.norrolor.interfaces.IRunASyncQuery;
import com.norrolor.interfaces.IRunASyncSaveTask;
import com.norrolor.interfaces.IRunASyncTask;
import com.norrolor.misc.SyncConstants;

public class SyncUtils {

private static final String TAG = "SyncUtils";
	
	private static void sendStartBroadcastToAll(Context c) {
	}
	

	/**
	 * The action is "REFRESH STARTED" when start is true and "REFRESH ENDED" otherwise. The
	 * "ELEMENT" extra lets receivers tell which item is refreshing, and the intent goes out
	 * through sendBroadcast on the given context.
	 */
	public static void Broadcast(Context c, boolean start, String element) {
			Intent intent = new Intent(start ? "REFRESH STARTED" : "REFRESH ENDED");
			intent.putExtra("ELEMENT", element);
			// The MyLog.INFO guard means the log string is only built when info logging is on.
			if (MyLog.INFO) MyLog.li(TAG, "broadcast:" + MyUtils.STR(element) + " start:" + start);
			c.sendBroadcast(intent);
	}
	
	
	/**
	 * Receivers read the element name from the same "ELEMENT" extra key that Broadcast uses.
	 */
	public static void BroadcastNewItem(Context c, String sElement) {
		Intent newItemIntent = new Intent("com.norrolor.NEW_ITEM");
		newItemIntent.putExtra("ELEMENT", sElement);
		if (MyLog.INFO) MyLog.li(TAG, "broadcastNewItem:" + MyUtils.STR(sElement));
		c.sendBroadcast(newItemIntent);
	}
	

	
	//record state: 3 = created, 2 = updated, 5 = deleted, anything else is fetched
	public static SyncConstants.SyncOperation getOperationfromState(int state) {
		// For example, state 2 gives UPDATE and state 5 gives DELETE, while 0, 4 or a negative
		// value all fall through to FETCH.
		return state==3 ? SyncConstants.SyncOperation.CREATE :
				(state==2 ? SyncConstants.SyncOperation.UPDATE :
					(state==5 ? SyncConstants.SyncOperation.DELETE : SyncConstants.SyncOperation.FETCH));
	}	
	

	/**
	 * Uses Integer progress and a Boolean result. The listener supplies all the work, and the task
	 * only orders the calls and manages the optional dialog.
	 */
	public static class RunASyncTask extends AsyncTask<Void,Integer,Boolean>
	{
		/**
		 * Holds a dialog only when blocking is on and ProgressDialog.show succeeded. Otherwise it
		 * stays null, and every dismiss or message update is skipped.
		 */
		ProgressDialog m_dialogProgress = null;
		Context m_context = null;
		boolean m_bIsBlocking = false;
		boolean m_bAllowProgressUpdate = false;
		IRunASyncTask m_iListener = null;
		/**
		 * This default message is shown unless a constructor with sBlockingText replaces it.
		 */
		String m_sBlockingText = "Please wait...";
		public String TAG = "RunASyncTask";
		
		/**
		 * Each longer constructor calls the next shorter one and sets one more field. Omitted
		 * options keep their defaults: non-blocking, "Please wait..." and no progress flag.
		 */
		public RunASyncTask(Context context, IRunASyncTask iListener) {
			super();
			m_context = context;
			m_iListener = iListener;
		}
		
		public RunASyncTask(Context context, IRunASyncTask iListener, boolean bIsBlocking) {
			this(context, iListener);
			m_bIsBlocking = bIsBlocking;
		}
		
		public RunASyncTask(Context context, IRunASyncTask iListener, boolean bIsBlocking, String sBlockingText) {
			this(context, iListener, bIsBlocking);
			m_sBlockingText = sBlockingText;
		}
		public RunASyncTask(Context context, IRunASyncTask iListener, boolean bIsBlocking, String sBlockingText, boolean bAllowProgressUpdate) {
			this(context, iListener, bIsBlocking, sBlockingText);
			m_bAllowProgressUpdate = bAllowProgressUpdate;
		}
		
		public void setAllowProgressUpdate(boolean bAllow) {
			m_bAllowProgressUpdate = bAllow;
		}
		
	    @Override
	    protected void onPreExecute() {
	        
	        // The dialog has its own try. If the dialog cannot be shown, only a log line is
	        // written and the listener's onPreExcecute still runs.
	        try{
	        	if (m_bIsBlocking) {
	        		try {
	        			// The dialog has a null title and is indeterminate, and it is shown on the
	        			// UI thread where onPreExecute runs. If m_context cannot host a dialog,
	        			// show throws and the inner catch only logs it.
	        			m_dialogProgress = ProgressDialog.show(
	        					m_context
	        					, null
	        					, m_sBlockingText
	        					, true);
	        		} catch (Exception ex) {
	        			if (MyLog.ERROR) MyLog.e(TAG, "preExec:Couldn't create dialog e:" + ex);
	        		}
	        	}	            
	        	if (m_iListener != null) {
	        		// Runs after the dialog is shown and before doInBackground starts on the
	        		// worker thread.
	        		m_iListener.IRunASyncTask_onPreExcecute();
	        	}

	        }
	        catch (Exception e)
	        {
	            // This catch is reached when the listener's pre hook throws. The task still goes
	            // on to doInBackground.
	            if (MyLog.ERROR) MyLog.e(TAG, "preExec:Couldn't create dialog e:" + e);
	        }
	    }
	
	    
	    @Override
	    protected void onProgressUpdate(Integer...integers) {
	    	try {
				if (m_iListener != null) {
					// Receives on the UI thread the values published through setProgress from the
					// worker thread.
					m_iListener.IRunASyncTask_onProgressUpdate(integers);
				}
			} catch (Exception e) {
				if (MyLog.ERROR) MyLog.e(TAG, "onProgressUpdate:failed:" + e.toString());
			}      	
	    }
	    
	    
	    /**
	     * Updates the message of the blocking dialog, if one is shown.
	     */
	    public void setProgressText(String sText) {
	    	// Has no effect when the task is not blocking or the dialog could not be created.
	    	if (m_dialogProgress != null) m_dialogProgress.setMessage(sText);
	    }
	    /**
	     * Publishes progress, delivered to the listener's onProgressUpdate.
	     */
	    public void setProgress(int i) {
	    	// Meant to be called while the background work runs. Each call reaches
	    	// onProgressUpdate as a one-element array, so setProgress(40) delivers integers[0] ==
	    	// 40.
	    	publishProgress(i);
	    }
	    	    
		
	    /**
	     * Called AFTER doInBackground();
	     */
	    @Override
	    protected void onPostExecute(Boolean bResult) {
	    	try {
				// The dismiss has its own try, so a failed dismiss still lets the listener receive
				// the result.
				try { if (m_dialogProgress != null) m_dialogProgress.dismiss(); }
				catch (Exception ex) 
				{
					if (MyLog.ERROR) MyLog.e("postExec:Couldn't dismiss dialog e:" + ex);
				}
				
				//if listener then send back result
				if (m_iListener != null) {
					// bResult is also false when there was no listener or its background call
					// threw. The listener cannot tell such a failure from a false it returned
					// itself.
					m_iListener.IRunASyncTask_onPostExcecute(bResult);
				}
	    	} catch(Exception e) {
	    		if (MyLog.ERROR) MyLog.e(TAG, "postExec:failed: " + e.toString());
	    	}
	    }
	
	    @Override
	    protected void onCancelled(Boolean bResult) {
	        
	    	try
	        {
	        	try { if (m_dialogProgress != null) m_dialogProgress.dismiss(); }
				catch (Exception ex)
				{
					if (MyLog.ERROR) MyLog.e("cancelled:Couldn't dismiss dialog e:" + ex);
				}
	        	//if listener then send back result
	        	if (m_iListener != null)
	        	{
	        		// Of the four wrappers, only this one reports cancellation to its listener.
	        		m_iListener.IRunASyncTask_onCancelled(bResult);
	        	}
	        }
	        catch (Exception e)
	        {
	        	if (MyLog.ERROR) MyLog.e(TAG, "cancelled:failed: " + e.toString());
	        }
	    }
	    
	    
	    @Override
	    protected Boolean doInBackground(Void... params) {
	        
	    	try {
	    		if (m_iListener != null) {
	    			// Runs on a worker thread, so the listener must not touch views here. The
	    			// value returned becomes bResult in onPostExecute or onCancelled.
	    			return m_iListener.IRunASyncTask_doInBackground();
	    		}
	    	} catch (Exception e) {
	    		if (MyLog.ERROR) MyLog.e(TAG, "doInBack:failed:" + e.toString());
	    	}
	    
	    	// Reached when there is no listener or the listener threw.
	    	return false;
	    }
	
	}


	
	/**
	 * Same flow as RunASyncTask, but it has no progress updates and its onCancelled only dismisses
	 * the dialog, so after a cancel the listener receives no result call.
	 */
	public static class RunASyncLoadTask extends AsyncTask<Void,Void,Boolean>
	{
		ProgressDialog m_dialogProgress = null;
		Context m_context = null;
		boolean m_bIsBlocking = false;
		IRunASyncLoadTask m_iListener = null;
		String m_sBlockingText = "Please wait...";
		public String TAG = "RunASyncLoadTask";
		
		public RunASyncLoadTask(Context context, IRunASyncLoadTask iListener) {
			super();
			m_context = context;
			m_iListener = iListener;
		}
		
		public RunASyncLoadTask(Context context, IRunASyncLoadTask iListener, boolean bIsBlocking) {
			this(context, iListener);
			m_bIsBlocking = bIsBlocking;
		}
		
		public RunASyncLoadTask(Context context, IRunASyncLoadTask iListener, boolean bIsBlocking, String sBlockingText) {
			this(context, iListener, bIsBlocking);
			m_sBlockingText = sBlockingText;
		}
		
	    @Override
	    protected void onPreExecute() {
	        
	        try{
	        	if (m_bIsBlocking) {
	        		try {
	        			// Dialog failures are handled as in RunASyncTask: they are logged, and the
	        			// listener's pre hook still runs.
	        			m_dialogProgress = ProgressDialog.show(
	        					m_context
	        					, null
	        					, m_sBlockingText
	        					, true);
	        		} catch (Exception ex) {
	        			if (MyLog.ERROR) MyLog.e(TAG, "preExec:Couldn't create dialog e:" + ex);
	        		}
	        	}	            
	        	if(m_iListener != null) {
	        		m_iListener.IRunASyncLoadTask_onPreExcecute();
	        	}

	        }
	        catch (Exception e) {
	        	if (MyLog.ERROR) MyLog.e(TAG, "preExec:Couldn't create dialog e:" + e);
	        }
	    }

	
	    /**
	     * Called AFTER doInBackground();
	     */
	    @Override
	    protected void onPostExecute(Boolean bResult) {
	    	try {
				try { if (m_dialogProgress != null) m_dialogProgress.dismiss(); }
				catch (Exception ex) 
				{
					if (MyLog.ERROR) MyLog.e("postExec:Couldn't dismiss dialog e:" + ex);
				}
				
				//if listener then send back result
				if (m_iListener != null) {
					// Receives false when the listener's background call threw, as well as when it
					// returned false.
					m_iListener.IRunASyncLoadTask_onPostExcecute(bResult);
				}
	    	} catch(Exception e) {
	    		if (MyLog.ERROR) MyLog.e(TAG, "postExec:failed: " + e.toString());
	    	}
	    }
	    
	    
	    @Override
	    protected void onCancelled() {
	    	// AsyncTask's default onCancelled(Boolean) calls this no-argument form, so it runs on
	    	// the UI thread for every cancel.
	    	try { if (m_dialogProgress != null) m_dialogProgress.dismiss(); }
	    	catch (Exception ex) {
	    		if (MyLog.ERROR) MyLog.e("cancelled:Couldn't dismiss dialog e:" + ex);
	    	}
	    }
	    
	    @Override
	    protected Boolean doInBackground(Void... params) {
	        
	    	try {
	    		if (m_iListener != null) {
	    			// Runs on a worker thread, and its return value becomes bResult in
	    			// onPostExecute.
	    			return m_iListener.IRunASyncLoadTask_doInBackground();
	    		}
	    	} catch (Exception e) {
	    		if (MyLog.ERROR) MyLog.e(TAG, "doInBack:failed:" + e.toString());
	    	}
	    
	    	return false;
	    }
	
	
	}
	
	
	/**
	 * Follows the same lifecycle as RunASyncLoadTask, with IRunASyncQuery hooks. It has a blocking
	 * dialog option, a background call, and a result handed to the listener. A cancel only
	 * dismisses the dialog.
	 */
	public static class RunASyncQuery extends AsyncTask<Void,Void,Boolean>
	{
		ProgressDialog m_dialogProgress = null;
		Context m_context = null;
		boolean m_bIsBlocking = false;
		IRunASyncQuery m_iListener = null;
		String m_sBlockingText = "Please wait...";
		public String TAG = "RunSyncQuery";
		
		public RunASyncQuery(Context context, IRunASyncQuery iListener) {
			super();
			m_context = context;
			m_iListener = iListener;
		}
		
		public RunASyncQuery(Context context, IRunASyncQuery iListener, boolean bIsBlocking) {
			this(context, iListener);
			m_bIsBlocking = bIsBlocking;
		}
		
		public RunASyncQuery(Context context, IRunASyncQuery iListener, boolean bIsBlocking, String sBlockingText) {
			this(context, iListener, bIsBlocking);
			m_sBlockingText = sBlockingText;
		}
		
	    @Override
	    protected void onPreExecute() {
	        
	        try{
	        	if (m_bIsBlocking) {
	        		try {
	        			// Dialog creation failures are logged, and the listener's pre hook still
	        			// runs.
	        			m_dialogProgress = ProgressDialog.show(
	        					m_context
	        					, null
	        					, m_sBlockingText
	        					, true);
	        		} catch (Exception ex) {
	        			if (MyLog.ERROR) MyLog.e(TAG, "preExec:Couldn't create dialog e:" + ex);
	        		}
	        	}	            
	        	if (m_iListener != null) {
	        		m_iListener.IRunASyncQuery_onPreExcecute();
	        	}

	        }
	        catch (Exception e) {
            	if (MyLog.ERROR) MyLog.e(TAG, "preExec:Couldn't create dialog e:" + e);
	        }
	    }
	

	
	    /**
	     * Called AFTER doInBackground();
	     */
	    @Override
	    protected void onPostExecute(Boolean bResult)
	    {
	    	try {
				try { if (m_dialogProgress != null) m_dialogProgress.dismiss(); }
				catch (Exception ex) {
					if (MyLog.ERROR) MyLog.e("postExec:Couldn't dismiss dialog e:" + ex);
				}
				
				//if listener then send back result
				if (m_iListener != null) {
					// bResult is false after a thrown background call, the same value as a
					// returned false.
					m_iListener.IRunASyncQuery_onPostExcecute(bResult);
				}
	    	} catch(Exception e) {
	    		if (MyLog.ERROR) MyLog.e(TAG, "postExec:failed: " + e.toString());
	    	}
	    }
	
	

	    @Override
	    protected void onCancelled() {
	    	// After a cancel the listener gets neither a result nor a cancel call.
	    	try { if (m_dialogProgress != null) m_dialogProgress.dismiss(); }
	    	catch (Exception ex) {
	    		if (MyLog.ERROR) MyLog.e("cancelled:Couldn't dismiss dialog e:" + ex);
	    	}
	    }
	    
	    @Override
	    protected Boolean doInBackground(Void... params) {
	        
	    	try {
	    		if(m_iListener != null) {
		        	return m_iListener.IRunASyncQuery_doInBackground();
	    		}
	    	} catch (Exception e) {
	    		if (MyLog.ERROR) MyLog.e(TAG, "doInBack:failed: " + e.toString());
	    		// Returning here gives the same false as falling through to the final return.
	    		return false;
	    	}
	    
	    	return false;
	    }
	
	}	
	

	
	/**
	 * Uses the same structure again with IRunASyncSaveTask hooks: an optional blocking dialog,
	 * then the listener's background call, then the result on the UI thread. A cancel only
	 * dismisses the dialog.
	 */
	public static class RunASyncSaveTask extends AsyncTask<Void,Void,Boolean>
	{
		ProgressDialog m_dialogProgress = null;
		Context m_context = null;
		boolean m_bIsBlocking = false;
		IRunASyncSaveTask m_iListener = null;
		String m_sBlockingText = "Please wait...";
		public String TAG = "RunASyncSaveTask";
		
		public RunASyncSaveTask(Context context, IRunASyncSaveTask iListener) {
			super();
			m_context = context;
			m_iListener = iListener;
		}
		
		public RunASyncSaveTask(Context context, IRunASyncSaveTask iListener, boolean bIsBlocking) {
			this(context, iListener);
			m_bIsBlocking = bIsBlocking;
		}
		
		public RunASyncSaveTask(Context context, IRunASyncSaveTask iListener, boolean bIsBlocking, String sBlockingText) {
			this(context, iListener, bIsBlocking);
			m_sBlockingText = sBlockingText;
		}
		
	    @Override
	    protected void onPreExecute() {
	        
	        try{
	        	if (m_bIsBlocking) {
	        		try {
	        			// The dialog is indeterminate with a null title. If creating it fails,
	        			// that is logged and the listener's pre hook still runs.
	        			m_dialogProgress = ProgressDialog.show(
	        					m_context
	        					, null
	        					, m_sBlockingText
	        					, true);
	        		} catch (Exception ex) {
	        			if (MyLog.ERROR) MyLog.e(TAG, "preExec:Couldn't create dialog e:" + ex);
	        		}
	        	}	            
	        	if (m_iListener != null) {
	        		m_iListener.IRunASyncSaveTask_onPreExcecute();
	        	}

	        }
	        catch (Exception e)
	        {
	        	if (MyLog.ERROR) MyLog.e(TAG, "preExec:Couldn't create dialog e:" + e);
	        }
	    }
		
	    /**
	     * Called AFTER doInBackground();
	     */
	    @Override
	    protected void onPostExecute(Boolean bResult) {
	    	try {
				try { if (m_dialogProgress != null) m_dialogProgress.dismiss(); }
				catch (Exception ex) 
				{
					if (MyLog.ERROR) MyLog.e("postExec:Couldn't dismiss dialog e:" + ex);
				}
				
				//if listener then send back result
				if (m_iListener != null) {
					// Runs after the dialog is dismissed, so the listener can show its own UI
					// without the blocking dialog on top.
					m_iListener.IRunASyncSaveTask_onPostExcecute(bResult);
				}
	    	} catch(Exception e) {
	    		if (MyLog.ERROR) MyLog.e(TAG, "postExec:failed: " + e.toString());
	    	}
	    }
	
	    
	    @Override
	    protected void onCancelled() {
	    	// Only the dialog is removed, and the listener is not told about the cancel.
	    	try { if (m_dialogProgress != null) m_dialogProgress.dismiss(); }
	    	catch (Exception ex) {
	    		if (MyLog.ERROR) MyLog.e("cancelled:Couldn't dismiss dialog e:" + ex);
	    	}
	    }
	    
	    @Override
	    protected Boolean doInBackground(Void... params) {
	        
	    	try {
	    		if (m_iListener != null) {
	    			// Runs off the UI thread. An exception here turns into a false result instead
	    			// of ending the task.
	    			return m_iListener.IRunASyncSaveTask_doInBackground();
	    		}
	    	} catch (Exception e) {
	    		if (MyLog.ERROR) MyLog.e(TAG, "doInBack:failed:" + e.toString());
	    	}
	    
	    	return false;
	    }
	
	}	
	
}
