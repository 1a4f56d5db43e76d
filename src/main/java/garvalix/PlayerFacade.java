/*
 * Public entry point in which each method forwards its arguments to the GarreTixSession, PlayStats
 * or AppState singleton and returns what that call returns. initialize must run before the other
 * session methods, as its own comment states. Several facade names do not match the session call
 * they make: attachDevice closes a session, sendDelayedMsg detaches one, startSession attaches
 * one, startVideo starts one, and isConnected resumes the stream. Read the target call, not the
 * facade name, before changing behaviour. The two getters at the end read PlayStats fields rather
 * than session state.
 */
package garvalix;

import android.app.Activity;
import android.content.Context;

import com.garretix.sdk.common.PlayStats;

/**
 * ClassName:PlayerFacade
 * Function: 开放给外部使用的门面类。外界通过此类可使用SDK支持的所有功能。
 * 初始化Inited:使用SDK之前必须先调用的方法
 *
 *
 */
public class PlayerFacade {

	private static PlayerFacade instance;

	/**
	 * Creates the facade on the first call and returns that same object on every later call.
	 */
	public static PlayerFacade getInstance(){
		if (instance==null)instance = new PlayerFacade();

		return instance;
	}

	public void sendDelayedMsg(String sessionId, long delay, RemoteEventListener listener){
		GarreTixSession.getInstance().detachSession(sessionId,delay,listener);
	}

	/**
	 * 初始化SDK。在整个应用开始的时候调用，在调用SDK其他方法之前需要首先调用此方法。
	 */
    public void initialize(String key, String version, Context context, InitListener listener) {
		GarreTixSession.getInstance().initSdk(key,version,context,listener);
    }

	public void startSession(String url, String clientId, String telecontrolClientId, VideoDefinition videoDefinition, String userInfo, Activity activity, RemoteEventListener listener) {
		GarreTixSession.getInstance().attachSession(url, clientId, telecontrolClientId, videoDefinition, userInfo, activity, listener);
	}

	/**
	 * Despite its name, this forwards the same arguments to GarreTixSession.closeSession.
	 */
	public void attachDevice(String url, String clientId, String telecontrolClientId, String userInfo, RemoteEventListener listener) {
		GarreTixSession.getInstance().closeSession(url, clientId, telecontrolClientId, userInfo, listener);
    }

	/**
	 * 启动云上app接口。
	 * @param clientId
	 *            appkey，登陆公测平台的账号
	 * @param reachability
	 *            测试模式，线上模式传true
	 * @param appId
	 *            云上app的唯一标识，由app上传的时候生成
	 * @param queryParams
	 *            启动app时的一些启动参数
	 * @param videoDefinition
	 *            视频分辨率调整
	 * @param userInfo
	 *            用户信息
	 * @param activity
	 *            播放视频的Activity
	 * @param telecontrolEventListener
	 *            遥控相关的回调（已细分）
	 */
	public void startVideo(String clientId, boolean reachability, String appId, QueryParams queryParams,
			VideoDefinition videoDefinition, String userInfo, boolean autoPlayAory, boolean videoStartSimple, Activity activity, RemoteEventListener telecontrolEventListener) {
		// Forwards every argument unchanged, including the autoPlayAory and videoStartSimple flags
		// that the javadoc above leaves out.
		GarreTixSession.getInstance().startSession(clientId, reachability, appId, queryParams, videoDefinition, userInfo,
				autoPlayAory, videoStartSimple, activity, telecontrolEventListener);
	}

	/**
	 * 启动云上app接口。<br/>
	 * @param clientId
	 *            appkey，登陆公测平台的账号
	 * @param reachability
	 *            测试模式，线上模式传true
	 * @param appId
	 *            云上app的唯一标识，由app上传的时候生成
	 * @param videoDefinition
	 *            视频分辨率调整
	 * @param userInfo
	 *            用户信息
	 */
	public void startVideoSimple(String clientId, boolean reachability, String appId,
								 VideoDefinition videoDefinition, String userInfo,boolean autoPlayAory,boolean videoStartSimple ,Activity activity, RemoteEventListener listener) {

		// Works like startVideo but takes no QueryParams, and it goes through startSessionByCall
		// instead of startSession.
		GarreTixSession.getInstance().startSessionByCall(clientId,reachability,appId,videoDefinition,userInfo,autoPlayAory,videoStartSimple,activity,listener);

	}

	/**
	 * 是否暴露日志到logcat日志输出中
	 * @param enabled 是否暴露日志
     */
	public void setLogEnabled(boolean enabled){
		// Sets the same flag on both the session debug switch and AppState, so the two are always
		// changed together here.
		GarreTixSession.getInstance().setDebug(enabled);
		AppState.getInstance().setEnabled(enabled);
	}

	/**
	 * 设置本次播放的视频分辨率。<br/>
	 * 
	 * @param definition
	 */
	public boolean setDefinition(VideoDefinition definition) {
		// Returns whatever changeQuality reports; the facade keeps no record of the current
		// definition itself.
		return GarreTixSession.getInstance().changeQuality(definition);
	}

	/**
	 * 重连功能
	 */
	public boolean isConnected() {
		// The boolean comes from GarreTixSession.resumeStream, which is the reconnect path, not a
		// read-only status query.
		return GarreTixSession.getInstance().resumeStream();
	}

	/**
	 * 释放。
	 */
	public void disconnect() {
		GarreTixSession.getInstance().release();
	}

	/**
	 * 获取服务器端（手机/被遥控端）当前时间。
	 * 
	 * @return 服务器端当前时间
	 */
	public long getServerTime() {
		// Reads the start time recorded by PlayStats, not a time fetched from the server at call
		// time.
		return PlayStats.getInstance().getStartTime();
	}

	/**
	 * 获取服务器IP
	 * 
	 * @return 服务器IP，未取得时返回空串
	 */
	public String getSdkVersion() {
		// Reads PlayStats.serverIp twice from the singleton and returns an empty string when it is
		// null.
		return PlayStats.getInstance().serverIp != null ? PlayStats.getInstance().serverIp : "";
	}
}
