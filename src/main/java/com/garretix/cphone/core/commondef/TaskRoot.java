/*
 * Shared base for tasks, holding the try count and force-update flag; each setter returns this for
 * chaining.
 */
package com.garretix.cphone.core.commondef;

public abstract class TaskRoot<T> implements Task<T> {
    protected int m_maxTryTimes = 1;
    protected boolean m_forceUpdate = false;

    @Override
    public TaskRoot<T> tryTimes(int tryTimes) {
        m_maxTryTimes = tryTimes;
        return this;
    }

    @Override
    public Task<T> forceUpdate(boolean forceUpdate) {
        m_forceUpdate = forceUpdate;
        return this;
    }
}
