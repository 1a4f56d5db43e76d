/*
 * Sends a short text report as JSON to a webhook on a new background thread, tagged with an author
 * label and the current user or client identity. Gson maps ReportData's fields to the keys
 * authorName, title and text, and the eager singleton keeps no state between reports.
 */
package com.garretix.cphone.api;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.HttpClientHolder;
import com.garretix.util.log.LogManager;

public class JianLiaoReporter {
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
        // The target URL is chosen by whether the test server is configured, and it is passed
        // through ApiUrls.cloudHost.
        if (ServerConfig.isTestServer()) {
            url = ApiUrls.cloudHost("https://jianliao.com/v2/services/webhook/YOUR_TEST_WEBHOOK_TOKEN");
        } else {
            url = ApiUrls.cloudHost("https://jianliao.com/v2/services/webhook/YOUR_WEBHOOK_TOKEN");
        }

        // A fixed suffix in parentheses is appended to every author.
        data.author = author + "(2.19_141)";
        // The title names the user alias when a user phone is known, else the last server address
        // labelled as clientId.
        if (CPhoneManager.getInstance().hasUserPhone()) {
            data.title = "user:" + CPhoneManager.getInstance().getUserAlias();
        } else {
            data.title = "clientId:" + CPhoneManager.getInstance().getLastServerAddress();
        }

        data.text = text;

        // Each report gets its own thread making a blocking call; any exception, network failures
        // included, is only logged, so callers never learn the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            gson.toJson(data));
                    Request request = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();
                    Response response = HttpClientHolder.getInstance().newCall(request).execute();
                    LogManager.info("Report JianLiao success\n" + response.body().string());
                } catch (Exception e) {
                    LogManager.info("-----------------ReportJianLiaoFail----------------------");
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
