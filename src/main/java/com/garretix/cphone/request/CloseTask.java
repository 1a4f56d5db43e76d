/*
 * Closes an app session through the GarreTix client's closeApp call instead of an HTTP request.
 * The session's status is set to 400 before the call and reset to 3 if the close fails. The close
 * result is posted onto the shared handler and turned into a CloseTaskResponse with code 0 or 100,
 * which then enters ApiTask.onRequestComplete. On success an ApkRefreshEvent is posted, and
 * callbacks are notified in both cases.
 */
package com.garretix.cphone.request;

import com.garretix.corassist.base.QciCallbackImpl;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.api.UploadEvents.ApkRefreshEvent;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.SessionInfo;
import com.garretix.sak.IdManager;
import com.garretix.util.log.LogManager;

import garvalix.ErrorCode;
import de.greenrobot.event.EventBus;

class CloseTask extends ApiTask<Void> {
    private String virtualId;
    private String hostName;
    private String sessionId;

    private int runRequest() {
        LogManager.debugFormat(TAG, "request close task; hostName(%s)  sessionId(%s)  ",
                hostName, sessionId);
        // With no ApiRequest involved, the id is taken from IdManager directly.
        final int reqId = IdManager.newId();
        showToast("Request_CloseTask");
        SessionInfo session = taskManager.getCurrentAccountInfo().findSession(sessionId);
        if (session != null) {
            // The status is changed before the close result is known; onResult sets it to 3 if the
            // close fails.
            session.setStatus(400);
        }
        ThisApplication.getInstance().getGarreTix()
                .closeApp(sessionId, virtualId, hostName, new QciCallbackImpl() {
                    @Override public void onCloseResult(final ErrorCode errorCode, final String message) {
                        super.onCloseResult(errorCode, message);
                        // Moves the result onto the handler given to ApiTask.init before any task
                        // state is touched.
                        handler.post(new Runnable() {
                            @Override public void run() {
                                // SESSION_NOT_FOUND also counts as success, so closing a session
                                // that is already gone is not an error. Code 100 matches no retry
                                // case in onRequestComplete, so a failure goes straight to
                                // onResult.
                                int resultCode = (errorCode == ErrorCode.QCIErr_CLOSE_APP_SUCCESS)
                                        || (errorCode == ErrorCode.QCIErr_SESSION_NOT_FOUND)
                                        ? 0 : 100;
                                CloseTaskResponse taskResponse = new CloseTaskResponse(resultCode, message);
                                LogManager.infoFormat(TAG, "close task complete. session(%s)  %s)",
                                        sessionId, taskResponse.toString());
                                if (!taskResponse.isSuccess()) {
                                    showToast("Request_CloseTaskFail");
                                }
                                onRequestComplete(reqId, taskResponse);
                            }
                        });
                    }
                });
        return reqId;
    }

    @Override protected void doExecute() {
        runRequest();
    }

    @Override protected void onResult(BaseResponse response) {
        // The session is looked up again, since it may have changed or disappeared while the close
        // was running.
        SessionInfo session = taskManager.getCurrentAccountInfo().findSession(sessionId);
        if (response.isSuccess()) {
            if (session == null) {
                LogManager.info("close task succeed.  task record not found");
            }
            EventBus.getDefault().post(new ApkRefreshEvent());
        } else {
            if (session != null) {
                session.setStatus(3);
            }
        }
        notifyCallbacks(response, null);
    }

    CloseTask setArguments(String vid, String hostName, String session) {
        this.virtualId = vid;
        this.hostName = hostName;
        this.sessionId = session;
        return this;
    }

    @Override protected String getUrl() {
        // No URL is needed, because no HTTP request is built.
        return "";
    }


    /**
     * Equality compares the session id only.
     */
    @Override public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof CloseTask) {
            CloseTask task = (CloseTask) obj;
            equals = sessionId.equals(task.sessionId);
        }
        return equals;
    }


    static class CloseTaskResponse extends BaseResponse {
        CloseTaskResponse(int code, String message) {
            super(code, message);
        }
    }
}
