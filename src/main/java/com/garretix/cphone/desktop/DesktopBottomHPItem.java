/*
 * Draws a bottom-bar item that adds a progress ring, a translucent background circle and an
 * optional count badge on top of the inflated icon and text. initAttributes sizes the ring from
 * the icon dimension and builds the four paints. onMeasure records the measured width, and onDraw
 * uses it to centre the ring horizontally. setProgress and setBadgeCount only store values and
 * request a redraw, so callers may use them at any time after construction.
 */
package com.garretix.cphone.desktop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.garretix.cphone.R;
import com.garretix.util.DensityUtil;

/**
 * 主页底部导航栏项带百分比
 */
public class DesktopBottomHPItem extends DesktopBottomItem {
    /**
     * Ring stroke width in pixels; initAttributes replaces the initial value with 2dp.
     */
    private float strokeWidth = 8F;
    private float iconCenterY;      //图标的y位置
    private float iconRadius;       //图标的半径
    private float itemWidth;        //图标所在布局的宽度，用来做图标x轴位置的偏移
    private int maxProgress;       //百分比中的最大值
    private Paint bgPaint;         //图标的背景
    private Paint progressPaint;    //图标的进度
    private Paint badgePaint;         //徽标的背景
    private Paint badgeTextPaint;    //徽标的文字
    private int badgeCount = 0;
    private int progress;   //百分比

    public DesktopBottomHPItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the ring's diameter plus one stroke width for AT_MOST or UNSPECIFIED specs, and the
     * spec's own size for EXACTLY. With a 48px icon and an 8px stroke, the result is 48 + 8 = 56.
     */
    public int measureDimension(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.UNSPECIFIED) {
            size = (int) (iconRadius * 2 + strokeWidth);
            return size;
        } else {
            return size;
        }
    }

    /**
     * 设置百分比
     *
     * @param progress
     */
    public void setProgress(int progress, int maxProgress) {
        this.progress = progress;
        this.maxProgress = maxProgress;
        // postInvalidate lets the new values be drawn even when this is called off the UI thread.
        postInvalidate();
    }


    @Override
    protected void initAttributes(Context context, AttributeSet attrs) {
        // The parent inflates the item layout and binds its text and icon before the ring is set
        // up.
        super.initAttributes(context, attrs);
        // The item inflates children into itself, so it is a ViewGroup, and ViewGroups skip onDraw
        // unless willNotDraw is cleared.
        setWillNotDraw(false);
        strokeWidth = DensityUtil.dp2px(context, 2f);
        // The centre sits half an icon below the same 10dp top offset that onDraw uses for the
        // arc's bounds, so the circle and the arc stay concentric vertically.
        iconCenterY = getResources().getDimensionPixelSize(R.dimen.main_page_bottom_item_icon_size) / 2F + DensityUtil.dp2px(getContext(), 10f);
        iconRadius = getResources().getDimensionPixelSize(R.dimen.main_page_bottom_item_icon_size) / 2F;
        bgPaint = new Paint();
        bgPaint.setColor(Color.argb(125, 255, 255, 255));
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
        // The background ring is a 1dp stroke, thinner than the 2dp progress stroke drawn over it.
        bgPaint.setStrokeWidth(DensityUtil.dp2px(context, 1F));

        progressPaint = new Paint();
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.task_manager_green));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        badgePaint = new Paint();
        badgePaint.setColor(ContextCompat.getColor(getContext(), R.color.task_manager_green));
        badgePaint.setAntiAlias(true);

        badgeTextPaint = new Paint();
        badgeTextPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
        badgeTextPaint.setAntiAlias(true);
        badgeTextPaint.setTextSize(DensityUtil.sp2px(context, 10f));
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF oval = new RectF();
        // r is the ring's diameter, not its radius.
        int r = (int) (iconRadius * 2);
        int left = (int) ((itemWidth - r) / 2);
        int top = DensityUtil.dp2px(getContext(), 10f);
        int right = left + r;
        int bot = r + top;

        // Grows the arc's bounds by 2px on every side, so the progress stroke sits slightly
        // outside the background circle.
        oval.set(left - 2, top - 2, right + 2, bot + 2);
        //背景
        canvas.drawCircle(getWidth() / 2, iconCenterY, iconRadius, bgPaint);
        //圆弧
        canvas.drawArc(oval, -90, (progress / (float) maxProgress) * 360, false, progressPaint);
        //徽标
        if (badgeCount > 0) {
            // The badge is an 8dp-radius dot whose centre is 7dp left of the ring's right edge and
            // 7dp below its top, so it overlaps the ring's top-right corner.
            canvas.drawCircle(right - DensityUtil.dp2px(getContext(), 7f), top + DensityUtil.dp2px(getContext(), 7f), DensityUtil.dp2px(getContext(), 8f), badgePaint);
            // The count text's left edge sits 10dp left of the ring's right edge, with its
            // baseline 10dp below the top, so a single digit lands inside the dot.
            canvas.drawText(String.valueOf(badgeCount), (right - DensityUtil.dp2px(getContext(), 10f)), (top + DensityUtil.dp2px(getContext(), 10f)), badgeTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // itemWidth is taken from the measured width between the two measure passes. onDraw uses it
        // to centre the ring.
        itemWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
