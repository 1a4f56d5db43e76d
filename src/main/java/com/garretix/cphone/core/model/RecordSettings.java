/*
 * Settings read by Gson from the keys upload and recordTime, with getters only.
 */
package com.garretix.cphone.core.model;

import com.google.gson.annotations.SerializedName;

public class RecordSettings {
	@SerializedName("upload")
	boolean upload;

	@SerializedName("recordTime")
	int recordTime;

	public boolean isUpload() {
		return upload;
	}

	public int getRecordTime() {
		return recordTime;
	}
}
