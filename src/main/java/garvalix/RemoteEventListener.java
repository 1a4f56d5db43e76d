/*
 * Callbacks a caller passes to the PlayerFacade session methods. The start, attach, detach and
 * close results each carry an ErrorCode and a session id. Others report video size, touches,
 * disconnects, delays, the loading layout, a view and a crash.
 */
package garvalix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public interface RemoteEventListener {

	void onStartAppResult(ErrorCode code, String sessionId);

	void onDetachResult(ErrorCode code, String sessionId);
	
	void onCloseResult(ErrorCode code, String sessionId);

	void onAttachResult(ErrorCode code, String sessionId);

	void onVideoSizeChanged(int newWidth, int newHeight);

	void onVideoTouchEvent(MotionEvent event);

	void onDisconnect(ErrorCode code);

	void onQIKeyClick(View view);

	void sendClientMsg(Object mModifyArray);

	void getVideoDelay(long videoDelay);

	void getAudioDelay(long audioDelay);

	void loading(RelativeLayout lLoading);

	void getView(View mView);

	void onCrash();



}
