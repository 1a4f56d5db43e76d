/*
 * Checkbox built from an image and a text inflated from ctrl_chekcbox; tapping anywhere on the row
 * flips the checked state, swaps the image and notifies the listener. Initial text and state come
 * from XML.
 */
package com.garretix.cphone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.garretix.cphone.R;
import com.garretix.cphone.StyleableRes;
import com.garretix.util.ViewUtils;

public class QcCheckBox extends LinearLayout implements View.OnClickListener {
    private boolean checked = false;
    CompoundButton.OnCheckedChangeListener checkedChangeListener = null;

    public QcCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ctrl_chekcbox, this, true);

        setOnClickListener(this);

        // Styleable indices: 0 label text, 1 initial checked state (default false).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.DefinitionItemStyleable.QcCheckBox);
        String text = typedArray.getString(0);
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }

        setCheck(typedArray.getBoolean(1, false));

        typedArray.recycle();
    }

    @Override
    public void onClick(View v) {

        setCheck(!checked);
        if (null != checkedChangeListener) {
            // Null is passed as the button because this row is not a CompoundButton; listeners
            // must not use that argument.
            checkedChangeListener.onCheckedChanged(null, checked);
        }

    }

    /**
     * Programmatic changes here update the image but never call the listener; only clicks notify.
     */
    public void setCheck(boolean isChecked) {
        this.checked = isChecked;
        ViewUtils.setImageResource2(this, R.id.check_image, isChecked ? R.drawable.check_selected : R.drawable.check_unselected);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setText(String text) {
        ViewUtils.setText2(this, R.id.check_text, text);
    }
}
