/*
 * ApiRequest calls onRequestComplete on the main thread with the id that execute returned;
 * CloseTask calls it from its handler instead.
 */
package com.garretix.cphone.request;

import com.garretix.cphone.core.model.BaseResponse;

public interface RequestCallback {
    void onRequestComplete(int id, BaseResponse response);
}
