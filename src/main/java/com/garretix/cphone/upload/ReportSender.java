/*
 * Posts non-empty free text as the content field, together with the common user and device fields,
 * to the report endpoint and ignores the outcome.
 */
package com.garretix.cphone.upload;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import android.text.TextUtils;

import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.request.HttpClientHolder;

import java.io.IOException;
import java.util.Map;

public class ReportSender {

	public final static void sendReport(String content){
		// Null or empty content sends nothing.
		if(TextUtils.isEmpty(content)){
			return;
		}
		// The common fields are added first, then content is appended after them.
		Map<String,String> params = CommonParams.getParams();
		FormBody.Builder builder = new FormBody.Builder();
		for(Map.Entry<String, String> entry : params.entrySet()){
			builder.add(entry.getKey(),entry.getValue());
		}
		FormBody body = builder.add("content", content).build();
		String urlStr = ApiUrls.cloudHost("http://logs.example/cphone/cphone_report.php");
		Request request = new Request.Builder().url(urlStr).post(body).build();
		HttpClientHolder.getInstance().newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The reply is closed unread to free the connection; failures are dropped by the
				// empty onFailure below.
				response.close();
			}
			
			@Override
			public void onFailure(Call call, IOException arg1) {
			}
		});
	}
	
}
