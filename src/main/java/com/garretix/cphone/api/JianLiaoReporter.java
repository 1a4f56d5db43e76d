package com.garretix.cphone.api;

import a.aa;
import a.ab;
import a.u;
import a.z;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.HttpClientHolder;
import com.garretix.util.log.LogManager;

/**
 * Posts a short text report as JSON to a webhook, with a separate webhook used when the test
 * server is configured.
 */
public class JianLiaoReporter {
    /**
     * On the wire the fields are named authorName, title and text.
     */
    public static class ReportData {
        @SerializedName("authorName")
        public String author;

        @SerializedName("title")
        public String title;

        @SerializedName("text")
        public String text;
    }

    private static JianLiaoReporter INSTANCE = new JianLiaoReporter();

    private JianLiaoReporter() {

    }
    public static JianLiaoReporter getInstance() {
        return INSTANCE;
    }

    public void report(@NonNull final String author, @NonNull String text) {
        final ReportData data = new ReportData();
        final String url;
        if (ServerConfig.isTestServer()) {
            url = "https://jianliao.com/v2/services/webhook/YOUR_TEST_WEBHOOK_TOKEN";
        } else {
            url = "https://jianliao.com/v2/services/webhook/YOUR_WEBHOOK_TOKEN";
        }

        // The title names the sender: the user id when the user has a phone, otherwise the last
        // server address.
        data.author = author + "(2.19_141)";
        if (CPhoneManager.getInstance().hasUserPhone()) {
            data.title = "user:" + CPhoneManager.getInstance().getSessionInfo().getUserId();
        } else {
            data.title = "clientId:" + CPhoneManager.getInstance().getLastServerAddress();
        }

        data.text = text;

        // The blocking request runs on its own thread, so report() returns at once. Failures are
        // only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    aa body = aa.a(
                            u.a("application/json; charset=utf-8"),
                            gson.toJson(data));
                    z request = new z.a()
                            .a(url)
                            .a(body)
                            .b();
                    ab response = HttpClientHolder.getInstance().a(request).b();
                    LogManager.info("Report JianLiao success\n" + response.h().f());
                } catch (Exception e) {
                    LogManager.info("-----------------ReportJianLiaoFail----------------------");
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
