package com.garretix.wechat;

import static com.garretix.cphone.GarreTix.CloudPlay.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garretix.cphone.GarreTix.CloudPlay;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.request.CPhoneManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WechatPlayActivityTest {
    @Rule
    public final CloudPlay play = new CloudPlay();

    @Test
    public void wechatItemPlaysWechatOfTheCurrentDevice() throws Exception {
        CloudPlay.click(play.login("13800000004"), "微信小号");
        ActivityController<WechatPlayActivity> screen = play.follow(WechatPlayActivity.class);
        await(() -> !play.portal.sessions.isEmpty());
        JSONObject session = play.portal.sessions.values().iterator().next();
        assertEquals("com.tencent.mm", session.getString("target"));
        assertEquals(CPhoneManager.getInstance().getCurrentImei(), session.getString("client_id"));
        // A free device plays for the free time and closes WeChat on leave.
        assertEquals(CPhoneManager.getInstance().getCloudInfo().getMaxPlayTime(),
                screen.getIntent().getIntExtra("MaxPlayTime", 0));
        await(() -> ThisApplication.getInstance().getGarreTix().isPlaying());
        screen.pause().stop();
        await(() -> play.portal.sessions.isEmpty());
        assertTrue(screen.get().isFinishing());
    }
}
