package garvalix;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garretix.sdk.common.CommonUtils;
import com.garretix.sdk.common.ObjectCache;
import com.garretix.sdk.common.PlayStats;
import com.garretix.sdk.common.PortalClient;
import com.garretix.sdk.common.PortalClient.HttpCallback;
import com.garretix.sdk.common.RegisterPayload;

import org.json.JSONArray;
import org.json.JSONObject;

import garvalix.config.EntryListConfig;

/**
 * Runs one registration request and keeps what its response carries: client id, speed-test host
 * and port, section, and the registered flag.
 */
public class Registrar {
	private boolean inProgress;
	private InitListener listener;
	private String propResolution;
	private String clientId;
	public String section;
	private String token;
	private String speedTestHost;
	private int speedTestPort;
	private boolean registered = false;
	private String serverHost = "203.0.113.10";
	private int serverPort = 22356;
	private Gson gson;

	private void sendRegister(final int scene, final String device, final Context context) {
		final JSONObject params = RegisterPayload.build(device, context);
		Log.v("QC", "register address=" + PortalClient.getInstance().getLoginUrl() + " json = " + params);
		PortalClient.getInstance().login(context, PortalClient.getInstance().getLoginUrl(), token, params, new HttpCallback() {

			@Override
			public void onSuccess(String response) {
				Log.d("QCDebug", "response :" + response);
				// Runs before the listener check, so hosts and ObjectCache entries are stored even
				// when no listener is set.
				handleResponse(response, context);
				EntryListConfig data = gson.fromJson(response, EntryListConfig.class);
				PlayStats.getInstance().putHandle(device, data);
				// Cleared whether or not a listener is set.
				inProgress = false;
				if (listener != null) {
					try {
						JSONObject json = new JSONObject(response);
						Log.v("QC", "register response = " + json.toString());
						int rtn = json.getInt("rtn");
						// Both 200 and 0 count as success here, while handleResponse only proceeds
						// on 0.
						if (rtn == 200 || rtn == 0) {
							registered = true;
							Log.v("QC", "register success");
							JSONArray addrs = json.getJSONArray("entries");
							for (int i = 0; i != addrs.length(); i++) {
								JSONObject a = addrs.getJSONObject(i);
								// Only the first entry sets hosts and ids; scene 1 sets the
								// secondary host and user, any other scene sets the action host,
								// section and device id.
								if (i == 0) {
									if (scene == 1) {
										PortalClient.getInstance().setSecondaryHost(a.getString("addr"));
										PlayStats.getInstance().setUser(json.getString("client_id"), json.getString("device_id"));
									} else {
										if (a.getString("url_prefix") != null) {
											PortalClient.getInstance().setActionHost(a.getString("url_prefix"));
										}
										section = a.getString("section");
										PlayStats.getInstance().setSourceTag(section);
										PlayStats.getInstance().setDeviceId(json.getString("device_id"));
									}
								}
                                // Runs for every entry; in scene 1 section keeps whatever value it
                                // held before this response.
                                PlayStats.getInstance().setSourceTag(section);
							}
							listener.initResult(ErrorCode.QCIErr_INIT_SUCCESS, json.getString("client_id"),section);
						} else {
							listener.initResult(ErrorCode.QCIErr_NOT_SPECIFIED, json.getString("msg"),"");
							Log.v("QC", "register error");
						}
					} catch (Exception e) {
						// An exception here is reported to the listener as unspecified, even if
						// registered was already set to true.
						Log.v("QC", "exception response error " + e.toString());
						listener.initResult(ErrorCode.QCIErr_NOT_SPECIFIED, e.toString(), "");
					}
				}
			}

			@Override
			public void onError(int code, String msg) {
				Log.v("QC", code + "/" + msg);
				inProgress = false;
				if (listener != null) {
					listener.initResult(ErrorCode.QCIErr_REGISTER_SERVER_ERROR, code + "", "");
				}
			}

		});
	}

	/**
	 * Any parse failure here is swallowed and stops the remaining entries from being stored.
	 */
	private void handleResponse(String response, Context context) {
		try {
			JSONObject json = new JSONObject(response);
			int rtn = json.getInt("rtn");
			if (rtn != 0) {
				CommonUtils.showToast(context, json.getString("err_msg"));
				return;
			}
			if (!json.getBoolean("media_available")) {
				CommonUtils.showToast(context, "您的机型暂不能使用");
				return;
			}
			JSONArray netInfo;
			clientId = json.getString("client_id");
			netInfo = json.getJSONArray("entries");
			if (netInfo.length() > 0) {
				parseSpeedTest(netInfo.getJSONObject(0));
			}
			for (int i = 0; i < netInfo.length(); i++) {
				storeNetInfo(netInfo.getJSONObject(i));
			}

		} catch (Exception e) {
		}
	}

	private void storeNetInfo(JSONObject info) {
		MessageInfo messageInfo = new MessageInfo();
		try {
			messageInfo.name = info.getString("addr");
			messageInfo.count = Integer.parseInt(messageInfo.name.split(":")[1]);
			String server = info.getString("speed_test");
			String speedTestHost = server.split(":")[0];
			String speedTestPort = server.split(":")[1];
			String name = info.getString("prop_resolution");
			messageInfo.text = speedTestHost;
			messageInfo.level = Integer.parseInt(speedTestPort);
			messageInfo.tag = name;
			messageInfo.extra = info.getString("section");
			ObjectCache.getInstance().put(messageInfo);
		} catch (Exception e) {
			Log.e("QC", "setNetInfoList parse error");
			e.printStackTrace();
		}
	}

	private void parseSpeedTest(JSONObject info) {
		try {
			String addr = info.getString("addr");
			speedTestHost = addr.split(":")[0];
			// Fields assigned before a failing parse keep their new values; later ones keep their
			// old values.
			speedTestPort = Integer.parseInt(addr.split(":")[1]);
			String speedTest = info.getString("speed_test");
			String host = speedTest.split(":")[0];
			String port = speedTest.split(":")[1];
			String name = info.getString("prop_resolution");
			serverHost = host;
			serverPort = Integer.parseInt(port);
			propResolution = name;
			Log.v("QC", "测速地址:" + host + ":" + port + ":" + "name:" + name);
		} catch (Exception e) {
			Log.e("QC", "speedTest parse error");
			e.printStackTrace();
		}
	}

	/**
	 * 启动注册流程
	 */
	public void start(int scene, String device, String token, Context c, InitListener listener) {
		// Stored before sending because the response callback reads listener and token.
		this.listener = listener;
		this.token = token;
		inProgress = true;
		gson = new Gson();
		sendRegister(scene, device, c);
		
		PlayStats.getInstance().initMaps();
	}

	/**
	 * 
	 * @return 注册流程是否在运行
	 */
	public boolean isInProgress() {
		return inProgress;
	}

	/**
	 * 
	 * @return 注册是否成功
	 */
	public boolean isRegistered() {
		return registered;
	}
}
