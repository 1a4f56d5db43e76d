/*
 * Gives two helpers for installed and downloaded packages: one reads an installed app's signing
 * certificate, and one starts the system installer for an APK file. Both return a fallback value
 * instead of throwing. getApkSignature reads AppContext.appContext, so AppContext.init must have
 * run first.
 */
package com.garretix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.garretix.cphone.api.AppConstants;
import com.garretix.sak.HashUtil;
import com.garretix.util.log.LogManager;

import java.io.File;

public class ApkInstaller {

    /**
     * Hashes the first signing certificate of the named package with HashUtil.getMd5. It returns
     * "" if anything fails, for example when the package is not installed or the context is not
     * set.
     */
    public static String getApkSignature(String packageName) {
        String md5 = "";
        try {
            PackageManager pm = AppContext.appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            byte[] signer = pi.signatures[0].toByteArray();
            String signature = HashUtil.getMd5(signer);
            md5 = signature;
        } catch (Exception e) {
            if (AppContext.DEBUG) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    /**
     * Returns true once the installer activity has been started and false if any step throws; it
     * does not report whether the user finished the install.
     */
    public static boolean installApk(Context context, String filePath) {
        try {
            String fileType = "apk";
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // From Android N on, file URIs cannot be passed to other apps, so a content URI from
            // the FileProvider with this authority is used, plus a read grant for the installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.garretix.cphone.basic.LiveUpdateFileProvider", new File(filePath));
                intent.setDataAndType(contentUri, type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
            }
            // Needed because the caller's context may not be an Activity, and starting an activity
            // from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogManager.infoTagged(AppConstants.APP_NAME, "install apk exception " + e.toString());
            LogManager.printException(e);
        }
        return false;
    }
}
