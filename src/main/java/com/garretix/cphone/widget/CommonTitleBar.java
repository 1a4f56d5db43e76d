/*
 * Title bar inflated from ctrl_common_title_bar with a title, a left button and an optional right
 * button, all configured from XML attributes. Clicks go to an optional handler; when no handler
 * consumes the left click, the hosting activity is finished.
 */
package com.garretix.cphone.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garretix.cphone.R;
import com.garretix.cphone.StyleableRes;
import com.garretix.util.ViewUtils;

public class CommonTitleBar extends RelativeLayout implements View.OnClickListener{
	
	private TitleBarEventHandler eventHandler;
	
	public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        eventHandler = null;
        initView(context, attrs);
    }
	
	private void initView(Context context, AttributeSet attrs) {
		
		LayoutInflater.from(context).inflate(R.layout.ctrl_common_title_bar, this, true);
		// Styleable indices used below: 0 title, 1 background, 2 left icon, 3 right icon.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.DefinitionItemStyleable.CommonTitleBarAttr);
		String title = typedArray.getString(0);
		
		ImageButton leftBtn = (ImageButton)findViewById(R.id.left_button);
		leftBtn.setOnClickListener(this);
		
		ImageButton rightBtn = (ImageButton)findViewById(R.id.right_button);
		Drawable leftDrawable = typedArray.getDrawable(2);
		if(leftDrawable != null)
			leftBtn.setImageDrawable(leftDrawable);
		
		Drawable rightDrawable = typedArray.getDrawable(3);
		// The right button is made visible and clickable only when a right icon is given.
		if(rightDrawable != null) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setImageDrawable(rightDrawable);
			rightBtn.setOnClickListener(this);
		}
		
		Drawable bkg = typedArray.getDrawable(1);
        // A background drawable wins; otherwise the same attribute is read as a color.
        if (null == bkg) {
            int color = typedArray.getColor(1, 0);
            if (color > 0) {
                setBackgroundColor(color);
            }
        } else {
            this.setBackground(bkg);
        }

        ViewUtils.setText2(this, R.id.title_text, title);
		typedArray.recycle();
	}

	@Override
	public void onClick(View v) {
	
		int id = v.getId();

		if (id == R.id.left_button) {

			// A handler returning true from onLeftClick suppresses the default finish; with no
			// handler, or false, the activity closes when the context is one.
			if (eventHandler == null || !eventHandler.onLeftClick()) {
				Context ctx = getContext();
				if (ctx instanceof Activity) {
					((Activity) ctx).finish();
				}
			}

		} else if (id == R.id.right_button) {

			if (eventHandler != null) {
				// The right click's boolean result is ignored.
				eventHandler.onRightClick();
			}

		}

	}

	public void setTitle(String title) {
		ViewUtils.setText2(this, R.id.title_text, title);
	}
	
	public void seteEventHandler(TitleBarEventHandler handler) {
		eventHandler = handler;
	}
	
	public interface TitleBarEventHandler {
		public boolean onLeftClick();
		public boolean onRightClick();
	}

}
