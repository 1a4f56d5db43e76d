/*
 * Shows a horizontal row of images marking the current page. setTabCount grows or shrinks the row
 * to the given number, and setCurrentTab moves the active image from the old index to the new one.
 * Both methods share currentTab and the tabViews list, which mirrors the child views in order.
 * Calling setCurrentTab before setTabCount does nothing, because the list is still empty.
 */
package com.garretix.cphone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretix.cphone.R;

import java.util.ArrayList;

public class TabIndicator extends LinearLayout {

    /**
     * -1 means no tab is highlighted.
     */
    private int currentTab = -1;
    private ArrayList<ImageView> tabViews = new ArrayList<>();

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
    }

    public void setCurrentTab(int index) {
        // Calls that repeat the current index, come before any tabs exist, or pass an index at or
        // past the count are ignored, and currentTab keeps its value.
        if (currentTab != index && !tabViews.isEmpty() && index < tabViews.size()) {
            if (currentTab >= 0 && currentTab < tabViews.size()) {
                tabViews.get(currentTab).setImageResource(R.drawable.main_page_tab_inactive);
            }
            currentTab = index;
            tabViews.get(currentTab).setImageResource(R.drawable.main_page_tab_active);
        }
    }

    public void setTabCount(int count) {
        if (tabViews.size() < count) {
            int size = count - tabViews.size();
            int width = getResources().getDimensionPixelSize(R.dimen.main_page_indicator_icon_size);
            int offset = getResources().getDimensionPixelOffset(R.dimen.main_page_indicator_margin);
            for (int i = 0; i < size; i++) {
                ImageView iv = new ImageView(getContext());
                iv.setBackgroundResource(android.R.color.transparent);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageResource(R.drawable.main_page_tab_inactive);

                LayoutParams lp = new LayoutParams(width, width);
                // Only the first tab ever added has no left margin. The list grows inside the
                // loop, so later tabs in the same call also get the spacing.
                if (!tabViews.isEmpty()) {
                    lp.leftMargin = offset;
                }
                addView(iv, lp);
                tabViews.add(iv);
            }
        } else if (tabViews.size() > count) {
            int size = tabViews.size() - count;
            int lastIndex = tabViews.size() - 1;
            // Tabs are removed from the end: with 4 tabs and a count of 2, size is 2 and lastIndex
            // is 3, so indices 3 then 2 go, keeping the views and the list in step.
            for (int i = 0; i < size; i++) {
                removeViewAt(lastIndex - i);
                tabViews.remove(lastIndex - i);
            }
            // If the highlighted tab was removed, nothing stays highlighted until setCurrentTab is
            // called again. New tabs added by growing the row start inactive.
            if (currentTab >= count) {
                currentTab = -1;
            }
        }
    }
}
