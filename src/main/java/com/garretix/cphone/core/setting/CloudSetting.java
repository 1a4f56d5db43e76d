/*
 * Keeps string settings in an in-memory list of key/value entries, with boolean and int helpers
 * that convert to and from strings. A write replaces the value of an existing key or appends a new
 * entry. A read falls back to "" or the supplied default when a key is absent.
 */
package com.garretix.cphone.core.setting;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;

class CloudSetting {
    private Context m_context;
    private ArrayList<Entry> m_dataSet = new ArrayList<>();
    private boolean m_dirty = false;

    boolean initialize(Context context) {
        m_context = context;
        return true;
    }

    boolean write(String key, boolean value) {
        // Booleans are stored as "1" or "0".
        write(key, String.valueOf(value ? 1 : 0));
        return true;
    }

    boolean read(String key, boolean defaultVal) {
        boolean ret = defaultVal;
        String temp = read(key);
        // A missing key or an empty stored value returns defaultVal; any other text except "0"
        // reads as true, so "1", "true" and "no" are all true.
        if (!TextUtils.isEmpty(temp)) {
            ret = !temp.equals("0");
        }
        return ret;
    }

    boolean write(String key, String value) {
        Entry entry = this.get(key);
        if (entry != null) {
            entry.setValue(value);
        } else {
            m_dataSet.add(new Entry(key, value));
        }
        return true;
    }

    String read(String key) {
        String ret = "";
        Entry entry = get(key);
        if (entry != null) {
            ret = entry.getValue();
        }
        return ret;
    }

    boolean write(String key, int value) {
        write(key, String.valueOf(value));
        return true;
    }

    int read(String key, int defaultVal) {
        int ret = defaultVal;
        String temp = read(key);
        if (!TextUtils.isEmpty(temp)) {
            // "" returns defaultVal, while non-numeric stored text makes Integer.valueOf throw
            // NumberFormatException.
            ret = Integer.valueOf(temp);
        }
        return ret;
    }

    /**
     * A linear search that returns the first entry whose key equals the argument. Because write
     * never adds a second entry for an existing key, there is at most one match.
     */
    private Entry get(String key) {
        Entry entry = null;
        for (Entry iterator : m_dataSet) {
            if (iterator.getKey().equals(key)) {
                entry = iterator;
                break;
            }
        }
        return entry;
    }

    void commit() {
        if (!m_dirty) {
            return;
        }
    }

    private static class Entry implements Map.Entry<String, String> {
        private String key;
        private String value;

        Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public String setValue(String s) {
            // Returns the previous value, as Map.Entry.setValue requires.
            String ret = value;
            this.value = s;
            return ret;
        }
    }
}
