/*
 * Feeds a RecyclerView with a list of ItemData entries that each show a file name, and each
 * entry's own item type picks between a normal row and a bottom row. The adapter stores the
 * caller's list itself and makes no copy, so edits made to that list, or to the one returned by
 * getItemDatas, show once the adapter is notified. Taps on normal rows go to the single registered
 * OnItemClickCallback with that row's name and path; bottom rows get no text and no click
 * handling.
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

class ApkListAdapter extends RecyclerView.Adapter {

    /**
     * These item type values are stored in ItemData and returned by getItemViewType, and
     * onCreateViewHolder maps them to holder classes.
     */
    public static final int ITEM_TYPE_NORMAL = 1;

    public static final int ITEM_TYPE_BOTTOM = 2;

    private ArrayList<ItemData> mItemDatas;
    private OnItemClickCallback mOnItemClickCallback;

    public ApkListAdapter(@NonNull ArrayList<ItemData> pItemDatas) {
        mItemDatas = pItemDatas;
    }

    public ArrayList<ItemData> getItemDatas() {
        return mItemDatas;
    }

    /**
     * Only one callback is held, so a later call replaces the earlier one, and passing null turns
     * tap reporting off because onClick checks for it.
     */
    public void setOnItemClickCallback(OnItemClickCallback pOnItemClickCallback) {
        this.mOnItemClickCallback = pOnItemClickCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any other type, including an ItemData left at its default of 0, gets a normal row.
        switch (viewType) {
            case ITEM_TYPE_NORMAL:
                holder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_apk_auto_scan_item, parent, false));
                break;
            case ITEM_TYPE_BOTTOM:
                holder = new BottomItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_apk_auto_scan_bottom_item, parent, false));
                break;
            default:
                holder = new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_apk_auto_scan_item, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bottom holders fall through with nothing bound.
        if (holder instanceof ItemHolder) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.mTvFileName.setText(mItemDatas.get(position).getFileName());

            // The position is read when the tap happens, so the item looked up is the one the
            // row currently shows.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    final int adapterPosition = itemHolder.getAdapterPosition();
                    // NO_POSITION comes back when the row has been removed, or the data has
                    // changed but layout has not run yet; skipping it keeps the list from being
                    // indexed with -1.
                    if (mOnItemClickCallback != null && adapterPosition != RecyclerView.NO_POSITION) {
                        ItemData itemData = mItemDatas.get(adapterPosition);
                        mOnItemClickCallback.onItemClick(itemData.getFileName(), itemData.getFilePath());
                    }
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItemDatas.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return mItemDatas.size();
    }


    /**
     * Plain holder for one row: a name to show, a path handed to the click callback, and a type
     * that selects ITEM_TYPE_NORMAL or ITEM_TYPE_BOTTOM.
     */
    public static class ItemData {
        private String mFileName;
        private String mFilePath;
        private int mItemType;

        public String getFileName() {
            return mFileName;
        }

        public void setFileName(String pFileName) {
            this.mFileName = pFileName;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public void setFilePath(String pFilePath) {
            this.mFilePath = pFilePath;
        }

        public int getItemType() {
            return mItemType;
        }

        public void setItemType(int pItemType) {
            this.mItemType = pItemType;
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        TextView mTvFileName;

        public ItemHolder(View itemView) {
            super(itemView);
            mTvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
        }
    }

    static class BottomItemHolder extends RecyclerView.ViewHolder {

        public BottomItemHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickCallback {
        void onItemClick(@NonNull String pFileName, @NonNull String pFilePath);
    }
}
