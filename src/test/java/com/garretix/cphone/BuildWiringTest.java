package com.garretix.cphone;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garretix.cphone.widget.TabIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The manifest, aapt's resources and Robolectric are wired: one of the app's own views uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildWiringTest {
    @Test
    public void tabIndicatorShowsItsTabsFromTheAppResources() {
        TabIndicator indicator = new TabIndicator(RuntimeEnvironment.getApplication(), null);
        indicator.setTabCount(3);
        indicator.setCurrentTab(1);
        assertEquals(3, indicator.getChildCount());
        ImageView current = (ImageView) indicator.getChildAt(1);
        assertEquals(0xFF2E7D32, ((BitmapDrawable) current.getDrawable()).getBitmap().getPixel(8, 8));
        assertEquals("com.garretix.cphone", RuntimeEnvironment.getApplication().getPackageName());
    }
}
