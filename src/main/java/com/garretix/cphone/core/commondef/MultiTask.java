/*
 * Base for composite tasks that run a list of named sub-tasks and report to a MultiTaskCallback.
 * Sub-tasks are registered with addSubTask before execute stores the callback. Subclasses start
 * sub-tasks through executeSubTask, passing this object as each one's TaskCallback. They then
 * relay each completion through fireTaskComplete and the overall end through fireAllTaskComplete.
 */
package com.garretix.cphone.core.commondef;

import com.garretix.cphone.core.typedef.Result;

import java.util.ArrayList;

public abstract class MultiTask extends TaskRoot implements TaskCallback {
    protected MultiTaskCallback m_multiTaskCallback = null;
    protected ArrayList<TaskRecord> m_subTasks = new ArrayList<>();

    public MultiTask() {}

    public abstract void retry();
    public abstract boolean isComplete();

    public MultiTask execute(TaskCallback taskCallback) {
        // Always throws, so only the MultiTaskCallback overload can start a composite.
        throw new RuntimeException("forbidden");
    }

    public MultiTask execute(MultiTaskCallback taskCallback) {
        m_multiTaskCallback = taskCallback;
        return this;
    }

    public void addSubTask(Task subTask, String taskName) {
        m_subTasks.add(new TaskRecord(subTask, taskName));
    }

    public int subTaskCount() { return m_subTasks.size(); }
    public TaskRecord getSubTask(int i) {
        return i < 0 || i >= m_subTasks.size() ? null : m_subTasks.get(i);
    }

    protected void executeSubTask(int i) {
        TaskRecord taskRecord = getSubTask(i);
        executeSubTask(taskRecord);
    }

    protected void executeSubTask(TaskRecord taskRecord) {
        if (taskRecord != null) {
            // Clearing the stored result first makes the record read as pending, neither failed
            // nor succeeded, until the rerun reports back.
            taskRecord.setResult(null);
            Task task = taskRecord.getTask();
            task.execute(this);
        }
    }

    protected <T> void fireTaskComplete(TaskRecord taskRecord, Result result, T resp) {
        if (m_multiTaskCallback != null) {
            m_multiTaskCallback.onSubTaskComplete(taskRecord.getTask(), taskRecord.getTaskName(), result, resp);
        }
    }

    protected void fireAllTaskComplete() {
        if (m_multiTaskCallback != null) {
            // Signals overall completion with a new Result(0, "") and a null response.
            m_multiTaskCallback.onTaskComplete(new Result(0, ""), null);
        }
    }

    protected boolean hasTask() { return !m_subTasks.isEmpty(); }

    @Override
    public void onTaskComplete(Result result, Object resp) {
    }
}
