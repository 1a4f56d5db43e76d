/*
 * Shows recommended apps as swipeable pages of nine, one fragment per page, with a tab indicator
 * that follows the current page. onCreate sets fade transitions on API levels above 21, inflates
 * the layout, caches the CPhoneManager singleton and makes a tap on the background act as Back.
 * When the base class calls onInitFinished, initPager sizes the page list from the device info
 * count, creates the fragments and adapter, and wires the indicator. onCreate must run before
 * initPager, because getPageCount reads appManager.
 */
package com.garretix.cphone.app.recommend;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.transition.Fade;
import android.view.View;
import android.view.Window;

import com.garretix.cphone.R;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.widget.TabIndicator;

import java.util.ArrayList;

/**
 * 获的APP推荐列表的Activity。
 */
public class RecommendAppActivity extends BaseActivity {

    /**
     *  CPhone接口管理类。
     */
    private CPhoneManager appManager;
    /**
     * 页面适配器。
     */
    private FragmentPagerAdapter pagerAdapter = null;
    /**
     * 页面列表。
     */
    private ArrayList<RecommendAppPageFragment> pages = new ArrayList<RecommendAppPageFragment>();
    /**
     * ViewPage的控件。
     */
    private ViewPager pager = null;
    /**
     * 页面索引。
     */
    private TabIndicator tabIndicator = null;

    /**
     * 刷新Tab控件显示。
     */
    private void updateTabs() {
        // The indicator appears only with two or more pages. A single page hides it, which matches
        // the guard in onPageScrolled.
        int count = pages.size();
        if (count > 1) {
            tabIndicator.setVisibility(View.VISIBLE);
            tabIndicator.setTabCount(count);
            tabIndicator.setCurrentTab(0);
        } else {
            tabIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * 获取页面个数，每页显示9个应用。
     *
     * @return 页面个数。
     */
    private int getPageCount() {
        // Ceiling division by nine. For 20 apps, 20 / 9 gives 2 with remainder 2, so 3 pages. For
        // 0 apps the result is 0, and Math.max raises it to 1, so there is always at least one
        // page.
        int appCount = appManager.getDeviceInfo().size();
        int pageCount = appCount / 9;
        if ((appCount % 9) != 0) {
            pageCount++;
        }
        return Math.max(1, pageCount);
    }

    @Override
    protected void onInitFinished() {
        initPager();
    }

    /**
     * 初始化翻页控件。
     */
    protected void initPager() {
        pager = (ViewPager) findViewById(R.id.pager);
        tabIndicator = (TabIndicator) findViewById(R.id.indicator);

        // The page count is fixed from the list size at the moment of this call.
        int pageCount = getPageCount();
        RecommendAppPageFragment fragment = null;
        for (int i = 0; i < pageCount; i++) {
            fragment = RecommendAppPageFragment.newInstance(i);
            pages.add(fragment);
        }

        // 设置适配器。
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
        pager.setAdapter(pagerAdapter);

        // 翻页滑动事件。
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible position while dragging, so the
                // indicator follows the swipe. With a single page the indicator is hidden and left
                // untouched.
                if (pages.size() > 1) {
                    tabIndicator.setCurrentTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {

            }

        });

        pager.setCurrentItem(0);

        updateTabs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.requestFeature must be called before content is added, so the transitions are set
        // up before setContentView.
        if (Build.VERSION.SDK_INT > 21) {
            Window window = getWindow();
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Fade enterTransition = new Fade();
            enterTransition.setDuration(150);
            window.setEnterTransition(enterTransition);

            Fade exitTransition = new Fade();
            exitTransition.setDuration(100);
            exitTransition.setMode(Fade.MODE_OUT);
            window.setExitTransition(exitTransition);
        }

        setContentView(R.layout.activity_recommend_app);
        appManager = CPhoneManager.getInstance();

        // 背景点击就触发Activity的Back方法。
        findViewById(R.id.bkg_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendAppActivity.this.onBackPressed();
            }
        });
    }
}
