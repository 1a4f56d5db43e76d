/*
 * Posts a text message to a fixed report endpoint, together with the user and device fields
 * gathered by TraceInfo. The request is sent in the background, and its result is ignored apart
 * from closing the response.
 */
package com.garretix.cphone.core.trace;

import android.text.TextUtils;

import com.garretix.cphone.core.data.RequestManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class ReportTraceInfo {

    /**
     * The endpoint is fixed here rather than taken from UrlConfig.
     */
    private static final String ReportUrl = "https://report.example/cphone_report.php";

    public static final void report(String content)
    {
        // Null or empty content sends nothing.
        if(TextUtils.isEmpty(content)) return;
        Map<String, String> traceInfo = TraceInfo.getTranceInfo();
        FormBody.Builder bodyBuider = new FormBody.Builder();
        // Copies every trace entry into the form. HashMap order is unspecified, so field order may
        // vary, but "content" is always added last.
        Iterator it = traceInfo.entrySet().iterator();
        while(it.hasNext())
        {
            Map.Entry<String, String> entry = (Map.Entry)it.next();
            bodyBuider.add(entry.getKey(), entry.getValue());
        }
        bodyBuider.add("content", content);
        Request request = new Request.Builder().url(ReportUrl).post(bodyBuider.build()).build();
        RequestManager.instance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read; closing frees the connection.
                response.close();
            }
        });
    }

}
