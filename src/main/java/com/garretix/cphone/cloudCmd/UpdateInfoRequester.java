/*
 * Fetches update info and hands it, with a result code, to a callback.
 */
package com.garretix.cphone.cloudCmd;

public interface UpdateInfoRequester {

    interface RequesterCallback{
        void onRequestComplete(int nCode, UpdateInfo updateInfo);
    }

    void requestUpdateInfo(RequesterCallback requesterCallback);
}
