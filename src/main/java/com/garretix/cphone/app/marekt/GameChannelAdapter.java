/*
 * Binds game channels, each a name and an icon URL, to rows inflated from
 * adapter_game_channel_list_item. The adapter displays the list object it was given.
 * GameChannelListActivity appends to that list through getChannels and then calls
 * notifyDataSetChanged. Picasso loads each icon and shows the default app icon while loading and
 * when loading fails.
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

class GameChannelAdapter extends RecyclerView.Adapter{

    private List<ChannelItem> channels;
    public GameChannelAdapter(List<ChannelItem> channels){
        super();
        this.channels = channels;
    }

    /**
     * Returns the live backing list. Changes made through it show only after the caller notifies
     * the adapter.
     */
    List<ChannelItem> getChannels() {
        return channels;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ChannelViewHolder instances.
        ChannelViewHolder realHolder = (ChannelViewHolder)holder;
        realHolder.nameText.setText(this.channels.get(position).name);
        // Loads with the application context rather than an activity context.
        Picasso.with(ThisApplication.getInstance().getApplicationContext())
                .load(this.channels.get(position).iconUrl)
                .placeholder(R.drawable.main_page_app_default_icon)
                .error(R.drawable.main_page_app_default_icon)
                .into(realHolder.iconView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_game_channel_list_item,parent,false));
    }

    static class ChannelItem{
        String iconUrl;
        String name;
    }

    private class ChannelViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameText;
        ChannelViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.iv_channel_icon);
            nameText = (TextView)itemView.findViewById(R.id.tv_channel_name);
        }
    }
}
