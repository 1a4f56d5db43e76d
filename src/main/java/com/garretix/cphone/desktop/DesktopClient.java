/*
 * Hosts the desktop's page pager, sizing it to hold every menu item and every installed app, with
 * spanCount slots per page. A dot indicator shows only when there is more than one page. The view
 * registers with EventBus when it is built and unregisters when it is detached. Upload-state and
 * APK-clear events rebuild the page list. Tapping the background returns the desktop to its normal
 * state.
 */
package com.garretix.cphone.desktop;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garretix.cphone.R;
import com.garretix.cphone.api.UploadEvents;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.widget.TabIndicator;
import com.garretix.cphone.widget.scroller.PagerScroller;
import com.garretix.cphone.widget.scroller.PagerScrollerHelper;
import com.garretix.util.log.LogManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The main page of android desktops.
 */
@SuppressWarnings({"unused"})
public class DesktopClient extends RelativeLayout implements View.OnClickListener {

    // One fragment per page, indexed by page number; the adapter serves these instances directly.
    private ArrayList<DesktopPageFragment> fragments = new ArrayList<>();
    private FragmentPagerBase pagerAdapter = null;
    private ViewGroup container = null;
    private CPhoneManager deviceManager = CPhoneManager.getInstance();
    private DesktopViewPager viewPager = null;
    private TabIndicator tabIndicator = null;
    // Zero-based index of the page being shown, kept within the fragments' range by
    // updateCurrentPage.
    private int currentPage = 0;

    public DesktopClient(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
        EventBus.getDefault().register(this);
    }

    private void refreshPages() {
        // Menu items are rebuilt first because computePageCount reads the menu item count.
        DesktopManager.getInstance().buildMenuItems();
        int count = this.computePageCount();
        if (count == fragments.size()) {
            return;
        }
        // Only the tail changes: surplus pages are dropped from the end, and new pages get their
        // list position as their index, so the pages that remain keep their fragments.
        while (fragments.size() > count) {
            fragments.remove(fragments.size() - 1);
        }
        while (fragments.size() < count) {
            DesktopPageFragment pager = DesktopPageFragment.newInstance(fragments.size());
            fragments.add(pager);
        }
        pagerAdapter.notifyDataSetChanged();
        this.updateCurrentPage();
    }

    private void updateCurrentPage() {
        // computePageCount never returns less than 1, so the list is never empty and the clamped
        // index is at least 0.
        if (currentPage >= fragments.size()) {
            currentPage = fragments.size() - 1;
        }
        viewPager.setCurrentItem(currentPage);
        this.updateTabs();
    }

    private void updateTabs() {
        int count = fragments.size();
        // With one page, the indicator is hidden instead of showing a single dot.
        if (count > 1) {
            tabIndicator.setVisibility(VISIBLE);
            tabIndicator.setTabCount(count);
            tabIndicator.setCurrentTab(currentPage);
        } else
            tabIndicator.setVisibility(GONE);
    }

    // Ceiling division of total slots by page span. With span 8, 20 apps plus 3 menu items give
    // 23, so 23/8 = 2 with remainder 7, giving 3 pages; zero items still give 1 page.
    private int computePageCount() {
        int spancount = DesktopManager.getInstance().getSpanCount();
        int num = deviceManager.getCurrentAppList().getCount() + DesktopManager.getInstance().getMenuItemCount();
        int page = num / spancount;
        if (num % spancount != 0)
            page++;
        return Math.max(1, page);
    }

    protected void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.ctrl_main_page_client, this, true);
        viewPager = (DesktopViewPager) this.findViewById(R.id.pager);
        new PagerScroller(new PagerScrollerHelper(viewPager));
        viewPager.setDebug(false);
        tabIndicator = (TabIndicator) this.findViewById(R.id.indicator);
        setClickable(true);
        setOnClickListener(this);
        int count = this.computePageCount();
        for (int i = 0; i < count; i++) {
            DesktopPageFragment pager = DesktopPageFragment.newInstance(i);
            fragments.add(pager);
        }
        // The context must be a BaseActivity, because its fragment manager backs the pager.
        BaseActivity activity = (BaseActivity) context;
        pagerAdapter = new DesktopPagerAdapter(activity.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new DesktopViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Tracks the page under the scroll offset while dragging; single-page desktops
                // skip this because the indicator is hidden.
                if (fragments.size() > 1) {
                    currentPage = arg0;
                    tabIndicator.setCurrentTab(arg0);
                }
            }

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        this.updateCurrentPage();
    }

    public void setContainer(ViewGroup _container) {
        container = _container;
    }

    public void showAppPage(String packName) {
        // An unknown package gives a negative position, and the shown page stays as it is.
        int pos = deviceManager.getCurrentAppList().indexOfPackage(packName);
        if (pos >= 0) {
            // Menu items fill the first slots, so the app's slot is its index plus the menu
            // count. For example, span 8, menu 3 and pos 6 give 9/8 = page 1.
            currentPage = (pos + DesktopManager.getInstance().getMenuItemCount()) / DesktopManager.getInstance().getSpanCount();
            this.updateCurrentPage();
        }
    }

    @Override
    public void onClick(View v) {
        // Any tap on the client area that no child handles resets the desktop to its normal state.
        DesktopManager.getInstance().setState(DesktopManager.DesktopState.S_Normal);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in the constructor, so a detached view no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    // Under EventBus's naming rules, onEvent runs on the posting thread. Pages are rebuilt only
    // for the current device's IMEI and only when the event's flag is set.
    public void onEvent(UploadEvents.UploadStateEvent event) {
        String vid = event.getName();
        if (vid.equals(deviceManager.getCurrentImei())) {
            boolean b = event.isFlag();
            if (b) {
                this.refreshPages();
            }
        }
    }

    // onEventMainThread is delivered on the UI thread, and any APK-clear event rebuilds the pages.
    public void onEventMainThread(UploadEvents.ApkClearEvent event) {
        LogManager.info((Object) "desktop changed event");
        this.refreshPages();
    }

    private class DesktopPagerAdapter extends FragmentPagerBase {
        public DesktopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int item) {
            // Returns the fragment already held for that page instead of creating a new one.
            return fragments.get(item);
        }
    }
}
