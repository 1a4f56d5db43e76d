/*
 * Shows one page of desktop app icons as a grid of DesktopAppItem views inside a support Fragment.
 * The page index is passed in through the arguments bundle by newInstance and read back in
 * onAttach. onActivityCreated registers the fragment on EventBus and calls updateUI. updateUI
 * builds the page's entry list from DesktopControler's built-in items (page 0 only) plus a slice
 * of the current desktop from DataManager, then reuses, adds or removes item views to match.
 * Desktop, VIP and item-mode events refresh the items until onDestroyView unregisters;
 * m_appInfoList and m_appItemList stay index-aligned, so item i always shows entry i.
 */
package com.garretix.cphone.desktop;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.garretix.cphone.R;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.core.EventDef;
import com.garretix.cphone.core.commondef.TaskCallback;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.data.TaskFactory;
import com.garretix.cphone.core.setting.SettingManager;
import com.garretix.cphone.core.typedef.AppList;
import com.garretix.cphone.core.typedef.DesktopAppInfo;
import com.garretix.cphone.core.typedef.DesktopInfo;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.sak.DensityUtils;
import com.garretix.corassist.Utils.klog.KLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DesktopAppPanel extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the page index and onAttach reads it.
     */
    public static String Param_PageIndex = "PageIndex";
    /**
     * Created in onActivityCreated and handed to every item view that updateUI creates.
     */
    AppItemClickListener m_itemClickListener = null;


    private int m_pageIndex = 0;
    private GridLayout m_appPanel = null;

    /**
     * Entries shown on this page, in display order; set to null in onDestroyView and replaced by
     * each updateUI.
     */
    private ArrayList<DesktopAppInfo> m_appInfoList = new ArrayList<>();
    /**
     * Item views in the same order as m_appInfoList and as the grid's children; updateUI leaves
     * both lists the same size.
     */
    private ArrayList<DesktopAppItem> m_appItemList = new ArrayList<>();

    public DesktopAppPanel() {
    }

    public static DesktopAppPanel newInstance(int pageIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt(Param_PageIndex, pageIndex);

        DesktopAppPanel fragment = new DesktopAppPanel();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments must have been set, as newInstance does, before the fragment is attached.
        m_pageIndex = getArguments().getInt(Param_PageIndex);
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ctrl_main_page_app_panel, container, false);
        view.setClickable(true);
        // Taps on the empty background reach onClick, which puts the desktop back into normal
        // mode.
        view.setOnClickListener(this);

        m_appPanel = (GridLayout) view.findViewById(R.id.app_panel);
        m_appPanel.setClickable(true);
        m_appPanel.setOnClickListener(this);
        // The freshly inflated grid has no children yet, so stale item views from an earlier view
        // must not be kept.
        m_appItemList.clear();
        KLog.d("index:" + m_pageIndex);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // show the new tips icon on the first item when it is the user guide
        if (m_appItemList != null && m_appItemList.size() > 0) {
            // Index 0 of the info list matches index 0 of the item list; on page 0 that is the
            // guide entry, because updateBuildinAppInfo adds it first.
            if (m_appInfoList.get(0).packName.equals(DesktopControler.DesktopItem_UserGuide) && SettingManager.getInstance().isShowMainNewTips()) {
                m_appItemList.get(0).showNewTipsIcon();
            } else
                m_appItemList.get(0).hideNewTipsIcon();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must be a BaseActivity. The listener has to exist before updateUI
        // runs, because new items get it via setEventHandler.
        m_itemClickListener = new AppItemClickListener((BaseActivity) getActivity());
        EventBus.getDefault().register(this);

        updateUI();
        updateRecommendIcon();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops events from touching item views that belong to the destroyed
        // view.
        EventBus.getDefault().unregister(this);
        m_appItemList.clear();
        // Set to null so that a recommend-icon callback arriving later finds no list and does
        // nothing.
        m_appInfoList = null;
    }

    public void onEvent(EventDef.DesktopChangedEvent event) {
        updateUI();
    }

    public void onEvent(EventDef.DeviceInfoChangedEvent event) {
        // Rebuilds only for the currently selected virtual device, and only when that device has
        // just become VIP.
        if (event.getVirtualId().equals(DataManager.getInstance().getCurrentVirtualId())) {
            if (event.hasBecommeVip()) {
                updateUI();
            }
        }
    }

    public void onEvent(EventDef.ItemModeChangedEvent event) {
        // Only deletable entries are refreshed. The shared index i works because both lists are
        // kept the same length and order.
        int count = m_appInfoList.size();
        for (int i = 0; i < count; i++) {
            DesktopAppInfo appInfo = m_appInfoList.get(i);
            if (appInfo.canDelete()) {
                DesktopAppItem appItem = m_appItemList.get(i);
                updateItem(appItem, appInfo, event.getAppInfo());
            }
        }
    }

    /**
     * Copies one entry's fields onto a view. pDesktopAppInfo is the entry that triggered a mode
     * change; when it is null, an empty package name is passed with the mode.
     */
    private void updateItem(DesktopAppItem appItem, DesktopAppInfo appInfo, DesktopAppInfo pDesktopAppInfo) {
        appItem.setItemId(appInfo.packName);
        appItem.setStatus(appInfo.status);
        appItem.setText(appInfo.appName);
        appItem.setIcon(appInfo.iconUrl);
        // Both icon sources are handed over; the item decides which one it shows.
        appItem.setIcon(appInfo.iconResId);
        DesktopControler.ItemMode mode = DesktopControler.getInstance().getCurrentMode();
        appItem.setItemMode(mode, (pDesktopAppInfo == null) ? "" : pDesktopAppInfo.packName);
        appItem.setCanDelete(appInfo.canDelete());
    }

    /**
     * Reuses as many existing views as possible, then adds or removes the rest. With 5 views and 3
     * entries, views 0 to 2 are updated and views 4 and 3 are removed. With 3 views and 5 entries,
     * views 0 to 2 are updated and 2 new views are appended.
     */
    private void updateUI() {
        m_appInfoList = getAppInfos();

        int itemCount = m_appItemList.size();
        int existCount = Math.min(m_appInfoList.size(), itemCount);
        int i;
        for (i = 0; i < existCount; i++) {
            updateItem(m_appItemList.get(i), m_appInfoList.get(i), null);
        }

        // Each cell is a quarter of the screen width less 20dp. For example, a 1080px screen at
        // density 3 gives (1080 - 60) / 4 = 255px; the height wraps its content.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(getContext(), 20f)) / 4, FrameLayout.LayoutParams.WRAP_CONTENT);
        for (i = existCount; i < m_appInfoList.size(); i++) {
            DesktopAppItem appItem = new DesktopAppItem(getContext());
            updateItem(appItem, m_appInfoList.get(i), null);
            m_appPanel.addView(appItem, layout);
            m_appItemList.add(appItem);
            appItem.setEventHandler(m_itemClickListener);
        }

        // Removes from the end downward, so indices still to be removed stay valid in both the
        // grid and the list.
        for (i = itemCount - 1; i >= existCount; i--) {
            m_appPanel.removeViewAt(i);
            m_appItemList.remove(i);
        }

    }

    private void addBuildInApp(ArrayList<DesktopAppInfo> appInfos) {
        ArrayList<DesktopAppInfo> buildInApps = DesktopControler.getInstance().getBuildInAppInfos();
        appInfos.addAll(buildInApps);
    }

    // apps shown on this page; the first page starts with the built-in items
    private ArrayList<DesktopAppInfo> getAppInfos() {
        ArrayList<DesktopAppInfo> appInfos = new ArrayList<>();
        int buildInAppCount = DesktopControler.getInstance().getBuildInAppCount();

        if (m_pageIndex == 0) {
            addBuildInApp(appInfos);
        }

        int itemCountPerPage = DesktopControler.getInstance().getItemCountPerPage();

        DataManager dataManager = DataManager.getInstance();
        DesktopInfo desktopInfo = dataManager.getCurrentDesktopInfo();
        int beginPos;
        int maxAppCount;
        if (m_pageIndex == 0) {
            beginPos = 0;
            maxAppCount = itemCountPerPage - buildInAppCount;
        } else {
            beginPos = m_pageIndex * itemCountPerPage - buildInAppCount;
            maxAppCount = itemCountPerPage;
        }

        int endPos = Math.min(beginPos + maxAppCount, desktopInfo.size());
        for (int i = beginPos; i < endPos; i++) {
            DesktopAppInfo appInfo = desktopInfo.get(i);
            if (appInfo != null)
                appInfos.add(appInfo);
        }
        return appInfos;
    }

    @Override
    public void onClick(View v) {
        // Every background tap requests normal mode; setCurrentMode ignores the request when the
        // mode is already normal.
        DesktopControler.getInstance().setCurrentMode(DesktopControler.ItemMode.S_Normal);
    }

    /**
     * Only page 0 carries the recommend entry. Without a cached URL, a recommend task is run, and
     * on success the URL is read again from DataManager.
     */
    private void updateRecommendIcon() {
        if (m_pageIndex == 0) {
            DataManager dataManager = DataManager.getInstance();
            String iconUrl = dataManager.getRecommendAppIconUrl();
            if (TextUtils.isEmpty(iconUrl)) {
                TaskFactory.getInstance().newRecommendAppTask().execute(new TaskCallback<AppList>() {
                    @Override
                    public void onTaskComplete(Result result, AppList resp) {
                        if (result.isSucceed()) {
                            doUpdateRecommendIcon(DataManager.getInstance().getRecommendAppIconUrl());
                        }
                    }
                });
            } else {
                doUpdateRecommendIcon(iconUrl);
            }
        }
    }

    /**
     * Finds the recommend entry and its view at the same index. The DesktopAppInfo objects come
     * from DesktopControler's cached built-in list through addAll, so clearing iconResId and
     * setting iconUrl here also changes that cached entry.
     */
    private void doUpdateRecommendIcon(String iconUrl) {
        int index = 0;
        if (m_appInfoList != null) {
            for (DesktopAppInfo appInfo : m_appInfoList) {
                if (appInfo.packName.equals(DesktopControler.DesktopItem_Recommend)) {
                    appInfo.iconResId = 0;
                    appInfo.iconUrl = iconUrl;
                    m_appItemList.get(index).setIcon(iconUrl);
                    break;
                }
                index++;
            }
        }
    }


    /**
     * Wraps a view for RecyclerView; the view passed in must be a DesktopAppItem, or the cast
     * fails.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        DesktopAppItem m_appItem;

        public ItemHolder(View itemView) {
            super(itemView);
            m_appItem = (DesktopAppItem) itemView;
        }
    }
}
