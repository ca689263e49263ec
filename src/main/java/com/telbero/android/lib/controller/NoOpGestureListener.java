/*
 * Gesture listener that does nothing for any event: each boolean callback returns false, so no
 * event is reported as handled, and the void callbacks are empty.
 */
package com.telbero.android.lib.controller;

import android.view.MotionEvent;

import com.telbero.android.lib.controller.listener.GestureListener;

/**
 * No operation gesture listener.
 * <p>
 * 
 */
public class NoOpGestureListener implements GestureListener {

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Returning false reports the down event as not handled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}
}
