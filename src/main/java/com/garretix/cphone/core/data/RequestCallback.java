/*
 * Callback that receives a finished request's response code and Result.
 */
package com.garretix.cphone.core.data;

import com.garretix.cphone.core.typedef.Result;

public interface RequestCallback {
    void onRequestComplete(int responseCode, Result response);
}
