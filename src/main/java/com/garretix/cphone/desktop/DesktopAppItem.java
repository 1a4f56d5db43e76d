/*
 * Desktop icon view that shows a name, an icon, a review-status label, a new-tips badge and a
 * delete badge. It forwards taps, long presses and delete-badge taps, with its item id, to an
 * ItemEvent handler. setItemId and setEventHandler need to run before the user touches the item,
 * because the click handlers pass m_itemId straight to m_eventHandler. Icons loaded from a URL are
 * darkened through a shared static color-matrix filter whenever the status is not 0, so setStatus
 * has to come before setIcon(String) for the tint to apply.
 */
package com.garretix.cphone.desktop;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.base.UIHelper;
import com.garretix.cphone.widget.BaseItemCtrl;
import com.garretix.cphone.widget.ItemEvent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class DesktopAppItem extends BaseItemCtrl implements View.OnClickListener, View.OnLongClickListener {
    private ItemEvent m_eventHandler = null;
    private ImageView m_itemIcon;
    private ImageView m_newTips;
    private TextView  m_itemText;
    private ImageView m_deleteIcoon;
    private TextView  m_statusText;
    private String    m_itemId;

    /**
     * Defaults to true, so the delete badge appears in delete mode unless setCanDelete(false) was
     * called.
     */
    private boolean m_canDelete = true;


    private int m_status = 0; // 0:normal. 1:wait for check. 2:check fail.

    public DesktopAppItem(Context context) {
        super(context, null);
    }

    @Override
    protected void init(Context context, AttributeSet attributeSet) {
        // Inflating with attachToRoot true makes the layout's views children of this item, which
        // is why the findViewById calls below resolve.
        LayoutInflater.from(context).inflate(R.layout.ctrl_main_page_app_item, this, true);

        setOnClickListener(this);
        setOnLongClickListener(this);

        m_itemIcon      = (ImageView)findViewById(R.id.item_icon);
        m_newTips       = (ImageView)findViewById(R.id.item_new_tips_icon);
        m_itemText = (TextView)findViewById(R.id.item_text);
        m_statusText = (TextView)findViewById(R.id.status_text);

        m_deleteIcoon   = (ImageView)findViewById(R.id.delete_icon);
        // The badge gets its own listener; onClick tells badge taps from item taps by view id.
        m_deleteIcoon.setOnClickListener(this);

        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ItemAttr);
            // Text and icon are read from the ItemAttr styleable by position, and the array is
            // recycled before the values are applied.
            String itemText = typedArray.getString(1);
            Drawable itemIcon = typedArray.getDrawable(3);
            typedArray.recycle();

            if (!TextUtils.isEmpty(itemText)) {
                setText(itemText);
            }

            if (itemIcon != null) {
                setIcon(itemIcon);
            }
        }
    }

    public void showNewTipsIcon() {
        m_newTips.setVisibility(VISIBLE);
    }

    public void hideNewTipsIcon() {
        m_newTips.setVisibility(View.GONE);
    }


    public void setItemId(String itemId)
    {
        m_itemId = itemId;
    }

    public void setText(String text) {
        String itemText = UIHelper.processItemText(text);
        m_itemText.setText(itemText);
    }

    public void setCanDelete(boolean canDelete)
    {
        // Passing true does not show the badge; it only allows setItemMode to show it later.
        if (!canDelete) {
            m_deleteIcoon.setVisibility(View.GONE);
        }
        m_canDelete = canDelete;
    }

    public void setStatus(int status)
    {
        m_status = status;
        // Codes other than 0, 1 and 2 are stored but leave the label as it was.
        switch(m_status)
        {
            case 0:
            {
                m_statusText.setVisibility(GONE);
                break;
            }
            case 1:
            {
                m_statusText.setVisibility(VISIBLE);
                m_statusText.setText("审核中");
                break;
            }
            case 2:
            {
                m_statusText.setVisibility(VISIBLE);
                m_statusText.setText("未通过");
                break;
            }
        }
    }

    public void setIcon(Drawable itemDrawable) {
        if (itemDrawable != null) {
            m_itemIcon.setImageDrawable(itemDrawable);
        }
    }

    public void setIcon(int drawableResId) {
        // A zero or negative resource id is ignored and the current image is kept.
        if (drawableResId > 0) {
            m_itemIcon.setImageResource(drawableResId);
        }
    }

    public void setIcon(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            // Created lazily on the first URL load and shared by every item through the static
            // field.
            if (m_transformation == null) {
                m_transformation = new CustomTransformation();
            }

            RequestCreator creator = Picasso.with(ThisApplication.getInstance().getApplicationContext()).load(iconUrl);
            if (m_status != 0) {
                // 需要转换app状态的色彩
                creator.transform(m_transformation);
            }

            // The default app icon is shown while loading and replaces the image if the load
            // fails.
            creator.placeholder(R.drawable.main_page_app_default_icon).error(R.drawable.main_page_app_default_icon).into(m_itemIcon);
        }
    }

    /**
     * Picasso includes a transformation's key in its cache key, so darkened and plain copies of
     * the same URL are cached apart.
     */
    private static Transformation m_transformation = null;

    private static ColorMatrixColorFilter m_filter = null;
    private static ColorMatrix            ms_colorMatrix = new ColorMatrix();

    static {
        // The fifth column adds this offset to R, G and B with clamping, so a channel of 255
        // becomes 65, any channel at or below 190 becomes 0, and alpha is unchanged.
        float brightness = -190.0f;
        ms_colorMatrix.set(new float[] {
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0
        });

        m_filter = new ColorMatrixColorFilter(ms_colorMatrix);
    }

    private static void transformBitmap(Drawable drawable) {
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        drawable.mutate();
        drawable.setColorFilter(m_filter);
    }

    private static class CustomTransformation implements com.squareup.picasso.Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap bitmap = source;
            try {
                // Draws the source through the filter onto a new bitmap of the same size and
                // config, then recycles the source because a new bitmap replaces it.
                bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                Paint paint = new Paint();
                paint.setColorFilter(m_filter);

                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(source, 0, 0, paint);
                source.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                // If any step throws, the untouched source is returned and the icon appears
                // without the tint.
                bitmap = source;
            }

            return bitmap;
        }

        @Override
        public String key() {
            return "filter";
        }
    }

    /**
     * Normal mode hides the badge. Delete mode shows it on deletable items with a 1 to 1.3 to 1
     * pulse on both axes, and also pulses the icon of the item whose id equals exceptItemId.
     */
    public void setItemMode(DesktopControler.ItemMode mode, String exceptItemId) {
        if (mode == DesktopControler.ItemMode.S_Normal) {
            m_deleteIcoon.setVisibility(View.GONE);
        } else if (mode == DesktopControler.ItemMode.S_Delete && m_canDelete) {
            m_deleteIcoon.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(m_deleteIcoon, "scaleX", 1f, 1.3f, 1f);
            animator.start();

            animator = ObjectAnimator.ofFloat(m_deleteIcoon, "scaleY", 1f, 1.3f, 1f);
            animator.start();

            if (!TextUtils.isEmpty(exceptItemId) && exceptItemId.equals(m_itemId)) {
                animator = ObjectAnimator.ofFloat(m_itemIcon, "scaleX", 1f, 1.3f, 1f);
                animator.start();

                animator = ObjectAnimator.ofFloat(m_itemIcon, "scaleY", 1f, 1.3f, 1f);
                animator.start();
            }
        }
    }

    public void setEventHandler(ItemEvent eventHandler) {
        this.m_eventHandler = eventHandler;
    }

    @Override
    public void onClick(View view) {
        // The badge and the item share this listener, so the view id decides between a delete and
        // a normal tap.
        if (view.getId() == R.id.delete_icon) {
            m_eventHandler.onDeleteClick(m_itemId);
        } else {
            m_eventHandler.onItemClick(m_itemId, view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        m_eventHandler.onItemLoginClick(m_itemId);
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}
