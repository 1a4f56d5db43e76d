/*
 * Callbacks for the two dialog buttons; an alert's single button reports through onLeftClick.
 */
package com.garretix.cphone.widget;

public interface DialogClickListener {
	void onLeftClick();
	
	void onRightClick();
}
