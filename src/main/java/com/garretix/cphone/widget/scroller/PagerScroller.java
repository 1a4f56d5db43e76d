package com.garretix.cphone.widget.scroller;

import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller that makes every page change of its ViewPager last SCROLL_DURATION ms, decelerating.
 * It installs itself on the pager given by the helper.
 */
public class PagerScroller extends Scroller {
    private static final int SCROLL_DURATION = 400;

    public PagerScroller(PagerScrollerHelper helper) {
        super(helper.getViewPager().getContext(), new DecelerateInterpolator());
        helper.install(this);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
