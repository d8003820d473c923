/*
 * Fed by a GestureDetector, onFling turns a qualifying fling into a left or right flip for the
 * listener, which must be set first because onFling calls it without a null check.
 */
package com.lantevo.kptword;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Claims only a fling that is mainly horizontal and long enough, and tells the listener which way
 * it went. Taps, long presses and vertical scrolling are left to the list.
 */
public class ItemFlippedDetector extends GestureDetector.SimpleOnGestureListener {
	public static final int MIN_DISTANCE = 100;

	public interface ItemFlippedListener {
		// bLeft is true when the finger moved leftwards.
		void onFilpped(boolean bLeft);
	}

	private ItemFlippedListener _listener = null;

	public void setOnItemFilppedListener(ItemFlippedListener listener) {
		this._listener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Velocity is ignored and only the pixel displacement counts: dx -200 with dy 30 flips
		// left, while dx 80, or dx 120 with dy 150, is declined.
		if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(dy)) {
			return false;
		}
		_listener.onFilpped(dx < 0);
		return true;
	}
}
