/*
 * Adapts the platform OverScroller to the Scroller type, passing fling, stop, progress and
 * position calls straight through.
 */
package com.meiqia.meiqiasdk.third.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CupcakeScroller extends Scroller {

	/**
	 * All scroll state lives in this OverScroller; getCurrX and getCurrY only change after
	 * computeScrollOffset advances the animation.
	 */
	protected final OverScroller scroller;
	private boolean skipFirstFrame = false;

	public CupcakeScroller(Context context) {
		scroller = new OverScroller(context);
	}

	@Override
	public void fling(int startX, int startY, int velocityX,
			int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
		// Bounds and overscroll distances are passed unchanged, so the caller's min, max and over
		// values define where the fling may travel.
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
	}

	@Override
	public void forceFinished(boolean animate) {
		scroller.forceFinished(animate);
	}

	@Override
	public boolean computeScrollOffset() {
		if (skipFirstFrame) {
			scroller.computeScrollOffset();
			skipFirstFrame = false;
		}
		return scroller.computeScrollOffset();
	}

	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}

	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}
}
