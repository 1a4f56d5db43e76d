/*
 * Binds a list of ItemData records to grid cells. Each cell shows an icon and a name through a
 * CommonAppItem, and taps are reported to an optional callback. The adapter holds the caller's
 * list by reference rather than a copy. A caller that adds to getItemDatas() must therefore call
 * notifyDataSetChanged afterwards for the new rows to appear. The callback is read at tap time,
 * not at bind time, so it can be set or replaced after rows are bound.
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

class AppListAdapter extends RecyclerView.Adapter {

    /**
     * Read directly by getItemCount and onBindViewHolder, so its size and order decide the rows.
     */
    private List<ItemData> mItemDatas;
    /**
     * May stay null, in which case taps do nothing.
     */
    private OnItemClickCallback mOnItemClickCallback;

    AppListAdapter(List<ItemData> pItemDatas) {
        mItemDatas = pItemDatas;
    }

    public void setOnItemClickCallback(OnItemClickCallback pOnItemClickCallback) {
        mOnItemClickCallback = pOnItemClickCallback;
    }

    /**
     * Returns the live list, so edits through it change what the adapter shows once it is
     * notified.
     */
    public List<ItemData> getItemDatas() {
        return mItemDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; viewType is ignored
        // since every row uses one layout.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .adapter_market_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // Captured as final so the listener set below delivers the record from this binding.
        final ItemData itemData = mItemDatas.get(position);
        CommonAppItem item = itemHolder.mCommonAppIcon;
        item.setIconImage(itemData.getIconUrl());
        item.setAppName(itemData.getAppName());
        // A new listener is set on every bind, replacing the one left from the holder's previous
        // row.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // Checked at click time, so a callback set after binding still receives taps.
                if (mOnItemClickCallback != null) {
                    mOnItemClickCallback.onItemClick(itemData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemDatas.size();
    }

    public interface OnItemClickCallback {
        void onItemClick(@NonNull ItemData pItemData);
    }

    /**
     * Holds one app's id, package name, display name and icon URL; every field is null until its
     * setter is called.
     */
    public static class ItemData {

        private String mAppId;
        private String mPackName;
        private String mAppName;
        private String mIconUrl;

        public String getPackName() {
            return mPackName;
        }

        public void setAppId(String appId) {
            mAppId = appId;
        }

        public String getAppId() {
            return mAppId;
        }

        public void setPackName(String packName) {
            mPackName = packName;
        }

        public String getIconUrl() {
            return mIconUrl;
        }

        public void setIconUrl(String pIconUrl) {
            mIconUrl = pIconUrl;
        }

        public String getAppName() {
            return mAppName;
        }

        public void setAppName(String pAppName) {
            mAppName = pAppName;
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        CommonAppItem mCommonAppIcon;

        public ItemHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so each bind only sets content on this view.
            mCommonAppIcon = (CommonAppItem) itemView.findViewById(R.id.cai);
        }
    }
}
