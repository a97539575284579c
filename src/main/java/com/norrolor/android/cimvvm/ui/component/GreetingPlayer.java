package com.norrolor.android.cimvvm.ui.component;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.utils.MyLog;

/**
 * Records and plays one greeting file, <filesDir>/<folder>/<fileName>, with the record, play and
 * stop controls inside the given view. Discarding is a soft delete (MediaGetter.markDeleted) that
 * saveMedia makes final and close undoes.
 */
public class GreetingPlayer implements View.OnClickListener, MediaPlayer.OnCompletionListener,
		MediaRecorder.OnInfoListener {
	private static final String TAG = "GreetingPlayer";

	private GreetingPlayerListener m_listener = null;
	private MediaGetter m_mediaGetter = null;
	private String m_sFileName = null;
	private int m_iMaxDurationMillis = 0;
	private MediaRecorder m_recorder = null;
	private MediaPlayer m_player = null;
	// a recording made here, removed again when the user cancels
	private boolean m_bRecorded = false;

	private View m_vRecord = null;
	private View m_vPlay = null;
	private View m_vStop = null;
	private TextView m_tvStatus = null;

	/**
	 * The file must already be local; sUrl and sVersion describe where it came from.
	 */
	public GreetingPlayer(Activity activity, View vRecorder, String sUrl, String sFileName, String sVersion,
			String sFolderName, int iMaxDurationMillis, GreetingPlayerListener listener) {
		m_listener = listener;
		m_sFileName = sFileName;
		m_iMaxDurationMillis = iMaxDurationMillis;
		m_mediaGetter = new MediaGetter(activity, sUrl, sFileName, sFolderName);

		if (vRecorder != null) {
			m_vRecord = vRecorder.findViewById(R.id.player_record);
			m_vPlay = vRecorder.findViewById(R.id.player_play);
			m_vStop = vRecorder.findViewById(R.id.player_stop);
			m_tvStatus = (TextView) vRecorder.findViewById(R.id.player_status);
			m_vRecord.setOnClickListener(this);
			m_vPlay.setOnClickListener(this);
			m_vStop.setOnClickListener(this);
			// the standard greeting is only listened to
			m_vRecord.setVisibility(sFileName.startsWith("system") ? View.GONE : View.VISIBLE);
		}
		showMode();
	}

	@Override
	public void onClick(View v) {
		if (v == m_vRecord)
			startRecording();
		else if (v == m_vPlay)
			startPlaying();
		else if (v == m_vStop) {
			stopRecording();
			stopPlaying();
		}
	}

	/**
	 * Tells the listener whether there is a greeting to play, and sets the controls to match.
	 */
	private void showMode() {
		boolean bHasFile = doesFileExist();
		m_listener.onStartMode(bHasFile ? -1 : MediaGetter.GREETING);
		showControls(bHasFile ? R.string.greeting_player_ready : R.string.greeting_player_empty, bHasFile);
	}

	private void showControls(int iStatusId, boolean bCanPlay) {
		if (m_tvStatus == null)
			return;
		boolean bBusy = m_recorder != null || m_player != null;
		m_tvStatus.setText(iStatusId);
		m_vRecord.setEnabled(!bBusy);
		m_vPlay.setEnabled(!bBusy && bCanPlay);
		m_vStop.setEnabled(bBusy);
	}

	private void startRecording() {
		stopPlaying();
		try {
			m_recorder = new MediaRecorder();
			m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			m_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			m_recorder.setOutputFile(getFullMediaPath());
			m_recorder.setMaxDuration(m_iMaxDurationMillis);
			m_recorder.setOnInfoListener(this);
			m_recorder.prepare();
			m_recorder.start();
		} catch (Exception e) {
			if (MyLog.ERROR) MyLog.e(TAG, "startRecording:failed:" + e);
			releaseRecorder();
			return;
		}
		m_bRecorded = true;
		m_listener.onRecordStart();
		showControls(R.string.greeting_player_recording, false);
	}

	@Override
	public void onInfo(MediaRecorder mr, int iWhat, int iExtra) {
		if (iWhat == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
			stopRecording();
	}

	private void stopRecording() {
		if (m_recorder == null)
			return;
		try {
			m_recorder.stop();
		} catch (Exception e) {
			if (MyLog.ERROR) MyLog.e(TAG, "stopRecording:failed:" + e);
			releaseRecorder();
			m_mediaGetter.deleteCurrent();
			m_bRecorded = false;
		}
		releaseRecorder();
		m_listener.onRecordComplete();
		showMode();
	}

	private void releaseRecorder() {
		if (m_recorder != null) {
			m_recorder.release();
			m_recorder = null;
		}
	}

	private void startPlaying() {
		if (m_player != null || !doesFileExist())
			return;
		try {
			m_player = new MediaPlayer();
			m_player.setOnCompletionListener(this);
			m_player.setDataSource(getFullMediaPath());
			m_player.prepare();
			m_player.start();
		} catch (Exception e) {
			if (MyLog.ERROR) MyLog.e(TAG, "startPlaying:failed:" + e);
			releasePlayer();
			return;
		}
		m_listener.onPlayStart();
		showControls(R.string.greeting_player_playing, true);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		releasePlayer();
		m_listener.onPlayComplete();
		showMode();
	}

	private void stopPlaying() {
		if (m_player == null)
			return;
		try {
			m_player.stop();
		} catch (Exception e) {
			if (MyLog.ERROR) MyLog.e(TAG, "stopPlaying:failed:" + e);
		}
		releasePlayer();
		m_listener.onPlayStop();
		showMode();
	}

	private void releasePlayer() {
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
	}

	public boolean doesFileExist() {
		return m_mediaGetter.isFileAvailable();
	}

	public String getFullMediaPath() {
		return m_mediaGetter.getCompleteFilePath();
	}

	/**
	 * Soft-deletes the greeting file.
	 */
	public void discardMedia() {
		stopRecording();
		stopPlaying();
		m_mediaGetter.markDeleted(m_sFileName);
		showMode();
	}

	/**
	 * Ends a recording and makes a discard final, so the file on disk is what gets uploaded.
	 */
	public void saveMedia() {
		stopRecording();
		m_mediaGetter.commitChanges();
	}

	/**
	 * Stops and drops what was recorded here.
	 */
	public void cancelMedia() {
		stopRecording();
		stopPlaying();
		if (m_bRecorded)
			m_mediaGetter.deleteCurrent();
		m_bRecorded = false;
	}

	/**
	 * Releases recorder and player; a discarded file that was not saved comes back.
	 */
	public void close() {
		releaseRecorder();
		releasePlayer();
		m_mediaGetter.close();
	}
}
