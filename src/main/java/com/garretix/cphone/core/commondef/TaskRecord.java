/*
 * Pairs a sub-task with its name and latest Result; a null result means it has not finished yet or
 * was reset for a rerun.
 */
package com.garretix.cphone.core.commondef;

import com.garretix.cphone.core.typedef.Result;

public class TaskRecord {
    private Task task = null;
    private String taskName = null;
    private Result result = null;

    public TaskRecord(Task task, String taskName) {
        this.task = task;
        this.taskName = taskName;
    }

    public TaskRecord(Task task) {
        this.task = task;
        taskName = "";
    }

    public Task getTask() { return task; }
    public String getTaskName() { return taskName; }
    public boolean isComplete() { return result != null; }
    public boolean isSucceed() { return result != null && result.isSucceed(); }
    /**
     * Both isSucceed and isFail are false while result is null, so a pending record counts as
     * neither.
     */
    public boolean isFail() { return result != null && !result.isSucceed(); }
    public void setResult(Result result) { this.result = result; }
}
