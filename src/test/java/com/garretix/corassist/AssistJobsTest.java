package com.garretix.corassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garretix.corassist.Activity.StartupActivity;
import com.garretix.corassist.App.AppRequester;
import com.garretix.corassist.App.XiaoiApplication;
import com.garretix.cphone.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import garvalix.SurfacePlayer;
import standin.cloud.CorAssist;
import standin.cloud.StandInCloud;

/** The helper module's jobs, started as the desktop's "xiaoi" item starts it, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AssistJobsTest {
	private static final String UID = "u-1", TOKEN = "t-1", VIRTUAL = "v-1", DEVICE = "d-1";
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
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		driver = new AppDriver(null).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		cloud.stop();
		System.clearProperty(StandInCloud.HOST_PROPERTY);
	}

	/** The intent the desktop's "xiaoi" item builds (DesktopClickHandler). */
	private Intent desktopIntent() {
		Intent intent = new Intent(app, StartupActivity.class);
		intent.putExtra("phone", "13800000000");
		intent.putExtra("uid", UID);
		intent.putExtra("token", TOKEN);
		intent.putExtra("virtual_id", VIRTUAL);
		intent.putExtra("device_id", DEVICE);
		intent.putExtra("push_deivce_id", DEVICE);
		intent.putExtra("NETWORK_STATUS", 0);
		return intent;
	}

	/** An assist made by the app's own request, then logged in on the cloud device. */
	private String loggedInAssist() throws Exception {
		XiaoiApplication xiaoi = XiaoiApplication.getInstance();
		xiaoi.UpdateUserInfo("13800000000", UID, TOKEN, DEVICE, DEVICE);
		xiaoi.UpdateVirutalId(VIRTUAL);
		AppRequester.UpdateUserInfo(UID, TOKEN);
		List<AppRequester.ResultInfo> results = new ArrayList<>();
		xiaoi.CreateAssist(app, "com.game.assist.official", (id, info) -> results.add(info));
		while (results.isEmpty()) {
			driver.run(100);
		}
		String assistId = ((AppRequester.CreateAssistResultInfo) results.get(0)).strAssistId;
		service.login(assistId);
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
		driver.open(desktopIntent()).run(5000);
		assertEquals("LoginActivity", driver.screens().get(driver.screens().size() - 1));
		assertTrue(driver.findText("云端登录") != null);
	}

	@Test
	public void startWithLoggedInAssistShowsItsBoxes() throws Exception {
		String assistId = loggedInAssist();
		service.addBox(assistId, 0, 1, CorAssist.BOX_TICKTACK, System.currentTimeMillis() / 1000 + 7200);
		service.addBox(assistId, 1, 2, CorAssist.BOX_READY, 0);
		service.addBox(assistId, 2, 2, CorAssist.BOX_READY, 0);
		driver.open(desktopIntent()).run(10000);
		assertEquals("MainActivity", driver.screens().get(driver.screens().size() - 1));
		List<String> texts = screenTexts();
		assertTrue(texts.toString(), texts.contains("小艾已累计为你解锁宝箱3个"));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("正在为你解锁银宝箱")));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("上次检测你剩余2个金宝箱")));
	}
}
