/*
 * Inflates one app row into itself and fills its icon and label in bind, using a bundled default
 * image when the icon is null.
 */
package com.garretix.cphone.app.upload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.cphone.R;

public class AppItemView extends RelativeLayout {

    private ImageView iconView;
    private TextView textView;

    public AppItemView(Context context) {
        super(context);

        // Attaching the row to this view is what lets the findViewById calls below find its icon
        // and text children.
        LayoutInflater.from(context).inflate(R.layout.ctrl_local_installed_app_item, this, true);

        iconView = (ImageView) findViewById(R.id.item_icon);
        textView = (TextView) findViewById(R.id.item_text);
    }

    public void bind(String packageName, Drawable icon, String label) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setImageResource(R.drawable.apk_default_big_icon);
        }

        textView.setText(label);
    }
}
