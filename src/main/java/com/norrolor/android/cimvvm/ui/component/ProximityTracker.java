/*
 * Turns proximity sensor readings into listener callbacks. The constructor only looks up the
 * SensorManager; initialize registers with the default proximity sensor and close unregisters. In
 * between, onSensorChanged classifies each reading and fires the specific callback followed by
 * proximityChangeEvent, and onAccuracyChanged reports unreliable accuracy the same two ways.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.norrolor.utils.MyLog;

/**
 * Reads the proximity sensor between initialize() and close() and tells the listener how near
 * the phone is: a reading of 0 is very near, below the sensor's range near, else far.
 */
public class ProximityTracker implements SensorEventListener {
	private static final String TAG = "ProximityTracker";

	public interface IProximityTracker {
		void proximityVeryNearEvent();
		void proximityNearEvent();
		void proximityFarEvent();
		void proximityUnrelaibleEvent();
		void proximityChangeEvent(ProximityType proximityType);
	}

	public enum ProximityType {
		VERY_NEAR, NEAR, FAR, UNRELIABLE
	}

	private IProximityTracker m_listener;
	private SensorManager m_sensorManager;
	private Sensor m_sensor;

	public ProximityTracker(Context ctx, IProximityTracker listener) {
		m_listener = listener;
		m_sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
	}

	public void initialize() {
		// Without a sensor service or a proximity sensor nothing is registered, so no events
		// arrive.
		if (m_sensorManager == null) return;
		m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (m_sensor == null) {
			if (MyLog.INFO) MyLog.i(TAG, "initialize:no proximity sensor");
			return;
		}
		m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void close() {
		if (m_sensorManager != null) m_sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float fDistance = event.values[0];
		ProximityType type;
		// With a maximum range of 5.0, a reading of 0 is VERY_NEAR, 3 is NEAR, and 5 or more is
		// FAR.
		if (fDistance <= 0f) {
			type = ProximityType.VERY_NEAR;
			m_listener.proximityVeryNearEvent();
		} else if (m_sensor != null && fDistance < m_sensor.getMaximumRange()) {
			type = ProximityType.NEAR;
			m_listener.proximityNearEvent();
		} else {
			type = ProximityType.FAR;
			m_listener.proximityFarEvent();
		}
		m_listener.proximityChangeEvent(type);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int nAccuracy) {
		// Any other accuracy level is ignored.
		if (nAccuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
			m_listener.proximityUnrelaibleEvent();
			m_listener.proximityChangeEvent(ProximityType.UNRELIABLE);
		}
	}
}
