/*
 * Empty implementations of the over-scroll update and state listener interfaces, nested in an
 * interface and therefore implicitly public static.
 */
package com.garretix.cphone.widget.overscroll;

public interface ListenerStubs {

    public static class OverScrollUpdateListenerStub implements IOverScrollUpdateListener {

        /**
         * Ignores every offset update; returns at once and keeps no state.
         */
        @Override
        public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {

        }
    }

    public static class OverScrollStateListenerStub implements IOverScrollStateListener {
        @Override
        public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {

        }
    }
}
