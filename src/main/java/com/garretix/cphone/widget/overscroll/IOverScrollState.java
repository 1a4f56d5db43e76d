/*
 * Four integer constants naming the over-scroll states passed to the listeners.
 */
package com.garretix.cphone.widget.overscroll;

public interface IOverScrollState {

    int STATE_IDLE = 0;

    int STATE_DRAG_START_SIDE = 1;

    int STATE_DRAG_END_SIDE = 2;

    int STATE_BOUNCE_BACK = 3;
}
