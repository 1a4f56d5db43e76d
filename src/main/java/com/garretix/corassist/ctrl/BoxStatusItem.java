/*
 * Builds a status row by inflating a layout into this RelativeLayout and styling its text and
 * background from a two-value type. After that, the text can be replaced and the row can fade in.
 */
package com.garretix.corassist.ctrl;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.corassist.R;

public class BoxStatusItem extends RelativeLayout  {

	/**
	 * Fade-in duration in milliseconds, used by AnimationShow.
	 */
	public static final int AnimationTime = 1400;
	
	public enum BkgType {
		T_Normal,
		T_Active,
	}
	
	/**
	 * DoInit must run before the findViewById calls, because the child views exist only after
	 * inflation. T_Normal gives white text on the normal background, and T_Active gives dark text
	 * on the active background.
	 */
	public BoxStatusItem(Context context, String text, BkgType type) {
		super(context);
		
		DoInit(context);
		RelativeLayout bkg = (RelativeLayout) findViewById(R.id.item_bkg);
		TextView tx = (TextView) findViewById(R.id.item_text) ;
		tx.setText(text);
		switch (type) {
		case T_Normal: 
			tx.setTextColor(Color.argb(255, 255, 255, 255));
			bkg.setBackgroundResource(R.drawable.box_status_item_bkg_normal);
			break;
		case T_Active: 
			tx.setTextColor(Color.argb(255, 10, 29, 48));
			bkg.setBackgroundResource(R.drawable.box_status_item_bkg_activing);
			break;
			
		}
	}
	
	private void DoInit(Context context) {
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li ;	
		li= (LayoutInflater)context.getSystemService(inflater); 
		// With attachToRoot set to true, the inflated views become children of this item instead
		// of a detached tree.
		li.inflate(R.layout.ctrl_box_status_item, this, true);		
	}
	
	public void AnimationShow() {
		m_showAnimation = new AlphaAnimation(0, 1);
		m_showAnimation.setDuration(AnimationTime);
		// Keeps the fully opaque end state after the fade instead of returning to alpha 0.
		m_showAnimation.setFillAfter(true);
		this.startAnimation(m_showAnimation);	
	}
	
	public void SetText(String text) {
		TextView tx = (TextView) findViewById(R.id.item_text) ;
		tx.setText(text);
	}
	
	private AlphaAnimation m_showAnimation;
	
}
