/*
 * Receives clicks on a dialog's positive and negative buttons.
 */
package com.garretix.cphone.widget;

public interface DialogCallback {

    void onPositiveButtonClick();

    void onNegativeButtonClick();
}
