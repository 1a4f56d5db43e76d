/*
 * Holds a file's name and size as strings; clearName sets the name to empty.
 */
package com.garretix.cphone.core.model;

public class FileInfo  {
	private String name;

	private String size;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void clearName() {
		this.name = "";
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * Returns "0" when the size is null or the literal text "null", so callers always get a
	 * non-null string.
	 */
	public String getSize() {
		if (this.size == null || this.size.equals("null")) {
			return "0";
		} else {
			return this.size;
		}

	}
}
