/*
 * Builds the app's request URLs by appending fixed paths and query strings to two public host
 * fields: CurrentGarreTixHost for account and desktop calls, and CurrentBusinessHost for store,
 * pay and page calls. Each method reads its host when called, so changing the host fields or
 * calling setIsDebugEnv affects every URL built afterwards. A few methods take their base or
 * parameters from elsewhere: app info pages from the DataManager config, the report and share URLs
 * from fixed strings, and the buy-VIP URL from the current virtual id.
 */
package com.garretix.cphone.core;

import com.garretix.cphone.core.data.DataManager;

public class UrlConfig {

    private static final String BusinessHost1 = "http://business1.example/";

    private static final String BusinessHost2 = "http://business2.example/";

    private static final String BusinessHost3 = "http://business3.example/";

    private static final String DebugGarreTixHost = "http://192.168.1.111:9997/";

    private static final String ReleaseGarreTixHost = "http://api.example/";



    public static String desktopAppInfoUrl() {
        return CurrentGarreTixHost + "0/desktop/get_desktop";
    }

    public static String removeDesktopAppUrl() {
        return CurrentGarreTixHost + "0/desktop/del_desktopapp";
    }

    public static String addDesktopApp() {
        return CurrentGarreTixHost + "0/appstore/add_todesktop";
    }

    /**
     * The base comes from the app config held by DataManager rather than from either host field;
     * appId is appended as is.
     */
    public static String appInfoPageUrl(String appId)
    {
        return DataManager.getInstance().getAppConfg().getAppInfoPageUrl() + appId;
    }

    /**
     * Fixed report address, unaffected by the debug switch.
     */
    public static String getClientReportUrl()
    {
        return "http://report.example/cr/cphone_report";
    }

    public static String userInfoUrl() {
        return CurrentGarreTixHost + "0/account/get_personinfo";
    }

    public static String loginUrl() {
        return CurrentGarreTixHost + "0/account/autologin";
    }

    public static String logoutUrl() {
        return CurrentGarreTixHost + "0/account/logout";
    }

    public static String taskListUrl() {
        return CurrentGarreTixHost + "0/desktop/get_task";
    }

    public static String preuploadApkUrl() {
        return CurrentGarreTixHost + "0/desktop/uploadapk";
    }

    public static String smsCodeUrl() {
        return CurrentGarreTixHost + "0/account/get_checkcode";
    }

    public static String verifySmsCodeUrl() {
        return CurrentGarreTixHost + "0/account/login_verify";
    }

    public static String deviceListUrl() {
        return CurrentGarreTixHost + "0/desktop/get_virtual_list";
    }

    public static String updateUserConfigUrl() {
        return CurrentGarreTixHost + "0/account/set_userconf";
    }

    public static String userConfigUrl() {
        return CurrentGarreTixHost + "0/account/set_userconf";
    }

    public static String changeDeviceNameUrl() {
        return CurrentGarreTixHost + "0/desktop/change_virtualname";
    }

    public static String getDelDesktopDataUrl() {
        return CurrentGarreTixHost + "0/desktop/del_desktop_data";
    }

    public static String giftFriendPage() {
        return CurrentBusinessHost + "index.php?c=api&a=get_givefriend_devices";
    }

    public static String getReceiveVipPageUrl() {
        return CurrentBusinessHost + "index.php?c=api&a=get_rushvip_device";
    }

    public static String getBuyDeviceWithAliPay() {
        return CurrentBusinessHost + "index.php?c=pay&a=alipay_devices_batch";
    }

    public static String getBuyDeviceWithAliPayResul() {
        return CurrentBusinessHost + "index.php?c=pay&a=aliquery_devices_batch";
    }

    public static String getBuyDeviceWithWechat() {
        return CurrentBusinessHost + "index.php?c=pay&a=wxpay_devices_batch";
    }

    public static String getBuyDeviceWithWechatResult() {
        return CurrentBusinessHost + "index.php?c=pay&a=wxquery_devices_batch";
    }

    public static String getDeductionUrl() {
        return CurrentBusinessHost + "index.php?c=pay&a=pay_bonus_devices_batch";
    }

    public static String getCommunityPageUrl() {
        return CurrentBusinessHost + "index.php?c=community&a=communityapp&uid=xxxxxxx";
    }

    public static String recommendAppListUrl() {
        return CurrentBusinessHost + "index.php?c=api&a=get_attachedapp_new";
    }

    public static String marketCatalogUrl() {
        return CurrentBusinessHost + "index.php?c=api&a=get_classify_new";
    }

    public static String marketAppListUrl() {
        return CurrentBusinessHost + "index.php?c=api&a=get_appstore_new";
    }

    public static String getTermsOfServiceUrl() {
        return CurrentBusinessHost + "index.php?c=api&a=get_serviceterm";
    }

    /**
     * The uid and DataManager's current virtual id are concatenated without encoding.
     */
    public static String getBuyVipUrl(String uid) {
        return CurrentBusinessHost + "index.php?c=pay&a=get_viprenew_devices&uid=" + uid + "&virtualid=" + DataManager.getInstance().getCurrentVirtualId();
    }

    /**
     * Returns HomePageUrl, which no method here changes, so it does not follow
     * CurrentBusinessHost.
     */
    public static String getShareUrl() {
        return HomePageUrl;
    }

    public static String getAppShareUrl(String packName) {
        return CurrentBusinessHost + "index.php?c=api&a=get_appshare&packname=" + packName;
    }

    public static String getUserConfig() {
        return CurrentBusinessHost + "index.php?c=api&a=get_userConfig";
    }

    public static String getUserGuidPage()
    {
        return CurrentBusinessHost + "index.php?c=api&a=get_apphelp";
    }

    public static String getHpValueHelpPageUrl()
    {
        return CurrentBusinessHost + "index.php?c=api&a=get_pvalhelp";
    }

    /**
     * The format string takes ver before channel, the reverse of the parameter order:
     * appConfigUrl("store", "1.2") yields a query ending ver=1.2&channel=store.
     */
    public static String appConfigUrl(String channel, String ver) {
        return String.format(CurrentBusinessHost + "index.php?c=api&a=get_appconfig&ver=%s&channel=%s", ver, channel);
    }

    public static String getInvitePageUrl(String uid) {
        return CurrentBusinessHost + "index.php?c=api&a=get_shareaward_bonus&uid=" + uid;
    }

    public static String getBuyMulitpleDeviceUrl(String uid) {
        return CurrentBusinessHost + "index.php?c=pay&a=get_vipnew_devices&uid=" + uid;
    }

    /**
     * The ints are appended in decimal; uid u1, amount 3 and overdue 0 give a query ending
     * uid=u1&amount=3&overdue=0.
     */
    public static String getMulitpleDeviceRenewalsUrl(String uid, int pAmount, int pOverdue) {
        return CurrentBusinessHost + "index.php?c=pay&a=get_vipbatchrenew_devices&uid=" + uid + "&amount=" + pAmount + "&overdue=" + pOverdue;
    }

    private static String HomePageUrl = "http://business2.example/";

    /**
     * Public and mutable; it starts on the release host until setIsDebugEnv(true) switches it.
     */
    public static String CurrentGarreTixHost = ReleaseGarreTixHost;

    /**
     * setIsDebugEnv leaves this host unchanged; only direct assignment moves it.
     */
    public static String CurrentBusinessHost = BusinessHost3;

    /**
     * Called from EnvConfig.setIsDebugEnv; it swaps only the account and desktop host.
     */
    public static void setIsDebugEnv(boolean isDebugEnv)
    {
        if(isDebugEnv)
        {
            CurrentGarreTixHost = DebugGarreTixHost;
        }
        else {
            CurrentGarreTixHost = ReleaseGarreTixHost;
        }
    }

    //是否是直连ip请求的标识
    public static boolean mIsRequestWithIp = false;
    /**
     * Only stores the flag and always returns true; isRequestWithIp reads it back.
     */
    public static boolean setRequestWithIp(boolean isRequestWithIp){
        mIsRequestWithIp = isRequestWithIp;
        return true;
    }

    public static boolean isRequestWithIp(){
        return mIsRequestWithIp;
    }
}
