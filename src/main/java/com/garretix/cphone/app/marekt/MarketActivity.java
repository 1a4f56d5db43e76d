/*
 * Shows market categories as scrollable tabs over a ViewPager, with one MarketPageFragment per
 * category. onCreate sets the layout and wires the views in syncDeviceInfo, and onInitFinished
 * then requests the catalog. On success each key/value item becomes a fragment keyed by the item's
 * key and titled by its value. On failure an error state appears after 500 ms, and the client
 * control's retry handler shows loading and requests the catalog again.
 */
package com.garretix.cphone.app.marekt;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.garretix.cphone.R;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.KeyValueItem;
import com.garretix.cphone.core.model.KeyValueList;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.widget.CommonClientCtrl;

import java.util.ArrayList;
import java.util.List;

public class MarketActivity extends BaseActivity {

    /*页面控件*/
    private CommonClientCtrl clientCtrl;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /*数据适配器*/
    private MarketPagerAdapter pagerAdapter;

    private List<MarketPageFragment> categories;


    /**
     * Builds pages and titles in the same order, so pager index i matches tab i. An empty catalog
     * leaves the loading state showing.
     */
    private void showCategories(KeyValueList items) {
        if(!items.isEmpty()) {
            List<String> titles = new ArrayList<>();
            categories = new ArrayList<>();
            for (KeyValueItem item:(Iterable<KeyValueItem>) items) {
                MarketPageFragment fragment = MarketPageFragment.newInstance(item.getKey(), item.getValue());
                categories.add(fragment);
                titles.add(item.getValue());
            }
            // Creates a new adapter that replaces any earlier one, so each successful load
            // rebuilds every page.
            pagerAdapter = new MarketPagerAdapter(getSupportFragmentManager(), categories, titles);
            this.viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            this.clientCtrl.showContent();
        }
    }
    private void syncDeviceInfo() {
        this.clientCtrl = (CommonClientCtrl) this.findViewById(R.id.common_client);
        this.clientCtrl.showLoading();

        this.viewPager = (ViewPager) this.findViewById(R.id.pager);
        this.tabLayout = (TabLayout) this.findViewById(R.id.tab_layout);
        this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // The tabs are built from the pager's adapter, so they appear once showCategories sets
        // one.
        this.tabLayout.setupWithViewPager(this.viewPager);

        // The interface names this method syncDeviceInfo. Here it is the retry path for the
        // catalog request.
        this.clientCtrl.setEventHandler(new CommonClientCtrl.ClientEventHandler() {
            @Override
            public void syncDeviceInfo() {
                clientCtrl.showLoading();
                loadCategories();
            }
        });
    }

    private void loadCategories(){
         RequestManager.getInstance().requestMarketCatalog().setCallback(new ResultCallback<KeyValueList>() {
             @Override
             public void onResult(BaseResponse response, KeyValueList keyValueItems) {
                 if(response.isSuccess()){
                     showCategories(keyValueItems);
                 }else{
                     // Uses the handler inherited from BaseActivity to show the error view half a
                     // second after the failure.
                     handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             clientCtrl.showError();
                         }
                     },500L);
                 }
             }
         });
    }

    @Override
    protected void onInitFinished() {
        this.loadCategories();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_market);
        this.syncDeviceInfo();
    }

}
