package com.norrolor.service;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.LinkedList;

public abstract class UniqueIntentService extends JobIntentService {

    private static final String TAG = "UniqIntSvc";

    private LinkedList<Intent> queue;
    protected static String NO_ACTION = "no_action";

    @Override
    public void onCreate() {
        super.onCreate();
        queue = new LinkedList<Intent>();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        boolean bSkip = false;
        String sAction = null;
        // First we need to check this intent against the intents
        // in the queue.
        for (Intent i : queue) {
            if (this.isEqual(intent, i)) {
                // If any of the intents in the queue match, set the
                // action of the intent to a constant, but make sure
                // to still add the intent to the running queue.
                intent.setAction(NO_ACTION);
                break;
            }
        }
        // Add the intent to the queue
        queue.add(intent);

        // Continue on with the onHandleIntent.
        try {
            sAction = intent.getAction();
            if (intent != null) {
                if (MyUtils.notEmpty(sAction) && sAction.equals(NO_ACTION)) 
                	bSkip = true;
                    
                if (MyLog.INFO_LOCAL) {
                    MyLog.le(TAG, "onHandleIntent:action=" + MyUtils.STR(sAction) + " skip=" + bSkip);
                }
            } else {
                if (MyLog.INFO) {
                    MyLog.le(TAG, "onHandleIntent:missing intent");
                }
            }
            if (bSkip == false)
                this.onHandleUniqueIntent(intent);

        } catch (Exception ex) {
            if (MyLog.ERROR_LOCAL) {
                boolean bRemoveNewLines = true;
                MyLog.le(TAG, "onHandleIntent exception ex:" + MyUtils.getStackTrace(ex, bRemoveNewLines));
            }
        } finally {
            if (MyLog.INFO) {
                MyLog.le(TAG, "onHandleIntent:finished(" + MyUtils.STR(sAction) + ")");
            }
            // After the specific intent is finished, remove it from
            // the queue.
            queue.removeFirst();
        }
    }

    /**
     * Compare whether two intents are identical. The default implementation
     * uses the {@link Intent#filterEquals(Intent)} method.
     *
     * @param newIntent   The current Intent that is trying to be added.
     * @param queueIntent An Intent from the current running queue.
     * @return Whether the two intents are equal
     */
    protected boolean isEqual(Intent newIntent, Intent queueIntent) {
        return ((newIntent == null && queueIntent == null) ? true :
                ((newIntent != null && queueIntent != null) ?
                        newIntent.filterEquals(queueIntent) : false));
    }

    protected abstract void onHandleUniqueIntent(Intent intent);
}
