package com.garretix.cphone.widget.overscroll;

/**
 * Receives each state change as a pair of IOverScrollState values, old first.
 */
public interface IOverScrollStateListener {

    /**
     * This method is called whenever the over-scroll state changes.
     *
     * @param decor      Over-scroll effect decorator.
     * @param oldState   Previous state. See {@link IOverScrollState}.
     * @param newState   New state. See {@link IOverScrollState}.
     */
    public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
