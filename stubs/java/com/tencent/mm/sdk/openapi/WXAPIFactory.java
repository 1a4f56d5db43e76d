package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK's WXAPIFactory. The API it makes answers as if WeChat were not
 * installed: isWXAppInstalled and registerApp return false, sendReq records the request in
 * {@link #requests} and returns false.
 */
public class WXAPIFactory {
    public static final List<BaseReq> requests = Collections.synchronizedList(new ArrayList<BaseReq>());

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                requests.add(req);
                return false;
            }
        };
    }
}
