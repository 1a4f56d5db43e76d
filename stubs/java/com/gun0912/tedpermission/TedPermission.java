package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Stand-in for the TedPermission 1.x permission helper (the registry only has the 3.x API).
 * check() asks ContextCompat.checkSelfPermission for each permission and calls onPermissionGranted
 * when all are held, else onPermissionDenied with the missing ones. It asks the user nothing, so
 * the denied message and button texts are only kept.
 */
public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];
    String deniedMessage;
    String deniedCloseButtonText;
    String gotoSettingButtonText;

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String message) {
        deniedMessage = message;
        return this;
    }

    public TedPermission setDeniedCloseButtonText(String text) {
        deniedCloseButtonText = text;
        return this;
    }

    public TedPermission setGotoSettingButtonText(String text) {
        gotoSettingButtonText = text;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }
}
