/*
 * Binds market apps to grid cells built from adapter_market_app_item, each showing an icon and a
 * name through a CommonAppItem view. The list passed to the constructor is the one displayed, and
 * MarketPageFragment appends to it through getItems and then notifies. A tap forwards the bound
 * AppItem to the OnAppClickListener if one is set.
 */
package com.garretix.cphone.app.marekt;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garretix.cphone.R;
import com.garretix.cphone.widget.CommonAppItem;

import java.util.List;

class MarketAppAdapter extends RecyclerView.Adapter {
    private OnAppClickListener listener;
    private List<AppItem> items;
    MarketAppAdapter(List<AppItem>items){
        super();
        this.items = items;
    }

    public List<AppItem> getItems() {
        return items;
    }

    public void setListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appHolder = (AppViewHolder)holder;
        final AppItem appItem = this.items.get(position);
        CommonAppItem appView = appHolder.appItem;
        appView.setIconImage(appItem.getIconUrl());
        appView.setAppName(appItem.getName());
        // A new click listener is set on each bind and captures that position's item, so a
        // recycled row reports the item it now shows. The listener field is checked at tap time,
        // so a listener set after binding still takes effect.
        appHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onAppClick(appItem);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.adapter_market_app_item,parent,false);
        return new AppViewHolder(itemView);
    }

    public static class AppItem {
        private String appId;
        private String type;
        private String iconUrl;
        private String name;

        public String getAppId() {
            return this.appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getIconUrl() {
            return this.iconUrl;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return this.name;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    static class AppViewHolder extends RecyclerView.ViewHolder{
        CommonAppItem appItem;
        public AppViewHolder(View itemView) {
            super(itemView);
            this.appItem = (CommonAppItem)itemView.findViewById(R.id.cai);
        }
    }

    /**
     * Called with the item bound to the tapped row.
     */
    public interface  OnAppClickListener{
        void onAppClick(@NonNull AppItem appItem);
    }
}
