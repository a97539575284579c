/*
 * Video surface that passes every touch to a GestureDetector and sends confirmed single taps and
 * double taps to two separate listener lists. onSingleTapConfirmed fires only after the detector
 * rules out a second tap, so a double tap reaches the double-tap listeners and not the single-tap
 * ones. Listeners are added and removed through the four public methods.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * The video surface of the message screen; tells its listeners of single taps and double taps.
 */
public class TappableSurfaceView extends SurfaceView {

	public interface TapListener {
		void onTap(MotionEvent event);
	}

	private ArrayList<TapListener> m_alTapListeners = new ArrayList<TapListener>();
	private ArrayList<TapListener> m_alDoubleTapListeners = new ArrayList<TapListener>();
	private GestureDetector m_gestureDetector;

	public TappableSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) {
				// Returning true claims the gesture; otherwise the detector gets no later events
				// and no taps are reported.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent event) {
				// Iterating over a copy lets a listener add or remove listeners during its own
				// callback without a ConcurrentModificationException.
				for (TapListener l : new ArrayList<TapListener>(m_alTapListeners)) l.onTap(event);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				for (TapListener l : new ArrayList<TapListener>(m_alDoubleTapListeners)) l.onTap(event);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result decides whether the view consumes the touch.
		return m_gestureDetector.onTouchEvent(event);
	}

	public void addTapListener(TapListener l) {
		// Duplicates are allowed: a listener added twice is called twice per tap, and each remove
		// takes out only one occurrence.
		m_alTapListeners.add(l);
	}

	public void removeTapListener(TapListener l) {
		m_alTapListeners.remove(l);
	}

	public void addDoubleTapListener(TapListener l) {
		m_alDoubleTapListeners.add(l);
	}

	public void removeDoubleTapListener(TapListener l) {
		m_alDoubleTapListeners.remove(l);
	}
}
