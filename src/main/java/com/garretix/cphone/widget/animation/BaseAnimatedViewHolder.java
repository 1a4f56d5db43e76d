/*
 * An abstract RecyclerView view holder whose subclasses run their own enter and exit animations
 * and report progress through the given ViewPropertyAnimatorListener. onAnimateIn and onAnimateOut
 * are empty hooks that subclasses may override.
 */
package com.garretix.cphone.widget.animation;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseAnimatedViewHolder extends RecyclerView.ViewHolder {

    public abstract void animateIn(ViewPropertyAnimatorListener listener);

    public void onAnimateIn() { }

    public abstract void animateOut(ViewPropertyAnimatorListener listener);

    public void onAnimateOut() { }

    protected BaseAnimatedViewHolder(View itemView) {
        super(itemView);
    }
}
