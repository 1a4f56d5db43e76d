/*
 * Builds a settings row by inflating a fixed layout into itself and reading seven XML attributes:
 * title, label, icon, status text, and three visibility flags. The inflated switch and status text
 * are kept in protected fields so that subclasses can update them directly. The public methods
 * then read the switch state and change the status text after construction.
 */
package com.garretix.cphone.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.StyleableRes;
import com.garretix.cphone.widget.ImageSwitch;
import com.garretix.util.ViewUtils;

public class SettingItem extends RelativeLayout {

    protected String  title         = null;
    protected ImageSwitch switchView = null;
    protected TextView statusText = null;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing attachToRoot as true places the layout's children inside this RelativeLayout,
        // which is why findViewById on this works on the next lines.
        LayoutInflater.from(context).inflate(R.layout.ctrl_setting_item, this, true);
        switchView = (ImageSwitch) findViewById(R.id.item_switch);
        statusText = (TextView) findViewById(R.id.status_text);
        // The values are read by position, in this order: title, text, icon, status text,
        // showText, showSwitch, split line. Reordering the styleable array would silently swap
        // these reads.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.Styleable.SettingItemAttr);
        title = typedArray.getString(0);
        String text = typedArray.getString(1);
        Drawable drawable = typedArray.getDrawable(2);
        // Each of the three flags is true when its attribute is absent.
        boolean isShowSplitLine = typedArray.getBoolean(6, true);
        boolean showSwitch = typedArray.getBoolean(5, true);
        boolean showText = typedArray.getBoolean(4, true);
        String statusTextValue = typedArray.getString(3);
        // The array is recycled only after the last read, because reading from it afterwards is
        // not allowed.
        typedArray.recycle();
        setBackgroundColor(getResources().getColor(android.R.color.white));
        ViewUtils.setImageDrawable2(this, R.id.item_icon, drawable);
        ViewUtils.setText2(this, R.id.item_text, text);
        if (!isShowSplitLine) {
            findViewById(R.id.item_line).setVisibility(GONE);
        }

        // Both flags can only make a view visible. When a flag is false, the view keeps whatever
        // visibility the layout gives it.
        if (showSwitch) {
            switchView.setVisibility(VISIBLE);
        }

        if(showText) {
            statusText.setVisibility(VISIBLE);
            // A missing or empty attribute leaves the layout's own status text in place.
            if (!TextUtils.isEmpty(statusTextValue)) {
                statusText.setText(statusTextValue);
            }
        }
    }

    public boolean isChecked(){
        return switchView.isOn();
    }

    public void setStatusText(String statusText) {
        this.statusText.setText(statusText);
    }

    public void setStatusTextVisible(boolean visible) {
        statusText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Maps the boolean onto the switch's turnOn or turnOff call.
     */
    public void setSwitch(boolean isOn) {
        if (isOn){
            switchView.turnOn();
        }else {
            switchView.turnOff();
        }
    }

}
