/*
 * Drives the screen during proximity events. The ProximityTracker reports to this object, and
 * proximityChangeEvent turns the screen on when the object is not very near. Otherwise it turns
 * the screen off in the way the Action selects: at once, after 100 ms, or by gradual dimming. Off
 * sets window brightness to 0 and releases a static wake lock; on resets brightness to -1,
 * acquires the lock and disables the keyguard. mOffGeneration goes up on every turnScreenON, so
 * pending delayed or dimming callbacks see a changed value and stop. initialize starts tracking;
 * close stops it, restores the screen, re-enables the keyguard and unregisters the screen
 * receiver.
 */
package com.norrolor.android.cimvvm.ui.component;

import static com.norrolor.utils.MyLog.INFO;
import static com.norrolor.utils.MyLog.e;
import static com.norrolor.utils.MyLog.i;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.norrolor.android.cimvvm.ui.component.ProximityTracker.IProximityTracker;
import com.norrolor.android.cimvvm.ui.component.ProximityTracker.ProximityType;
import com.norrolor.utils.MyLog;

public class DisplayController implements IProximityTracker {

    private static final int DELAY = 100;
    private static final String log_tag = "DisplayController";

    private static final float PROGRESSIVE_DECREMENT = 0.01f;
    private static final int PROGRESSIVE_DELAY = 20;

    private float mPrevBrightness = 0f;
    private Context mCtx;
    /**
     * The default reaction to a very near reading is the 100 ms delayed screen off.
     */
    private Action mAction = (Action.PROXIMITY_DELAYED_SCREEN_OFF);
    private Window mWindow;
    private LayoutParams mLayoutParams;
    private ProximityTracker mProx;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private KeyguardManager mKeyguardManager;
    private BroadcastReceiver mReceiver;
    /**
     * Incremented by turnScreenON; posted runnables capture it and act only if it is unchanged.
     * For example, a runnable that captured 3 is dropped once turnScreenON makes it 4.
     */
    private int mOffGeneration;
    public DisplayController(Context ctx, Window window) {
        mCtx = ctx;
        mWindow = window;
        // getLayoutParams reassigns this from the window before most reads.
        mLayoutParams = mWindow.getAttributes();
        mProx = new ProximityTracker(ctx, this);

        mKeyguardManager = ((KeyguardManager) mCtx.getApplicationContext()
                .getSystemService(Context.KEYGUARD_SERVICE));
        // The keyguard is disabled whenever the screen is turned on and re-enabled in close.
        mKeyguardLock = mKeyguardManager.newKeyguardLock("TAG");

        {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mReceiver = new ScrRecv();
            // close must unregister this; it nulls the field so a second close skips
            // unregistering.
            ctx.registerReceiver(mReceiver, filter);
        }

    }

    private PowerManager getPwr() {
        return (PowerManager) mCtx.getSystemService(Context.POWER_SERVICE);
    }

    private LayoutParams getLayoutParams() {
        // Reassigns the field as a side effect, so callers that then use mLayoutParams work on the
        // fresh attributes.
        return mLayoutParams = mWindow.getAttributes();
    }

    public void setAction(Action action) {
        this.mAction = action;
    }

    /**
     * Initialize Display controller
     */
    public void initialize() {
        mProx.initialize();
        printLog("initialize");
    }

    /**
     * Restore screen brightness settings
     */
    public void restore() {
        turnScreenON();
    }

    /**
     * Close the proximity tracker and restore the screen
     */
    public void close() {
        // Order: stop tracking, turn the screen on, re-enable the keyguard, then drop the
        // receiver.
        mProx.close();
        restore();
        mKeyguardLock.reenableKeyguard();
        if (mReceiver != null) {
            mCtx.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Closes this controller
     */
    @Override
    public void finalize() {
        close();
    }

    /**
     * Turn Screen off gradually
     * <p>
     * Call {@link #restore()} to get screen brightness back
     */
    public void progressiveScreenOFF() {

        printLog("progressiveOFF");

        // Dims by 0.01 every 20 ms and reschedules itself until brightness nears 0, then turns the
        // screen off. From brightness 0.5 that is 50 steps, about 1 s, to reach 0. new Handler() binds to
        // the calling thread, so this must run on a Looper thread.
        if (!isScreenOFF()) {
            // Brightness at or below 0.01 ends dimming with a full off; a window still at the
            // default -1 also meets this, so dimming from the default turns the screen off at
            // once.
            if (getLayoutParams().screenBrightness <= PROGRESSIVE_DECREMENT) {
                turnScreenOFF();
                return;
            }
            mLayoutParams.screenBrightness -= PROGRESSIVE_DECREMENT;
            mWindow.setAttributes(mLayoutParams);
            // Captured so that a turnScreenON before the next tick stops the chain.
            final int generation = mOffGeneration;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (generation == mOffGeneration) {
                        progressiveScreenOFF();
                    }
                }
            }, PROGRESSIVE_DELAY);
        }

    }

    /**
     * Turn Screen ON
     */
    public void turnScreenON() {
        if (MyLog.ERROR) {
            e(log_tag, "Turn ON started");
        }
        // Invalidates any pending delayed or dimming off callback.
        mOffGeneration++;
        WakeController.acquireStaticLock(mCtx);
        mKeyguardLock.disableKeyguard();
        // -1 makes the window follow the system brightness again.
        mLayoutParams.screenBrightness = -1.0f;
        mWindow.setAttributes(mLayoutParams);
    }

    /**
     * Turn screen off
     * <p>
     * Call {@link #restore()} to get screen brightness back
     */
    public void turnScreenOFF() {

        printLog("turn screen OFF");

        // The wake lock is released even when the screen is already off.
        WakeController.releaseStaticLock(mCtx);
        if (INFO) {
            i(log_tag, "Turn OFF started");
        }

        // Brightness is set to 0 only while the screen is still on.
        if (!isScreenOFF()) {

            getLayoutParams().screenBrightness = 0;
            mWindow.setAttributes(mLayoutParams);
        }
    }

    /**
     * Delay screen off
     */

    public void delayedTurnScreenOFF() {

        printLog("delayed OFF");

        if (INFO) {
            i(log_tag, "delayed Turn OFF started");
        }
        final int generation = mOffGeneration;
        Handler handler = new Handler();
        // Calls turnScreenOFF() after DELAY (100 ms) on the calling thread's Looper, unless
        // turnScreenON() runs first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation == mOffGeneration) {
                    turnScreenOFF();
                }
            }
        }, DELAY);
    }

    /**
     * Whether the screen is currently off
     */
    private boolean isScreenOFF() {
        // Queries PowerManager each time; no screen state is cached here.
        return !(getPwr().isScreenOn());
    }

    @Override
    public void proximityVeryNearEvent() {
        // Turns the screen off at once, whatever mAction is.
        this.turnScreenOFF();
    }

    @Override
    public void proximityNearEvent() {

    }

    @Override
    public void proximityFarEvent() {
        turnScreenON();
    }

    @Override
    public void proximityUnrelaibleEvent() {

    }

    @Override
    public void proximityChangeEvent(ProximityType proximityType) {
        printLog("proximityChangedEvent type=" + proximityType);
        // Any type other than VERY_NEAR turns the screen on and cancels pending off steps.
        if (proximityType == ProximityType.VERY_NEAR) {
            if (mAction == (Action.PROXIMITY_SCREEN_OFF)) {
                turnScreenOFF();
            } else if (mAction == (Action.PROXIMITY_DELAYED_SCREEN_OFF)) {
                delayedTurnScreenOFF();
            } else if (mAction == (Action.PROXIMITY_PROGRESSIVE_SCREEN_OFF)) {
                progressiveScreenOFF();
            }
        } else {
            turnScreenON();
        }
    }

    public enum Action {
        PROXIMITY_SCREEN_OFF, PROXIMITY_PROGRESSIVE_SCREEN_OFF, PROXIMITY_DELAYED_SCREEN_OFF;
    }

    /**
     * Print method
     * 
     * @param caller name of the calling step
     */
    private void printLog(String caller) {
        if (INFO) {
            i(log_tag, caller + ":::" + "\n" + "Current Brightness: "
                    + getLayoutParams().screenBrightness + "\n" + "Stored Brightness: "
                    + mPrevBrightness + "\n" + "Screen State: " + isScreenOFF());
        }
    }

    /**
     * Only logs the screen on and off broadcasts; controller state is not changed.
     */
    public class ScrRecv extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (INFO)
                    i(log_tag, "Screen OFF");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                if (INFO)
                    i(log_tag, "Screen ON");
            }
        }
    }
}
