package com.garretix.cphone.upload;

import a.ab;
import a.e;
import a.f;
import a.p;
import a.z;

import android.text.TextUtils;

import com.garretix.cphone.request.HttpClientHolder;

import java.io.IOException;
import java.util.Map;

public class ReportSender {

	public final static void sendReport(String content){
		if(TextUtils.isEmpty(content)){
			return;
		}
		Map<String,String> params = CommonParams.getParams();
		p.a builder = new p.a();
		for(Map.Entry<String, String> entry : params.entrySet()){
			builder.a(entry.getKey(),entry.getValue());
		}
		p body = builder.a("content", content).a();
		String urlStr = "http://logs.example/cphone/cphone_report.php";
		z request = new z.a().a(urlStr).a(body).b();
		HttpClientHolder.getInstance().a(request).a(new f() {
			
			@Override
			public void onResponse(e call, ab response) throws IOException {
			}
			
			@Override
			public void onFailure(e call, IOException arg1) {
			}
		});
	}
	
}
