/*
 * List of KeyValueItem entries searched by key. findByKey returns the first item whose key equals
 * the given one, or null when the list is empty or nothing matches.
 */
package com.garretix.cphone.core.model;

import com.garretix.cphone.api.collection.ArrayBackedList;

public class KeyValueList extends ArrayBackedList<KeyValueItem> {
    public KeyValueItem findByKey(String key) {
        if(!isEmpty()) {
            for (KeyValueItem item : items) {
                if (item.key.equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }
}
