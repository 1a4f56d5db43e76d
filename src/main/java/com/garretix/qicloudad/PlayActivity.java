/*
 * Hosts a remote app session through the QCInterface singleton, choosing in onCreate from the
 * "mode" intent extra whether to start, close, detach or attach the app, or to start or stop a
 * speed test. Results come back through callbackEvent. Its handlers post UI work to handler,
 * finish the activity on a start failure, a crash or a "background" message, and rotate the screen
 * to match the video. hasDettached keeps onStop from detaching a session twice, and timerPlayer
 * links the speed-test branches with onRestart and onStop.
 */
package com.garretix.qicloudad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import garvalix.CallbackEvent;
import garvalix.QCIDefinition;
import garvalix.QCIErr;
import garvalix.QCInterface;
import garvalix.GarreTix_Http;
import garvalix.SpeedTest;

import com.garretix.sdk.common.Common;
import com.garretix.sdk.common.DataCenter;

import java.util.Timer;
import java.util.TimerTask;

public class PlayActivity extends Activity {

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * runnables posted here run on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Compared against the "mode" extra in onCreate. START_APP, TRY_PLAY and TEMP have no branch
	 * of their own, so they all reach the final play branch.
	 */
	static int START_APP = 0;
	static int CLOSE_APP = 1;
	static int DETACH_APP = 2;
	static int ATTECH_APP = 3;
	static int TRY_PLAY = 4;
	static int SPEED_TEST = 5;
	static int SPEED_CLOSE = 6;
	static int TEMP = 7;

	/**
	 * Cancelled in onStop inside a try that swallows any exception.
	 */
	Timer timer = new Timer();
	/**
	 * Set by getUdtInfo. A non-null value means polling was started once, which onRestart uses to
	 * start it again after onStop cancelled it.
	 */
	Timer timerPlayer;
	TimerTask taskPlayer;
	ImageView imageView;
	/**
	 * Passed to speedTest in SPEED_TEST mode. Its callbacks ignore their data, and the results are
	 * instead logged by the polling task built in getUdtInfo.
	 */
	private SpeedTest mSpeedTest = new SpeedTest() {

		@Override
		public void onData(long delay) {
		}

		@Override
		public void connectFail() {
		}

		@Override
		public void testInfo(String info) {
		}
	};
	/**
	 * True once the session was detached here or the app was sent to the background, so onStop
	 * skips its own detachApp call.
	 */
	private boolean hasDettached = false;

	/**
	 * Time of the last back press forwarded to the remote app; 0 means none yet.
	 */
	private long m_lastClickTime = 0;

	int id = 0;

	// auto rotate
	@SuppressWarnings("deprecation")
	private void autoRotateScreen(int w, int h) {
		// If the screen is wider than tall but the video is taller than wide, portrait is
		// requested, and the reverse requests landscape. Example: screen 1920x1080 with video
		// 720x1280 gives portrait; matching shapes request nothing.
		int ww = Common.getScreenWidth(this);
		int hh = Common.getScreenHeight(this);
		if (ww > hh) {
			if (w < h) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.v(mTag, "屏幕翻转-竖屏");
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				});
			}
		} else {
			if (w > h) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.v(mTag, "屏幕翻转-横屏");
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				});
			}
		}
	}

	private final String mTag = "QC";
	/**
	 * 公共回调函数集
	 */
	public final CallbackEvent callbackEvent = new CallbackEvent() {

		@Override
		public void getView(View id) {
			Log.d("tester", "。。。。。。getView .......");
			
		}

		@Override
		public void onAttachResult(QCIErr errorCode, String desc) {
		}

		@Override
		public void sendClientMsg(Object attr) {
			// Matches "background" in any letter case. Setting hasDettached before finish stops
			// onStop from detaching again.
			if ("background".equalsIgnoreCase(attr.toString())) {
				hasDettached = true;
				finish();
			}
		}

		@Override
		public void onStartAppResult(QCIErr err, final String desc) {
			Log.v(mTag, "onStartAppResult");
			// Any result other than success shows desc with the error ordinal and closes the
			// activity. The toast is posted to the main thread, while finish is called at once.
			if (err != QCIErr.QCIErr_START_APP_SUCCESS) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PlayActivity.this,
								desc + " errorCode:" + err.ordinal(),
								Toast.LENGTH_LONG).show();
					}
				});
				finish();
			}
		}

		@Override
		public void onDetachResult(QCIErr errorCode, String desc) {
			Log.v(mTag, "onDetachResult=" + desc);
		}

		@Override
		public void onCloseResult(QCIErr errorCode, String desc) {
			Log.d("tester", "close result " + errorCode + " desc = " + desc);
		}

		@Override
		public void onPlayFinish() {
			Log.v(mTag, "onPlayFinish");
		}

		@Override
		public void getVideoDelay(long delay) {
		}

		@Override
		public void getAudioDelay(long delay) {
		}

		@Override
		public void onDisconnect(QCIErr errorCode) {
			Log.v(mTag, "onDisconnect");
		}

		// 在加载界面中央放置一个图片视图
		@Override
		public void loading(RelativeLayout view) {
			// Adds a square view, 100 density-independent units on a side, centered in the loading
			// layout, e.g. 200x200 pixels at density 2.0. The view is kept in imageView.
			handler.post(new Runnable() {
				@Override
				public void run() {
					imageView = new ImageView(PlayActivity.this);
					android.widget.RelativeLayout.LayoutParams lparams = new android.widget.RelativeLayout.LayoutParams(
							(int) (100 * Common.getDensity(PlayActivity.this)),
							(int) (100 * Common.getDensity(PlayActivity.this)));
					lparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					lparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					view.addView(imageView, lparams);
				}
			});
		}

		@Override
		public void onQIKeyClick(View view) {
		}

		@Override
		public void onVideoSizeChanged(int w, int h) {
			autoRotateScreen(w, h);
		}

		@Override
		public void onVideoTouchEvent(MotionEvent event) {
		}

		@Override
		public void onCrash() {
			Log.v(mTag, "onCrash");
			finish();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before the mode branch, so close, detach and speed-test requests also need a
		// non-empty packageName.
		String packageName = getIntent().getStringExtra("packageName");
		Bundle bd1 = getIntent().getExtras();
		// If there are no extras or they do not contain "mode", mode is 0, which selects the play branch.
		int mode = bd1 == null ? 0 : bd1.getInt("mode");
		// Passed through to startApp only; the other modes ignore it.
		boolean issettest = getIntent().getBooleanExtra("isTryPlay",false);
		if (packageName == null || packageName.length() == 0) {
			Toast.makeText(this, "请阅读文档，传入正确packageName",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		if (mode == CLOSE_APP) {
			// 关闭app
			QCInterface.getInstance().closeApp(null, null, null, callbackEvent);
			finish();

		} else if (mode == DETACH_APP) {
			// 分离app
			QCInterface.getInstance().detachApp(10000000);
			// finish only schedules teardown, so the flag set just after still takes effect before
			// onStop checks it.
			finish();
			hasDettached = true;
		} else if (mode == ATTECH_APP) {
			// Reattaches with the client and session ids kept in DataCenter, and leaves the
			// activity open to show the stream.
			QCInterface.getInstance().attachApp(DataCenter.getInstance().getClientId(),DataCenter.getInstance().session_id ,QCIDefinition.QCIDefinition_Fluent, null, PlayActivity.this, callbackEvent);
		} else if (mode == SPEED_TEST) {
			// 速度测试
			QCInterface.getInstance().speedTest(mSpeedTest, this);
			// Starts one-second polling of the speed-test figures.
			getUdtInfo();
		} else if (mode == SPEED_CLOSE) {
			QCInterface.getInstance().stop_speedTest();
			if (timerPlayer != null) {
				timerPlayer.cancel();
			}
			finish();
		}else {
			// 播放
			QCInterface.getInstance().startApp(false, packageName, QCIDefinition.QCIDefinition_High,
					DataCenter.getInstance().getClientId(), true,issettest, PlayActivity.this, callbackEvent);
		}

		// 10秒后构建一个测试对话框
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Activity activity = PlayActivity.this;
				//找到最上面的activity，作为dialog的context
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				AlertDialog.Builder har_dialog = new AlertDialog.Builder(activity);
				har_dialog.setTitle("this is test dialog");
				final Activity finalActivity = activity;
				har_dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						QCInterface.getInstance().attachApp(DataCenter.getInstance().getClientId(),DataCenter.getInstance().session_id ,QCIDefinition.QCIDefinition_Fluent, null, finalActivity, callbackEvent);
					}
				});
				har_dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
		}, 10000);
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop cancelled the old Timer, and a cancelled Timer cannot schedule again, so
		// getUdtInfo builds a new one.
		if (timerPlayer != null) {
			getUdtInfo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, including when finishing, unless a detach or background event
		// already set the flag.
		if (!hasDettached) {
			QCInterface.getInstance().detachApp(1111111111);
		}
		try {
			timer.cancel();
		} catch (Exception e) {
		}
		if (timerPlayer != null) {
			timerPlayer.cancel();
		}
	}

	/**
	 * 单击退出UI，双击退出程序逻辑
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press, or one more than 1500 ms after the last forwarded press, goes to the
		// remote app and is consumed. A second press within that window goes to default handling.
		// Example: presses at 0 and 1000 ms end in super, but a press at 2000 ms is forwarded and
		// resets the time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curTime = System.currentTimeMillis();
			if (m_lastClickTime == 0
					|| (curTime - m_lastClickTime) > 1500L) {
				m_lastClickTime = curTime;
				QCInterface.getInstance().sendBackKey();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public Drawable getDrawble(Context mContext, int i) {
		Log.v("iap","index="+i);
		
		// Maps indexes 0 through 12 to drawables qiclouda through qicloudm in order, and any other
		// value, negative ones included, to null.
		return i==0?mContext.getResources().getDrawable(R.drawable.qiclouda)
		:i==1?mContext.getResources().getDrawable(R.drawable.qicloudb)
		:i==2?mContext.getResources().getDrawable(R.drawable.qicloudc)
		:i==3?mContext.getResources().getDrawable(R.drawable.qicloudd)
		:i==4?mContext.getResources().getDrawable(R.drawable.qicloude)
		:i==5?mContext.getResources().getDrawable(R.drawable.qicloudf)
		:i==6?mContext.getResources().getDrawable(R.drawable.qicloudg)
		:i==7?mContext.getResources().getDrawable(R.drawable.qicloudh)
		:i==8?mContext.getResources().getDrawable(R.drawable.qicloudi)
		:i==9?mContext.getResources().getDrawable(R.drawable.qicloudj)
		:i==10?mContext.getResources().getDrawable(R.drawable.qicloudk)
		:i==11?mContext.getResources().getDrawable(R.drawable.qicloudl)
		:i==12?mContext.getResources().getDrawable(R.drawable.qicloudm)
		:null;
	
		
	}


	private void animation(final int i) {

		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	private void getUdtInfo() {

		// Each call makes a fresh Timer and task. The task runs on the timer's own thread, not the
		// UI thread.
		timerPlayer = new Timer();
		taskPlayer = new TimerTask() {

			@Override
			public void run() {

				
				Log.d("tester", "rtt = " + GarreTix_Http.getInstance().getRttForTestSpeed() 
						+ "  rate =  " + GarreTix_Http.getInstance().getRateForTestSpeed() );
				GarreTix_Http.getInstance().reSetUDTFlagForTestSpeed();
			}
		};
		// First run after one second, then once every second, until timerPlayer is cancelled in
		// onStop or SPEED_CLOSE.
		timerPlayer.schedule(taskPlayer, 1000, 1000);
	}
}
