/*
 * Typed list of AppInfo entries with no behaviour beyond ArrayBackedList.
 */
package com.garretix.cphone.core.model;

import com.garretix.cphone.api.collection.ArrayBackedList;

public class AppInfoList extends ArrayBackedList<AppInfo> {
}
