/*
 * Shows one market page's apps in a four-column grid and opens an app's detail screen when a cell
 * is tapped. newInstance stores the page id and type in the arguments, and onAttach reads them
 * back. onCreateView builds the grid with an empty adapter. onActivityCreated then starts the load
 * and wires the click callback. The load result is not used directly: on success, the page's
 * catalog is looked up again in DataManager by page id, and its entries are appended to the
 * adapter's list.
 */
package com.garretix.cphone.app.marekt;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garretix.cphone.R;
import com.garretix.cphone.app.AppInfoActivity;
import com.garretix.cphone.core.commondef.TaskCallback;
import com.garretix.cphone.core.data.DataManager;
import com.garretix.cphone.core.data.TaskFactory;
import com.garretix.cphone.core.typedef.AppInfo;
import com.garretix.cphone.core.typedef.MarketCatalog;
import com.garretix.cphone.core.typedef.Result;

import java.util.ArrayList;

public class FragmentMarket extends Fragment {

    /**
     * Argument keys, written in newInstance and read back in onAttach.
     */
    private static final String BUNDLE_TYPE_PAGE_ID = "BUNDLE_TYPE_PAGE_ID";
    private static final String BUNDLE_TYPE_PAGE_TYPE = "BUNDLE_TYPE_PAGE_TYPE";

    private String mPageId;
    private String mPageType;
    private RecyclerView mRvList;
    private AppListAdapter mAppListAdapter;

    /**
     * The values go into the arguments Bundle through setArguments, which the framework keeps when
     * it recreates the fragment.
     */
    public static FragmentMarket newInstance(String pageId, @NonNull String pageType) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_TYPE_PAGE_ID, pageId);
        args.putString(BUNDLE_TYPE_PAGE_TYPE, pageType);
        FragmentMarket f = new FragmentMarket();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An absent or null entry falls back to the empty string, so mPageId is not null after
        // attach.
        mPageId = getArguments().getString(BUNDLE_TYPE_PAGE_ID, "");
        mPageType = getArguments().getString(BUNDLE_TYPE_PAGE_TYPE, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_scroll_content, container, false);
        mRvList = (RecyclerView) view.findViewById(R.id.rv_list);
        // initView runs before onActivityCreated, so mAppListAdapter already exists when initData
        // and initListener use it.
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListener();
    }

    private void initView() {
        // Four cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        mRvList.setLayoutManager(layoutManager);
        // Starts empty; fillUIData later appends into this same list through getItemDatas().
        mAppListAdapter = new AppListAdapter(new ArrayList<AppListAdapter.ItemData>());
        mRvList.setAdapter(mAppListAdapter);
    }

    private void initData() {
        TaskFactory.getInstance().newMarketAppTask(mPageId)
                .execute(new TaskCallback<MarketCatalog>() {

                    @Override
                    public void onTaskComplete(Result result, MarketCatalog resp) {
                        if (result.isSucceed()) {
                            MarketCatalog catalogTemp = DataManager.getInstance().getMarketInfo
                                    ().getById(mPageId);
                            if (catalogTemp != null) {
                                fillUIData(catalogTemp);
                            }
                        }
                    }
                });
    }

    private void initListener() {
        mAppListAdapter.setOnItemClickCallback(new AppListAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(@NonNull AppListAdapter.ItemData pItemData) {
                // Opens the detail screen for the app id stored in the tapped row's ItemData.
                AppInfoActivity.start(getActivity(), pItemData.getAppId());
            }
        });
    }

    private void fillUIData(MarketCatalog catalog) {
        // An empty catalog adds nothing and skips the refresh.
        if (!catalog.isEmpty()) {
            for (AppInfo appInfo : catalog) {
                AppListAdapter.ItemData itemData = new AppListAdapter.ItemData();
                itemData.setIconUrl(appInfo.iconUrl);
                itemData.setAppName(appInfo.appName);
                itemData.setPackName(appInfo.packName);
                itemData.setAppId(appInfo.appId);
                // Appends to the existing rows rather than replacing them.
                mAppListAdapter.getItemDatas().add(itemData);
            }
            // One full refresh after the loop instead of a notification per added item.
            mAppListAdapter.notifyDataSetChanged();
        }
    }
}
