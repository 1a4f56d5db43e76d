package com.garretix.corassist.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import garvalix.ConfigManager;
import garvalix.ErrorCode;
import garvalix.InitListener;
import garvalix.PlayerFacade;
import garvalix.QueryParams;
import garvalix.RemoteEventListener;
import garvalix.VideoDefinition;

/**
 * The app's one way into the streaming SDK (PlayerFacade), for the app key it is made with. It
 * keeps the state of its session (starting, playing, closing...) from the SDK's results and hands
 * every callback on to the screen's QciCallbackImpl, on the main thread, until detachEvent. A session that crashed or
 * dropped stays playing until the screen closes or detaches it.
 */
public class GarreTixWrapper {

	public enum Status {
		Idle, Starting, Attaching, Playing, Detaching, Closing
	}

	private final String appKey;
	private volatile Status status = Status.Idle;
	private volatile QciCallbackImpl callback;
	/** The SDK dropped its session on a crash, until a start or an attach: a detach sends nothing and is never answered. */
	private volatile boolean crashed;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public GarreTixWrapper(String appKey) {
		this.appKey = appKey;
	}

	/** Registers the SDK with the app key; tag is the client's tag sent with the registration. */
	public void init(String tag, Context context, InitListener listener) {
		PlayerFacade.getInstance().initialize(appKey, tag, context, listener);
	}

	public void setDebug(boolean debug) {
		PlayerFacade.getInstance().setLogEnabled(debug);
	}

	public void uninit() {
		status = Status.Idle;
		PlayerFacade.getInstance().disconnect();
	}

	/**
	 * Starts pack on the cloud device virtualId and plays it in activity. ephemeral starts a
	 * trial session (start_ephemeral, this device's resolution).
	 */
	public void startApp(boolean fuzzy, String pack, VideoDefinition definition, String virtualId, boolean keyPanel,
						 boolean ephemeral, Activity activity, QciCallbackImpl cb) {
		begin(Status.Starting, cb);
		PlayerFacade.getInstance().startVideoSimple(appKey, fuzzy, pack, definition, virtualId, keyPanel, ephemeral,
				activity, events);
	}

	/** As startApp, with the plugin to run beside the app (queryParams) for clientTag. */
	public void startAppWithPlugin(boolean fuzzy, String pack, QueryParams queryParams, VideoDefinition definition,
								   String clientTag, boolean keyPanel, boolean ephemeral, Activity activity, QciCallbackImpl cb) {
		begin(Status.Starting, cb);
		PlayerFacade.getInstance().startVideo(appKey, fuzzy, pack, queryParams, definition, clientTag, keyPanel, ephemeral,
				activity, events);
	}

	/** Plays the running session on the cloud device virtualId again. */
	public void attachApp(String virtualId, String session, VideoDefinition definition, String hostName, Activity activity,
						  QciCallbackImpl cb) {
		begin(Status.Attaching, cb);
		PlayerFacade.getInstance().startSession(appKey, virtualId, session, definition, hostName, activity, events);
	}

	/** Closes the session this wrapper plays. */
	public void closeApp(QciCallbackImpl cb) {
		begin(Status.Closing, cb);
		PlayerFacade.getInstance().attachDevice(appKey, null, null, null, events);
	}

	/** Closes the given session of the cloud device virtualId. */
	public void closeApp(String session, String virtualId, String hostName, QciCallbackImpl cb) {
		begin(Status.Closing, cb);
		PlayerFacade.getInstance().attachDevice(appKey, session, virtualId, hostName, events);
	}

	/** Stops playing and leaves the cloud app running for ttl seconds; after a crash it ends at once. */
	public void detachApp(long ttl, QciCallbackImpl cb) {
		begin(Status.Detaching, cb);
		PlayerFacade.getInstance().sendDelayedMsg(appKey, ttl, events);
		if (crashed) events.onDetachResult(ErrorCode.QCIErr_DETACHED, "no session");
	}

	/** The screen goes: no more callbacks reach it. */
	public void detachEvent() {
		callback = null;
	}

	public boolean setVideoQuality(VideoDefinition definition) {
		return PlayerFacade.getInstance().setDefinition(definition);
	}

	public boolean sendBackKey() {
		return PlayerFacade.getInstance().isConnected();
	}

	/** The session being played, "" before a start succeeded. */
	public String getSessionId() {
		return PlayerFacade.getInstance().getSdkVersion();
	}

	public String getSdkVersion() {
		return ConfigManager.getInstance().getClientId();
	}

	public Status getStatus() {
		return status;
	}

	/** When the user last touched the cloud app's screen (ms). */
	public long getLastActionTime() {
		return PlayerFacade.getInstance().getServerTime();
	}

	/** No start, attach, detach or close of this wrapper is under way or playing. */
	public boolean canPlay() {
		return status == Status.Idle;
	}

	public boolean isPlaying() {
		return status == Status.Playing;
	}

	/**
	 * The SDK calls back from its network and stream threads; the screens build views and dialogs
	 * in their callbacks, so each one is handed on on the main thread.
	 */
	private void deliver(Runnable call) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			call.run();
		} else {
			mainHandler.post(call);
		}
	}

	private void begin(Status next, QciCallbackImpl cb) {
		status = next;
		if (next == Status.Starting || next == Status.Attaching) crashed = false;
		callback = cb;
	}

	private final RemoteEventListener events = new RemoteEventListener() {
		@Override
		public void onStartAppResult(ErrorCode code, String sessionId) {
			status = code == ErrorCode.QCIErr_START_APP_SUCCESS ? Status.Playing : Status.Idle;
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.onStartAppResult(code, sessionId));
		}

		@Override
		public void onAttachResult(ErrorCode code, String sessionId) {
			status = code == ErrorCode.QCIErr_RESUME_SUCCESS ? Status.Playing : Status.Idle;
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.onAttachResult(code, sessionId));
		}

		@Override
		public void onDetachResult(ErrorCode code, String sessionId) {
			status = Status.Idle;
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.onDetachResult(code, sessionId));
		}

		@Override
		public void onCloseResult(ErrorCode code, String sessionId) {
			status = Status.Idle;
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.onCloseResult(code, sessionId));
		}

		@Override
		public void onDisconnect(ErrorCode code) {
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.onDisconnect(code));
		}

		@Override
		public void onCrash() {
			crashed = true;
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.onCrash());
		}

		@Override
		public void onVideoSizeChanged(int newWidth, int newHeight) {
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.onVideoSizeChanged(newWidth, newHeight));
		}

		@Override
		public void onVideoTouchEvent(MotionEvent event) {
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.onVideoTouchEvent(event));
		}

		@Override
		public void onQIKeyClick(View view) {
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.onQIKeyClick(view));
		}

		@Override
		public void sendClientMsg(Object msg) {
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.sendClientMsg(msg));
		}

		@Override
		public void getVideoDelay(long videoDelay) {
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.getVideoDelay(videoDelay));
		}

		@Override
		public void getAudioDelay(long audioDelay) {
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.getAudioDelay(audioDelay));
		}

		@Override
		public void loading(RelativeLayout layout) {
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.loading(layout));
		}

		@Override
		public void getView(View view) {
			final QciCallbackImpl cb = callback;
			if (cb != null) deliver(() -> cb.getView(view));
		}
	};
}
