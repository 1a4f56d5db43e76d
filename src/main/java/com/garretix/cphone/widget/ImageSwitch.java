/*
 * Image-based on/off toggle that flips its state and drawable on each click; the state is read
 * through isOn, and no change listener is offered. On and off drawables come from XML attributes,
 * falling back to the bundled switch_on and switch_off images.
 */
package com.garretix.cphone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garretix.cphone.R;
import com.garretix.cphone.StyleableRes;

public class ImageSwitch extends ImageView implements View.OnClickListener {
	private boolean on;
	private Drawable offDrawable;
	private Drawable onDrawable;
	
	public ImageSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		on = true;
		offDrawable = null;
		onDrawable = null;
		
		setScaleType(ScaleType.FIT_CENTER);
		setBackgroundResource(0);
		
		// Styleable indices: 0 initial state (default on), 1 on image, 2 off image.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.DefinitionItemStyleable.ImageSwitch);
		boolean isOn = typedArray.getBoolean(0, true);
		offDrawable = typedArray.getDrawable(2);
		onDrawable = typedArray.getDrawable(1);
		typedArray.recycle();
		
		on = isOn;
		setImageResource(isOn ? R.drawable.switch_on : R.drawable.switch_off);
		
		if(offDrawable == null)
			offDrawable = getResources().getDrawable(R.drawable.switch_off);
		if(onDrawable == null)
			onDrawable = getResources().getDrawable(R.drawable.switch_on);

		setOnClickListener(this);
	}
	
	public boolean isOn() {
		return on;
	}

	/**
	 * turnOn and turnOff set state and image directly and are also what a click calls.
	 */
	public void turnOn() {
		on = true;
		setImageDrawable(onDrawable);
	}
	
	public void turnOff() {
		on = false;
		setImageDrawable(offDrawable);
	}

	@Override
	public void onClick(View v) {
		if(on)
			turnOff();
		else
			turnOn();
	}

}
