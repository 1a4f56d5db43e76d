/*
 * Provides the base lifecycle for server tasks. execute attaches a callback and starts the work
 * only when the task is not already running. Static session fields supply the uid and token to
 * every Requester. The RequestCallback entry point then chooses among re-login, logout, retry, or
 * handing the result to the subclass. Subclasses implement getUrl, doExecute (usually
 * newRequest()...request(cls, this)) and onRequestComplete(Result), and must end with
 * fireComplete. fireComplete notifies each attached callback and removes the task from
 * TaskFactory's working set. init must run before any task touches m_dataManager or m_handler.
 */
package com.garretix.cphone.core.data;

import android.content.Context;
import android.os.Handler;

import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.DataDef;
import com.garretix.cphone.core.StatisticsCtrl;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.commondef.TaskCallback;
import com.garretix.cphone.core.commondef.TaskRoot;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.cphone.desktop.HostSecure;
import com.garretix.sak.ToastUtil;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

public abstract class TaskBase<T> extends TaskRoot<T> implements RequestCallback {

	private enum TaskStatus {
		S_Init, S_Working, S_Complete
	}

	/**
	 * 300 * 1000 ms is five minutes; isForceUpdate treats data older than this as stale.
	 */
	protected static long MaxDataLiveTime = 300 * 1000;

	protected static final String LogTag = DataDef.TaskLogTag;
	/**
	 * Passed by fireComplete(T) in place of a server result.
	 */
	private static final Result SucceedResult = new Result();

	/**
	 * These static fields are shared by all tasks and are set through init, setUserInfo,
	 * setAppInfo and setGarreTixInfo.
	 */
	protected static DataManager m_dataManager = null;
	protected static Handler m_handler = null;
	protected static String m_clientId = "";
	protected static String m_garreTixSection = "";
	protected static String m_token = "";
	protected static String m_userId = "";
	protected static String m_appVersion;
	protected static String m_appChannel;
	protected static String m_appSign;
	
	/**
	 * Holds the last Requester built, so the 214 branch can read the token that request actually
	 * carried.
	 */
	protected Requester m_requester = null;



	protected ArrayList<TaskCallback<T>> m_callbackList = null;
	protected long m_beginTime = 0;
	/**
	 * Incremented on every postExecute, including the IP-fallback retry and the 214 resend, and
	 * compared against m_maxTryTimes.
	 */
	protected int m_tryTimes = 0;

	protected long m_lastUpdateTime = 0;
	protected TaskStatus m_status = TaskStatus.S_Init;

	/**
	 * In request-with-IP mode the URL's domain is replaced by an IP and the domain is sent as the
	 * Host header. Otherwise host is "" and no header is added.
	 */
	protected Requester newRequest() {
		String url = getUrl();
		String host = "";
		if (UrlConfig.isRequestWithIp()) {
			host = HostSecure.getHostDomain(url);
			url = HostSecure.replaceDomainWithIP(url);
			KLog.fi(LogTag, "request with ip.  host(%s) url(%s)", host, url);
		}
		m_requester = new Requester(m_userId, m_token).url(url).host(host);
		return m_requester;
	}

	protected void log(String msg) {
		KLog.i(LogTag, msg);
	}

	protected static void reportEvent(String eventId) {
		Context ctx = ThisApplication.getInstance();
		StatisticsCtrl.reportEvent(ctx, eventId);
	}

	protected abstract String getUrl();

	protected abstract void onRequestComplete(Result result);

	protected abstract void doExecute();

	/**
	 * Resets the start time used for the usedTime log and counts one more attempt before running
	 * the subclass work.
	 */
	private void postExecute() {
		m_beginTime = System.currentTimeMillis();
		m_tryTimes++;
		doExecute();
	}

	void attachCallback(TaskCallback<T> callback) {
		if (callback != null) {
			if (m_callbackList == null) {
				m_callbackList = new ArrayList<TaskCallback<T>>();
			}
			m_callbackList.add(callback);
		}
	}

	@Override
	public TaskBase<T> execute(TaskCallback<T> callback) {
		attachCallback(callback);
		if (m_status == TaskStatus.S_Working) {
			log(this.toString() + "-execute.  working - detach ");
		} else {
			log(this.toString() + "-execute new task");
			m_status = TaskStatus.S_Working;
			TaskFactory.getInstance().addWorkingTask(this);
			postExecute();
		}
		return this;
	}

	/**
	 * Relies on the default toString form. Example: "com.garretix.cphone.core.data.TaskX@1a2b"
	 * yields "data.TaskX", the text after "core." up to '@'.
	 */
	public String getTaskName() {
		String s = this.toString();
		String core = "core.";
		int pos = s.indexOf(core);
		if (pos < 0) {
			pos = 0;
		}
		int end = s.indexOf('@', pos);
		return s.substring(pos + core.length(), end);
	}

	@Override
	public void onRequestComplete(int requestId, final Result result) {
		// Runs first so that the subclass and its callbacks can reach this task from the result.
		result.setTask(this);

		int res = result.getRes();
		long currTime = System.currentTimeMillis();
		long usedTime = currTime - m_beginTime;
		KLog.fi(LogTag, "%s onRequestComplete.  usedTime(%d)", getTaskName(), usedTime);
		// The result is held back while a login task runs. On login success, doExecute is called
		// directly, so m_tryTimes and m_beginTime stay unchanged. On login failure, the original
		// result goes to the subclass.
		if (res == 215) {
			// request pause. wait for login.
			KLog.i(LogTag, "request error.  token timeout.  request login");
			reportEvent("Request_TokenTimeOut");
			TaskFactory.getInstance().newLoginTask().execute(new TaskCallback<Void>() {
				@Override
				public void onTaskComplete(Result loginResult, Void t) {
					if (loginResult.isSucceed()) {
						KLog.i(LogTag, "retry login succeed.  doExecute again");
						doExecute();
					} else {
						TaskBase.this.onRequestComplete(result);
					}
				}
			});
		} else if (res == 214 || res == 209) {
			if (res == 214) {
				String taskToken = m_requester.getToken();
				// Compares the token this request carried with the current shared token.
				if (!taskToken.equals(m_token)) {
					// 本次请求的token即不是重登陆的新token,也不是登陆失败的旧token，说明在请求过程中已经重新登陆. 重发请求.
					postExecute();
					return;
				}
				reportEvent("Request_TokenError");
			} else if (res == 209) {
				reportEvent("Request_AutoKeyError");
			}
			// setLogout before onRequestComplete. to prevent request again.
			KLog.i(LogTag, "request error.  token error.  setLogout");
			ToastUtil.showLong(ThisApplication.getInstance().getText(R.string.logout_msg));
			m_dataManager.setLogout();
			onRequestComplete(result);
		} else if (res == 216) {
			// Unlike the 214/209 branch, this one calls the subclass before showing the toast.
			m_dataManager.setLogout();
			onRequestComplete(result);
			ToastUtil.showLong("未知用户");
		} else if (!result.isSucceed()) {
			// Retries with IP only when setRequestWithIp(true) returns true; otherwise the generic
			// retry limit applies.
			if (res == 101 && UrlConfig.setRequestWithIp(true)) {
				/* 域名请求失败. 使用IP地址重试 */
				KLog.w(LogTag, "request with domain fail. retry request with ip ");
				postExecute();
			} else if (m_tryTimes < m_maxTryTimes) {
				KLog.i(LogTag, "!!!  auto retry " + getTaskName());
				postExecute();
			} else {
				onRequestComplete(result);
			}
		} else {
			// request succeed
			m_lastUpdateTime = currTime;
			onRequestComplete(result);
		}
	}
	
	/**
	 * Callbacks run in list order. The task is then marked complete and removed from the working
	 * set, so a later execute starts a new run.
	 */
	protected void fireComplete(Result result, T t) {
		if (m_callbackList != null && !m_callbackList.isEmpty()) {
			for (TaskCallback<T> callback : m_callbackList) {
				callback.onTaskComplete(result, t);
			}
		}
		m_status = TaskStatus.S_Complete;
		TaskFactory.getInstance().removeWorkingTask(this);
	}

	protected void fireComplete(T t) {
		fireComplete(SucceedResult, t);
	}

	protected boolean isForceUpdate() {
		// Example: data updated 301 s ago gives 301000 > 300000, so this returns true. A task
		// never updated reports a live time of 0, so only m_forceUpdate can force it.
		return m_forceUpdate || getDataLiveTime() > MaxDataLiveTime;
	}

	protected long getDataLiveTime() {
		return m_lastUpdateTime != 0 ? System.currentTimeMillis() - m_lastUpdateTime : 0;
	}

	static void init(DataManager dataManager, Handler handler) {
		m_dataManager = dataManager;
		m_handler = handler;
	}

	/**
	 * Also stores the values in DataManager. Requesters built afterwards carry the new uid and
	 * token.
	 */
	protected static void setUserInfo(String userId, String token) {
		m_userId = userId;
		m_token = token;
		m_dataManager.setUserInfo(userId, token);
	}

	static void setAppInfo(String channel, String version, String sign) {
		m_appVersion = version;
		m_appChannel = channel;
		m_appSign = sign;
	}

	static void setGarreTixInfo(String clientId, String qsec) {
		m_clientId = clientId;
		m_garreTixSection = qsec;
	}
}
