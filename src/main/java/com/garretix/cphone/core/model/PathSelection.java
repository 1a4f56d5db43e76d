/*
 * Holds a selected path and tag, both starting as empty strings; clear resets only these two, and
 * isPathEmpty is true for null or empty.
 */
package com.garretix.cphone.core.model;

import android.text.TextUtils;

public class PathSelection {

	private int count = 0;
	private String path = "";
	private String tag = "";

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isPathEmpty() {
		return TextUtils.isEmpty(path);
	}

	public void clear() {
		path = "";
		tag = "";
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getPath() {
		return path;
	}

	public String getTag() {
		return tag;
	}

}
