package app.editor;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import logging.Logger2;

// Class listens for swipe / long press / single tap gestures
// Essentially, what the class does is detect a MotionEvent and depending on the type of gesture, calls
// the appropriate function.
public class SwipeTouchListener implements View.OnTouchListener {

	// Gesture detector which sends its data to a custom GestureListener.
	private final GestureDetector gestureDetector;
	/**
	 * Static, so one flag is shared by every instance. It is set on long press and cleared on the
	 * next ACTION_UP.
	 */
	private static boolean longPressActive = false;

	// OVERRIDE THESE IN YOUR CODE!
	public void onSwipeLeft() { throw null; }
	public void onSwipeRight() {throw null;}
	public void onSwipeUp() {}
	public void onSwipeDown() {}
	public void onLongPress2() {}
	public void onLongPressRelease() {}
	public boolean onSingleTap() {return false;}

	public SwipeTouchListener(Context ctx){
		gestureDetector = new GestureDetector(ctx, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// The release callback runs before the detector handles the same up event.
		if (action == MotionEvent.ACTION_UP) {
			if (longPressActive) {
				longPressActive = false;
				onLongPressRelease();
			}
		}
		return gestureDetector.onTouchEvent(event);
	}

	// Custom Listener for Swipe gestures - listens for left/right/up/down swipes above a certain distance and velocity threshold
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_DISTANCE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true here keeps the detector delivering the rest of the gesture to the
			// fling and tap callbacks.
			return true;
		}

		// Overriding this function allows execution of a gesture to trigger swipe functions
		// Based on evaluation of basic parameters passed by the function, we can determine
		// if a swipe has occurred in any of the four directions
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// The dominant axis decides the direction, which must exceed 100 px and 100 px/s
				// on that axis. A move of dx 150, dy 40 at 300 px/s calls onSwipeRight.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
					}
					result = true;
				}
				else if (Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffY > 0) {
						onSwipeDown();
					} else {
						onSwipeUp();
					}
				}
				result = true;

			} catch (Exception exception) {
				Logger2.exception("OnSwipeTouchListener", "onFling: Exception", exception);
			}
			return result;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return onSingleTap();
		}

		@Override
		public void onLongPress(MotionEvent e) {
			longPressActive = true;
			onLongPress2();
		}

	}

}
