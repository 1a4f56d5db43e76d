package com.garretix.model;

/**
 * A mutable pair; both values start null.
 */
public class Pair<F, S> {
    public F first;
    public S second;

    public Pair() {
    }
}
