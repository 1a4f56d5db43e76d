/*
 * Turns raw single-pointer touch events into drag and fling callbacks, without scaling. A down
 * event starts a fresh velocity tracker and records the touch point. A move becomes a drag once
 * its distance from the last recorded point reaches the touch slop; after that, each move reports
 * its delta and becomes the new reference point. An up event while dragging may report a fling,
 * and up or cancel releases the tracker.
 */
package com.meiqia.meiqiasdk.third.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.meiqia.meiqiasdk.third.photoview.log.LogManager;

public class CupcakeGestureDetector implements GestureDetector {
	protected OnGestureListener listener;
	float lastX;
	float lastY;
	/**
	 * Both thresholds come from ViewConfiguration already scaled to the screen density.
	 */
	final float touchSlop;
	final float minimumFlingVelocity;
	private VelocityTracker velocityTracker;
	private boolean isDragging;


	public CupcakeGestureDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * Package-private hook, so subclasses can take coordinates from the event differently.
	 */
	float getEventX(MotionEvent event) {
		return event.getX();
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isScaling() {
		// Cupcake doesn't support scale gestures
		return false;
	}

	float getEventY(MotionEvent event) {
		return event.getY();
	}

	@Override
	public boolean isDragging() {
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				velocityTracker = VelocityTracker.obtain();
				if (null != velocityTracker) {
					velocityTracker.addMovement(ev);
				} else {
					LogManager.getLogger().log("CupcakeGestureDetector", "Velocity tracker is null");
				}

				lastX = getEventX(ev);
				lastY = getEventY(ev);
				isDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// lastX and lastY stay at the down point until dragging begins, so the slop is
				// measured from there; with a slop of 8, deltas of 6 and 6 give about 8.49 and
				// start a drag.
				final float x = getEventX(ev);
				final float y = getEventY(ev);
				final float dx = x - lastX;
				final float dy = y - lastY;
				if (!isDragging) {
					// Use Pythagoras to see if drag length is larger than
					// touch slop
					isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
				}
				if (isDragging) {
					// The listener is called without a null check, so it must be set before a drag
					// starts.
					listener.onDrag(dx, dy);
					lastX = x;
					lastY = y;

					if (null != velocityTracker) {
						velocityTracker.addMovement(ev);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// Recycle Velocity Tracker
				if (null != velocityTracker) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isDragging) {
					if (null != velocityTracker) {
						lastX = getEventX(ev);
						lastY = getEventY(ev);

						// Compute velocity in pixels per second
						velocityTracker.addMovement(ev);
						velocityTracker.computeCurrentVelocity(1000);

						final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();

						// If the velocity reaches minVelocity, perform a fling
						if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumFlingVelocity) {
							// Velocities are negated before being passed, so the listener receives
							// them opposite to the finger's motion.
							listener.onFling(lastX, lastY, -vX, -vY);
						}
					}
				}

				// Recycle Velocity Tracker
				if (null != velocityTracker) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break;
		}
		// Every event is reported as consumed, including actions not handled above.
		return true;
	}
}
