package com.garretix.cphone.widget.overscroll;

/**
 * Listener that will be called whenever the value of the over-scroll offset changes.
 */
public interface IOverScrollUpdateListener {

    /**
     * This method is called whenever the value of the over-scroll offset changes.
     *
     * @param decor      Over-scroll effect decorator.
     * @param state      Current over-scroll state. See {@link IOverScrollState}.
     * @param offset     Over-scroll offset.
     */
    public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
}
