/*
 * Contract for an iterable element collection with bulk add, clearing, size and a readiness check.
 */
package com.garretix.cphone.core.commondef;

import java.util.Collection;

public interface DataSet<T> extends Iterable<T>{
    void add(T t);
    void addAll(Collection<T> tCollection);
    public void clear();
    public boolean isEmpty();
    public boolean isReady();
    public int size();
}
