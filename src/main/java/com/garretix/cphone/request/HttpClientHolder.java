package com.garretix.cphone.request;

import a.e;
import a.w;
import a.z;

public class HttpClientHolder {

    private static HttpClientHolder INSTANCE = new HttpClientHolder();

    private static w client = new w();

    private HttpClientHolder() {

    }

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }

    public e newCall(z request) {
        return client.a(request);
    }
}
