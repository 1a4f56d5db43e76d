package com.garretix.cphone.upload;

import a.ab;
import a.e;
import a.f;
import a.p;
import a.z;

import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.HttpClientHolder;
import com.garretix.util.DeviceInfo;

import java.io.IOException;

public class InfoUploader {

	public static void uploadInfo(){
		CPhoneManager manager = CPhoneManager.getInstance();
		String userName = manager.getSessionInfo().getUserName();
		String imei = DeviceInfo.getDeviceId2();
		String userAlias = manager.getUserAlias();
		String clientId = manager.getLastServerAddress();
		String virtualId = manager.getCurrentImei();
		String vname = ThisApplication.getInstance().getVersionName();
		String cname = ThisApplication.getInstance().getChannelName();
		p reportBody = new p.a().a("version", vname).a("channel", cname)
				.a("phone", userName).a("imei", imei).a("uid", userAlias)
				.a("client_id", clientId).a("virtual_id", virtualId).a();
		String url = ApiUrls.getReportUrl();
		z request = new z.a().a(url).a(reportBody).b();
		HttpClientHolder.getInstance().a(request).a(new f() {

			@Override
			public void onFailure(e call, IOException arg1) {
			}

			@Override
			public void onResponse(e call, ab response)
					throws IOException {
			}
		});
	}
	
}
