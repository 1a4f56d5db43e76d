/*
 * Builds a bottom-navigation item by inflating a fixed layout into itself and filling its text and
 * icon from XML attributes.
 */
package com.garretix.cphone.desktop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.garretix.cphone.R;
import com.garretix.cphone.StyleableRes;
import com.garretix.cphone.widget.BaseItemCtrl;
import com.garretix.util.ViewUtils;

/**
 * 主页底部导航栏Menu项
 */
public class DesktopBottomItem extends BaseItemCtrl {

    public DesktopBottomItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        // Attaches the layout's children directly to this item, so the R.id.item_text and
        // R.id.item_icon lookups below find them.
        LayoutInflater.from(context).inflate(
                R.layout.ctrl_main_page_bottom_item
                , this, true);

        if (attrs != null) {
            // Reads indexes 1 (text) and 3 (icon) of the item attribute set. When attrs is null,
            // this binding is skipped and the layout's defaults stay.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.DefinitionItemStyleable.ItemAttr);
            //ctrl arrtibutes
            String _text = a.getString(1);
            Drawable _icon = a.getDrawable(3);

            ViewUtils.setText2(this, R.id.item_text, _text);
            ViewUtils.setImageDrawable2(this, R.id.item_icon, _icon);
            // Recycling is required after use; the text and icon have already been copied out by
            // this point.
            a.recycle();
        }
    }

    @SuppressWarnings("unused")
    public void setIcon(int resId) {
        ViewUtils.setImageResource2(this, R.id.item_icon, resId);
    }
}
