/*
 * Keeps one OkHttpClient for the whole process and hands out Calls from it, so all requests share
 * its connection pool and settings.
 */
package com.garretix.cphone.core.data;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RequestManager {

    private static RequestManager mInstance = new RequestManager();

    private static OkHttpClient m_httpClient = new OkHttpClient();

    public static RequestManager instance() {
        return mInstance;
    }

    private RequestManager() {

    }

    public Call newCall(Request request) {
        return m_httpClient.newCall(request);
    }
}
