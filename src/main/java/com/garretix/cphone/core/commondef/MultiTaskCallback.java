/*
 * Callback that also receives each sub-task's task, name, result and response as it finishes.
 */
package com.garretix.cphone.core.commondef;

import com.garretix.cphone.core.typedef.Result;

public interface MultiTaskCallback extends TaskCallback {
    <T> void onSubTaskComplete(Task task, String taskName, Result result, T resp);
}
