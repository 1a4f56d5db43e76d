/*
 * Holds one OkHttpClient, created when the class loads, so every ApiRequest shares its connection
 * pool and dispatcher; newCall only forwards to client.newCall.
 */
package com.garretix.cphone.request;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClientHolder {

    private static HttpClientHolder INSTANCE = new HttpClientHolder();

    private static OkHttpClient client = new OkHttpClient();

    private HttpClientHolder() {

    }

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    public Call newCall(Request request) {
        return client.newCall(request);
    }
}
