/*
 * Chainable task: configure tries and forcing, then execute with a callback.
 */
package com.garretix.cphone.core.commondef;

public interface Task<T> {
    Task<T> tryTimes(int tryTimes);
    Task<T> forceUpdate(boolean forceUpdate);
    Task<T> execute(TaskCallback<T> taskCallback);
}
