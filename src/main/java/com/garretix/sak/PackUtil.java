package com.garretix.sak;

import com.garretix.util.AppContext;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class PackUtil
{
    public static boolean installApk(Context context, String strFilePath)
    {
        boolean bRet = false;
        try
        {
            //安装APK文件关键代码 start
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse("file://"+ strFilePath);
            // From Android N a file URI may not leave the app, so the live-update provider serves it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.garretix.cphone.basic.LiveUpdateFileProvider", new File(strFilePath));
            }
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            // NEW_TASK lets the activity start from a context that is not an Activity; the grant lets
            // the installer read the provider's URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            //安装APK文件关键代码 end

            bRet = true;
        }
        catch (Exception e)
        {

        }

        return bRet;
    }

    /**
     * Hex MD5 of the first signing certificate only; "" if the package is not found or has no
     * signatures.
     */
    public static String getSign(String packName)
    {
        String sign = "";
        try
        {
            PackageInfo packageInfo = AppContext.appContext.getPackageManager().getPackageInfo(packName, PackageManager.GET_SIGNATURES);
            byte[] signature = packageInfo.signatures[0].toByteArray();
            sign = HashUtil.getMd5(signature);
        }
        catch (Exception e)
        {
        	if(AppContext.DEBUG)
            	e.printStackTrace();
        }
        return sign;
    }
}
