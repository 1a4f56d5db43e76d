/*
 * Builds a new map of the fields shared by log uploads and reports: user alias, the session info's
 * path as userName, current IMEI, last server address and app version name.
 */
package com.garretix.cphone.upload;

import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.request.CPhoneManager;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {
	
	public static Map<String,String> getParams(){
		CPhoneManager manager = CPhoneManager.getInstance();
		Map<String,String> params = new HashMap<String,String>();
		params.put("uid", manager.getUserAlias());
		params.put("userName", manager.getSessionInfo().getPath());
		params.put("virtualId", manager.getCurrentImei());
		params.put("clientId", manager.getLastServerAddress());
		params.put("version", ThisApplication.getInstance().getVersionName());
		return params;
	}
	
}
