package com.tencent.b.b.h;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the renamed WeChat IWXAPI (no registry serves the SDK under these names). WeChat is
 * not installed here: a() (isWXAppInstalled) is false, a(appId) (registerApp) keeps the id and
 * answers false, a(req) (sendReq) records the request in {@link #requests} and answers false.
 */
public class a_2 {
    public static final List<com.tencent.b.b.d.a_2> requests =
            Collections.synchronizedList(new ArrayList<com.tencent.b.b.d.a_2>());

    String appId;

    a_2(String appId) {
        this.appId = appId;
    }

    public boolean a() {
        return false;
    }

    public boolean a(String appId) {
        this.appId = appId;
        return false;
    }

    public boolean a(com.tencent.b.b.d.a_2 req) {
        requests.add(req);
        return false;
    }
}
