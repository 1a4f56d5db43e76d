/*
 * Draws a semicircular progress gauge across the screen width: a grey background arc with rounded
 * ends, overlaid by a gradient arc that sweeps clockwise from the left end. Geometry is computed
 * once in the constructor from the display width and dp paddings, not from the view's measured
 * size. setPercent sets a clamped target, and onDraw moves toward it by redrawing itself in 0.01
 * steps.
 */
package com.garretix.cphone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.garretix.cphone.R;
import com.garretix.util.DensityUtil;

public class HPProgress extends View {

    private float[] centers = new float[2];
    private Paint progressPaint;
    private Paint bgStartCapPaint;
    private Paint bgEndCapPaint;
    private Paint bgArcPaint;
    private Paint startCapPaint;
    private Paint endCapPaint;
    private RectF bgRect;
    private RectF endCapRect;
    private int viewWidth;
    private float strokeWidth = 40f;
    private float arcRadius = 80f;
    private float paddingLeft = 150;
    private float paddingRight = 150;
    private float paddingTop = 150;
    private float paddingBottom = 250;
    private float targetPercent = 0;
    private float currentPercent = 0;

    public HPProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initDimensions(){
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        strokeWidth = DensityUtil.dpToPx(getContext(),15.0f);
        paddingLeft = DensityUtil.dpToPxInt(getContext(),40);
        paddingRight = DensityUtil.dpToPxInt(getContext(),40);
        paddingBottom = DensityUtil.dpToPxInt(getContext(),70);
        paddingTop =DensityUtil.dpToPx(getContext(),10.0f);
        centers[0] = viewWidth/2.0f;
        // Centre y is the radius plus the top padding, so the arc's top sits at paddingTop. For
        // example, at 1080 px wide with 3 px per dp: side paddings 120, top 30, centre (540, 450),
        // radius 420.
        centers[1] = (viewWidth - (paddingLeft+paddingRight))/2.0f + paddingTop;
        arcRadius = centers[0] - paddingLeft;

    }

    private void initPaints(){
        initDimensions();
        progressPaint = new Paint();
        bgArcPaint = new Paint();
        startCapPaint = new Paint();
        endCapPaint = new Paint();

        bgStartCapPaint = new Paint();
        bgEndCapPaint = new Paint();



        // With those numbers the oval is (120, 30, 960, 870), an 840 px square centred on (540,
        // 450), matching centers and arcRadius.
        bgRect = new RectF(paddingLeft, paddingTop, viewWidth - paddingRight, viewWidth - paddingBottom);
        endCapRect = new RectF();
        int[] colors = new int[2];
        colors[0] = ContextCompat.getColor(getContext(), R.color.user_info_pb_color_start);
        colors[1] =  ContextCompat.getColor(getContext(),R.color.user_info_pb_color_end);
        // The gradient runs horizontally from x 0 to the oval's right edge and is shared by the
        // progress arc and both its caps, so cap colour matches the arc beneath.
        Shader shader = new LinearGradient(0,bgRect.centerY(),bgRect.right,bgRect.centerY(),colors, null, Shader.TileMode.CLAMP);
        progressPaint.setShader(shader);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        startCapPaint.setStyle(Paint.Style.FILL);
        startCapPaint.setAntiAlias(true);
        startCapPaint.setShader(shader);
        startCapPaint.setStrokeWidth(strokeWidth);
        endCapPaint.setStyle(Paint.Style.FILL);
        endCapPaint.setAntiAlias(true);
        endCapPaint.setShader(shader);
        endCapPaint.setStrokeWidth(strokeWidth);


        bgArcPaint.setColor(ContextCompat.getColor(getContext(),R.color.user_info_pb_color_bg));
        bgArcPaint.setStyle(Paint.Style.STROKE);
        bgArcPaint.setAntiAlias(true);
        bgArcPaint.setStrokeWidth(strokeWidth);

        bgStartCapPaint.setStyle(Paint.Style.FILL);
        bgStartCapPaint.setAntiAlias(true);
        bgStartCapPaint.setColor(ContextCompat.getColor(getContext(),R.color.user_info_pb_color_bg));
        bgStartCapPaint.setStrokeWidth(strokeWidth);

        bgEndCapPaint.setStyle(Paint.Style.FILL);
        bgEndCapPaint.setAntiAlias(true);
        bgEndCapPaint.setColor(ContextCompat.getColor(getContext(),R.color.user_info_pb_color_bg));
        bgEndCapPaint.setStrokeWidth(strokeWidth);

        // A strokeWidth-sized square centred on the arc's right end, at (centre x + radius, centre
        // y).
        this.endCapRect.set(centers[0] + arcRadius - strokeWidth/2.0f,centers[1] - strokeWidth/2.0f, centers[0]
                + arcRadius + strokeWidth/2.0f, centers[1] + strokeWidth/2.0f);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(bgRect, 180, 180, false, bgArcPaint);
        canvas.drawCircle(centers[0] - arcRadius,centers[1], strokeWidth/2.0f,
                bgStartCapPaint);
        // Sweeping 0 to 180 degrees with the centre included fills the lower half-disc, rounding
        // the flat right end of the background stroke.
        canvas.drawArc(this.endCapRect, 0, 180, true, bgEndCapPaint);

        canvas.drawArc(bgRect, 180, 180 * currentPercent, false, progressPaint);
        canvas.drawCircle(centers[0] - arcRadius,centers[1], strokeWidth/2.0f,
                startCapPaint);
        // The moving cap's angle is 180·p − 90 degrees: p = 0 gives the left end, p = 0.5 gives
        // (cx, cy − r) at the top, p = 1 the right end.
        canvas.drawCircle((float)(centers[0] + Math.sin((180 * currentPercent-90) * (Math.PI / 180)) * arcRadius),
                (float)(centers[1] - Math.cos((180  * currentPercent-90)* (Math.PI / 180)) * arcRadius), strokeWidth/2.0f,
                endCapPaint);

        // Each frame adds 0.01 and requests another draw, so animating to 0.5 takes about 50
        // frames.
        if(currentPercent < targetPercent){
            currentPercent += 0.01f;
            invalidate();
        }

    }

    public void setPercent(float percent){
        // Progress always replays from empty, even when the new target is below the old one.
        currentPercent = 0;
        // Out-of-range input is clamped: 1.4 becomes 1 and −0.2 becomes 0.
        if(percent > 1){
            targetPercent = 1;
        }else if (percent < 0) {
            targetPercent = 0;
        }else {
            targetPercent = percent;
        }
        invalidate();
    }
}
