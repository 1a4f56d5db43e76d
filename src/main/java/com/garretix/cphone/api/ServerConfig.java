/*
 * Static server settings: debug flags, and the choice of server key.
 */
package com.garretix.cphone.api;

import com.garretix.cphone.base.ThisApplication;

public class ServerConfig {

    public static boolean debugMode = false;
    private static boolean debugFlag = false;

    public static void setDebugFlag(boolean flag) {
        debugFlag = flag;
    }

    /**用于是否正式服和测试服的区分**/
    public static boolean isTestServer(){
        // Returns the application's isPro flag; ApkUploader uses it to choose the direct upload
        // path.
        return ThisApplication.getInstance().isPro();
    }

    public static boolean isDebugMode() {
        return debugFlag;
    }

    public static String getServerKey() {
        // Returns one of two keys depending on isTestServer.
        if (isTestServer()) {
            return "YOUR_PRO_SERVER_KEY";
        }
        return "YOUR_SERVER_KEY";
    }
}
