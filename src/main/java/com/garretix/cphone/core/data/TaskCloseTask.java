/*
 * Closes a running session through QCInterface.closeApp instead of an HTTP request. The outcome
 * then flows into TaskBase's shared result handling. The cached TaskInfo is set to status 400
 * while closing. The QCInterface callback hops onto m_handler and maps the QCIErr value to res 0
 * or 100, so a failed close goes through TaskBase's auto-retry until m_maxTryTimes is reached.
 * When the task finally completes, the session entry is removed on success or set to status 3 on
 * failure.
 */
package com.garretix.cphone.core.data;

import garvalix.QCIErr;
import garvalix.QCInterface;

import com.garretix.cphone.GarreTix.QciCallbackImpl;
import com.garretix.cphone.core.EventDef;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.cphone.core.typedef.TaskInfo;
import com.garretix.sak.IdManager;
import com.garretix.corassist.Utils.klog.KLog;

import de.greenrobot.event.EventBus;

class TaskCloseTask extends TaskBase<Void> {

	private String hostName;

	private String sessionId;
	private String virtualId;

	/**
	 * Carries the session id from the close callback as its message.
	 */
	static class CloseTaskResult extends Result {
		CloseTaskResult(int res, String msg) {
			super(res, msg);
		}
	}

	TaskCloseTask set(String virtualId, String hostName, String sessionId) {
		this.virtualId = virtualId;
		this.hostName = hostName;
		this.sessionId = sessionId;

		return this;
	}

	@Override
	public boolean equals(Object obj) {
		boolean t = false;
		if (obj instanceof TaskCloseTask) {
			TaskCloseTask other = (TaskCloseTask) obj;
			// Matches by session id only; sessionId must be set before equals is called.
			t = sessionId.equals(other.sessionId);
		}
		return t;
	}

	@Override
	protected void doExecute() {
		request();
	}

	@Override
	protected void onRequestComplete(Result result) {
		// Looked up before any removal, so the null check after a success still refers to the old
		// record.
		TaskInfo taskInfo = m_dataManager.getCurrentTaskListInfo().get(sessionId);
		if (result.isSucceed()) {
			m_dataManager.getCurrentTaskListInfo().remove(sessionId);
			if (taskInfo == null) {
				KLog.i("close task succeed.  task record not found");
			}
			EventBus.getDefault().post(new EventDef.TaskListChangedEvent());
		} else {
			if (taskInfo != null) {
				taskInfo.setStatus(3);
			}
		}
		fireComplete(result, null);
	}

	private int request() {
		KLog.fd(LogTag, "request close task; hostName(%s)  sessionId(%s)  ", hostName, sessionId);
		final int requestId = IdManager.newId();
		reportEvent("Request_CloseTask");
		
		TaskInfo taskInfo = m_dataManager.getCurrentTaskListInfo().get(sessionId);
		if (taskInfo != null) {
			taskInfo.setStatus(400);
		}
		
		QCInterface.getInstance().closeApp(sessionId, virtualId, hostName, new QciCallbackImpl() {
			@Override
			public void onCloseResult(final QCIErr result, final String sessID) {
				super.onCloseResult(result, sessID);

				// The close callback arrives outside this task's flow; posting to m_handler moves
				// result handling onto that handler's thread.
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						int res = 100;
						// A session the remote side no longer knows also counts as closed, so its
						// local record is still removed.
						if (result == QCIErr.QCIErr_CLOSE_APP_SUCCESS || result == QCIErr.QCIErr_SESSION_NOT_FOUND) {
							res = 0;
						}

						CloseTaskResult closeTaskRes = new CloseTaskResult(res, sessID);
						KLog.fi(LogTag, "close task complete. session(%s)  %s)", sessionId, closeTaskRes.toString());
						if (!closeTaskRes.isSucceed()) {
							reportEvent("Request_CloseTaskFail");
						}
						onRequestComplete(requestId, closeTaskRes);
					}
				});
			}
		});

		return requestId;
	}


	@Override
	protected String getUrl() {
		// Returns an empty URL because no Requester is built for this task.
		return "";
	}
}
