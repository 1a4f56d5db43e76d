/*
 * Holds one app's label, package name, version, icon, file paths and MD5. build fills it from an
 * installed package through PackageManager, while ApkUtil fills it field by field while parsing an
 * APK file.
 */
package com.garretix.sak;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.garretix.corassist.Utils.klog.KLog;

public class ApkInfo {

    public String appName; //程序名
    public String packName;// 包名
    public String verName;// 版本名
    public int verCode;// 版本号
    public Drawable icon;
    public String apkPath;
    public String iconPath;
    public String fileMd5;
    public ApplicationInfo sysAppInfo;

    /**
     * String fields start empty rather than null. icon, apkPath, fileMd5 and sysAppInfo stay null
     * until set.
     */
    public ApkInfo() {
        this.appName = "";
        this.packName = "";
        this.verName = "";
        this.verCode = 0;
        this.iconPath = "";
    }

    /**
     * 生成AppInfo实体信息
     *
     * @param packageManager
     * @param appInfo
     */
    public static ApkInfo build(PackageManager packageManager, ApplicationInfo appInfo) {
        ApkInfo ai = new ApkInfo();
        ai.appName = appInfo.loadLabel(packageManager).toString();
        ai.packName = appInfo.packageName;

        try {
            // If the icon fails to load, the error is logged and icon stays null.
            ai.icon = appInfo.loadIcon(packageManager);
        } catch (Exception e) {
            KLog.e(e);
        }

        ai.apkPath = appInfo.sourceDir;

        try {
            // If the package is not found, verName keeps its empty default and verCode stays 0.
            PackageInfo pkgInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
            ai.verName = pkgInfo.versionName;
            ai.verCode = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            KLog.e(e);
        }

        ai.sysAppInfo = appInfo;
        return ai;
    }

    /**
     * 获取已安装游戏版本号
     */
    private static int getVerCode(Context ctx, String packName) {
        // Returns 0 when the package is not installed.
        int verCode = 0;
        try {
            verCode = ctx.getPackageManager().getPackageInfo(
                    packName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            KLog.e(e);
        }
        return verCode;
    }
}
