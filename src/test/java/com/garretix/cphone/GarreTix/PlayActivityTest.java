package com.garretix.cphone.GarreTix;

import static com.garretix.cphone.GarreTix.CloudPlay.await;
import static com.garretix.cphone.GarreTix.CloudPlay.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.desktop.DesktopActivity;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.cphone.widget.FloatMenuView;
import com.garretix.cphone.widget.PlayLoadingPanel;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.cloud.Agent;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private static final String PHONE = "13800000001";
    @Rule
    public final CloudPlay play = new CloudPlay();

    @Test
    public void playSendsTouchBackAndQualityToTheAgentAndTheMenuClosesIt() throws Exception {
        CloudPlay.click(play.login(PHONE), "App 1");
        ActivityController<PlayActivity> screen = play.follow(PlayActivity.class);
        JSONObject session = awaitSession();
        assertEquals("com.example.app1-1", session.getString("target"));
        assertEquals(CPhoneManager.getInstance().getCurrentImei(), session.getString("client_id"));
        View video = streamUp(screen);

        await(() -> {
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 200, 0));
            return !play.portal.agent.frames(Agent.TOUCH).isEmpty();
        });
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> play.portal.agent.frames(Agent.KEY).size() == 1);
        assertFalse(screen.get().isFinishing());

        // The float menu: open it, open the quality menu, pick low; then its close button.
        FloatMenuView menu = CloudPlay.find(screen.get().getWindow().getDecorView(), FloatMenuView.class);
        menu.getChildAt(3).performClick();
        menu.getChildAt(1).performClick();
        menu.getChildAt(0).performClick();
        await(() -> play.portal.agent.frames(Agent.QUALITY).size() == 1);
        menu.getChildAt(2).performClick();
        await(() -> play.portal.sessions.isEmpty());
        assertTrue(screen.get().isFinishing());
        // The play report tells how long the start took.
        await(() -> play.portal.stats.toString().contains("\"response_duration\":"));
        assertFalse(play.portal.stats.toString(), play.portal.stats.toString().contains("\"response_duration\":\"-1\""));
    }

    @Test
    public void notEnoughPOffersToCloseARunningTaskThenStarts() throws Exception {
        DesktopActivity desktop = vipLogin(25);
        // App 1 (10 P) keeps running in the background of the VIP device.
        CloudPlay.click(desktop, "App 1");
        ActivityController<PlayActivity> first = play.follow(PlayActivity.class);
        String running = awaitSession().getString("target");
        await(() -> ThisApplication.getInstance().getGarreTix().isPlaying());
        first.pause().stop();
        await(() -> ThisApplication.getInstance().getGarreTix().canPlay());
        assertEquals(1, play.cloud.api.device(CPhoneManager.getInstance().getCurrentImei()).tasks.size());
        play.refresh();

        // App 2 needs 20 P; 15 are left.
        CloudPlay.click(desktop, "App 2");
        dialogText("剩余P值不足");
        dialogText("关闭并继续").performClick();
        ActivityController<PlayActivity> second = play.follow(PlayActivity.class);
        await(() -> play.portal.sessions.size() == 1
                && play.portal.sessions.values().iterator().next().optString("target").equals("com.example.app2-1"));
        assertEquals("com.example.app1-1", running);
        // App 1's task was closed on the cloud to free its P.
        assertEquals("com.example.app2-1", play.cloud.api.device(CPhoneManager.getInstance().getCurrentImei())
                .tasks.get(0).get("packname").getAsString());
        await(() -> ThisApplication.getInstance().getGarreTix().isPlaying());
        second.pause().stop();
    }

    @Test
    public void vipDeviceKeepsTheAppRunningForTheVipTimeOnLeaveAndTheDesktopAttachesToIt() throws Exception {
        DesktopActivity desktop = vipLogin(100);
        CloudPlay.click(desktop, "App 1");
        ActivityController<PlayActivity> screen = play.follow(PlayActivity.class);
        JSONObject session = awaitSession();
        await(() -> ThisApplication.getInstance().getGarreTix().isPlaying());
        screen.pause().stop();
        await(() -> session.has("max_ttl"));
        assertTrue(Math.abs(session.getLong("max_ttl") - 3600) < 60);
        assertEquals(1, play.portal.sessions.size());

        play.refresh();
        await(() -> ThisApplication.getInstance().getGarreTix().canPlay()
                && CPhoneManager.getInstance().getCurrentDevice().getStateInfo().findByPath(session.getString("target")) != null);
        CloudPlay.click(desktop, "App 1");
        ActivityController<PlayActivity> again = play.follow(PlayActivity.class);
        assertEquals("resume", again.getIntent().getStringExtra("StartMode"));
        await(() -> ThisApplication.getInstance().getGarreTix().isPlaying() && !session.has("max_ttl"));
        again.pause().stop();
        await(() -> session.has("max_ttl"));
    }

    @Test
    public void trialEndsInTheVipDialog() throws Exception {
        DesktopActivity desktop = play.login(PHONE);
        assertTrue(PlayActivity.startTry(desktop, "com.example.app1-1", 5));
        ActivityController<PlayActivity> screen = play.follow(PlayActivity.class);
        assertEquals("start_ephemeral", awaitSession().getString("action"));
        streamUp(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        dialogText("VIP专属功能");
        await(() -> play.portal.sessions.isEmpty());
        dialogText("加入VIP").performClick();
        play.follow(BuyVipGuideActivity.class);
    }

    @Test
    public void cloudAppCrashShowsTheConnectionDialog() throws Exception {
        ActivityController<PlayActivity> screen = crashAndClose(play.login(PHONE));
        await(() -> play.portal.sessions.isEmpty() && screen.get().isFinishing());
    }

    @Test
    public void closingACrashOnAVipDeviceLetsTheDesktopPlayAgain() throws Exception {
        DesktopActivity desktop = vipLogin(100);
        ActivityController<PlayActivity> screen = crashAndClose(desktop);
        await(() -> screen.get().isFinishing() && ThisApplication.getInstance().getGarreTix().canPlay());
        screen.pause().stop();
        await(() -> ThisApplication.getInstance().getGarreTix().canPlay());
        CloudPlay.click(desktop, "App 1");
        ActivityController<PlayActivity> again = play.follow(PlayActivity.class);
        await(() -> ThisApplication.getInstance().getGarreTix().isPlaying());
        again.pause().stop();
    }

    @Test
    public void unreachableCloudEndsTheStartSoTheDesktopCanPlayAgain() throws Exception {
        DesktopActivity desktop = play.login(PHONE);
        play.cloud.http.stop(0);
        CloudPlay.click(desktop, "App 1");
        ActivityController<PlayActivity> screen = play.follow(PlayActivity.class);
        dialogText("请稍后再试");
        assertTrue(ThisApplication.getInstance().getGarreTix().canPlay());
        dialogText("确定").performClick();
        screen.pause().stop().destroy();
    }

    @Test
    public void droppedStreamShowsTheDisconnectDialogAndReconnects() throws Exception {
        CloudPlay.click(play.login(PHONE), "App 1");
        ActivityController<PlayActivity> screen = play.follow(PlayActivity.class);
        awaitSession();
        streamUp(screen);
        play.portal.streamer.stop();
        dialogText("连接中断");
        await(() -> play.portal.sessions.isEmpty());
        dialogText("重新连接").performClick();
        awaitSession();
        await(() -> ThisApplication.getInstance().getGarreTix().isPlaying());
        screen.pause().stop();
        await(() -> play.portal.sessions.isEmpty());
    }

    /** A VIP device (an hour left) with this many P. */
    private DesktopActivity vipLogin(int pVal) throws Exception {
        play.cloud.api.register(PHONE, "", PHONE);
        String vid = play.cloud.api.account(PHONE).devices.get(0).virtualId;
        play.cloud.api.setDeviceVip(vid, 1, System.currentTimeMillis() / 1000 + 3600);
        play.cloud.api.setDevicePVal(vid, pVal);
        return play.login(PHONE);
    }

    /** Plays App 1, the cloud app crashes, the user closes the dialog. */
    private ActivityController<PlayActivity> crashAndClose(DesktopActivity desktop) throws Exception {
        CloudPlay.click(desktop, "App 1");
        ActivityController<PlayActivity> screen = play.follow(PlayActivity.class);
        awaitSession();
        streamUp(screen);
        play.portal.agent.sendSessionStatus(2);
        dialogText("云端应用错误");
        dialogText("关闭").performClick();
        return screen;
    }

    @Test
    public void loadingHiddenWithinItsDelayStaysHidden() {
        PlayLoadingPanel panel = new PlayLoadingPanel(play.app);
        Robolectric.setupActivity(Activity.class).setContentView(panel);
        panel.showLoading();
        panel.hideLoading();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, panel.findViewById(R.id.v_anim_cover).getVisibility());
    }

    private JSONObject awaitSession() throws Exception {
        await(() -> !play.portal.sessions.isEmpty());
        return play.portal.sessions.values().iterator().next();
    }

    /** The picture comes up; returns the view the SDK takes touches on. */
    private View streamUp(ActivityController<PlayActivity> screen) throws Exception {
        await(() -> ThisApplication.getInstance().getGarreTix().isPlaying());
        CloudPlay.surfaceUp(screen.get());
        await(() -> CloudPlay.find(screen.get().getWindow().getDecorView(), FloatMenuView.class) != null);
        return (View) CloudPlay.find(screen.get().getWindow().getDecorView(), FloatMenuView.class).getParent();
    }
}
