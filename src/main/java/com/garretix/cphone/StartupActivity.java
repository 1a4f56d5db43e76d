/*
 * Runs the splash screen, which moves on only when four flags all hold. baseReady is set in
 * onInitFinished, delayElapsed by a 3600 ms timer, and dataReady by the startup-message handling,
 * while canExit stays true unless the message is fatal. Each of these paths calls tryEnterMain,
 * which opens the first-start guide or the desktop and then finishes. The timer, network check and
 * message fetch start only after permissions are granted. Meanwhile two loading videos are copied
 * from assets to storage and played: the first once, then the second repeatedly.
 */
package com.garretix.cphone;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.CloudMsgActivity;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.StoragePaths;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.core.model.SessionInfo;
import com.garretix.cphone.core.model.TransferQueue;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.upload.InfoUploader;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.cphone.message.MessageDisplayHelper;
import com.garretix.cphone.message.StartupMessage;
import com.garretix.cphone.user.FirstStartGuideActivity;
import com.garretix.cphone.widget.CommonDialogBuilder;
import com.garretix.cphone.widget.DialogClickListener;
import com.garretix.util.NetworkUtils;
import com.garretix.util.ToastUtils;
import com.garretix.util.ViewUtils;
import com.garretix.util.log.LogManager;
import com.garretix.sak.IOUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StartupActivity extends BaseActivity {
	private static String TAG = "CPhoneLoading";

	/**
	 * These flags gate tryEnterMain, and each is set from a different callback, so the order in
	 * which they arrive does not matter.
	 */
	private boolean baseReady = false;
	private boolean delayElapsed = false;
	private boolean dataReady = false;

	/**
	 * Cleared when the startup message is fatal, which keeps tryEnterMain from leaving this
	 * screen; it is also passed on to the message screens.
	 */
	private boolean canExit = true;

	private VideoView videoView = null;
	/**
	 * False while the first video plays; once it is set, each completion replays the second video
	 * instead of switching files.
	 */
	private boolean videoCompleted = false;
	/**
	 * The timer that ends a toast-style notice. It is nulled when it fires or when the notice is
	 * tapped, so at most one of those two actions takes effect.
	 */
	private Runnable pendingTimeout = null;

	/**
	 * Maps a permission name to the label shown in the denial toast; any other name maps to an
	 * empty string.
	 */
	private String permissionLabel(String permission) {
		return permission.equals("android.permission.READ_PHONE_STATE") ? "读取手机信息"
				: permission.equals("android.permission.ACCESS_COARSE_LOCATION") ? "读取位置信息"
						: permission.equals("android.permission.WRITE_EXTERNAL_STORAGE") ? "读写手机外部存储"
								: permission.equals("android.permission.INTERNET") ? "访问网络" : "";
	}

	/**
	 * The banner becomes tappable only when the message has a detail URL. A tap cancels the
	 * pending timeout, so dataReady is not set from that timer; it then opens the detail screen
	 * and finishes this one.
	 */
	private void showNotice(final StartupMessage message) {
		View toastView = findViewById(R.id.toast_frame);
		toastView.setVisibility(View.VISIBLE);
		final String detailUrl = message.getDetailUrl();
		if (message.hasDetailUrl()) {
			findViewById(R.id.show_detail).setVisibility(View.VISIBLE);
			toastView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pendingTimeout != null) {
						handler.removeCallbacks(pendingTimeout);
						pendingTimeout = null;
					}
					CloudMsgActivity.launch(StartupActivity.this, detailUrl, canExit);
					finish();
				}
			});
		}
		ViewUtils.setText3(this, R.id.toast_text, message.getContent());
	}

	/**
	 * Copies each loading video from assets to the storage root only if it is not already there,
	 * then plays the first one. A failed copy is only logged, and playback still uses that path.
	 */
	private void syncDeviceInfo() {
		videoView = (VideoView) findViewById(R.id.vv_loading);
		final String _videoPath1 = StoragePaths.getRootDir() + "/startup_loading_1.mp4";
		if (!new File(_videoPath1).exists()) {
			try {
				IOUtil.writeFileStream(_videoPath1, StartupActivity.this.getAssets().open("startup_loading_1.mp4"));
			} catch (IOException e) {
				LogManager.info(e);
			}
		}
		final String _videoPath2 = StoragePaths.getRootDir() + "/startup_loading_2.mp4";
		if (!new File(_videoPath2).exists()) {
			try {
				IOUtil.writeFileStream(_videoPath2, StartupActivity.this.getAssets().open("startup_loading_2.mp4"));
			} catch (IOException e) {
				LogManager.info(e);
			}
		}

		MediaController mediaController = new MediaController(this);
		mediaController.setVisibility(View.GONE);
		// Each prepare starts playback, and the placeholder view stays visible for 200 ms after
		// that before it is hidden.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (!videoCompleted) {
					mp.setLooping(false);
				}
				mp.start();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.v_placeholder).setVisibility(View.GONE);
					}
				}, 200);
			}
		});
		// The first completion switches to the second file. Each later completion restarts it,
		// with setLooping(true) applied to the player that just finished.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp != null) {
					mp.setLooping(true);
				}
				if (!videoCompleted) {
					videoView.setVideoPath(_videoPath2);
				}
				videoCompleted = true;
				videoView.start();
			}
		});
		videoView.setVideoPath(_videoPath1);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
	}

	/**
	 * Sends the startup-message request and starts the loading video at once; the callback decides
	 * how dataReady gets set.
	 */
	private void fetchStartupInfo() {
		RequestManager.getInstance().requestStartup().setCallback(new ResultCallback<StartupMessage>() {
			@Override
			public void onResult(BaseResponse response, StartupMessage message) {
				if (response.isSuccess() && message != null && message.isEnabled()) {
					String msgId = message.getMessageId();
					int showMax = message.getShowTimes();
					// A positive show limit skips the message once it has been shown that many
					// times, for example a limit of 3 with 3 recorded shows; otherwise this show
					// is recorded. A limit of 0 or less means no limit.
					if (showMax > 0) {
						int shown = AppPrefs.getInstance().getMsgShowTimes(msgId);
						if (shown >= showMax) {
							dataReady = true;
							tryEnterMain();
							return;
						} else {
							AppPrefs.getInstance().recordStartupMsg(msgId);
						}
					}
					if (message.isFatal()) {
						canExit = false;
					}
					// A toast-style message sets dataReady only after its live time, in
					// milliseconds. Any other message goes to the helper, and this screen finishes
					// when that message is dismissed, without setting dataReady.
					if (message.isToast()) {
						int life = message.getLiveTime();
						pendingTimeout = new Runnable() {
							@Override
							public void run() {
								if (pendingTimeout != null) {
									pendingTimeout = null;
									dataReady = true;
									tryEnterMain();
								}
							}
						};
						handler.postDelayed(pendingTimeout, life);
						showNotice(message);
					} else {
						MessageDisplayHelper.show(message, StartupActivity.this, canExit,
								new MessageDisplayHelper.DismissListener() {
									@Override
									public void onDismiss() {
										finish();
									}
								});
					}
				} else {
					// A failed request, or a missing or disabled message, clears the stored
					// message records and lets startup continue.
					AppPrefs.getInstance().clearStartupMsg();
					dataReady = true;
					tryEnterMain();
				}
			}
		});
		syncDeviceInfo();
	}

	/**
	 * Enforces a minimum splash time of 3600 ms before delayElapsed is set.
	 */
	private void startDelayTimer() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delayElapsed = true;
				tryEnterMain();
			}
		}, 3600);
	}

	/**
	 * Synchronized because several callbacks reach it. It acts only when all four flags are true,
	 * and outside the test server a first startup goes to the guide instead of the desktop.
	 */
	private synchronized void tryEnterMain() {
		if (baseReady && delayElapsed && dataReady && canExit) {
			if (!ServerConfig.isTestServer() && AppPrefs.getInstance().isFirstStartup()) {
				startActivity(new Intent(this, FirstStartGuideActivity.class));
			} else {
				LogManager.infoTagged(TAG, "show main activity");
				DesktopActivity.start(this);
				overridePendingTransition(R.anim.startup_fade_in, R.anim.startup_fade_out);
			}
			finish();
		}
	}

	/**
	 * With no network, a dialog that cannot be cancelled offers retry, which runs this check
	 * again, or exit. With a network, it calls checkInit and fetches the startup message.
	 */
	private void checkNetwork() {
		if (NetworkUtils.getNetworkType().isNone()) {
			CommonDialogBuilder.newWarningBuilder().setTitle("网络不畅").addSubtitle("请检查网络设置后重试")
					.addButton("重试").addButton("退出").setClickListener(new DialogClickListener() {
						@Override
						public void onLeftClick() {
							checkNetwork();
						}

						@Override
						public void onRightClick() {
							finish();
						}
					}).build().withCancelable(false).show(getSupportFragmentManager());
		} else {
			checkInit();
			fetchStartupInfo();
		}
	}

	/**
	 * Granting the permissions starts the splash timer and the network check. A denial starts
	 * neither and only shows a toast naming at most the first two denied permissions.
	 */
	private class LocalPermissionListener implements PermissionListener {
		@Override
		public void onPermissionGranted() {
			startDelayTimer();
			checkNetwork();
		}

		@Override
		public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			if (!deniedPermissions.isEmpty()) {
				for (int i = 0; i < deniedPermissions.size(); i++) {
					// Each permission name is replaced in place by its label, so two denials read
					// as the first label, 和, then the second label.
					deniedPermissions.set(i, permissionLabel(deniedPermissions.get(i)));
				}
				String msg = deniedPermissions.get(0);
				
				if (deniedPermissions.size() > 1) {
					msg+="和" + deniedPermissions.get(1);
				}
				ToastUtils.showLongToast(msg + "授权被拒绝,会导致云手机不能正常工作");
			}
		}
	}

	private void requestPermissions() {
		LocalPermissionListener listener = new LocalPermissionListener();
		new TedPermission(this).setPermissionListener(listener)
				.setDeniedMessage("为了保证云手机的正常工作\n\n请在[系统设置]->[权限管理]里面给云手机授权")
				.setDeniedCloseButtonText("拒绝").setGotoSettingButtonText("去授权").setPermissions(
						Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET)
				.check();
	}

	/**
	 * Sets baseReady, clears the cached device and task info, and sends cacheable catalog and app
	 * requests whose results are ignored here. It may also send one session notification before
	 * trying to enter the main screen.
	 */
	@Override
	protected void onInitFinished() {
		baseReady = true;

		if (account.isLoggedIn()) {
			InfoUploader.uploadInfo();
		}
		// the logs of earlier runs go to the log server (on Wi-Fi), now that the account is known
		LogManager.cleanOldLogs();

		RequestManager requestManager = RequestManager.getInstance();
		account.getDeviceInfo().clear();
		requestManager.requestRecommendApps().setCacheable(true).setCallback(null);

		DeviceRecord deviceRecord = account.getCurrentDevice();
		TransferQueue transferQueue = account.getCurrentAccountInfo();
		int size = transferQueue.totalSize();
		int lastCount = deviceRecord.getPVal();
		String virtualId = deviceRecord.getVirtualId();
		boolean needNotification = false;
		// Closes a task only when the running sessions use more P than the device has, e.g. 120
		// used of 100.
		if (!ServerConfig.isTestServer() && account.isLoggedIn() && !transferQueue.isEmpty() && size > lastCount) {
			// notify for the first unfinished session, or the last one if all are finished
			for (SessionInfo sessionInfo : transferQueue) {
				if (!sessionInfo.isFinished()) {
					requestManager.requestNotification(virtualId, sessionInfo.getHostName(), sessionInfo.getSessionId())
							.setCallback(null);
					needNotification = true;
					break;
				}
			}
			if (!needNotification) {
				// base is the session count, so base - 1 picks the last entry in the queue.
				int base = transferQueue.size();
				SessionInfo sessionInfo = transferQueue.get(base - 1);
				requestManager.requestNotification(virtualId, sessionInfo.getHostName(), sessionInfo.getSessionId())
						.setCallback(null);
			}
		}

		account.getTaskInfo().clear();
		requestManager.requestMarketCatalog().setCacheable(true).setCallback(null);

		// Notices are requested only for a logged-in user who is on neither the test server nor in
		// debug mode.
		if (account.isLoggedIn() && !ServerConfig.isTestServer() && !ServerConfig.isDebugMode()) {
			/* 请求公告展示 */
			requestManager.requestNotices().setCallback(null);
		}
		// Covers the case where the timer and the startup message both finished before base init.
		tryEnterMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base-class flags are set before super.onCreate, so they already hold these values
		// while it runs.
		initOnCreate = false;
		forceUpdate = true;
		super.onCreate(savedInstanceState);
		ApiUrls.setDebug(false);
		setContentView(R.layout.activity_startup);
		if (ServerConfig.isDebugMode()) {
			ToastUtils.showLongToast("当前连接内网环境");
		}

		if (ServerConfig.isTestServer()) {
			((ImageView) findViewById(R.id.basic_edition_name))
					.setImageResource(R.drawable.pro_icon);
		} else {
			((ImageView) findViewById(R.id.basic_edition_name))
					.setImageResource(R.drawable.personal_icon);
		}
		// All further startup work begins from the permission result.
		requestPermissions();
	}
}
