/*
 * Receives the outcome of a request: the BaseResponse together with its typed data.
 */
package com.garretix.cphone.api.collection;

import com.garretix.cphone.core.model.BaseResponse;

public interface ResultCallback<T> {
    void onResult(BaseResponse response, T data);
}
