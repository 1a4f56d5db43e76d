package com.garretix.cphone.message;

public interface StatusListener {
    /**
     * 通知状态
     *
     * @param status
     */
    void onStatus(int status);
}
