/*
 * Receives a single checked or unchecked state through onCheck.
 */
package com.garretix.cphone.widget;

public interface DialogSwitcherCallback {

    void onCheck(boolean isChecked);
}
