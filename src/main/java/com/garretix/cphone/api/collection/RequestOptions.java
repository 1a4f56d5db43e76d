package com.garretix.cphone.api.collection;

/**
 * Setters return options so calls can be chained.
 */
public interface RequestOptions<T> {
    RequestOptions<T> setPageSize(int pageSize);
    RequestOptions<T> setCallback(ResultCallback<T> callback);
    RequestOptions<T> setEnabled(boolean enabled);
}
