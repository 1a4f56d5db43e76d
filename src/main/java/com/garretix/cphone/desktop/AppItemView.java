/*
 * Shows one desktop entry as an icon, title, status label, new-tip badge and delete badge, and
 * passes its taps to an ItemSelectListener. A click on the delete badge goes to onItemLongPressed,
 * any other click goes to onItemViewSelected, and a long press goes to onItemSelected. The setters
 * fill the view. setStatus must run before setIcon(String), because a nonzero status makes the
 * network icon load through the shared darkening transformation. updateMode and setCanDelete
 * together decide whether the delete badge shows.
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
import com.garretix.cphone.StyleableRes;
import com.garretix.cphone.base.AppHelper;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.widget.BaseItemCtrl;
import com.garretix.cphone.widget.ItemSelectListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class AppItemView extends BaseItemCtrl implements View.OnClickListener, View.OnLongClickListener {


    /**
     * Created lazily on the first URL icon and then shared by every instance, so every view hands
     * Picasso the same transformation object.
     */
    private static Transformation transformation = null;
    private String itemId;
    private ImageView itemIcon;
    private ImageView newTipIcon;
    private TextView titleView;
    private TextView statusView;
    private ImageView deleteIcon;
    private ItemSelectListener eventHandler = null;
    private boolean canDelete = true;
    /**
     * 0 hides the status label, while 1 and 2 show it and darken the network icon.
     */
    private int status = 0;
    private static ColorMatrixColorFilter grayFilter = null;
    private static ColorMatrix grayMatrix = new ColorMatrix();
    // Darkens the icons of apps that are under review or were rejected
    static {
        // R, G and B each keep their value minus 190, and alpha is unchanged. Results clamp at 0,
        // so a channel of 200 becomes 10 and anything up to 190 becomes 0.
        grayMatrix.set(new float[]{ 1, 0, 0, 0, -190,
                0, 1, 0, 0, -190,
                0, 0, 1, 0, -190,
                        0, 0, 0, 1, 0 });
        grayFilter = new ColorMatrixColorFilter(grayMatrix);
    }

    public AppItemView(Context context) {
        super(context, null);
    }

    public void showNewTip() {
        this.newTipIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.ctrl_main_page_app_item, this, true);
        setOnClickListener(this);
        setOnLongClickListener(this);

        this.itemIcon = (ImageView) findViewById(R.id.item_icon);
        this.newTipIcon = (ImageView) findViewById(R.id.item_new_tips_icon);
        this.titleView = (TextView) findViewById(R.id.item_text);
        this.statusView = (TextView) findViewById(R.id.status_text);
        this.deleteIcon = (ImageView) findViewById(R.id.delete_icon);
        this.deleteIcon.setOnClickListener(this);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.DefinitionItemStyleable.ItemAttr);

            // Index 1 is read as the title and index 3 as the icon. Both values are taken out of
            // the TypedArray before recycle, so recycling before applying them is fine.
            String text = a.getString(1);
            Drawable icon = a.getDrawable(3);
            a.recycle();

            if (!TextUtils.isEmpty(text)) {
                this.setText(text);
            }

            if (icon != null) {
                setIcon(icon);
            }
        }
    }

    /**
     * In S_Normal the delete badge is hidden. In S_Delete it is shown and pulsed from scale 1 to
     * 1.3 and back, but only while canDelete is true. Any other state, or S_Delete with canDelete
     * false, changes nothing. If deleteItem equals this item's id, the app icon pulses too; an
     * empty string matches no item.
     */
    public void updateMode(DesktopManager.DesktopState state, final String deleteItem) {
        if (state == DesktopManager.DesktopState.S_Normal) {
            deleteIcon.setVisibility(View.GONE);
        } else if (state == DesktopManager.DesktopState.S_Delete && canDelete) {
            deleteIcon.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(deleteIcon, "scaleX", 1, 1.3f, 1);
            anim.start();
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(deleteIcon, "scaleY", 1, 1.3f, 1);
            anim1.start();

            if (!TextUtils.isEmpty(deleteItem) && deleteItem.equals(itemId)) {
                anim = ObjectAnimator.ofFloat(itemIcon, "scaleX", 1, 1.3f, 1);
                anim.start();
                anim1 = ObjectAnimator.ofFloat(itemIcon, "scaleY", 1, 1.3f, 1);
                anim1.start();
            }
        }
    }

    public void hideNewTip() {
        this.newTipIcon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The delete badge's listener is this object (set in initAttributes), so its taps arrive
        // here carrying its id.
        if (v.getId() == R.id.delete_icon) {
            eventHandler.onItemLongPressed(itemId);
        } else {
            eventHandler.onItemViewSelected(itemId, v);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        eventHandler.onItemSelected(itemId);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public void setCanDelete(boolean canDelete) {
        // This only hides the badge: passing true does not show it, which is left to the next
        // updateMode call.
        if(!canDelete) {
            deleteIcon.setVisibility(GONE);
        }
        this.canDelete = canDelete;
    }

    public void setEventHandler(ItemSelectListener handler) {
        this.eventHandler = handler;
    }

    public void setIcon(int resId) {
        // Ids of 0 or below are ignored, so a zero slot leaves the current icon in place.
        if (resId > 0) {
            this.itemIcon.setImageResource(resId);
        }
    }

    public void setIcon(Drawable resId) {
        if (resId != null) {
            this.itemIcon.setImageDrawable(resId);
        }
    }

    public void setIcon(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            if (transformation == null) {
                transformation = new GrayscaleTransformation();
            }
            RequestCreator request =  Picasso.with(ThisApplication.getInstance().getApplicationContext()).load(iconUrl);
            // Status is read here, so it must already be set; with status 0 the plain image is
            // loaded. The same default drawable fills the view while loading and after a failed
            // load.
            if (status != 0) {
                request.transform(transformation);
            }
            request.placeholder(R.drawable.main_page_app_default_icon).error(R.drawable.main_page_app_default_icon).into(itemIcon);
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setStatus(int status) {
        this.status = status;
        // Values other than 0, 1 and 2 are stored in status but leave the label as it was.
        switch (this.status) {
            case 0: {
                statusView.setVisibility(View.GONE);
                break;
            } case 1: {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("审核中");
                break;
            } case 2: {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("未通过");
                break;
            }
        }
    }

    public void setText(String title) {
        title = AppHelper.abbreviateName(title);
        this.titleView.setText(title);
    }

    /**
     * Draws the source through grayFilter, which darkens its colors, into a new bitmap of the same
     * size and config.
     */
    private static class GrayscaleTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            try {
                // 创建一个与原有的位图相同大小、相同质量的新可变位图
                Bitmap grayBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
                // 新建画笔(采用了指定的颜色过滤器)
                Paint p = new Paint();

                p.setColorFilter(grayFilter);
                Canvas canvas = new Canvas(grayBitmap);
                // 把原有位图绘制到新的位图中
                canvas.drawBitmap(source, 0, 0, p);
                // Picasso requires the source to be recycled when a new bitmap is returned. If
                // anything above throws, the untouched source is returned instead.
                source.recycle();
                source = grayBitmap;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return source;

        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so darkened results are cached apart from
            // plain loads of the same URL.
            return "filter";
        }
    }
}
