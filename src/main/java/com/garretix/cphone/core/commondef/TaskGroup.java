/*
 * Starts all sub-tasks at once and counts successes. When the count reaches the number of
 * sub-tasks, the overall completion is fired; with no sub-tasks it fires immediately.
 */
package com.garretix.cphone.core.commondef;

import com.garretix.cphone.core.typedef.Result;

public class TaskGroup extends MultiTask {
    /**
     * Counts successful completions; nothing, including retry, ever decrements it.
     */
    private int m_succeedCount = 0;
    public TaskGroup() {
    }

    @Override
    public void retry() {
        for (TaskRecord taskRecord : m_subTasks) {
            // Only records holding a failed result rerun; records that never completed or already
            // succeeded are skipped.
            if (taskRecord.isFail()) {
                executeSubTask(taskRecord);
            }
        }
    }

    @Override
    public boolean isComplete() {
        return m_succeedCount == subTaskCount();
    }

    private TaskRecord getTaskRecord(Task task) {
        for (TaskRecord taskRecord : m_subTasks) {
            if (taskRecord.getTask() == task) {return taskRecord;}
        }

        return null;
    }

    @Override
    public MultiTask execute(MultiTaskCallback taskCallback) {
        super.execute(taskCallback);

        for (TaskRecord taskRecord : m_subTasks) {
            Task task = taskRecord.getTask();
            task.execute(this);
        }

        if (subTaskCount() == 0) {
            fireAllTaskComplete();
        }

        return this;
    }

    @Override
    public void onTaskComplete(Result result, Object resp) {
        // Each result is matched to its record by the task it reports, compared by identity; a
        // result for an unregistered task is ignored.
        Task task = result.getTask();
        TaskRecord taskRecord = getTaskRecord(task);
        if (taskRecord != null) {
            taskRecord.setResult(result);
            fireTaskComplete(taskRecord, result, resp);

            if (result.isSucceed()) {
                m_succeedCount ++;
                if (m_succeedCount >= subTaskCount()) {
                    fireAllTaskComplete();
                }
            }
        }
    }
}
