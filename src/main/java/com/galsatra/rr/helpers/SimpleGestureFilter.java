/*
 * Wraps a platform GestureDetector whose callbacks come back into this same object, so an activity
 * must pass every touch event through onTouchEvent before any swipe or double tap can be reported.
 * Each fling is judged on its dominant axis and reported to the listener as one of the four
 * direction constants, while a double tap is passed on as it comes.
 */
package com.galsatra.rr.helpers;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reads the touches an activity passes on and tells its listener of swipes and double taps.
 * A swipe is a fling that travels far and fast enough, mostly along one axis.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	public final static int SWIPE_UP = 1;
	public final static int SWIPE_DOWN = 2;
	public final static int SWIPE_LEFT = 3;
	public final static int SWIPE_RIGHT = 4;

	private final static int SWIPE_MIN_DISTANCE = 100;
	private final static int SWIPE_MIN_VELOCITY = 100;

	private GestureDetector mDetector;
	private SimpleGestureListener mListener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		mDetector = new GestureDetector(context, this);
		mListener = listener;
	}

	public void onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Without a start event no distance can be measured, so the fling is left unconsumed and
		// the listener hears nothing.
		if (e1 == null) {
			return false;
		}

		float distanceX = e2.getX() - e1.getX();
		float distanceY = e2.getY() - e1.getY();

		// The larger movement picks the axis. A fling 150 px left and 40 px down is judged only as
		// horizontal, so a short horizontal fling returns false and never falls through to the
		// vertical test. Screen y grows downward, so a negative distanceY means up.
		if (Math.abs(distanceX) > Math.abs(distanceY)) {
			if (Math.abs(distanceX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
				mListener.onSwipe(distanceX < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
				return true;
			}
		} else if (Math.abs(distanceY) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_MIN_VELOCITY) {
			mListener.onSwipe(distanceY < 0 ? SWIPE_UP : SWIPE_DOWN);
			return true;
		}

		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		mListener.onDoubleTap();
		return true;
	}

	public static interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}
