/*
 * Loading indicator inflated from ctrl_loading_panel: an image above a text, both optionally set
 * from XML. startLoading runs two animations together on the image, a vertical bobbing motion and
 * a frame animation, and stopLoading halts both; repeated starts replace rather than stack them.
 */
package com.garretix.cphone.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.StyleableRes;

public class LoadingPanel extends RelativeLayout {

    private ImageView loadingImage;
    private TextView contentText;

    private ObjectAnimator rotationAnimator = null;
    private AnimationDrawable frameAnimation = null;

    public LoadingPanel(Context context) {
        this(context, null);
    }

    public LoadingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ctrl_loading_panel, this, true);

        loadingImage = (ImageView) findViewById(R.id.loading_image);
        contentText = (TextView) findViewById(R.id.tv_loading_content);

        if (attrs != null) {
            // Styleable indices: 0 image, 1 image size in pixels, 2 text; a size of 0 leaves the
            // layout's own size.
            TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.DefinitionItemStyleable.LoadingPanel);
            Drawable drawable = array.getDrawable(0);
            CharSequence text = array.getText(2);
            int size = array.getDimensionPixelSize(1, 0);
            array.recycle();
            if (drawable != null) {
                loadingImage.setImageDrawable(drawable);
            }

            if (!TextUtils.isEmpty(text)) {
                contentText.setText(text);
            }

            if (size > 0) {
                // Both width and height take the same size, keeping the image square.
                loadingImage.getLayoutParams().width = size;
                loadingImage.getLayoutParams().height = size;
            }
        }

    }

    private void startRotation() {
        // Cancelling any earlier animator first keeps two from driving translationY at once.
        cancelRotation();
        // Moves the image from 0 to 30 px up, then to 30 px down, over 2 s, plays it back in
        // reverse, and repeats forever after a 1 s initial delay.
        rotationAnimator = ObjectAnimator.ofFloat(loadingImage, "translationY", 0, -30, 30);
        rotationAnimator.setRepeatMode(ValueAnimator.REVERSE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setDuration(2000);
        rotationAnimator.setStartDelay(1000);
        rotationAnimator.start();
    }

    private void cancelRotation() {
        if (null != rotationAnimator) {
            rotationAnimator.cancel();
        }
    }

    private void startFrameAnimation() {
        if (null == frameAnimation) {
            // On first use the image is replaced with grey_loading, which must be an animation
            // drawable for the cast to succeed; this overrides any image from XML or
            // setLoadingImageResource.
            loadingImage.setImageResource(R.drawable.grey_loading);
            frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
        }
        // Stopping before starting restarts the sequence from its first frame even if it was
        // already running.
        frameAnimation.stop();
        frameAnimation.start();
    }

    private void stopFrameAnimation() {
        if (null != frameAnimation) {
            frameAnimation.stop();
        }
    }

    public void startLoading() {
        startRotation();
        startFrameAnimation();
    }

    public void stopLoading() {
        cancelRotation();
        stopFrameAnimation();
    }

    public void setLoadingImageResource(int resourceId) {
        loadingImage.setImageResource(resourceId);
    }

    public void setLoadingText(CharSequence text) {
        contentText.setText(text);
    }

    public void setLoadingText(String text) {
        contentText.setText(text);
    }
}
