/*
 * Adds nothing to Iterable; ArrayBackedList implements it.
 */
package com.garretix.cphone.api.collection;

public interface IterableList<T> extends Iterable<T> {
}
