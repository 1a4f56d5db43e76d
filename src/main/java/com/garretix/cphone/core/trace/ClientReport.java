/*
 * Sends a one-shot client report: it gathers account, device, environment and build fields and
 * posts them as a form to the client report address. The request is queued on the shared HTTP
 * client, and report returns at once. Failures are dropped, and successful responses are only
 * closed, so callers get no result.
 */
package com.garretix.cphone.core.trace;

import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.data.RequestManager;
import com.garretix.cphone.core.typedef.UserInfo;
import com.garretix.sak.DeviceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ClientReport {

    public static void report()
    {
        // Reads the user, device, uid, client id and current virtual id at call time, so the
        // report holds whatever state DataManager has right now.
        DataManager dataManager = DataManager.getInstance();
        UserInfo userInfo = dataManager.getUserInfo();
        String phone = userInfo.getUserName();
        String imei = DeviceUtil.getImei();
        String uid = dataManager.getUid();
        String clientId = dataManager.getClientId();
        String virtualId = dataManager.getCurrentVirtualId();
        String ver = ThisApplication.getInstance().getVersion();
        String channel = ThisApplication.getInstance().getChannel();
        FormBody formBody = new FormBody.Builder()
                .add("version", ver)
                .add("channel", channel)
                .add("phone", phone)
                .add("imei", imei)
                .add("uid", uid)
                .add("client_id", clientId)
                .add("virtual_id", virtualId)
                .build();
        Request request = new Request.Builder().url(UrlConfig.getClientReportUrl()).post(formBody).build();
        // enqueue runs the call in the background, so report never blocks the caller.
        RequestManager.instance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response without reading the body releases the connection back to
                // the client.
                response.close();
            }
        });
    }
}
