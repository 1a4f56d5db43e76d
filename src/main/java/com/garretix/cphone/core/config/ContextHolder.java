/*
 * Holds the Context handed to AppPrefs.init; setContext only stores it and always reports success.
 */
package com.garretix.cphone.core.config;

import android.content.Context;

import java.util.ArrayList;

class ContextHolder {
	private Context context;
	private ArrayList<Object> cache = new ArrayList<>();
	private boolean enabled = false;

	boolean setContext(Context context) {
		this.context = context;
		return true;
	}
}
