/*
 * Runs sub-tasks one after another in registration order. Each success advances to the next, and a
 * failure leaves the queue at that index until retry reruns it.
 */
package com.garretix.cphone.core.commondef;

import com.garretix.cphone.core.typedef.Result;

public class TaskQueue extends MultiTask {
    /**
     * Index of the sub-task running or last run; it only moves forward.
     */
    private int m_currentTask = 0;

    public TaskQueue() {
    }

    @Override
    public void retry() {
        if (subTaskCount() == 0) {return;}

        TaskRecord taskRecord = getSubTask(m_currentTask);
        if (taskRecord.isFail()) {
            executeSubTask(taskRecord);
        }
    }

    @Override
    public boolean isComplete() {
        // With three sub-tasks, the queue is complete only when index 2 holds a success.
        return subTaskCount() == 0 || (m_currentTask == subTaskCount() - 1 && getSubTask(m_currentTask).isSucceed());
    }

    @Override
    public MultiTask execute(MultiTaskCallback taskCallback) {
        super.execute(taskCallback);

        if (hasTask()) {
            executeSubTask(m_currentTask);
        } else {
            fireAllTaskComplete();
        }

        return this;
    }

    @Override
    public void onTaskComplete(Result result, Object resp) {
        // Any completion is credited to the current index, since only one sub-task runs at a time.
        TaskRecord taskRecord = getSubTask(m_currentTask);
        taskRecord.setResult(result);
        fireTaskComplete(taskRecord, result, resp);

        if (result.isSucceed()) {
            // the last sub task has finished
            if (m_currentTask >= subTaskCount() - 1) {
                fireAllTaskComplete();
            } else {
                m_currentTask ++;
                executeSubTask(m_currentTask);
            }
        }
    }
}
