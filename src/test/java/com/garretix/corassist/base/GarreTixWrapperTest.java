package com.garretix.corassist.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garretix.cphone.AppDriver;
import com.garretix.sdk.protobuf.CommonProto;
import com.google.protobuf.UnknownFieldSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import garvalix.ErrorCode;
import garvalix.QueryParams;
import garvalix.SurfacePlayer;
import garvalix.VideoDefinition;
import standin.cloud.Agent;
import standin.cloud.SdkPortal;
import standin.cloud.StandInCloud;

/** The streaming SDK as the app drives it through GarreTixWrapper, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarreTixWrapperTest {
	private StandInCloud cloud;
	private SdkPortal portal;
	private Activity activity;
	private GarreTixWrapper wrapper;
	private final Calls calls = new Calls();
	private volatile ErrorCode initResult;

	/** What the SDK told the screen. */
	static class Calls extends QciCallbackImpl {
		volatile ErrorCode started, closed, detached, attached;
		volatile View view;
		volatile Object message;
		volatile String session;
		volatile boolean crashed;
		volatile int frames;

		@Override
		public void onVideoDelay(int deltaMs, int lastMs, int avgMs) {
			frames++;
		}

		@Override
		public void sendClientMsg(Object message) {
			this.message = message;
		}

		@Override
		public void onCrash() {
			crashed = true;
		}

		@Override
		public void onStartAppResult(ErrorCode code, String sessionId) {
			session = sessionId;
			started = code;
		}

		@Override
		public void onCloseResult(ErrorCode code, String sessionId) {
			closed = code;
		}

		@Override
		public void onDetachResult(ErrorCode code, String message) {
			detached = code;
		}

		@Override
		public void onAttachResult(ErrorCode code, String message) {
			attached = code;
		}

		@Override
		public void getView(View view) {
			this.view = view;
		}
	}

	@Before
	public void setUp() throws Exception {
		cloud = StandInCloud.start(0);
		portal = SdkPortal.of(cloud);
		System.setProperty(StandInCloud.HOST_PROPERTY, cloud.address());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AppDriver.onWifi(app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		wrapper = new GarreTixWrapper("APP-KEY");
	}

	@After
	public void tearDown() {
		wrapper.uninit();
		portal.stop();
		cloud.stop();
		System.clearProperty(StandInCloud.HOST_PROPERTY);
	}

	@Test
	public void startTouchReachesAgentThenClose() throws Exception {
		startPlaying();
		assertTrue(wrapper.isPlaying());

		calls.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 200, 0));
		await(() -> !portal.agent.frames(Agent.TOUCH).isEmpty());
		UnknownFieldSet touch = UnknownFieldSet.parseFrom(portal.agent.frames(Agent.TOUCH).get(0).payload);
		assertEquals("virtual-1", touch.getField(3).getLengthDelimitedList().get(0).toStringUtf8());
		CommonProto.TouchEvent event = CommonProto.TouchEvent.PARSER.parseFrom(touch.getField(4).getLengthDelimitedList().get(0));
		assertEquals(CommonProto.TouchAction.ACTION_DOWN, event.getPoints(0).getAction());
		assertTrue(wrapper.sendBackKey());
		assertTrue(wrapper.setVideoQuality(VideoDefinition.QCIDefinition_Fluent));
		await(() -> portal.agent.frames(Agent.KEY).size() == 1 && portal.agent.frames(Agent.QUALITY).size() == 1);

		wrapper.closeApp(calls);
		await(() -> calls.closed == ErrorCode.QCIErr_CLOSE_APP_SUCCESS);
		assertTrue(portal.sessions.isEmpty());
		assertTrue(wrapper.canPlay());
	}

	@Test
	public void agentMessagesAndCrashReachTheScreen() throws Exception {
		startPlaying();
		portal.agent.sendClientMessage("{\"content\":\"hello\"}");
		await(() -> "hello".equals(calls.message));
		portal.agent.sendSessionStatus(2);
		await(() -> calls.crashed);
		wrapper.closeApp(calls);
		await(() -> calls.closed == ErrorCode.QCIErr_CLOSE_APP_SUCCESS);
		assertTrue(wrapper.canPlay());
	}

	@Test
	public void pluginStartDetachAttachAndCloseBySession() throws Exception {
		register();
		QueryParams plugin = new QueryParams();
		plugin.setUrlAndToken("com.garretix.corassist", "com.garretix.corassist.CrAssistService");
		plugin.setEnabled(true);
		plugin.addParam("assist", "assist-1");
		wrapper.startAppWithPlugin(true, "com.example.game", plugin, VideoDefinition.QCIDefinition_Standard, "assist-1",
				false, false, activity, calls);
		await(() -> calls.started == ErrorCode.QCIErr_START_APP_SUCCESS);
		// The id that the result carries: the SDK's thread records it in its stats just after the result.
		String session = calls.session;
		JSONObject started = portal.sessions.get(session);
		assertEquals("com.garretix.corassist.CrAssistService", started.getJSONObject("plugin_info").getString("service_name"));

		wrapper.detachApp(600, calls);
		await(() -> calls.detached != null);
		assertEquals(600, portal.sessions.get(session).getLong("max_ttl"));

		wrapper.attachApp("assist-1", session, VideoDefinition.QCIDefinition_Standard, "host", activity, calls);
		await(() -> calls.attached != null);
		assertEquals(ErrorCode.QCIErr_RESUME_SUCCESS, calls.attached);

		wrapper.closeApp(session, "assist-1", "host", calls);
		await(() -> calls.closed != null);
		assertEquals(ErrorCode.QCIErr_CLOSE_APP_SUCCESS, calls.closed);
		assertTrue(portal.sessions.isEmpty());
	}

	@Test
	public void refusedRegistrationBlocksStartsUntilInitSucceeds() throws Exception {
		portal.loginRtn = -5;
		wrapper.init("GARRETIX", activity, (code, version, message) -> initResult = code);
		await(() -> initResult != null);
		assertEquals(ErrorCode.QCIErr_NOT_SPECIFIED, initResult);
		await(() -> "forbidden".equals(ShadowToast.getTextOfLatestToast()));

		wrapper.startApp(false, "com.example.game", VideoDefinition.QCIDefinition_High, "virtual-1", false, false, activity, calls);
		await(() -> calls.started != null);
		assertEquals(ErrorCode.QCIErr_INITFAILED, calls.started);
		assertTrue(portal.sessions.isEmpty());

		portal.loginRtn = 0;
		register();
		calls.started = null;
		wrapper.startApp(false, "com.example.game", VideoDefinition.QCIDefinition_High, "virtual-1", false, false, activity, calls);
		await(() -> calls.started != null);
		assertEquals(ErrorCode.QCIErr_START_APP_SUCCESS, calls.started);
		wrapper.closeApp(calls);
		await(() -> calls.closed != null);
	}

	@Test
	public void keepAliveTimeoutReconnects() throws Exception {
		portal.agent.setSilent(true);
		register();
		wrapper.startApp(false, "com.example.game", VideoDefinition.QCIDefinition_High, "virtual-1", false, false, activity, calls);
		await(() -> portal.agent.connectionCount() == 1 && !portal.agent.frames(Agent.KEEP_ALIVE).isEmpty());
		// No answer to the keep-alives: after ten missed checks the SDK connects to the agent again.
		await(() -> portal.agent.connectionCount() == 2, 20000);
		wrapper.closeApp(calls);
		await(() -> calls.closed != null);
	}

	private void startPlaying() throws Exception {
		register();
		wrapper.startApp(false, "com.example.game", VideoDefinition.QCIDefinition_High, "virtual-1", false, false, activity, calls);
		await(() -> calls.started == ErrorCode.QCIErr_START_APP_SUCCESS);
		surfaceCreated();
		// The picture is up (getView) and the frame after it came: the SDK forwards touches now.
		await(() -> calls.view != null && calls.frames >= 3 && !portal.agent.frames(Agent.KEEP_ALIVE).isEmpty());
	}

	private void register() throws Exception {
		initResult = null;
		wrapper.init("GARRETIX", activity, (code, version, message) -> initResult = code);
		await(() -> initResult != null);
		assertEquals(ErrorCode.QCIErr_INIT_SUCCESS, initResult);
	}

	/** The window system's part: the player's surface comes up. */
	private void surfaceCreated() {
		SurfacePlayer player = find((ViewGroup) activity.findViewById(android.R.id.content));
		player.surfaceCreated(player.getHolder());
	}

	private static SurfacePlayer find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof SurfacePlayer) return (SurfacePlayer) child;
			if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
		}
		return null;
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		await(condition, 5000);
	}

	private static void await(Callable<Boolean> condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
