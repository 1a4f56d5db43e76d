/*
 * Receives a task's Result and typed response once it completes.
 */
package com.garretix.cphone.core.commondef;

import com.garretix.cphone.core.typedef.Result;

public interface TaskCallback<T> {
    void onTaskComplete(Result result, T resp);
}
