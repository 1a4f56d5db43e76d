/*
 * Shows one market category as a four-column grid of apps and opens an app's detail page on tap.
 * newInstance stores the page id and type in the arguments, and onAttach reads them back.
 * onCreateView builds the grid with an empty adapter, and onActivityCreated then loads the apps
 * and sets the click listener, which needs that adapter. After a successful request, the apps are
 * read from the task info held by CPhoneManager under the page id, not from the callback value.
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
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.AppInfo;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.KeyValueItem;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;

import java.util.ArrayList;

public class MarketPageFragment extends Fragment {
    /*页面控件*/
    private RecyclerView recyclerView;
    /*数据适配器*/
    private MarketAppAdapter adapter;

    private String pageType;
    private String pageId;


    public MarketPageFragment() {
    }

    /**
     * pageId is sent with the request and keys the stored app list. MarketActivity passes the tab
     * title as pageType.
     */
    public static MarketPageFragment newInstance(String pageId,@NonNull String pageType) {
        Bundle args = new Bundle();
        args.putString("BUNDLE_TYPE_PAGE_ID", pageId);
        args.putString("BUNDLE_TYPE_PAGE_TYPE", pageType);
        MarketPageFragment fragment = new MarketPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initRecyclerView(){
        GridLayoutManager layoutManager = new GridLayoutManager(this.getActivity(),4);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new MarketAppAdapter(new ArrayList<MarketAppAdapter.AppItem>());
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * Iterates the item as AppInfo entries and turns each into an AppItem appended to the
     * adapter's list. The package name goes into type, and a second successful load appends after
     * the existing entries.
     */
    private void showApps(KeyValueItem items) {
        if(!items.isEmpty()) {
            for(AppInfo appInfo:(Iterable<AppInfo>) items){
                MarketAppAdapter.AppItem appItem = new MarketAppAdapter.AppItem();
                appItem.setIconUrl(appInfo.iconUrl);
                appItem.setName(appInfo.appName);
                appItem.setType(appInfo.packageName);
                appItem.setAppId(appInfo.appId);
                this.adapter.getItems().add(appItem);
            }
            this.adapter.notifyDataSetChanged();
        }
    }


    private void loadApps(){
         RequestManager.getInstance().requestMarketAppList(this.pageId).setCallback(new ResultCallback<KeyValueItem>() {
             @Override
             public void onResult(BaseResponse response, KeyValueItem keyValueItem) {
                 // A failed response is ignored, and the grid stays as it was.
                 if(response.isSuccess()){
                     CPhoneManager userManager = CPhoneManager.getInstance();
                     // Read the stored list for this page.
                     keyValueItem = userManager.getTaskInfo().findByKey(pageId);
                     // A page id with no stored entry leaves the grid unchanged.
                     if(keyValueItem != null)
                        showApps(keyValueItem);
                 }
             }
         });
    }

    private void initClickListener(){
        this.adapter.setListener(new MarketAppAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(@NonNull MarketAppAdapter.AppItem appItem) {
                // Passes the app id as the value that startWithEncodedUrl resolves against the
                // server URL.
                AppInfoActivity.startWithEncodedUrl(getActivity(),appItem.getAppId());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loadApps();
        this.initClickListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are set by newInstance. A missing key gives an empty string.
        this.pageId = this.getArguments().getString("BUNDLE_TYPE_PAGE_ID", "");
        this.pageType = this.getArguments().getString("BUNDLE_TYPE_PAGE_TYPE", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_scroll_content, container, false);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.rv_list);
        this.initRecyclerView();
        return view;
    }
}
