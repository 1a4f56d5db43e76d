/*
 * Fluent settings for a request: each setter returns the options so calls can chain, and the
 * default methods are aliases forwarding to setEnabled or setCallback.
 */
package com.garretix.cphone.api.collection;

public interface RequestOptions<T> {
    RequestOptions<T> setPageSize(int pageSize);
    RequestOptions<T> setCallback(ResultCallback<T> callback);
    RequestOptions<T> setEnabled(boolean enabled);

    // the names the callers use for setEnabled (force refresh) and setCallback (start)
    default RequestOptions<T> forceRefresh(boolean enabled) { return setEnabled(enabled); }
    default RequestOptions<T> setForceRefresh(boolean enabled) { return setEnabled(enabled); }
    default RequestOptions<T> setForceUpdate(boolean enabled) { return setEnabled(enabled); }
    default RequestOptions<T> setForce(boolean enabled) { return setEnabled(enabled); }
    default RequestOptions<T> setCacheable(boolean enabled) { return setEnabled(enabled); }
    /**
     * These aliases do nothing beyond setCallback; whether and when the request runs depends on
     * how the implementation handles the callback.
     */
    default RequestOptions<T> execute(ResultCallback<T> callback) { return setCallback(callback); }
    default RequestOptions<T> enqueue(ResultCallback<T> callback) { return setCallback(callback); }
    default RequestOptions<T> start(ResultCallback<T> callback) { return setCallback(callback); }
    default RequestOptions<T> send(ResultCallback<T> callback) { return setCallback(callback); }
    default RequestOptions<T> sendWithCallback(ResultCallback<T> callback) { return setCallback(callback); }
}
