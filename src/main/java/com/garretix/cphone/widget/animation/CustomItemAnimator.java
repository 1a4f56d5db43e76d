package com.garretix.cphone.widget.animation;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the task list: the default add/remove/move/change animations.
 */
public class CustomItemAnimator extends DefaultItemAnimator {
}
