/*
 * Compound row view with a title, an optional subtitle and an ImageSwitch showing its selected
 * state. The selected state lives in the switch rather than in View's own flag, and a click on the
 * row goes to the handler set with setEventHandler, with the row itself passed as the view.
 */
package com.garretix.cphone.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garretix.cphone.R;
import com.garretix.cphone.StyleableRes;
import com.garretix.cphone.widget.ImageSwitch;
import com.garretix.util.ViewUtils;

public class DefinitionItem extends RelativeLayout implements View.OnClickListener {

    private ImageSwitch itemSwitch;
    private OnClickListener eventHandler = null;

    /**
     * Reports the switch state, so View's own selected flag is never consulted.
     */
    @Override
    public boolean isSelected() {
        return itemSwitch.isOn();
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            itemSwitch.turnOn();
        } else {
            itemSwitch.turnOff();
        }
    }

    public DefinitionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ctrl_definition_item, this, true);
        // The row itself takes clicks, and the switch is made unclickable below so taps on it
        // reach the row too.
        setOnClickListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.DefinitionItemStyleable.DefinitionItemAttr);

        // Attributes are read by position: index 0 into the main title, 1 into the subtitle, and 2
        // into the default checked flag, which is false when absent.
        String main_title = a.getString(0);
        String sub_title = a.getString(1);
        boolean defaultChecked = a.getBoolean(2, false);

        // Recycled as soon as the three values are read; the array must not be used after this.
        a.recycle();

        itemSwitch = (ImageSwitch) findViewById(R.id.item_switch);
        itemSwitch.setClickable(false);

        if (!TextUtils.isEmpty(main_title)) {
            ViewUtils.setText2(this, R.id.main_title, main_title);
        }

        if (!TextUtils.isEmpty(sub_title)) {
            ViewUtils.setText2(this, R.id.sub_title, sub_title);
        } else {
            // An empty subtitle hides its view entirely rather than leaving a blank line.
            findViewById(R.id.sub_title).setVisibility(View.GONE);
        }

        if (defaultChecked) {
            itemSwitch.turnOn();
        } else {
            itemSwitch.turnOff();
        }

    }

    @Override
    public void onClick(View v) {
        // Without a handler a click is ignored; the item never changes its own state and leaves
        // selection to the handler.
        if (eventHandler != null) {
            eventHandler.onClick(this);
        }
    }

    public void setEventHandler(OnClickListener eventHandler) {
        this.eventHandler = eventHandler;
    }
}
