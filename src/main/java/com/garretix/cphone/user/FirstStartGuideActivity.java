/*
 * Shows a full-screen first-launch guide that pages through four images in a ViewPager. One of
 * four indicator images is highlighted for the selected page, and the start button becomes
 * clickable only on the last page. Tapping it marks the first startup as done in AppPrefs, opens
 * DesktopActivity and finishes this activity. GuidePagerAdapter creates each page as a plain
 * ImageView and tears it down when the pager drops it.
 */
package com.garretix.cphone.user;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garretix.cphone.R;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.desktop.DesktopActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动引导页
 */

public class FirstStartGuideActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ImageView indicator1, indicator2, indicator3, indicator4;


    /**
     * The indicators and images are fixed at four; adding a page means adding an indicator and a
     * case in onPageSelected.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        indicator1 = (ImageView) findViewById(R.id.pager1);
        indicator2 = (ImageView) findViewById(R.id.pager2);
        indicator3 = (ImageView) findViewById(R.id.pager3);
        indicator4 = (ImageView) findViewById(R.id.pager4);

        ArrayList<Integer> imageResIds = new ArrayList<>();
        imageResIds.add(R.drawable.guide_1);
        imageResIds.add(R.drawable.guide_2);
        imageResIds.add(R.drawable.guide_3);
        imageResIds.add(R.drawable.guide_4);
        GuidePagerAdapter adapter = new GuidePagerAdapter(imageResIds);
        // ViewPager raises limits below 1 to 1, so one page on each side of the current one is
        // still kept.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        // The button starts unclickable because the pager opens on page 0, and onPageSelected is
        // not called for the initial page.
        findViewById(R.id.v_translate_btn).setClickable(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one indicator gets the "now" image; for example, position 2 highlights
                // indicator3 and resets the other three.
                indicator1.setImageResource(position == 0 ? R.drawable.guide_page_indicator_now : R.drawable.guide_page_indicator);
                indicator2.setImageResource(position == 1 ? R.drawable.guide_page_indicator_now : R.drawable.guide_page_indicator);
                indicator3.setImageResource(position == 2 ? R.drawable.guide_page_indicator_now : R.drawable.guide_page_indicator);
                indicator4.setImageResource(position == 3 ? R.drawable.guide_page_indicator_now : R.drawable.guide_page_indicator);
                // Only index 3, the last of the four pages, enables the start button.
                findViewById(R.id.v_translate_btn).setClickable(position == 3);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    class GuidePagerAdapter extends PagerAdapter {
        private List<Integer> imageResIds;

        public GuidePagerAdapter(@NonNull List<Integer> imageResIds) {
            this.imageResIds = imageResIds;
        }

        /**
         * Recycles the bitmap behind a BitmapDrawable if it is not already recycled, then requests
         * garbage collection. A null view, a null drawable or a non-bitmap drawable leaves the
         * bitmap alone.
         */
        public void recycleImage(ImageView imageView) {
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();

                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }

                System.gc();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            // The view leaves the container before its drawable is cleared and recycleImage runs.
            container.removeView(imageView);
            imageView.setImageDrawable(null);
            recycleImage(imageView);
        }

        @Override
        public int getCount() {
            return imageResIds.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh ImageView that fills the container. CENTER_INSIDE scales the
            // image down only and keeps its aspect ratio.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(imageResIds.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough here.
            return view == object;
        }
    }

    public void onClickStartup(View view) {
        // The first-startup preference is cleared before leaving, then the desktop opens and this
        // activity finishes.
        AppPrefs.getInstance().setFirstStartup(false);
        DesktopActivity.start2(FirstStartGuideActivity.this);
        FirstStartGuideActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the layout is sized without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first_start_guide);
        initViews();
    }
}
