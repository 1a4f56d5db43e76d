/*
 * Builds the endpoint URLs the app calls, from two roots: getBaseUrl for portal routes written as
 * PHP query strings, and getYsjUrl for path-style routes. Most builders read
 * ServerConfig.isTestServer() on each call and switch between a test and a production route, so
 * results follow the server setting at the moment of the call. cloudHost lets the system property
 * cphone.cloud redirect hosts while keeping paths. Some builders also read the current IMEI, user
 * alias or phone from the CPhoneManager singleton, so it must be set up before they run.
 */
package com.garretix.cphone.api;

import android.text.TextUtils;

import com.garretix.cphone.request.CPhoneManager;

import java.util.Locale;

public class ApiUrls {
    /**
     * Public and mutable; in the shown code only isDebug reads it and only setDebug writes it, and
     * no URL builder consults it.
     */
    public static boolean debug = false;
    /**
     * Handed out unchanged by getSiteUrl, without the cloudHost rewrite.
     */
    private static String siteUrl = "http://www.site.example/";
    /**
     * Public and mutable; getBaseUrl reads it on every call, so reassigning it moves every portal
     * route at once. Routes are appended directly, so it must keep its trailing slash.
     */
    public static String baseUrl = "http://portal.example/";

    /**
     * The system property "cphone.cloud" (scheme://host:port), when set, replaces the host of every
     * URL built here; the path after the host stays. Unset, the URL is returned as given.
     */
    public static String cloudHost(String url) {
        String cloud = System.getProperty("cphone.cloud");
        if (TextUtils.isEmpty(cloud)) {
            return url;
        }
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return cloud + (slash < 0 ? "/" : url.substring(slash));
    }

    public static String getBaseUrl() {
        return cloudHost(baseUrl);
    }

    public static String getCloudInfoUrl() {
        return getBaseUrl() + "index.php?c=community&a=communityapp&uid=xxxxxxx";
    }

    public static String getAttachedAppUrl() {
        return getBaseUrl() + "index.php?c=api&a=get_attachedapp_new";
    }

    public static String getClassifyUrl() {
        String params = "index.php?c=api&a=get_classify_new";

        if (ServerConfig.isTestServer()) {
        }
        return getBaseUrl() + params;
    }

    public static String getAppStoreUrl() {
        String params = "index.php?c=api&a=get_appstore_new";

        if (ServerConfig.isTestServer()) {
        }

        return getBaseUrl() + params;
    }

    public static String getServiceTermUrl() {
        return getBaseUrl() + "index.php?c=api&a=get_serviceterm";
    }

    public static String getSiteUrl() {
        return siteUrl;
    }

    public static String getUserConfigUrl() {
        return getBaseUrl() + "index.php?c=api&a=get_userConfig";
    }

    public static String getAppHelpUrl() {
        return getBaseUrl() + "index.php?c=api&a=get_apphelp";
    }

    public static String getCommunityAppUrl() {
        return getBaseUrl() + "index.php?c=api&a=get_community";
    }

    public static String getPvalHelpUrl() {
        return getBaseUrl() + "index.php?c=api&a=get_pvalhelp";
    }


    public static String getVirtualProInfoUrl() {
        return getBaseUrl() + "api/index.php?c=virtual_v1&a=getVirtualProInfo";
    }

    public static String getYsjUrl() {
        // The LAN hosts are used only in debug mode and only when no cloud override is set, so
        // setting cphone.cloud takes precedence over debug mode.
        boolean debugHost = ServerConfig.isDebugMode() && TextUtils.isEmpty(System.getProperty("cphone.cloud"));
        // Test and production differ in path segment ("/1/" against "/0/") and, off the LAN, in
        // scheme; callers append their route after the trailing slash.
        if (ServerConfig.isTestServer()) {
            if (debugHost) {
                return "http://192.168.1.111:8091/1/";
            }
            return cloudHost("https://cloud.example/pro/1/");
        } else {
            if (debugHost) {
                return "http://192.168.1.111:9997/0/";
            }
            return cloudHost("http://cloud.example/0/");
        }
    }

    public static String getDocUrl() {
        return cloudHost("http://192.168.0.123:3000/view/index.html");
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getDesktopUrl() {
        return getYsjUrl() + "desktop/get_desktop";
    }

    /**
     * Prefixes the given path with the app info page URL from the current cloud info; this host is
     * not rewritten by cloudHost and the path is appended as given.
     */
    public static String getServerUrl(String url) {
        return CPhoneManager.getInstance().getCloudInfo().getAppInfoPageUrl() + url;
    }

    /**
     * The test server uses the apppro vip_v1 route and production the pay route; unionId, amount
     * and overdue are appended as given in both.
     */
    public static String getVipRenewUrl(String unionId, int amount, int overdue) {
        if (ServerConfig.isTestServer()){
            return getBaseUrl() + "apppro/index.php?c=vip_v1&a=renewmore&uid=" + unionId + "&amount=" + amount + "&overdue=" + overdue;
        }else {
            return getBaseUrl() + "index.php?c=pay&a=get_vipbatchrenew_devices&uid=" + unionId + "&amount=" + amount + "&overdue=" + overdue;
        }
    }

    /**
     * Returns only a path beginning with "/0/", with no host, whatever the server setting. The
     * format slots are filled in order by the three arguments, three values read from
     * CPhoneManager, then version_code; Locale.CHINESE fixes how the two numbers are rendered
     * instead of following the device default.
     */
    public static String getPrepareUploadUrl(String file_name, long file_size, String file_md5, int version_code) {
        return "/0/" + String.format(Locale.CHINESE, "prepare_upload?packname=%s&file_size=%d&file_md5=%s" +
                        "&client_id=%s&uid=%s&session_token=%s&pos=%d",
                file_name, file_size, file_md5,
                CPhoneManager.getInstance().getCurrentImei(),
                CPhoneManager.getInstance().getUserAlias(),
                CPhoneManager.getInstance().getUserPhone(),
                version_code);
    }

    /**
     * The base URL becomes part of the format string, so a '%' in it would be read as a format
     * specifier. On the test server an empty uid drops the uid parameter, e.g. dev D, ver V,
     * channel C give "...getAppProConfig&dev=D&ver=V&channel=C"; production uses only version and
     * channel.
     */
    public static String getAppConfigUrl(String dev, String uid, String channel, String version) {
        if (ServerConfig.isTestServer()) {
            if (TextUtils.isEmpty(uid)) {
                return String.format(getBaseUrl() + "api/index.php?c=config_v1&a=getAppProConfig&dev=%s&ver=%s&channel=%s",
                        dev, version, channel);
            } else {
                return String.format(getBaseUrl() + "api/index.php?c=config_v1&a=getAppProConfig&dev=%s&uid=%s&ver=%s&channel=%s",
                        dev, uid, version, channel);
            }
        } else {
            return String.format(getBaseUrl() + "index.php?c=api&a=get_appconfig&ver=%s&channel=%s", version, channel);
        }
    }

    /**
     * Returns true whatever the argument.
     */
    public static boolean setDebug(boolean b) {
        debug = b;
        return true;
    }

    public static String getDelDesktopAppUrl() {
        return getYsjUrl() + "desktop/del_desktopapp";
    }

    /**
     * The virtualid parameter is the current IMEI from CPhoneManager, read at each call.
     */
    public static String getBuyOneUrl(String unionId) {
        if (ServerConfig.isTestServer()){
            return getBaseUrl() + "apppro/index.php?c=vip_v1&a=buyone&uid=" + unionId + "&virtualid=" + CPhoneManager.getInstance().getCurrentImei();
        }else {
            return getBaseUrl() + "index.php?c=pay&a=get_viprenew_devices&uid=" + unionId + "&virtualid=" + CPhoneManager.getInstance().getCurrentImei();
        }
    }

    /**
     * Unlike getAppConfigUrl this uses the api/ route on both servers and always includes uid.
     */
    public static String getUserInfoUrl(String dev, String uid, String channel, String version) {
        return String.format(getBaseUrl() + "api/index.php?c=userpro_v1&a=getInfo&dev=%s&uid=%s&ver=%s&channel=%s",
                dev, uid, version, channel);
    }

    public static String getAddToDesktopUrl() {
        return getYsjUrl() + "appstore/add_todesktop";
    }

    public static String getAppShareUrl(String pack_name) {
        return getBaseUrl() + "index.php?c=api&a=get_appshare&packname=" + pack_name;
    }

    public static String getReportUrl() {
        return cloudHost("http://report.example/cr/cphone_report");
    }

    public static String getShareAwardUrl(String uid) {
        return getBaseUrl() + "index.php?c=api&a=get_shareaward_bonus&uid=" + uid;
    }

    public static String getPersonInfoUrl() {
        return getYsjUrl() + "account/get_personinfo";
    }

    public static String getBuyMoreUrl(String uid) {
        if (ServerConfig.isTestServer()){
            return getBaseUrl() + "apppro/index.php?c=vip_v1&a=buymore&uid=" + uid;
        }else {
            return getBaseUrl() + "index.php?c=pay&a=get_vipnew_devices&uid=" + uid;
        }
    }

    /**
     * On the test server the session routes sit at the root of getYsjUrl ("autologin", "logout"),
     * in production under "account/".
     */
    public static String getAutoLoginUrl() {
        if (ServerConfig.isTestServer()) {
            return getYsjUrl() + "autologin";
        } else {
            return getYsjUrl() + "account/autologin";
        }
    }

    public static String getLogoutUrl() {
        if (ServerConfig.isTestServer()) {
            return getYsjUrl() + "logout";
        } else {
            return getYsjUrl() + "account/logout";
        }
    }

    public static String getTaskUrl() {
        return getYsjUrl() + "desktop/get_task";
    }

    public static String getUploadApkUrl() {
        return getYsjUrl() + "desktop/uploadapk";
    }

    public static String getCheckCodeUrl() {
        return getYsjUrl() + "account/get_checkcode";
    }

    public static String getLoginVerifyUrl() {
        return getYsjUrl() + "account/login_verify";
    }

    public static String getVirtualListUrl() {
        return getYsjUrl() + "desktop/get_virtual_list";
    }

    public static String getChangeVirtualNameUrl() {
        return getYsjUrl() + "desktop/change_virtualname";
    }

    public static String getDelDesktopDataUrl() {
        return getYsjUrl() + "desktop/del_desktop_data";
    }

    public static String getCaptchaUrl() {
        return getYsjUrl() + "captcha";
    }

    public static String getAccountUrl() {
        return getYsjUrl() + "account";
    }

    public static String getResetPasswordUrl() {
        return getYsjUrl() + "account/reset_password";
    }

    public static String getLoginUrl() {
        return getYsjUrl() + "login";
    }

    public static String getChangePasswordUrl() {
        return getYsjUrl() + "account/change_password";
    }

    public static String getGiveFriendUrl() {
        return getBaseUrl() + "index.php?c=api&a=get_givefriend_devices";
    }

    public static String getRushVipUrl() {
        if (ServerConfig.isTestServer()) {
            return getBaseUrl() + "apppro/index.php?c=experience_v1&a=vip";
        } else {
            return getBaseUrl() + "index.php?c=api&a=get_rushvip_device";
        }
    }

    /**
     * The payment builders below share one pattern: the test server uses the provider's _v1
     * controller and production the per_v1 variant, with the same action name.
     */
    public static String getAlipayOrdersUrl() {
        if (ServerConfig.isTestServer()) {
            return getBaseUrl() + "api/index.php?c=alipay_v1&a=orders";
        } else {
            return getBaseUrl() + "api/index.php?c=alipayper_v1&a=orders";
        }
    }

    public static String getAlipayQueryUrl() {
        if (ServerConfig.isTestServer()) {
            return getBaseUrl() + "api/index.php?c=alipay_v1&a=query";
        } else {
            return getBaseUrl() + "api/index.php?c=alipayper_v1&a=query";
        }
    }

    public static String getWxpayOrdersUrl() {
        if (ServerConfig.isTestServer()) {
            return getBaseUrl() + "api/index.php?c=wxpay_v1&a=orders";
        } else {
            return getBaseUrl() + "api/index.php?c=wxpayper_v1&a=orders";
        }
    }

    public static String getWxpayQueryUrl() {
        if (ServerConfig.isTestServer()) {
            return getBaseUrl() + "api/index.php?c=wxpay_v1&a=query";
        } else {
            return getBaseUrl() + "api/index.php?c=wxpayper_v1&a=query";
        }
    }

    public static String getChitpayOrdersUrl() {
        if (ServerConfig.isTestServer()) {
            return getBaseUrl() + "api/index.php?c=chitpay_v1&a=orders";
        } else {
            return getBaseUrl() + "api/index.php?c=chitpayper_v1&a=orders";
        }
    }
}
