// Stand-in for the device's microphone: a Robolectric shadow of MediaRecorder, not the real recorder.
// Robolectric's recorder writes nothing; this one writes what the microphone "heard", a 660 Hz
// tone (8 kHz, 16-bit mono WAV) as long as the recording ran (at least one second), to the
// output file when the recording stops. Register it with @Config(shadows = ToneMediaRecorder.class).
package devicestub;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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
			out.write(tone((int) lMillis));
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the recording to " + getOutputPath(), e);
		}
	}

	static byte[] tone(int iMillis) {
		int iSamples = 8 * iMillis;
		ByteBuffer bb = ByteBuffer.allocate(44 + iSamples * 2).order(ByteOrder.LITTLE_ENDIAN);
		bb.put("RIFF".getBytes()).putInt(36 + iSamples * 2).put("WAVE".getBytes());
		bb.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
				.putShort((short) 2).putShort((short) 16);
		bb.put("data".getBytes()).putInt(iSamples * 2);
		for (int i = 0; i < iSamples; i++)
			bb.putShort((short) (8000 * Math.sin(2 * Math.PI * 660 * i / 8000.0)));
		return bb.array();
	}
}
