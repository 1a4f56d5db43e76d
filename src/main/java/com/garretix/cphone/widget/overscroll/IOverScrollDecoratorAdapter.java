/*
 * Reports a view and whether its content sits at either scroll edge.
 */
package com.garretix.cphone.widget.overscroll;

import android.view.View;

public interface IOverScrollDecoratorAdapter {

    View getView();

    boolean isInAbsoluteStart();

    boolean isInAbsoluteEnd();
}
