package com.garretix.wechat;

import android.app.Activity;
import android.content.Context;

import com.garretix.corassist.base.GarreTixWrapper;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.request.CPhoneManager;

/**
 * The desktop's WeChat item: plays WeChat of the given cloud device in WechatPlayActivity. A VIP
 * device plays without a time limit and keeps WeChat running when the screen is left; a free
 * device plays for the cloud config's free play time and closes it.
 */
public class WeChatLauncher {
    private static final String WECHAT_PACK_NAME = "com.tencent.mm";
    private static final String WECHAT_APP_NAME = "微信";

    private static WeChatLauncher instance = null;

    public static synchronized WeChatLauncher getInstance() {
        if (instance == null) {
            instance = new WeChatLauncher();
        }
        return instance;
    }

    /** The app's streaming SDK wrapper, the one the play screens' start checks ask. */
    public GarreTixWrapper getGarreTixWrapper() {
        return ThisApplication.getInstance().getGarreTix();
    }

    public boolean launch(Context context, Activity activity, String virtualId) {
        CPhoneManager manager = CPhoneManager.getInstance();
        DeviceRecord device = manager.getCurrentDevice();
        boolean vip = !device.isFree();
        int maxPlayTime = vip ? 0 : manager.getCloudInfo().getMaxPlayTime();
        return WechatPlayActivity.launch((BaseActivity) activity, virtualId, WECHAT_PACK_NAME, WECHAT_APP_NAME, vip, maxPlayTime);
    }
}
