/*
 * Playback loading overlay inflated from play_loading_panel: a cover image pulsing in alpha over a
 * loading image, a main text and an optional sub text. showLoading only schedules the reveal 250
 * ms later, and hideLoading cancels that pending reveal and hides the views at once, so a hide
 * within 250 ms means the overlay never appears. It reuses the LoadingPanel attribute set but
 * reads only the text and size.
 */
package com.garretix.cphone.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.StyleableRes;

public class PlayLoadingPanel extends RelativeLayout {

    private ImageView coverView;
    private ImageView loadingView;
    private TextView contentView;
    private ObjectAnimator animator;
    private Runnable showTask;

    public PlayLoadingPanel(Context context) {
        this(context, null);
    }

    public PlayLoadingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.play_loading_panel, this, true);

        coverView = (ImageView) findViewById(R.id.v_anim_cover);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        contentView = (TextView) findViewById(R.id.tv_loading_content);

        if (attrs != null) {
            // Index 0, the image, is not read here; images come from setLoadingImages.
            TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.DefinitionItemStyleable.LoadingPanel);
            CharSequence text = array.getText(2);
            int size = array.getDimensionPixelSize(1, 0);
            array.recycle();
            if (!TextUtils.isEmpty(text)) {
                contentView.setText(text);
            }

            if (size > 0) {
                loadingView.getLayoutParams().width = size;
                loadingView.getLayoutParams().height = size;
            }
        }

    }

    /**
     * 延迟250ms后显示Loading
     */
    public void showLoading() {
        // Views become visible only when the runnable fires after 250 ms, unless hideLoading came
        // first. Each call creates a fresh pulse animator.
        postDelayed(showTask = new Runnable() {
            @Override
            public void run() {
                coverView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                // Alpha goes 0 to 1 and back to 0 every 2 s, reversed and repeated without end.
                animator = ObjectAnimator.ofFloat(coverView, "alpha", 0, 1, 0);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(2000);
                animator.start();
            }
        }, 250);
    }

    public void setLoadingImages(@DrawableRes int loadingRes, @DrawableRes int coverRes) {
        // The pulse animator targets the cover view itself, so images can be swapped before or
        // after showLoading.
        loadingView.setImageResource(loadingRes);
        coverView.setImageResource(coverRes);
    }

    public void hideLoading() {
        // Removes the pending reveal if it has not yet run; showTask holds the runnable from the
        // latest showLoading.
        removeCallbacks(showTask);
        if (animator != null) {
            // Limits the pulse's repeats instead of cancelling it, so the animator stops looping;
            // the views are hidden below regardless.
            animator.setRepeatCount(1);
        }
        loadingView.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * 显示Loading的副提示文字
     *
     * @param text 文字
     */
    public void setLoadingSubText(CharSequence text) {
        // Looked up on each call rather than stored; the sub text stays hidden until this is first
        // called.
        TextView subContentView = (TextView) findViewById(R.id.tv_loading_sub_content);
        subContentView.setVisibility(View.VISIBLE);
        subContentView.setText(text);
    }

    /**
     * 设置Loading的提示文字
     *
     * @param text 文字
     */
    public void setLoadingText(CharSequence text) {
        contentView.setText(text);
    }
}
