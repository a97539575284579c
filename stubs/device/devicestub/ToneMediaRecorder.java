// Stand-in for the device's microphone: a Robolectric shadow of MediaRecorder, not the real recorder.
// Robolectric's recorder writes nothing; this one writes what the microphone "heard", the server's 440 Hz
// tone (8 kHz, 16-bit mono WAV) as long as the recording ran (at least one second), to the
// output file when the recording stops. Register it with @Config(shadows = ToneMediaRecorder.class).
package devicestub;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ToneMediaRecorder extends ShadowMediaRecorder {

	private long m_lStartMs = 0;

	@Override
	@Implementation
	protected void start() {
		super.start();
		m_lStartMs = SystemClock.uptimeMillis();
	}

	@Override
	@Implementation
	protected void stop() {
		super.stop();
		long lMillis = Math.max(1000, SystemClock.uptimeMillis() - m_lStartMs);
		if (getMaxDuration() > 0)
			lMillis = Math.min(lMillis, getMaxDuration());
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			out.write(stubserver.State.tone((int) lMillis));
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the recording to " + getOutputPath(), e);
		}
	}
}
