/*
 * Contract for an over-scroll decorator that exposes its view and current state, accepts
 * listeners, and can detach.
 */
package com.garretix.cphone.widget.overscroll;

import android.view.View;

public interface IOverScrollDecor {

    View getView();

    int getCurrentState();

    void setOverScrollUpdateListener(IOverScrollUpdateListener listener);

    void setOverScrollStateListener(IOverScrollStateListener listener);

    void detach();
}
