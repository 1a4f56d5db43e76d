/*
 * Shows one app as an icon over a name, inflated from common_app_icon, and carries its id, name,
 * icon address and package name as plain data for callers. The name and icon setters also update
 * the views, while the id and package setters only store values. Icon images load asynchronously
 * through Picasso, with a bundled default icon shown while loading and on failure.
 */
package com.garretix.cphone.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.base.AppHelper;
import com.garretix.cphone.base.ThisApplication;
import com.squareup.picasso.Picasso;

public class CommonAppItem extends FrameLayout {
    private ImageView iconView;
    private TextView nameView;
    private String appId;
    private String appName;
    private String iconImage;
    private String packName;

    public CommonAppItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CommonAppItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Attaching the inflated layout to this frame lets findViewById below locate the icon and
        // name children.
        LayoutInflater.from(context).inflate(R.layout.common_app_icon, this, true);
        iconView = (ImageView) findViewById(R.id.sdv_icon);
        nameView = (TextView) findViewById(R.id.tv_app_name);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    @Nullable
    public ImageView getIconImageView() {
        return iconView;
    }

    public String getM_iconImage() {
        return iconImage;
    }

    public String getPackName() {
        return packName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(@NonNull String appName) {
        // The full name is kept for getAppName, while the label shows the abbreviated form from
        // AppHelper.
        this.appName = appName;

        if (nameView != null) {
            nameView.setText(AppHelper.abbreviateName(appName));
        }

    }

    public void setIconImage(@NonNull String icon) {
        if (iconView != null) {
            // Uses the application context so the request is not tied to this view's activity; the
            // default icon serves as both placeholder and error image.
            Picasso.with(ThisApplication.getInstance().getApplicationContext())
                    .load(icon)
                    .placeholder(R.drawable.main_page_app_default_icon)
                    .error(R.drawable.main_page_app_default_icon)
                    .into(iconView);
            // The address is recorded only when the image view exists, so getM_iconImage returns
            // only addresses that were actually loaded.
            this.iconImage = icon;
        }
    }


    /**
     * The icon's parent must be a LinearLayout, or this cast throws ClassCastException. Width
     * and height are both set to the given size.
     */
    public void setIconSize(int size) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        iconView.setLayoutParams(layoutParams);

    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setTextColor(int color) {

        nameView.setTextColor(color);

    }
}
