/*
 * Sends the app version, channel, account, device IMEI and server values as a form POST to the
 * report URL, without checking the answer.
 */
package com.garretix.cphone.upload;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.HttpClientHolder;
import com.garretix.sak.DeviceUtil;

import java.io.IOException;

public class InfoUploader {

	public static void uploadInfo(){
		CPhoneManager manager = CPhoneManager.getInstance();
		String userName = manager.getSessionInfo().getPath();
		String imei = DeviceUtil.getImei();
		String userAlias = manager.getUserAlias();
		String clientId = manager.getLastServerAddress();
		String virtualId = manager.getCurrentImei();
		String vname = ThisApplication.getInstance().getVersionName();
		String cname = ThisApplication.getInstance().getChannelName();
		FormBody reportBody = new FormBody.Builder().add("version", vname).add("channel", cname)
				.add("phone", userName).add("imei", imei).add("uid", userAlias)
				.add("client_id", clientId).add("virtual_id", virtualId).build();
		String url = ApiUrls.getReportUrl();
		Request request = new Request.Builder().url(url).post(reportBody).build();
		// enqueue runs the request on OkHttp's own threads, so uploadInfo returns before anything
		// is sent.
		HttpClientHolder.getInstance().newCall(request).enqueue(new Callback() {

			// Network errors are dropped here: nothing is logged or retried.
			@Override
			public void onFailure(Call call, IOException arg1) {
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// The body is never read; closing the response frees its connection for reuse.
				response.close();
			}
		});
	}
	
}
