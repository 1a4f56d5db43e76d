/*
 * A list that creates its backing ArrayList only on first add or addAll, and treats a missing list
 * as empty for size, isEmpty, get and iteration.
 */
package com.garretix.cphone.api.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class ArrayBackedList<T> implements IterableList<T> {

    protected ArrayList<T> items = null;

    public int size() {return items == null? 0 : items.size();}

    public T get(int i) {
        // Returns null for an index at or past the end or before any add; a negative index still
        // throws.
        if(items == null || i >= items.size()) return null;
        return items.get(i);
    }


    public void add(T itemToAdd) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(itemToAdd);
    }

    public void setItems(ArrayList<T> newItems) {
        // Stores the caller's list itself, so later changes through either reference are seen by
        // both; null resets it to empty.
        items = newItems;
    }

    public void addAll(Collection<T> newItems) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(newItems);
    }

    public void clear(){
        if(items != null) {
            items.clear();
        }
    }

    public boolean isEmpty() {
        return items == null ? true : items.isEmpty();
    }

    @Override
    public Object clone() {
        // Returns a shallow ArrayList copy, not an ArrayBackedList, and null when no list exists
        // yet.
        return copyList();
    }

    public void ensureList() {
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    public ArrayList<T> copyList() {
        return items == null ? null : (ArrayList<T>) items.clone();
    }

    @Override
    public Iterator<T> iterator() {
        return items == null ? Collections.<T>emptyIterator() : items.iterator();
    }
}
