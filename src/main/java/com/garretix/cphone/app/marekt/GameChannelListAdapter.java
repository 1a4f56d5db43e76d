/*
 * Binds a list of channel records to rows that show a channel name and an icon, loading the icon
 * from its URL with Picasso. The adapter holds the caller's list by reference. getItemDatas
 * exposes that same list, so callers can fill it and then notify the adapter.
 */
package com.garretix.cphone.app.marekt;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.squareup.picasso.Picasso;

import java.util.List;

class GameChannelListAdapter extends RecyclerView.Adapter {

    private List<ItemData> mItemDatas;

    public GameChannelListAdapter(List<ItemData> pItemDatas) {
        mItemDatas = pItemDatas;
    }

    List<ItemData> getItemDatas() {
        return mItemDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .adapter_game_channel_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelItemHolder channelItemHolder = (ChannelItemHolder) holder;
        // A null name leaves the TextView empty.
        channelItemHolder.mTvChannelName.setText(mItemDatas.get(position).mChannelName);
        // Uses the application context rather than a view's. The default app icon shows while the
        // image loads and stays if the load fails.
        Picasso.with(ThisApplication.getInstance().getApplicationContext()).load
                (mItemDatas.get(position).mChannelIconUrl)
                .placeholder(R.drawable.main_page_app_default_icon)
                .error(R.drawable.main_page_app_default_icon).into(channelItemHolder.mChannelIcon);
    }

    @Override
    public int getItemCount() {
        return mItemDatas.size();
    }

    /**
     * Finds both child views once per holder, so each bind only sets content.
     */
    private class ChannelItemHolder extends RecyclerView.ViewHolder {

        ImageView mChannelIcon;
        TextView mTvChannelName;

        ChannelItemHolder(View itemView) {
            super(itemView);
            mChannelIcon = (ImageView) itemView.findViewById(R.id.iv_channel_icon);
            mTvChannelName = (TextView) itemView.findViewById(R.id.tv_channel_name);
        }
    }

    /**
     * Fields are set directly by code in this package; there are no accessors.
     */
    static class ItemData {
        String mChannelIconUrl;
        String mChannelName;
    }
}
