/*
 * Lazily backed list store implementing DataSet: the backing ArrayList stays null until add,
 * addAll, alloc or rawSet supplies one, and every reader treats null as empty.
 */
package com.garretix.cphone.core.commondef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class ListDataSet<T> implements DataSet<T> {
    /**
     * Null means not yet allocated, which is exactly what isReady reports.
     */
    protected ArrayList<T> m_listValues = null;

    /**
     * Stores the caller's list instance itself, so later changes made through either reference are
     * shared.
     */
    public void rawSet(ArrayList<T> listValues) {
        m_listValues = listValues;
    }

    public T get(int i) {
        if (m_listValues == null) {return null;}
        // An index at or past the end returns null rather than throwing; for example, get(3) on a
        // 3-element list gives null.
        return i >= m_listValues.size() ? null : m_listValues.get(i);
    }

    public boolean set(int i, T value) {
        // Returns false instead of growing the list, so set can only overwrite existing slots.
        if (m_listValues == null || i >= m_listValues.size()) {return false;}
        m_listValues.set(i, value);
        return true;
    }

    public T remove(int i) {
        return m_listValues.remove(i);
    }

    public int size() {
        return (m_listValues == null) ? 0 : m_listValues.size();
    }

    public void clear() {
        if (m_listValues != null) {m_listValues.clear();}
    }

    public void add(T objValue) {
        if (m_listValues == null) {m_listValues = new ArrayList<>();}
        m_listValues.add(objValue);
    }

    public void addAll(Collection<T> c) {
        if (m_listValues == null) {m_listValues = new ArrayList<>();}
        m_listValues.addAll(c);
    }

    public boolean isEmpty() {
        return (m_listValues == null) ? true : m_listValues.isEmpty();
    }

    public boolean isReady() {
        return m_listValues != null;
    }

    public Iterator<T> iterator() {
        return m_listValues == null ? Collections.<T>emptyIterator() : m_listValues.iterator();
    }

    public void alloc() {
        if (m_listValues == null) {m_listValues = new ArrayList<>();}
    }

    public ArrayList<T> clone() {
        return m_listValues == null ? null : (ArrayList<T>)m_listValues.clone();
    }
}
