/*
 * Routes call audio between speakerphone and earpiece through the AudioManager and stores the
 * user's choice as a preference. Start takes a snapshot of the current route and audio mode, then
 * applies the stored preference, or speakerphone if there is none. toggleAudio flips between the
 * two routes and saves each choice. close reapplies the snapshot without saving it and then
 * restores the mode, so Start has to run before close for there to be anything to restore.
 */
package com.norrolor.android.cimvvm.ui.component;

import static com.norrolor.utils.MyLog.ERROR;
import static com.norrolor.utils.MyLog.INFO;
import static com.norrolor.utils.MyLog.e;
import static com.norrolor.utils.MyLog.i;

import android.content.Context;
import android.media.AudioManager;

import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

public class AudioController {

    /**
     * SWITCH-ID is the key used in the Preference file
     */
    private static final String default_device = "Speakerphone";
    public static final String key_bluetooth = "Bluetooth";
    public static final String key_phone_earpiece = "Phone Earpiece";
    public static final String key_speaker = "Speakerphone";
    public static final String key_wired_headset = "Wired Headset";
    private static final String log_tag = "AudioService";
    /**
     * key_current is the route last applied by processSwitch; key_backedup is the route seen at
     * Start and is what close switches back to.
     */
    private String key_current = "", key_backedup = "";
    /**
     * Audio mode captured by Start; it stays -1 until Start runs.
     */
    private int key_mode_backedup = -1;
    private String key_preferred = "";
    private AudioManager mAud;
    private Context mCtx;

    public AudioController(Context ctx) {
        mCtx = ctx;
        mAud = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    public String Start() {

        if (INFO) {
            i(log_tag, "Start called:::");
        }

        try {
            // The snapshot is taken before processSwitch changes anything, so close can return to
            // the state found at start.
            key_backedup = getCurrentSetting();
            key_mode_backedup = mAud.getMode();
            key_preferred = CimVvmPreference.getAudioOut(mCtx);

            if (INFO) {
                i(log_tag, "Preferred key is: " + key_preferred);
            }
            // A stored empty or absent preference falls back to speakerphone.
            if (MyUtils.isEmpty(key_preferred)) {
                key_preferred = default_device;
            }
            // isRevert is false, so the applied key is written back to the preference.
            processSwitch(key_preferred, false);
        } catch (Exception e) {
            if (ERROR)
                MyLog.e(log_tag, "Exception in start: " + e.toString());
        }
        return key_preferred;
    }

    /**
     * Get current audio device
     */
    private String getCurrentSetting() {

        // Only two results are possible here: speakerphone when it is on, otherwise earpiece, so
        // the Bluetooth and wired headset keys are never reported.
        String retval = key_phone_earpiece;

        if (mAud.isSpeakerphoneOn()) {
            retval = key_speaker;
        }
        if (INFO) {
            i(log_tag, "current settting is: " + retval);
        }
        return retval;
    }

    /**
     * Switch between audio devices using the specified key - SWITCH-ID
     */
    private void processSwitch(String key, boolean isRevert) {

        if (INFO) {
            i(log_tag, "AudioControl Switch called: " + key);
        }
        // Only the speaker and earpiece keys change routing; any other key, including the
        // Bluetooth and wired headset constants or an empty string, leaves the device and
        // key_current unchanged.
        if (key_speaker.equals(key)) {
            mAud.setSpeakerphoneOn(true);
            mAud.setMode(AudioManager.MODE_NORMAL);
            key_current = key;
            // Reverts from close skip the save, so the stored preference survives the restore.
            if (!isRevert) {
                CimVvmPreference.setAudioOut(mCtx, key);
            }
        } else if (key_phone_earpiece.equals(key)) {

            mAud.setBluetoothScoOn(false);
            mAud.setWiredHeadsetOn(false);
            mAud.setSpeakerphoneOn(false);
            mAud.setSpeakerphoneOn(false);
            key_current = key;
            if (!isRevert) {
                CimVvmPreference.setAudioOut(mCtx, key);
            }

        }
    }

    public String getCurrentAudioDevice() {
        String retval = getCurrentSetting();
        if (MyLog.DEBUG) {
            e(log_tag, "Get current sett: " + retval);
        }
        return retval;
    }

    public void setToSpeaker() {
        mAud.setSpeakerphoneOn(true);
    }

    /**
     * toggle between speaker and earpiece
     */
    public String toggleAudio() {

        if (INFO) {
            i(log_tag, "TOggle called:::");
        }
        String retval;
        // Example: after Start applies "Speakerphone", key_current is speaker, so this switches to
        // earpiece; an empty key_current also leads to earpiece.
        if (MyUtils.isEqual(key_current, key_phone_earpiece)) {
            processSwitch(key_speaker, false);
            retval = key_speaker;
        } else {
            processSwitch(key_phone_earpiece, false);
            retval = key_phone_earpiece;
        }
        return retval;
    }

    public void close() {

        if (INFO) {
            i(log_tag, "CLose called:::");
        }

        // If Start never ran, key_backedup is empty and no route is switched.
        processSwitch(key_backedup, true);
        // The mode is restored after the route, so the MODE_NORMAL set by the speaker branch is
        // replaced by the saved mode.
        mAud.setMode(key_mode_backedup);
    }

    public interface AudioControlListener {

        public void onAudioSwitch(String key);
    }

}
