/*
 * Holds the page size and enabled flag shared by request options; setCallback is left to
 * subclasses.
 */
package com.garretix.cphone.api.collection;

public abstract class BaseRequestOptions<T> implements RequestOptions<T> {
    protected boolean enabled = false;
    protected int pageSize = 1;

    @Override
    public RequestOptions setPageSize(int pageSize) {
        // Routes through applyPageSize, so an override of applyPageSize also changes setPageSize.
        return applyPageSize(pageSize);
    }

    @Override
    public RequestOptions<T> setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }


    public BaseRequestOptions<T> applyPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
