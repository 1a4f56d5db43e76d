/*
 * Receives the new checked state each time the dialog's switch changes.
 */
package com.garretix.cphone.widget;

/**
 * switch开关的选中事件
 */

public interface SwitchCheckListener {
    void onCheckedChanged(boolean checked);
}
