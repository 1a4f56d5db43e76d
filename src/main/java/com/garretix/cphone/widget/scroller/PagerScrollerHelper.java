package com.garretix.cphone.widget.scroller;

import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Gives a ViewPager another Scroller, so its page changes run at that scroller's speed. The pager
 * keeps its scroller in the private field mScroller; if that cannot be set, the pager keeps its own.
 */
public class PagerScrollerHelper {
    private final ViewPager viewPager;

    public PagerScrollerHelper(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    boolean install(Scroller scroller) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, scroller);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
