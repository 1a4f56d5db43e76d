package com.garretix.cphone.desktop;

import static com.garretix.cphone.GarreTix.CloudPlay.await;
import static com.garretix.cphone.GarreTix.CloudPlay.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garretix.cphone.GarreTix.CloudPlay;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.user.BuyVipGuideActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchDeviceActivityTest {
    private static final String PHONE = "13800000003";
    @Rule
    public final CloudPlay play = new CloudPlay();

    @Test
    public void switchingToAnotherDeviceLoadsItsDesktop() throws Exception {
        play.cloud.api.register(PHONE, "", PHONE);
        String second = play.cloud.api.addDevice(PHONE).virtualId;
        play.cloud.api.addDesktopApp(second, "com.example.app5-1", "App 5", 10);
        DesktopActivity desktop = play.login(PHONE);
        assertNull(CPhoneManager.getInstance().getCurrentAppList().findByPackage("com.example.app5-1"));

        desktop.findViewById(com.garretix.cphone.R.id.bottom_switch_device).performClick();
        SwitchDeviceActivity devices = play.follow(SwitchDeviceActivity.class).get();
        CloudPlay.click(devices, "云手机2");
        await(() -> devices.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        assertEquals(second, CPhoneManager.getInstance().getCurrentImei());
        await(() -> CPhoneManager.getInstance().getCurrentAppList().findByPackage("com.example.app5-1") != null);
    }

    @Test
    public void addingADeviceLeadsToBuyingVip() throws Exception {
        DesktopActivity desktop = play.login(PHONE);
        desktop.findViewById(com.garretix.cphone.R.id.bottom_switch_device).performClick();
        SwitchDeviceActivity devices = play.follow(SwitchDeviceActivity.class).get();
        await(() -> ((android.support.v7.widget.RecyclerView) devices.findViewById(com.garretix.cphone.R.id.rv_device_list)).getChildCount() == 2);
        ((android.support.v7.widget.RecyclerView) devices.findViewById(com.garretix.cphone.R.id.rv_device_list)).getChildAt(0).performClick();
        dialogText("请加入VIP");
        dialogText("加入VIP").performClick();
        assertNotNull(play.follow(BuyVipGuideActivity.class).get());
    }
}
