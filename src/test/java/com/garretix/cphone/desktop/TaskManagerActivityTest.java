package com.garretix.cphone.desktop;

import static com.garretix.cphone.GarreTix.CloudPlay.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garretix.cphone.GarreTix.CloudPlay;
import com.garretix.cphone.GarreTix.PlayActivity;
import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.cphone.user.LoginActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerActivityTest {
    private static final String PHONE = "13800000002";
    @Rule
    public final CloudPlay play = new CloudPlay();

    @Test
    public void listsTheRunningTaskAttachesAndClosesIt() throws Exception {
        play.cloud.api.register(PHONE, "", PHONE);
        String vid = play.cloud.api.account(PHONE).devices.get(0).virtualId;
        play.cloud.api.setDeviceVip(vid, 1, System.currentTimeMillis() / 1000 + 3600);
        DesktopActivity desktop = play.login(PHONE);
        // App 1 keeps running in the background of the VIP device.
        CloudPlay.click(desktop, "App 1");
        leave(play.follow(PlayActivity.class));
        JSONObject session = play.portal.sessions.values().iterator().next();

        desktop.findViewById(R.id.bottom_task_manager).performClick();
        TaskManagerActivity tasks = play.follow(TaskManagerActivity.class).get();
        await(() -> rows(tasks) == 1);
        tasks.findViewById(R.id.iv_app_bg).performClick();
        ActivityController<PlayActivity> attached = play.follow(PlayActivity.class);
        await(() -> ThisApplication.getInstance().getGarreTix().isPlaying() && !session.has("max_ttl"));
        leave(attached);

        TaskManagerActivity again = play.follow(TaskManagerActivity.class, () -> desktop.findViewById(R.id.bottom_task_manager).performClick()).get();
        await(() -> rows(again) == 1);
        again.findViewById(R.id.iv_close).performClick();
        await(() -> rows(again) == 0 && play.portal.sessions.isEmpty());
        assertTrue(play.cloud.api.device(vid).tasks.isEmpty());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void signedOutAsksForLoginAndAFreeDeviceForVip() throws Exception {
        DesktopActivity desktop = play.open(DesktopActivity.class).get();
        await(() -> ThisApplication.getInstance().isSdkInitialized());
        desktop.findViewById(R.id.bottom_task_manager).performClick();
        TaskManagerActivity tasks = play.follow(TaskManagerActivity.class).get();
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.no_register_frame).getVisibility());
        tasks.findViewById(R.id.login_button).performClick();
        play.follow(LoginActivity.class);

        play.login(PHONE).findViewById(R.id.bottom_task_manager).performClick();
        TaskManagerActivity free = play.follow(TaskManagerActivity.class).get();
        await(() -> free.findViewById(R.id.no_vip_frame).getVisibility() == View.VISIBLE);
        free.findViewById(R.id.join_vip_button).performClick();
        play.follow(BuyVipGuideActivity.class);
    }

    private void leave(ActivityController<PlayActivity> screen) throws Exception {
        await(() -> ThisApplication.getInstance().getGarreTix().isPlaying());
        screen.pause().stop();
        await(() -> ThisApplication.getInstance().getGarreTix().canPlay());
    }

    private static int rows(TaskManagerActivity tasks) {
        android.support.v7.widget.RecyclerView list = tasks.findViewById(R.id.rv_task_list);
        return list.getAdapter().getItemCount();
    }
}
