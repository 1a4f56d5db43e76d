/*
 * Full-area overlay shown while switching devices: a background with a centred PlayLoadingPanel,
 * faded in by show and out by hide over 400 ms each. It consumes every touch in its area while
 * visible, so views beneath cannot be used. isShowing reports the latest requested state, which
 * changes when show or hide is called, not when a fade finishes.
 */
package com.garretix.cphone.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.garretix.cphone.R;

public class SwitchDeviceLoadingPanel extends RelativeLayout {

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private PlayLoadingPanel loadingPanel;
    private boolean showing = false;

    public SwitchDeviceLoadingPanel(Context context) {
        this(context, null);
    }

    public SwitchDeviceLoadingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.startup_activity_bkg);

        loadingPanel = new PlayLoadingPanel(getContext());
        loadingPanel.setLoadingText("正在切换设备");
        loadingPanel.setLoadingImages(R.drawable.loading_grey_bg, R.drawable.loading_green_high_light);
        loadingPanel.setVisibility(VISIBLE);

        // The inner panel is built in code, sized square from play_page_loading_image_size and
        // centred in this panel.
        int size = getResources().getDimensionPixelSize(R.dimen.play_page_loading_image_size);
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(loadingPanel, layoutParams);
    }

    /**
     * 淡入显示视图
     */
    public void show() {
        showing = true;
        // Listeners are removed before cancelling so the pending hide's end callback cannot set
        // this view GONE after a show.
        if (hideAnimator != null) {
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
        }
        showAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is restored when the fade starts, and the inner panel's own 250 ms
                // delay means its animation appears during this fade.
                SwitchDeviceLoadingPanel.this.setVisibility(VISIBLE);
                loadingPanel.showLoading();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.setRepeatMode(ValueAnimator.REVERSE);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.setDuration(400);
        showAnimator.start();
    }

    /**
     * 隐藏视图
     */
    public void hide() {
        hideAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel becomes GONE only after fading out, so a show called mid-fade must
                // cancel this animator first, as show does.
                SwitchDeviceLoadingPanel.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.setRepeatMode(ValueAnimator.REVERSE);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.setDuration(400);
        hideAnimator.start();
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps touches from reaching the inner panel, and returning true
        // in onTouchEvent consumes them so nothing behind this overlay receives them.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
