/*
 * Receives delete, login and plain clicks for an item named by a string.
 */
package com.garretix.cphone.widget;

import android.view.View;

public interface ItemEvent {
    void onDeleteClick(String pName);

    void onItemLoginClick(String pName);

    void onItemClick(String pName, View pView);
}
