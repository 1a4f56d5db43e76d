package com.garretix.corassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garretix.corassist.App.AppRequester;
import com.garretix.corassist.App.AssistService;
import com.garretix.corassist.Utils.CommonUtil;
import com.garretix.corassist.App.XiaoiApplication;
import com.garretix.cphone.AppDriver;
import com.garretix.cphone.StartTest;
import com.garretix.cphone.desktop.AppItemView;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garvalix.SurfacePlayer;
import standin.cloud.CorAssist;
import standin.cloud.SdkPortal;
import standin.cloud.StandInCloud;

/** The helper module's jobs, reached from the app's start: logged in, the user taps the desktop's "xiaoi" item; against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AssistJobsTest {
	private static final String PHONE = "13800000000";
	private StandInCloud cloud;
	private CorAssist service;
	private AppDriver driver;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		cloud = StandInCloud.start(0);
		service = CorAssist.of(cloud);
		System.setProperty(StandInCloud.HOST_PROPERTY, cloud.address());
		ReflectionHelpers.setStaticField(XiaoiApplication.class, "xiaoiApplication", null);
		AppDriver.onWifi(app);
		// The loading animations run frame by frame on the clock, as on a screen.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		driver = StartTest.laterStart(cloud, PHONE);
	}

	@After
	public void tearDown() {
		SdkPortal.of(cloud).stop();
		cloud.stop();
		System.clearProperty(StandInCloud.HOST_PROPERTY);
	}

	/** On the desktop, the user taps the "xiaoi" item: the desktop's click handler starts the helper with the user's login. */
	private void openHelper(long millis) throws Exception {
		View view = driver.awaitText("开箱助手");
		while (!(view instanceof AppItemView)) {
			view = (View) view.getParent();
		}
		view.performClick();
		driver.run(millis);
	}

	/** An assist made by the app's own request from the helper the desktop opened, logged in on the cloud device; then back on the desktop. */
	private String loggedInAssist() throws Exception {
		openHelper(5000);
		XiaoiApplication xiaoi = XiaoiApplication.getInstance();
		List<AppRequester.ResultInfo> results = new ArrayList<>();
		xiaoi.CreateAssist(app, "com.game.assist.official", (id, info) -> results.add(info));
		for (int i = 0; i < 50 && results.isEmpty(); i++) {
			driver.run(100);
		}
		String assistId = ((AppRequester.CreateAssistResultInfo) results.get(0)).strAssistId;
		service.login(assistId);
		driver.launch().run(5000);
		return assistId;
	}

	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	private List<String> screenTexts() {
		return texts(driver.current().getWindow().getDecorView(), new ArrayList<String>());
	}

	@Test
	public void startWithoutLoggedInAssistShowsTheLoginScreen() throws Exception {
		openHelper(5000);
		assertEquals("LoginActivity", driver.screens().get(driver.screens().size() - 1));
		assertTrue(driver.findText("云端登录") != null);
	}

	@Test
	public void refusedAssistListKeepsTheSplashWithARetry() throws Exception {
		cloud.api.dropTokens(PHONE);
		openHelper(5000);
		assertEquals("StartupActivity", driver.screens().get(driver.screens().size() - 1));
		List<String> dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(dialog.toString(), dialog.contains("错误(ass)") && dialog.contains("重试"));
	}

	@Test
	public void startWithLoggedInAssistShowsItsBoxes() throws Exception {
		String assistId = loggedInAssist();
		service.addBox(assistId, 0, 1, CorAssist.BOX_TICKTACK, System.currentTimeMillis() / 1000 + 7200);
		service.addBox(assistId, 1, 2, CorAssist.BOX_READY, 0);
		service.addBox(assistId, 2, 2, CorAssist.BOX_READY, 0);
		openHelper(10000);
		assertEquals("MainActivity", driver.screens().get(driver.screens().size() - 1));
		List<String> texts = screenTexts();
		assertTrue(texts.toString(), texts.contains("小艾已累计为你解锁宝箱3个"));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("正在为你解锁银宝箱")));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("上次检测你剩余2个金宝箱")));
	}

	/** The window system's part: the play screen's video surfaces come up. */
	private static void surfaceCreated(View view) {
		if (view instanceof SurfacePlayer) {
			((SurfacePlayer) view).surfaceCreated(((SurfacePlayer) view).getHolder());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			surfaceCreated(((ViewGroup) view).getChildAt(i));
		}
	}

	private static SurfacePlayer find(View view) {
		if (view instanceof SurfacePlayer) {
			return (SurfacePlayer) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SurfacePlayer found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private boolean showsLoginCountdown() {
		return screenTexts().stream().anyMatch(t -> t.startsWith("请在") && t.endsWith("秒内进行游戏登陆,登陆后开始云端托管"));
	}

	/** From the login screen: pick the recommended package, the play screen starts the game with the plugin. */
	private String createAssistOnPlayScreen() throws Exception {
		openHelper(5000);
		driver.awaitText("云端登录").performClick();
		GridView packs = ShadowDialog.getLatestDialog().findViewById(R.id.gv_yun_login_pop);
		packs.performItemClick(null, 0, 0);
		driver.run(1000);
		assertEquals("PlayActivity", driver.screens().get(driver.screens().size() - 1));
		for (int i = 0; i < 50 && find(driver.current().getWindow().getDecorView()) == null; i++) {
			driver.run(200);
		}
		surfaceCreated(driver.current().getWindow().getDecorView());
		for (int i = 0; i < 100 && !showsLoginCountdown(); i++) {
			driver.run(100);
		}
		assertTrue(screenTexts().toString(), showsLoginCountdown());
		assertEquals(1, service.assists.size());
		CorAssist.Assist assist = service.assists.values().iterator().next();
		assertEquals("com.game.assist.official", assist.packName);
		assertEquals(cloud.api.account(PHONE).devices.get(0).virtualId, assist.virtualId);
		assertEquals(cloud.api.account(PHONE).uid, assist.uid);
		return assist.id;
	}

	@Test
	public void createAssistLogsTheGameInOnThePlayScreen() throws Exception {
		String assistId = createAssistOnPlayScreen();
		SdkPortal portal = SdkPortal.of(cloud);
		JSONObject plugin = portal.sessions.values().iterator().next().getJSONObject("plugin_info");
		assertTrue(plugin.toString(), plugin.toString().contains(assistId));
		service.login(assistId);
		driver.run(30000);
		assertEquals("MainActivity", driver.screens().get(driver.screens().size() - 1));
		assertTrue(XiaoiApplication.getInstance().AssistHasLogin());
	}

	@Test
	public void pushedLoginReportTakesThePlayScreenToTheMainScreen() throws Exception {
		String assistId = createAssistOnPlayScreen();
		service.login(assistId);
		// What the push service delivers: a third-party message for the helper's app key.
		JSONObject report = new JSONObject().put("type", "report_login_status").put("status", 0)
				.put("virtual_id", cloud.api.account(PHONE).devices.get(0).virtualId).put("assist_id", assistId);
		JSONObject push = new JSONObject().put("type", "3rdServiceMsg").put("data", new JSONObject()
				.put("target", XiaoiApplication.getInstance().getAppKey()).put("content", report.toString()));
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, push.toString()));
		driver.run(6000);
		assertEquals("MainActivity", driver.screens().get(driver.screens().size() - 1));
	}

	@Test
	public void bottomButtonFreezesAndActivatesThenLogoutClosesTheAssist() throws Exception {
		String assistId = loggedInAssist();
		openHelper(6000);
		assertEquals("MainActivity", driver.screens().get(driver.screens().size() - 1));
		View bottom = driver.find(R.id.main_bottom_btn);
		bottom.performClick();
		driver.run(4000);
		assertEquals(CorAssist.S_FREEZED, service.assists.get(assistId).status);
		assertTrue(screenTexts().contains("你已暂停开箱助手。"));
		Thread.sleep(1300); // the button takes a second tap only after 1.2 s (wall clock)
		bottom.performClick();
		driver.run(4000);
		assertEquals(CorAssist.S_ACTIVE, service.assists.get(assistId).status);
		assertTrue(screenTexts().contains("小艾每小时为你更新箱子状态并自动解锁。"));

		driver.findText("注销").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		driver.run(3000);
		assertTrue(service.assists.isEmpty());
		assertEquals("", service.requestCards.get(cloud.api.account(PHONE).uid));
		assertEquals("LoginActivity", driver.screens().get(driver.screens().size() - 1));
	}

	@Test
	public void alarmRefreshesTheAssistInfo() throws Exception {
		String assistId = loggedInAssist();
		openHelper(6000);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(service.assists.get(assistId).nextScheduleTime * 1000, alarm.triggerAtTime);
		service.assists.get(assistId).status = CorAssist.S_AUTO_FREEZED;
		alarm.operation.send();
		driver.run(2000);
		assertTrue(XiaoiApplication.getInstance().IsAssistAutoFreeze());
		assertTrue(screenTexts().contains("宝箱开完了，小艾已暂停开箱。"));
	}

	@Test
	public void notificationButtonTogglesTheAssist() throws Exception {
		String assistId = loggedInAssist();
		openHelper(6000);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("小艾将于" + CommonUtil.FormatTimestamp(service.assists.get(assistId).nextScheduleTime * 1000) + "再次检测宝箱",
				notification.tickerText);
		XiaoiApplication.getInstance().NewButtonIntent(app, 4928).send();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AssistService.class, started).create().startCommand(0, 1);
		driver.run(2000);
		assertEquals(CorAssist.S_FREEZED, service.assists.get(assistId).status);
		assertTrue(XiaoiApplication.getInstance().IsAssistFreeze());
	}
}
