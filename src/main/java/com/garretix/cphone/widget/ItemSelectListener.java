package com.garretix.cphone.widget;

import android.view.View;

/**
 * Callbacks for picking an item from a list of choices.
 */
public interface ItemSelectListener {
    // choice item click
    void onItemSelected(String item);

    /**
     * Like onItemSelected, and also passes mCbSystemSpace along.
     */
    void onItemViewSelected(String item, View mCbSystemSpace);

    // choice item long click event,if not long click no need to trigger
    void onItemLongPressed(String item);
}
