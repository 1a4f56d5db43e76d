/*
 * Feeds a RecyclerView from a list of AppItem rows, each carrying a name, a file path and a view
 * type that picks between a name row and a footer row. getItemViewType passes the item's own type
 * to onCreateViewHolder, which builds the matching holder, and onBindViewHolder fills only name
 * rows. Tapping a name row reports that item's name and path to the click listener, if one has
 * been set.
 */
package com.garretix.cphone.app.upload;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretix.cphone.R;

import java.util.ArrayList;

class AppListAdapter extends RecyclerView.Adapter {

    private ArrayList<AppItem> items;
    private AppClickListener clickListener;

    public AppListAdapter(@NonNull ArrayList<AppItem> items) {
        this.items = items;
    }

    /**
     * Returns the same list the adapter reads, so a caller that changes it must tell the adapter
     * before the rows update.
     */
    public ArrayList<AppItem> getItems() {
        return items;
    }

    public void setClickListener(AppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The type stored on the item is used as is; an AppItem whose type was never set reports 0.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders get no text and no click handler here.
        if (holder instanceof AppViewHolder) {
            final AppViewHolder viewHolder = (AppViewHolder) holder;
            viewHolder.nameView.setText(items.get(position).getName());
            // The click looks up the item by the index the row has when it is tapped.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int adapterPosition = viewHolder.getAdapterPosition();
                    // NO_POSITION is skipped because a row being removed or not yet laid out has
                    // no index into items; with no listener set the tap does nothing.
                    if (clickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        AppItem item = items.get(adapterPosition);
                        clickListener.onAppClick(item.getName(), item.getPath());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case AppItem.TYPE_INSTALLED: {
                holder = new AppViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_apk_auto_scan_item, parent, false));
            }
            break;
            case AppItem.TYPE_FOOTER: {
                holder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_apk_auto_scan_bottom_item, parent, false));
            }
            break;
            // Any type other than 1 or 2, such as the default 0 of an item whose setType was never
            // called, falls back to the name-row layout, so every type gets a holder.
            default: {
                holder = new AppViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_apk_auto_scan_item, parent, false));
            }
            break;
        }
        return holder;
    }

    /**
     * Plain data holder for one row; the type has to be TYPE_INSTALLED or TYPE_FOOTER to get the
     * intended layout.
     */
    public static class AppItem {
        public static final int TYPE_INSTALLED = 1;
        public static final int TYPE_FOOTER = 2;

        private String name;
        private String path;
        private int type;

        public String getName() {
            return name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getType() {
            return type;
        }
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_file_name);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface AppClickListener {
        void onAppClick(@NonNull String name, @NonNull String path);
    }
}
