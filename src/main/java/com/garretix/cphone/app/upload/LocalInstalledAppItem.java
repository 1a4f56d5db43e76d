/*
 * A RelativeLayout that inflates its own row layout into itself and shows an app icon beside one
 * line of text.
 */
package com.garretix.cphone.app.upload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.cphone.R;

public class LocalInstalledAppItem extends RelativeLayout {

	private ImageView m_appIcon;
	private TextView m_appDesc;
	
	public LocalInstalledAppItem(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.ctrl_local_installed_app_item, this, true);
		m_appIcon = (ImageView) findViewById(R.id.item_icon);
		m_appDesc = (TextView) findViewById(R.id.item_text);
	}
	
	/**
	 * A null icon falls back to the bundled default icon, and the text view shows desc.
	 */
	public void Update (String name, Drawable icon, String desc) {
		if (icon != null) {
			m_appIcon.setImageDrawable(icon);
		} else {
			m_appIcon.setImageResource(R.drawable.apk_default_big_icon);
		}
		m_appDesc.setText(desc);
	}
	
}
