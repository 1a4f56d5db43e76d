/*
 * Hosts one streamed session of a cloud-run app. The static starters (startTry, startNormal,
 * startAttach) refuse while an instance exists or the wrapper cannot play; otherwise they launch
 * this activity with mode extras, which onCreate reads before startPlay asks the wrapper to start
 * or attach. The nested PlayCallback relays wrapper events through a weak reference and drives the
 * loading panel, the success path in onPlaySucceed, and the error or disconnect dialogs. After
 * success, main-thread runnables run a per-second countdown for timed sessions and an idle
 * watchdog. closePlay stops both and then either closes or detaches the remote app, depending on
 * canHangup.
 */
package com.garretix.cphone.GarreTix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garvalix.ErrorCode;
import garvalix.VideoDefinition;

import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.api.JianLiaoReporter;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.SpeedTestManager;
import com.garretix.cphone.api.ToastHelper;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.api.UploadEvents.ApkScanEvent;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.PromptItem;
import com.garretix.cphone.core.model.SessionInfo;
import com.garretix.cphone.core.model.TransferQueue;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.cphone.user.LoginActivity;
import com.garretix.cphone.widget.CommonDialog;
import com.garretix.cphone.widget.CommonDialogBuilder;
import com.garretix.cphone.widget.DialogClickListener;
import com.garretix.cphone.widget.FloatMenuView;
import com.garretix.cphone.widget.PlayLoadingPanel;
import com.garretix.corassist.base.QciCallbackImpl;
import com.garretix.corassist.base.GarreTixWrapper;
import com.garretix.cphone.R;
import com.garretix.sdk.common.CommonUtils;
import com.garretix.util.DateUtils;
import com.garretix.util.NetworkUtils;
import com.garretix.util.ToastUtils;
import com.garretix.util.log.LogManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PlayActivity extends BaseActivity {
	private static final String logTag = AppConstants.APP_NAME;
	/**
	 * Set in onCreate and cleared in closePlay and onDestroy; while it is non-null, every static
	 * starter returns false without launching.
	 */
	private static PlayActivity instance = null;
	
	/**
	 * Obtained when the field is initialised, so the application object must already hold the
	 * GarreTix wrapper when this activity is created.
	 */
	private GarreTixWrapper cloud = ThisApplication.getInstance().getGarreTix();

	/**
	 * restart() can change this from "normal" to "resume" when the account already holds a session
	 * for packName.
	 */
	private String startMode = "";//试用:try  常规:normal  直连:resume
	private String virtualId = "";
	private String packName = "";
	private String appName = "";
	private String session = "";
	private String hostName = "";

	/**
	 * Chosen by selectDefinition on each startPlay; syncDeviceInfo maps it to the float menu's
	 * initial mode, so it is always set before playback succeeds.
	 */
	private VideoDefinition definition;

	/**
	 * Zero means no countdown; a positive value is the session limit in seconds.
	 */
	private int maxPlayTime = 0;
	/**
	 * Cost of this app; it is added to the local task list after a normal start and checked
	 * against the device limit when a start is forbidden.
	 */
	private int pValue = 0;

	/**
	 * Wall-clock millis when the stream first showed; the idle watchdog never measures idleness
	 * from earlier than this.
	 */
	private long playStartTime = 0;
	/**
	 * True keeps the remote session alive on close by detaching with a ttl, while false closes the
	 * remote app. Attach launches always set it true and try launches set it false.
	 */
	private boolean canHangup = false;
	/**
	 * Limits the delay prompt to one toast per startPlay.
	 */
	private boolean hintShown = false;
	/**
	 * Set when the saved quality preference is 0 (automatic), so the 4G toast can say that quality
	 * was lowered.
	 */
	private boolean autoSwitched = false;
	
	/**
	 * Seconds of warning left after the idle timeout before the session closes; it is reset to 15
	 * whenever input resumes or a close happens.
	 */
	private int idleCountdown = 15;
	private Runnable countdownTask = null;
	private Runnable idleCheckTask = null;
	private LoadingTimeoutTask loadingTimeoutTask = null;
	/**
	 * Makes onPlaySucceed run once per startPlay, whichever of the view callback or the loading
	 * timeout arrives first.
	 */
	private boolean playStarted = false;

	private PlayLoadingPanel loadingPanel;
	private FloatMenuView controlPanel = null;
	private RelativeLayout container = null;
	private TextView countdownText = null;
	private TextView hintText = null;
	private CommonDialog vipDialog = null;

	/**
	 * Last configuration orientation, handed to a newly built float menu.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	
	
	/**
	 * 适配横竖屏
	 */
	private void adjustOrientation(final int w, final int h) {
		// Flips orientation only when the screen shape and the video shape disagree. For example,
		// a 1920x1080 screen (landscape) showing a 720x1280 video (w < h) requests portrait, and
		// matching shapes request nothing.
		boolean isLandscape = CommonUtils.getScreenWidth(this) > CommonUtils.getScreenHeight(this);
		if (isLandscape) {
			if (w < h) {
				postToMain(new Runnable() {
					@Override
					public void run() { //翻转
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				});
			}
		} else {
			if (w > h) {
				postToMain(new Runnable() {
					@Override
					public void run() { //翻转
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				});
			}
		}
	}
	
	private void showDelayHint(int width, int height, int bitrate) {
		if (!hintShown) {//没提示过
			// Walks the prompts in list order and toasts the first one whose delay threshold is
			// below the third argument; onVideoDelay passes avgMs there. With thresholds 300 then
			// 150 and an average of 200, the first prompt does not match and the second one is
			// shown.
			for (PromptItem p : account.getDeviceList().getPromptList()) {
				if (bitrate > p.delay) {
					ToastUtils.showLongToast(p.prompt);//判断提示
					hintShown = true;
					break;
				}
			}
		}
	}
	/**
	 * 显示loadingpanel
	 */
	private void showLoading(RelativeLayout container) {
		// Builds the panel only once; restart clears loadingPanel so that a fresh one is added to
		// the new container.
		if (loadingPanel != null) return;
		
		loadingPanel = new PlayLoadingPanel(this);
		// The panel is a square of the loading image size, centred in the container.
		int loadingIconMaxSize = getResources().getDimensionPixelSize(R.dimen.play_page_loading_image_size);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(loadingIconMaxSize, loadingIconMaxSize);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		String tips;
		// On a 4G network the panel shows a traffic-cost warning instead of the plain loading
		// text.
		if (NetworkUtils.getNetworkType().is4G()) tips = "当前处于4G环境，打开云端游戏将产生较高流量费用。";
		else tips = "正在云端载入...";
		loadingPanel.setLoadingText(tips);
		container.addView(loadingPanel, layoutParams);
	}
	/**
	 * 改变清晰度
	 */
	private void setDefinition(VideoDefinition definition) {
		LogManager.debug("set definition : " + definition);
		// Changes quality on the running stream without restarting it.
		cloud.setVideoQuality(definition);
	}
	
	/**
	 * 处理运行时错误
	 */
	private void handleStartError(ErrorCode code) {
		// Reports the failure with account, network, time, ids, session, mode and device type
		// before any dialog is shown.
		JianLiaoReporter.getInstance().report("视频流", "error msg:" + GarreTixErrors.describeError(code)
				+ "\nusername:" + account.getAccount()
				+ "\nnet:" + NetworkUtils.getNetworkType().getValue()
				+ " datetime:" + new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINESE).format(new Date())
				+ "\nvid:" + virtualId
				+ "\npack name:" + packName
				+ "\nsession:" + cloud.getSessionId()
				+ "\napp game:" + appName
				+ "\nstart mode:" + startMode
				+ "\nvip:" + account.getCurrentDevice().getType());
		
		// No idle device and session-not-found get fixed texts; any other code puts the described
		// error and the SDK version into the title.
		String message = "", t = "";
		if (code == ErrorCode.QCIErr_NO_IDLE_DEVICE) {
			t = "小白现在有点忙哦~";
			message = "暂时没有空闲设备，请稍后再试";
		} else if (code == ErrorCode.QCIErr_SESSION_NOT_FOUND) {
			t = "加载失败";
			message = "云端应用已经退出";
		} else {
			t = String.format("加载失败(%s)(%s)", GarreTixErrors.describeError(code), cloud.getSdkVersion());
			message = "请稍后再试";
		}
		
		// For a forbidden start the profile is refreshed first. If the refresh succeeds and this
		// app's pValue plus the task list total exceeds the device limit, the dialog reports
		// insufficient P value instead. For example, pValue 3, total 8 and limit 10 give 11 > 10.
		// A failed refresh keeps the original texts.
		if (code == ErrorCode.QCIErr_FORBIDDEN) {
			final String title = t, msg = message;
			RequestManager.getInstance().requestUserProfile().setForceRefresh(true)
	        		.execute(new ResultCallback<TransferQueue>() {

						@Override
						public void onResult(BaseResponse response, TransferQueue data) {
							String theTitle = title;
							String theMessage = msg;
							if (response.isSuccess()) {
								int n1 = pValue;
								int n2 = data.totalSize();
								if (n1 + n2 > account.getCurrentDevice().getPVal()) {
									theTitle = "加载失败";
									theMessage = "P值不足";
								}
							}
							showErrorDialog(theTitle, theMessage);
						}
	        });//接口请求
		} else {
			showErrorDialog(t, message);
		}
		
		// Records a generic failure, then a mode-specific one, then a cause-specific one for
		// no-device or network errors.
		showToast("Operation_PlayFail");
		
		if (isNormalMode()) {
			showToast("Operation_NormalPlayFail");
		} else if (isTryMode()) {
			showToast("Operation_TryPlayFail");
		} else if (isResumeMode()) {
			showToast("Operation_AttachPlayFail");
		}
		if (code == ErrorCode.QCIErr_NO_IDLE_DEVICE) showToast("Operation_PlayFailNoDevice");
		else if (code == ErrorCode.QCIErr_NETWORK) showToast("Operation_PlayFailNetwork");		
	}
	
	private void copyErrorInfo(String x) {
		// Builds a plain-text summary of the message and the session identifiers and places it on
		// the clipboard for pasting.
		String errorInfo = "error msg:" + x
				+ "\nusername:" + account.getAccount() 
				+ "\nvid:" + virtualId
				+ "\npack name:" + packName
				+ "\nsession:" + cloud.getSessionId()
				+ "\napp game:" + appName;
		
		ClipboardManager clipboardManager = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("Cphone", errorInfo);
		clipboardManager.setPrimaryClip(clipData);
		ToastUtils.showShortToast("APP信息已经复制到剪切板");
	}
	
	private void showErrorDialog(String title, String message) {
		// Every error dialog first copies its message to the clipboard.
		copyErrorInfo(message);
		
		// The dialog cannot be cancelled and its only button finishes the activity, so every error
		// routed here ends the screen.
		CommonDialogBuilder.newWarningBuilder()
		.setTitle(title)
		.addSubtitle(message)
		.addSubtitle(account.getCurrentImei())
		.addButton("确定")
		.setClickListener(new DialogClickListener() {

			@Override
			public void onLeftClick() {
				finish();
			}

			@Override
			public void onRightClick() {
			}
		}).build().withCancelable(false).show(getSupportFragmentManager());
	}
	
	/**
	 * Resets the per-attempt flags, picks quality and dispatches by mode; an unrecognised mode
	 * starts nothing. Results arrive in PlayCallback.onStartAppResult or onAttachResult. The try
	 * and normal starts differ only in the sixth argument, which is true for try.
	 */
	void startPlay() {
		hintShown = false;
		playStarted = false;
		definition = selectDefinition();
		
		showToast("Operation_Play");
		
		if (isTryMode()) {
			LogManager.infoTagged(logTag, "start try -> " + packName);
			showToast("Operation_TryPlay");
			cloud.startApp(false, packName, definition, virtualId, false, true, this, callback);
		} else if (isNormalMode()) {
			LogManager.infoTagged(logTag, "start -> " + packName);
			showToast("Operation_NormalPlay");
			cloud.startApp(false, packName, definition, virtualId, false, false, this, callback);
		} else if (isResumeMode()) {
			LogManager.infoTagged(logTag, "attach -> " + packName);
			showToast("Operation_AttachPlay");
			cloud.attachApp(virtualId, session, definition, hostName, this, callback);
		}
	}
	
	private void restart() {
		// Every overlay view and timer is torn down and its field nulled, so the show methods
		// rebuild them in the new session's container.
		container.removeAllViews();
		controlPanel = null;
		hintText = null;
		countdownText = null;
		loadingPanel = null;
		idleCountdown = 15;
		cancelTimers();
		
		// If the account already has a running task for this package, reconnect to it by switching
		// to resume with that task's host and session.
		if (isNormalMode()) {
			TransferQueue taskList = account.getCurrentAccountInfo();
			SessionInfo t = taskList.findByPath(packName);
			if (t != null) {
				startMode = "resume";
				hostName = t.getHostName();
				session = t.getSessionId();
			}
		}
		startPlay();
	}
	
	private void refreshUserInfo() {
		RequestManager requests = RequestManager.getInstance();
		
		// Only a normal start that keeps its remote session adds a local task entry. Resume only
		// refreshes the profile, and try mode does nothing.
		if (isNormalMode() && canHangup) {
			LogManager.info("do update user info and task list");
			TransferQueue currentList = account.getCurrentAccountInfo();
			currentList.addEntry(packName, appName, pValue);
			
			// Forced refresh with no callback; the result is not awaited.
			requests.requestUserProfile().setForceRefresh(true).execute(null);
		} else if (isResumeMode()) {
			requests.requestUserProfile().setForceRefresh(true).execute(null);
		}
	}

	private int getRunningTime() {
		// Falls back to 600 seconds when no positive limit is set.
		int time = maxPlayTime > 0 ? maxPlayTime : 600;
		LogManager.infoTagged(logTag, "checkRunningTime: " + time + "S");
		return time;
	}
	
	/**
	 * Ignored once the stream stops playing. Otherwise it closes the remote session but leaves the
	 * activity open behind a VIP offer, and both buttons then finish.
	 */
	private void onTimeUp() {
		if (!isPlaying()) return;
		
		LogManager.info("trait time end");
		
		closePlay(false);
		
		vipDialog = CommonDialogBuilder.newSuccessBuilder()
		.setTitle("VIP专属功能")
		.addSubtitle("无限时长,任你玩")
		.addButton("加入VIP")
		.addButton("关闭")
		.setClickListener(new DialogClickListener() {
			@Override
			public void onLeftClick() {
				vipDialog = null;
				// Logged-in users go to the purchase guide; others go to login with an action
				// marking a try-play origin.
				if (CPhoneManager.getInstance().isLoggedIn()) {
					BuyVipGuideActivity.startGuide(PlayActivity.this);
				} else {
					Intent intent = new Intent(PlayActivity.this, LoginActivity.class);
					intent.setAction("INTENT_ACTION_FROM_TRY_PLAY");
					PlayActivity.this.startActivity(intent);
				}
				finishPlay();
			}
			@Override
			public void onRightClick() {
				vipDialog = null;
				finishPlay();
			}
		})
		.build()
		.withCancelable(false)
		.show(getSupportFragmentManager());
	}
	
	private void finishPlay() {
		closePlay(true);
	}
	
	/**
	 * Stops the timers and clears instance so a new launch is possible, then ends the remote side:
	 * it closes the app when canHangup is false and detaches it otherwise. finishNow additionally
	 * detaches wrapper events and finishes the activity.
	 */
	private void closePlay(boolean finishNow) {
		LogManager.infoFormat(logTag, "close. startMode(%s) pack(%s)  session(%s) status(%s) ", startMode, packName, session, cloud.getStatus().toString());
		
		if (vipDialog != null) {
			vipDialog = null;
		}

		cancelTimers();

		instance = null;
		
		if (!canHangup) {//关闭云端应用
			LogManager.infoTagged(logTag, "close app");
			cloud.closeApp(callback);
		} else {//挂机
			// End time and ttl are in seconds. An end time 3600 s ahead gives ttl 3600, and an end
			// time already passed gives a negative ttl, which is replaced by 60.
			long vipEndTime = account.getCurrentDevice().getEndTime();
			long ttl = vipEndTime - System.currentTimeMillis() / 1000;
			String timeFormat = DateUtils.formatTime(vipEndTime * 1000);
			LogManager.infoFormat(logTag, "detach vipEndTime(%s)  ttl(%d)", timeFormat, ttl);
			if (ttl < 0) {
				LogManager.warn(logTag , "ttl < 0, set to 60");
				ttl = 60;
			}
			cloud.detachApp(ttl, callback);
		}
		
		if (finishNow) {
			cloud.detachEvent();
			finish();
		}
	}
	
	/**
	 * Removes pending countdown and idle-check posts and nulls their fields so they can be
	 * recreated.
	 */
	private void cancelTimers() {
		if (countdownTask != null) {
			removeCallback(countdownTask);
			countdownTask = null;
		}
		if (idleCheckTask != null) {
			removeCallback(idleCheckTask);
			idleCheckTask = null;
		}
	}
	
	/**
	 * Runs once a second on the main thread and reposts itself through the countdownTask field.
	 * With 600 total seconds the first run shows 09:59, and the 600th run reaches zero, calls
	 * onTimeUp and stops.
	 */
	class CountdownTask implements Runnable {
		private int totalSeconds = 0;
		private int elapsedSeconds = 0;
		CountdownTask(int totalSeconds) {
			this.totalSeconds = totalSeconds;
		}
		@Override
		public void run() {
			elapsedSeconds += 1;
			
			int remainingSeconds = totalSeconds - elapsedSeconds;
			if (remainingSeconds <= 0) {
				onTimeUp();
				countdownTask = null;
				return;
			}
						
			if (countdownText != null) {
				int m = remainingSeconds / 60;
				int s = remainingSeconds % 60;
				String str = String.format("%02d:%02d", m, s);
				countdownText.setText(str);
			}
			postToMainDelayed(countdownTask, 1000);
		}
	}
	/**
	 * Armed four seconds after a successful start or attach. If the view callback has not arrived
	 * by then, it runs the success path anyway.
	 */
	private class LoadingTimeoutTask implements Runnable {
		@Override
		public void run() {
			loadingTimeoutTask = null;
			LogManager.warn(logTag , "loading timeout.  hide loading animation and show surface");
			onPlaySucceed();
		}
	}
	/**
	 * While input is recent it sleeps exactly until the timeout would expire. Once the timeout
	 * passes it shows a hint, ticks once a second and closes the session when idleCountdown runs
	 * out. With a 120000 ms timeout and the last input 30000 ms ago, it reposts in 90000 ms.
	 */
	private class IdleCheckTask implements Runnable {
		private long timeoutMs = 0;
		IdleCheckTask(long timeoutMs) {
			this.timeoutMs = timeoutMs;
		}
		@Override
		public void run() {
			
			long last = cloud.getLastActionTime();
			// Input from before the stream started counts as the start time, so a fresh session
			// gets the full timeout.
			if (last < playStartTime) last = playStartTime;
			long idle = System.currentTimeMillis() - last; 
			
			if (idle > timeoutMs) {
				showIdleHint();
				if (hintText != null) {
					hintText.setVisibility(View.VISIBLE);
					if (isTryMode()) {
						hintText.setText(String.format(Locale.CHINESE, "由于您长时间无操作,将于%d秒后自动关闭", idleCountdown));
					} else {
						hintText.setText(String.format(Locale.CHINESE, "由于您长时间无操作,将于%d秒后自动切换到后台运行", idleCountdown));
					}
					
				}
			} else {
				// Input has resumed, so the warning countdown is reset and any hint is hidden.
				idleCountdown = 15;
				if (hintText != null) hintText.setVisibility(View.GONE);
				postToMainDelayed(idleCheckTask, timeoutMs - idle);//计算动态延时空闲时间
				return;
			}
			
			// Starting from 15, the hint reads 15, 14, ... 0, and the close happens on the 16th
			// tick after the timeout.
			idleCountdown -= 1;
			if (idleCountdown < 0) {
				LogManager.infoFormat(logTag, "idle time limit.(%d)  close activity", idle);
				
				// The hint is removed and its field cleared so that a later session builds a new
				// one.
				container.removeView(hintText);
				idleCountdown = 15;
				hintText = null;
				
				// The activity stays open so that the dialog can offer a reconnect through restart
				// or a return to the desktop.
				closePlay(false);
				
				CommonDialogBuilder.newWarningBuilder()
				.setTitle("小白提醒您")
				.addSubtitle("已为您进入省电模式")
				.addSubtitle("应用自动切换到后台运行")
				.addButton("返回桌面")
				.addButton("重新连接")
				.setClickListener(new DialogClickListener() {
					@Override
					public void onLeftClick() {
						DesktopActivity.start2(PlayActivity.this);
						PlayActivity.this.finish();
					}
					@Override
					public void onRightClick() {
						restart();
					}
				})
				.build()
				.withCancelable(false)
				.show(getSupportFragmentManager());
				return;
			}
			postToMainDelayed(idleCheckTask, 1000);
		}
	}
	/**
	 * Needs the container from the loading callback; it adds at most one bottom-right countdown
	 * label.
	 */
	private void showCountdown() {
		if (container == null) return;
		if (countdownText != null) return;
		
		countdownText = new TextView(this);
		int tsize = PlayActivity.this.getResources().getDimensionPixelSize(R.dimen.play_page_countdown_text_size);
		countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsize);
		countdownText.setTextColor(this.getResources()
				.getColor(R.color.play_page_count_down_text_color));
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		container.addView(countdownText, layout);
	}
	/**
	 * Adds at most one full-width, translucent black bar at the bottom; IdleCheckTask controls its
	 * text and visibility.
	 */
	private void showIdleHint() {
		if (container == null) return;
		if (hintText != null) return;
		
		hintText = new TextView(this);
		hintText.setBackgroundColor(Color.argb(190, 0, 0, 0));
		hintText.setTextColor(Color.argb(255, 255, 255, 255));
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.play_page_hint_text_size));
		hintText.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		int padding = getResources().getDimensionPixelSize(R.dimen.play_page_hint_frame_vertical_margin);
		hintText.setPadding(0, padding, 0, padding);
		container.addView(hintText, layout);
	}
	//显示loading
	private void showLoadingPanel() {
		// Assumes showLoading has already created the panel; the loading callback calls the two in
		// that order.
		loadingPanel.setVisibility(View.VISIBLE);
		loadingPanel.showLoading();
	}
	
	private void hideLoading() {
		if (loadingPanel != null) {
			loadingPanel.hideLoading();
			loadingPanel.setVisibility(View.GONE);
		}
	}
	/**
	 * The mode tests compare startMode by value, so any other string matches none of them.
	 */
	private boolean isNormalMode() {
		return startMode.equals("normal");
	}
	
	private boolean isTryMode() {
		return startMode.equals("try");
	}
	
	private boolean isResumeMode() {
		return startMode.equals("resume");
	}
	
	/**
	 * Preferences 1 to 3 fix quality as fluent, standard or high. Preference 0 chooses
	 * automatically: fluent on 4G, otherwise high for the gold speed level, standard for mid and
	 * fluent for any other. Any other preference keeps standard.
	 */
	private VideoDefinition selectDefinition() {
		VideoDefinition d = VideoDefinition.QCIDefinition_Standard;
		
		NetworkUtils.NetworkType netType = SpeedTestManager.getInstance().getNetState();
		
		int d_int = AppPrefs.getInstance().getDefinition();
		switch (d_int) {
		case 0:
			autoSwitched = true;
			if (netType.is4G()) d = VideoDefinition.QCIDefinition_Fluent;
			else {
				SpeedTestManager.SpeedLevel sl = SpeedTestManager.getInstance().getLevel();
				d = sl == SpeedTestManager.SpeedLevel.S_Gold ? VideoDefinition.QCIDefinition_High
						: sl == SpeedTestManager.SpeedLevel.S_Mid ? VideoDefinition.QCIDefinition_Standard
								: VideoDefinition.QCIDefinition_Fluent;
			}
			break;
		case 1:
			d = VideoDefinition.QCIDefinition_Fluent;
			break;
		case 2:
			d = VideoDefinition.QCIDefinition_Standard;
			break;
		case 3:
			d = VideoDefinition.QCIDefinition_High;
			break;

		default:
			break;
		}
		return d;
	}
	
	/**
	 * Called only on a successful start or attach result.
	 */
	private void startLoadingTimeout() {
		loadingTimeoutTask = new LoadingTimeoutTask();
		postToMainDelayed(loadingTimeoutTask, 4 * 1000);
	}

	/**
	 * Created in onCreate before startPlay and reused by restart and closePlay, so the wrapper
	 * always reports to the same PlayCallback.
	 */
	private QciCallbackImpl callback = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoi_activity_play);
		
		Intent intent = getIntent();
		// Missing extras yield null strings: try launches set no AppName, Session or HostName, and
		// attach launches set no AppName.
		startMode = intent.getStringExtra("StartMode");
		virtualId = intent.getStringExtra("VirtualId");
		packName = intent.getStringExtra("PackName");
		appName = intent.getStringExtra("AppName");
		pValue = intent.getIntExtra("PValue", 0);
		session = intent.getStringExtra("Session");
		hostName = intent.getStringExtra("HostName");
		maxPlayTime = intent.getIntExtra("MaxPlayTime", 0);
		canHangup = intent.getBooleanExtra("CanHangup", false);
		instance = this;
		
		LogManager.infoFormat(logTag, "PlayActivity.onCreate virtualid(%s) pack(%s)  startMode(%s)  session(%s)  hostName(%s)", virtualId, packName, startMode, session, hostName);

		callback = new PlayCallback(this);
		startPlay();
	}
	
	/**
	 * Holds the activity through a weak reference so that the wrapper keeping this callback does
	 * not keep a finished activity alive; each event checks the reference and skips when it is
	 * gone.
	 */
	private static class PlayCallback extends QciCallbackImpl {
		private WeakReference<PlayActivity> activityRef = null;

		PlayCallback(PlayActivity a) {
			activityRef = new WeakReference<PlayActivity>(a);
		}
		
		@Override
		public void getView(View surfaceView) {
			super.getView(surfaceView);
			
			LogManager.infoTagged(logTag, "GarreTix callback - getView");
			PlayActivity a = activityRef.get();
			if (a == null) {
				LogManager.warn(logTag, "activity instance is null, skip");
			} else {
				a.onPlaySucceed();
			}
		}
		
		@Override
		public void loading(RelativeLayout xrLayout) {
			super.loading(xrLayout);
			
			LogManager.infoTagged(logTag, "GarreTix callback - loading");
			PlayActivity a = activityRef.get();
			if (a == null) {
				LogManager.warn(logTag, "activity instance is null, skip");
			} else {
				// The wrapper supplies the layout that hosts the stream, and every overlay is
				// added to it.
				a.container = xrLayout;
				a.showLoading(xrLayout);
				a.showLoadingPanel();
			}
		}
		
		@Override
		public void onCrash() {
			ToastHelper.showToast("Event_CloudAppCrash");
			
			final PlayActivity a = activityRef.get();
			// Once playback has stopped, a crash produces only the toast.
			if (a == null || !a.isPlaying()) {
				LogManager.warn(logTag, "activity instance is null or not playing, skip");
			} else {
				CommonDialogBuilder.newWarningBuilder()
				.setTitle("连接中断")
				.addSubtitle("云端应用错误")
				.addSubtitle(CPhoneManager.getInstance().getMaskedAccount())
				.addButton("关闭")
				.setClickListener(new DialogClickListener() {
					@Override
					public void onLeftClick() {
						a.finishPlay();
					}
					@Override
					public void onRightClick() {
					}
				})
				.build()
				.withCancelable(false)
				.show(a.getSupportFragmentManager());
			}
		}
		
		@Override
		public void onAttachResult(final ErrorCode code, String msg) {//恢复应用app的回调
			super.onAttachResult(code, msg);

			final PlayActivity a = activityRef.get();
			LogManager.infoFormat(logTag, "PlayActivity  sdk on attach result(%s)  msg(%s) ", code.toString(), String.valueOf(msg));
			
			if (a == null) {
				LogManager.warn(logTag, "activity instance is null, skip");
				return;
			}
			
			// On success, account data is refreshed and the loading timeout is armed. On failure,
			// loading is hidden, and a missing session also forces a profile refresh before the
			// error is handled.
			if (code == ErrorCode.QCIErr_RESUME_SUCCESS) {
				a.refreshUserInfo();
				a.startLoadingTimeout();
			} else {
				a.hideLoading();
				if (code == ErrorCode.QCIErr_SESSION_NOT_FOUND) {
					RequestManager.getInstance().requestUserProfile()
		        		.setForceRefresh(true).execute(null);
				}
				
				a.handleStartError(code);//处理视频流错误
				
			}
		}
		
		@Override
		public void onStartAppResult(final ErrorCode code, String msg) {//启动应用app的回调
			super.onStartAppResult(code, msg);
			
			PlayActivity a = activityRef.get();
			if (a == null) {
				LogManager.warn(logTag, "activity instance is null, skip");
			} else {
				LogManager.infoFormat(logTag, "PlayActivity  sdk onStart result(%s)  (%s) ", code.toString(), String.valueOf(msg));
				if (code == ErrorCode.QCIErr_START_APP_SUCCESS) {
					LogManager.infoTagged(logTag, "start app success.  request task list.  request user info");
					a.refreshUserInfo();
					a.startLoadingTimeout();
				} else {
					a.hideLoading();
					a.handleStartError(code);
				}
			}
		}
		
		@Override
		public void onDisconnect(ErrorCode code) {
			LogManager.infoTagged(logTag, "GarreTix callback - onDisconnect");
			
			ToastHelper.showToast("Event_OnDisconnect");
			final PlayActivity a = activityRef.get();
			// Closes the remote session but keeps the screen, then offers to finish or to
			// reconnect through restart.
			if (a == null || !a.isPlaying()) {
				LogManager.warn(logTag, "activity instance is null or not playing, skip");
			} else {
				a.closePlay(false);
				a.cancelTimers();

				LogManager.infoTagged(logTag, "onDisconnect " + code.toString());
				
				String errorMessage = String.format("网络错误(%s)", GarreTixErrors.describeError(code));
				
				CommonDialogBuilder.newWarningBuilder()
				.setTitle("连接中断")
				.addSubtitle(errorMessage)
				.addSubtitle(CPhoneManager.getInstance().getMaskedAccount())
				.addButton("关闭")
				.addButton("重新连接")
				.setClickListener(new DialogClickListener() {
					@Override
					public void onLeftClick() {
						a.finishPlay();
					}
					@Override
					public void onRightClick() {
						a.restart();
					}
				})
				.build()
				.withCancelable(false)
				.show(a.getSupportFragmentManager());
			}
		}
		
		@Override
		public void onVideoTouchEvent(MotionEvent event) {
			// Lifting a touch on the video collapses the float menu.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				PlayActivity a = activityRef.get();
				if (a != null && a.controlPanel != null) {
					a.controlPanel.collapse();
				}
			}
		}
		
		@Override
		public void onVideoDelay(int deltaMs, int lastMs, int avgMs) {
			PlayActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing() 
					&& !activity.isDestroyed()) {
				activity.showDelayHint(deltaMs, lastMs, avgMs);
			}
		}
		
		@Override
		public void sendClientMsg(Object obj) {
			String msg = "";
			// A payload that is not a String leaves msg empty after logging, and a null payload
			// returns at once; only "background" triggers any action.
			try {
				msg = (String)obj;
			} catch (Exception oe) {
				LogManager.printException(oe);
			}
			if (msg == null) return;
			
			LogManager.infoTagged(logTag, "sendClientMsg: " + msg);
			
			if (msg.equals("background")) {
				PlayActivity a = activityRef.get();
				if (a == null) {
					LogManager.warn(logTag, "activity instance is null, skip");
				} else {
					// A free device keeps no app running in the background, so it shows no toast; try
					// mode never shows one either.
					boolean multiApp = CPhoneManager.getInstance().getCurrentDevice().isFree();
					if (multiApp){
					}else if (a.isNormalMode() || a.isResumeMode()) {
						String mPackName = a.packName == null ? "" : a.packName;
						String mAppName = a.appName == null ? "" : a.appName;
						// Packages with these prefixes, or apps whose name has this prefix, get a
						// toast asking the user to open the related game instead of the generic
						// background message.
						if (mPackName.startsWith("com.cyjh.gundam-") 
								|| mPackName.startsWith("com.dghghgkgg.dhakhdjsh-") 
								|| mAppName.startsWith("游戏蜂窝") ) {
							ToastUtils.showLongToast("蜂窝已启动, 请打开相关游戏");

						} else ToastUtils.showLongToast("应用正在后台运行");
					}
					a.finishPlay();
				}
			} 
		}
		@Override
		public void onVideoSizeChanged(int videoWidth, int videoHeight) {
			PlayActivity a = activityRef.get();
			if (a != null) a.adjustOrientation(videoWidth, videoHeight);
		}
	};
	
	/**
	 * Uses the last server address as the virtual id and never keeps the session on close.
	 */
	public static boolean startTry(BaseActivity activity, String packName, int maxPlayTime) {
		if (instance != null) {
			LogManager.infoTagged(logTag, "try Start.  current instance exists. return false");
			return false;
		}
		if (!canStart()) return false;
		
		
		Intent intent = new Intent(activity, PlayActivity.class);
		intent.putExtra("StartMode", "try");
		intent.putExtra("VirtualId", CPhoneManager.getInstance().getLastServerAddress());
		intent.putExtra("PackName", packName);
		intent.putExtra("MaxPlayTime", maxPlayTime);
		intent.putExtra("CanHangup", false);
		activity.startActivity(intent);
		return true;
	}
	
	/**
	 * Returns true once the pre-checks pass, whether startWithHp launches now or defers to the P
	 * value flow.
	 */
	public static boolean startNormal(BaseActivity activity, String virtualId, String packName, String appName, int pValue, boolean hangupWillKeepSession, int maxPlayTime) {
		if (instance != null) {
			LogManager.infoTagged(logTag, "normal Start.  current instance exists. return false");
			return false;
		}
		if (!canStart()) return false;
		
		Intent intent = new Intent(activity, PlayActivity.class);
		intent.putExtra("StartMode", "normal");
		intent.putExtra("VirtualId", virtualId);
		intent.putExtra("PackName", packName);
		intent.putExtra("AppName", appName);
		intent.putExtra("PValue", pValue);
		intent.putExtra("MaxPlayTime", maxPlayTime);
		intent.putExtra("CanHangup", hangupWillKeepSession);
		startWithHp(activity, pValue, intent);//检查P值是否足够
		return true;
	}
	
	/**
	 * Attach sessions have no time limit and always keep the remote session on close.
	 */
	public static boolean startAttach(BaseActivity activity, String virtualId, String packName, String hostName, String session)  {
		if (instance != null) {
			LogManager.infoTagged(logTag, "attach Start.  current instance exists. return false");
			return false;
		}
		if (!canStart()) return false;
		
		Intent intent = new Intent(activity, PlayActivity.class);
		intent.putExtra("StartMode", "resume");
		intent.putExtra("VirtualId", virtualId);
		intent.putExtra("PackName", packName);
		intent.putExtra("Session", session);
		intent.putExtra("HostName", hostName);
		intent.putExtra("MaxPlayTime", 0);
		intent.putExtra("CanHangup", true);
		
		activity.startActivity(intent);
		return true;
	}

	/**
	 * The confirm button calls requestPasswordReset with the task's host and session and, on
	 * success, retries startWithHp, which checks the remaining value again. A null task only
	 * empties the subtitle; the sole caller passes a non-null one.
	 */
	private static void  showNoHpDialog(final BaseActivity activity, final int needHp, final Intent intent, final SessionInfo t) {
		String message = t == null ? "" : String.format("是否关闭%s以释放P值", t.getAppName());
		CommonDialogBuilder.newWarningBuilder()
        .setTitle("剩余P值不足")
        .addSubtitle(message)
        .addButton("关闭并继续")
        .addButton("取消")
        .setClickListener(new DialogClickListener() {
			@Override
			public void onLeftClick() {
				RequestManager.getInstance().requestPasswordReset(t.getHostName(), t.getSessionId())
						.execute(new ResultCallback<Void>() {
							@Override
							public void onResult(BaseResponse response, Void data) {
								if (response.isSuccess()) {
									startWithHp(activity, needHp, intent);
								} else {
									ToastUtils.showLongToast("关闭失败,请稍后再试");
								}
							}
				});
			}

			@Override
			public void onRightClick() {
			}}
        ).show(activity.getSupportFragmentManager());
	}
	
	/**
	 * Launches at once on the test server or when needHp fits within the remaining value from
	 * CPhoneManager. Otherwise it fetches the profile, picks the highest-priority task and offers
	 * to close it; for example, needHp 5 with 3 remaining takes this path and returns false.
	 */
	private static boolean startWithHp(final BaseActivity activity, final int needHp, final Intent intent) {
		int remainHp = CPhoneManager.getInstance().getRemainingDays();
		LogManager.infoFormat(logTag, "needHp(%d)   remainHp(%d)", needHp, remainHp);
		if (ServerConfig.isTestServer()) {
			activity.startActivity(intent);
		} else if (needHp > remainHp) {
			RequestManager.getInstance().requestUserProfile()
			.execute(new ResultCallback<TransferQueue>() {
				@Override
				public void onResult(BaseResponse response, TransferQueue data) {
					if (response.isSuccess()) {
						SessionInfo p = pickTask();
						if (p == null) {
							ToastUtils.showLongToast("启动失败(noTask), 请稍后再试");
						} else {
							showNoHpDialog(activity, needHp, intent, p);
						}
					} else {
						ToastUtils.showLongToast("启动失败(getTask), 请稍后再试");
					}
				}
			});
			return false;
		} else {
			activity.startActivity(intent);
		}
		return true;
	}
	
	/**
	 * Shows a wait toast when the wrapper refuses to play.
	 */
	private static boolean canStart() {
		boolean canPlay = ThisApplication.getInstance().getGarreTix().canPlay();
		if (!canPlay) ToastUtils.showShortToast("正在处理中,请稍后...");
		return canPlay;
	}
	/**
	 * Returns the task with the strictly highest priority and keeps the earliest one on ties, so
	 * priorities 2, 5, 5 pick the first 5. Returns null for an empty list.
	 */
	private static SessionInfo pickTask() {
		SessionInfo t = null;
		TransferQueue list = CPhoneManager.getInstance().getCurrentAccountInfo();
		if (list.isEmpty()) return t;
		
		for (SessionInfo m : list) {
			if (t == null) {
				t = m;
				continue;
			}
			if (t.getPriority() >= m.getPriority()) continue;
			t = m;
		}
		return t;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also cleared here, so the block on new launches lifts even if closePlay never ran.
		instance = null;
	}
	
	/**
	 * Builds the float menu once per session, after the container exists. The menu mode encodes
	 * the current quality: fluent is 3, high is 1 and anything else is 2.
	 */
	public void syncDeviceInfo() {
		if (container != null && controlPanel == null) {
			int buttomMode = 2;
			switch (definition) {
			case QCIDefinition_Fluent:
				buttomMode = 3;
				break;

			case QCIDefinition_High:
				buttomMode = 1;
				break;

			default:
				break;
			}
			controlPanel = new FloatMenuView(this, buttomMode);
			// Without hang-up, the close button shows the exit icon.
			if (!canHangup)
				controlPanel
						.setCloseButtonResourceId(R.drawable.play_page_exit);
			container.addView(controlPanel);
			controlPanel.setOnClickButtonCallback(new FloatMenuView.MenuClickListener() {

				@Override
				public void onLowSelected() {
					setDefinition(VideoDefinition.QCIDefinition_Fluent);
				}

				@Override
				public void onNormalSelected() {
					setDefinition(VideoDefinition.QCIDefinition_Standard);
				}

				@Override
				public void onHighSelected() {
					setDefinition(VideoDefinition.QCIDefinition_High);
				}

				@Override
				public void onMainClick() {
				}

				@Override
				public void onNormalClick() {
				}

				@Override
				public void onLowClick() {
				}

				// This menu callback ends the session and leaves the screen.
				@Override
				public void onHighClick() {
					LogManager.infoTagged(logTag,
							"float panel click. close activity");
					finishPlay();
				}
			});
			
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(1, 1);
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			View view = new View(this);
			view.setClickable(false);
			controlPanel.updateMenuMode(orientation);
			container.addView(view, p);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is forwarded to the remote device and consumed, so it never closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cloud.sendBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (controlPanel != null) {
			controlPanel.updateMenuMode(newConfig.orientation);
		}
		orientation = newConfig.orientation;
		LogManager.infoTagged(logTag, "PlayActivity.onConfigurationChanged");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogManager.infoTagged(logTag, "on pause. close activity ");
	}
	
	private boolean isPlaying() {
		return cloud.isPlaying();
	}
	
	/**
	 * Cancels the loading timeout, hides loading, records playStartTime before the idle check is
	 * armed, builds the menu and warns on 4G. It then starts the countdown when a limit exists and
	 * first runs the idle check after two minutes.
	 */
	private void onPlaySucceed() {
		if (playStarted) return;
		
		if (loadingTimeoutTask != null) {
			removeCallback(loadingTimeoutTask);
			loadingTimeoutTask = null;
		}
		
		playStarted = true;
		
		ToastHelper.showToast("Operation_PlaySucceed");
		hideLoading();
		playStartTime = System.currentTimeMillis();
		syncDeviceInfo();

		if (NetworkUtils.getNetworkType().is4G()) {
			if (autoSwitched) ToastUtils.showLongToast("当前处于4G网络,为帮您节省流量,已自动切换到流畅模式");
			else ToastUtils.showLongToast("当前处于4G网络,继续使用将消耗手机流量");
		}
		if (maxPlayTime > 0) {
			showCountdown();
			countdownTask = new CountdownTask(getRunningTime());
			postToMainDelayed(countdownTask, 1 * 1000);
		}
		
		idleCheckTask = new IdleCheckTask(2 * 60 * 1000);
		postToMainDelayed(idleCheckTask, 2 * 60 * 1000);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		// Leaving the foreground ends the session, because finishPlay runs on every stop.
		finishPlay();
	}

	/**
	 * Delivered by EventBus while registered between onStart and onStop; an APK scan event ends
	 * the session.
	 */
	public void onEvent(ApkScanEvent event) {
		finishPlay();
	}
}
