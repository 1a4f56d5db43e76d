package com.garretix.corassist.base;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import garvalix.ErrorCode;
import garvalix.RemoteEventListener;

/**
 * The SDK's callbacks with nothing done on each; screens override the ones they need. The SDK's
 * per-packet video delay reaches them as onVideoDelay(this packet's, the previous one's, the
 * average so far), in ms.
 */
public class QciCallbackImpl implements RemoteEventListener {
	private long lastDelay = 0;
	private long delaySum = 0;
	private long delayCount = 0;

	public void onVideoDelay(int deltaMs, int lastMs, int avgMs) {
	}

	@Override
	public void getVideoDelay(long videoDelay) {
		long last = lastDelay;
		lastDelay = videoDelay;
		delaySum += videoDelay;
		delayCount++;
		onVideoDelay((int) videoDelay, (int) last, (int) (delaySum / delayCount));
	}

	@Override
	public void getAudioDelay(long audioDelay) {
	}

	@Override
	public void onStartAppResult(ErrorCode code, String sessionId) {
	}

	@Override
	public void onDetachResult(ErrorCode code, String sessionId) {
	}

	@Override
	public void onCloseResult(ErrorCode code, String sessionId) {
	}

	@Override
	public void onAttachResult(ErrorCode code, String sessionId) {
	}

	@Override
	public void onVideoSizeChanged(int newWidth, int newHeight) {
	}

	@Override
	public void onVideoTouchEvent(MotionEvent event) {
	}

	@Override
	public void onDisconnect(ErrorCode code) {
	}

	@Override
	public void onQIKeyClick(View view) {
	}

	@Override
	public void sendClientMsg(Object mModifyArray) {
	}

	@Override
	public void loading(RelativeLayout lLoading) {
	}

	@Override
	public void getView(View mView) {
	}

	@Override
	public void onCrash() {
	}
}
