/*
 * Shows one page of the desktop as a grid of AppItemView entries. Page 0 holds the built-in menu
 * items followed by the first apps; later pages hold consecutive slices of the current app list.
 * onAttach reads the page index from the arguments, onCreateView creates an empty grid, and
 * onActivityCreated makes the click handler, registers with EventBus and fills the grid;
 * onDestroyView unregisters. itemViews and apps stay index-aligned with each other and with the
 * grid's children, and the other methods rely on that.
 */
package com.garretix.cphone.desktop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.garretix.cphone.R;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.config.AppPrefs;
import com.garretix.cphone.api.UploadEvents.ApkClearEvent;
import com.garretix.cphone.api.UploadEvents.ApkInfoEvent;
import com.garretix.cphone.api.UploadEvents.UploadStateEvent;
import com.garretix.cphone.core.model.AppEntry;
import com.garretix.cphone.core.model.AppEntryList;
import com.garretix.cphone.core.model.AppInfoList;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.util.DensityUtil;
import com.garretix.util.log.LogManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DesktopPageFragment extends Fragment implements View.OnClickListener {

    public static String pageIndexKey = "PageIndex";

    /**
     * Set in onActivityCreated and handed to every view that refreshApps creates, so refreshApps
     * must not run earlier.
     */
    DesktopClickHandler eventHandler = null;
    private int pageIndex = 0;
    private GridLayout appGrid = null;
    private ArrayList<AppEntry> apps = new ArrayList<>();
    private ArrayList<AppItemView> itemViews = new ArrayList<>();

    public static DesktopPageFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt(pageIndexKey, index);

        DesktopPageFragment fragment = new DesktopPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses existing views for the first count entries, appends views for extra entries and
     * removes surplus ones from the end. With 5 views and 3 apps, views 0 to 2 are rebound and
     * indices 4 then 3 are removed. With 2 views and 6 apps, 2 views are rebound and 4 are added.
     */
    private void refreshApps() {
        apps = loadVisibleApps();
        int viewCount = itemViews.size();
        int count = Math.min(apps.size(), itemViews.size());
        for (int i = 0; i < count; ++i) {
            bindItem(itemViews.get(i), apps.get(i), null);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each view is a quarter of the screen width minus 20dp. At 1080px wide, where 20dp is
        // 60px, that gives 255px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (dm.widthPixels - DensityUtil.dpToPx(getContext(), 20.0F)) / 4,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        for (int i = count; i < apps.size(); ++i) {
            AppItemView item = new AppItemView(getContext());
            bindItem(item, apps.get(i), null);
            appGrid.addView(item, layoutParams);
            itemViews.add(item);
            item.setEventHandler(eventHandler);
        }
        // Removing from the highest index down keeps the lower indices valid. This assumes the
        // grid holds only these item views, in the same order.
        for (int i = viewCount - 1; i >= count; --i) {
            appGrid.removeViewAt(i);
            itemViews.remove(i);
        }
    }

    /**
     * setStatus runs before setIcon(String) so the darkening transform sees the new status, and a
     * positive slot then sets a resource icon. uploadedApp's package makes that item's icon pulse
     * in delete mode; null passes an empty string, which matches no item.
     */
    private void bindItem(AppItemView item, AppEntry entry, AppEntry uploadedApp) {
        item.setItemId(entry.packageName);
        item.setStatus(entry.status);
        item.setText(entry.appName);
        item.setIcon(entry.iconUrl);
        item.setIcon(entry.slot);
        item.updateMode(DesktopManager.getInstance().getState(), uploadedApp == null ? "" : uploadedApp.packageName);
        item.setCanDelete(entry.isUnlocked());
    }

    private void updateRecommendIcon(String iconUrl) {
        if (apps != null) {
            int i = 0;
            for (AppEntry entry : apps) {
                if (entry.packageName.equals("recommend")) {
                    // Zeroing slot keeps a later bindItem from replacing the URL icon with a
                    // resource icon.
                    entry.slot = 0;
                    entry.iconUrl = iconUrl;
                    // The same index works for itemViews because both lists are aligned.
                    itemViews.get(i).setIcon(iconUrl);
                    break;
                } else {
                    i++;
                }
            }
        }
    }

    private void loadApps(ArrayList<AppEntry> list) {
        ArrayList<AppEntry> menuItems = DesktopManager.getInstance().getMenuItems();
        list.addAll(menuItems);
    }

    private int indexOfItem(String itemId) {
        int index = 0;
        for (AppEntry entry : apps) {
            if (entry.packageName.equals(itemId)) {
                return index;
            } else {
                index ++;
            }
        }

        return -1;
    }

    private ArrayList<AppEntry> loadVisibleApps() {
        ArrayList<AppEntry> list = new ArrayList<>();
        int menuItemCount = DesktopManager.getInstance().getMenuItemCount();
        if (pageIndex == 0) {
            loadApps(list);
        }

        int spanCount = DesktopManager.getInstance().getSpanCount();
        AppEntryList appEntryList = CPhoneManager.getInstance().getCurrentAppList();
        // The first page also shows the menu items, so it holds fewer apps
        int startPos = (pageIndex == 0) ? 0 : pageIndex * spanCount - menuItemCount;
        // With spanCount 20 and 6 menu items, page 0 takes apps 0 to 13, page 1 takes 14 to 33 and
        // page 2 takes 34 to 53. endPos is clamped to the list size, so a page past the end gets
        // no apps, and null entries are skipped.
        int endPos = (pageIndex == 0) ? spanCount - menuItemCount + startPos : startPos + spanCount;
        endPos = Math.min(endPos, appEntryList.size());

        for (int i = startPos; i < endPos; ++i) {
            AppEntry e = appEntryList.get(i);
            if (e != null) {
                list.add(e);
            }
        }
        return list;
    }

    private void loadRecommendIcon() {
        if (pageIndex == 0) {
            // A stored icon URL from getLastAction is used directly. Only when it is empty are
            // recommended apps requested, and the value is read again after a successful response.
            String iconUrl = CPhoneManager.getInstance().getLastAction();
            if (!TextUtils.isEmpty(iconUrl)) {
                updateRecommendIcon(iconUrl);
            } else {
                RequestManager.getInstance().requestRecommendApps()
                        .setCallback(new ResultCallback<AppInfoList>() {
                            @Override
                            public void onResult(BaseResponse response, AppInfoList result) {
                                // The callback can arrive after onDestroyView, when apps is null;
                                // updateRecommendIcon checks for that.
                                if (response.isSuccess()) {
                                    updateRecommendIcon(CPhoneManager.getInstance().getLastAction());
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        eventHandler = new DesktopClickHandler((BaseActivity) getActivity());
        EventBus.getDefault().register(this);
        refreshApps();
        loadRecommendIcon();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The index picks which slice of the app list loadVisibleApps shows.
        pageIndex = getArguments().getInt(pageIndexKey);
    }

    /**
     * Taps on the empty page or grid, not on an item, leave delete mode.
     */
    @Override
    public void onClick(View view) {
        DesktopManager.getInstance().setState(DesktopManager.DesktopState.S_Normal);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ctrl_main_page_app_panel, container, false);
        view.setClickable(true);
        view.setOnClickListener(this);
        appGrid = (GridLayout) view.findViewById(R.id.app_panel);
        appGrid.setClickable(true);
        appGrid.setOnClickListener(this);
        // A recreated view has a new, empty grid, so views kept from the old one are dropped and
        // refreshApps rebuilds them all.
        itemViews.clear();
        LogManager.debug((Object) ("index:" + pageIndex));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        itemViews.clear();
        // apps becomes null here and is replaced by the next refreshApps.
        apps = null;
    }

    public void onEvent(ApkClearEvent event) {
        refreshApps();
    }

    public void onEvent(UploadStateEvent event) {
        // Only events named with the current device IMEI and with the flag set trigger a rebuild.
        if (event.getName().equals(CPhoneManager.getInstance().getCurrentImei()) &&
                event.isFlag()) {
            refreshApps();
        }
    }

    public void onEvent(ApkInfoEvent event) {
        int count = apps.size();
        for (int i = 0; i < count; ++i) {
            AppEntry e = apps.get(i);
            // Only unlocked entries are rebound, and each gets the event's app so a matching item
            // pulses while delete mode is on.
            if (e.isUnlocked()) {
                bindItem(itemViews.get(i), e, event.getInfo());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // New-tip badges are not updated on the test server. Elsewhere, the guide, comunity and
        // wechat entries each follow their AppPrefs flag, which DesktopClickHandler clears on tap.
        // indexOfItem returns -1 when an entry is not on this page, and then that badge is left
        // alone.
        if (!ServerConfig.isTestServer()) {
            if (itemViews != null && itemViews.size() > 0) {
                int guid = indexOfItem("guide");
                if (guid >= 0) {
                    if (AppPrefs.getInstance().isShowMainNewTips()) {
                        itemViews.get(guid).showNewTip();
                    } else {
                        itemViews.get(guid).hideNewTip();
                    }
                }

                guid = indexOfItem("comunity");
                if (guid >= 0) {
                    if (AppPrefs.getInstance().isShowCommunityNewTips()) {
                        itemViews.get(guid).showNewTip();
                    } else {
                        itemViews.get(guid).hideNewTip();
                    }
                }

                guid = indexOfItem("wechat");
                if (guid >= 0) {
                    if (AppPrefs.getInstance().isShowWechatNewTips()) {
                        itemViews.get(guid).showNewTip();
                    } else {
                        itemViews.get(guid).hideNewTip();
                    }
                }
            }
        }
    }
}
