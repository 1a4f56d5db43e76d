/*
 * Lists folders and files in a RecyclerView using one row layout, choosing a folder or APK icon
 * and showing an enter arrow only for folders. The caller's list is kept as is and exposed through
 * getItemDatas. Every row tap goes to the listener given at construction. ItemData carries a
 * folder flag, an APK flag, a display name and a path, and binding reads only the folder flag and
 * the name.
 */
package com.garretix.cphone.app.upload;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.cphone.R;

import java.util.List;

class FolderListAdapter extends RecyclerView.Adapter {

    private List<ItemData> mItemDatas;

    private OnItemClickListener mOnItemClickListener;

    public FolderListAdapter(@NonNull List<ItemData> pItemDatas, @NonNull final OnItemClickListener pOnItemClickListener) {
        mItemDatas = pItemDatas;
        mOnItemClickListener = pOnItemClickListener;
    }

    public List<ItemData> getItemDatas() {
        return mItemDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets the same holder, since this adapter does not override getItemViewType.
        return new FileItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_apk_file_choose_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FileItemHolder apkFileHolder = (FileItemHolder) holder;
        // Anything not flagged as a folder, whether or not isApk is set, is drawn with the APK
        // icon and no arrow.
        if (mItemDatas.get(position).isFolder()) {
            apkFileHolder.mIvFileIcon.setImageResource(R.drawable.folder_icon);
            // Visibility is set in both branches because a recycled holder keeps whatever the last
            // item bound to it set.
            apkFileHolder.mIvEnter.setVisibility(View.VISIBLE);
        } else {
            apkFileHolder.mIvFileIcon.setImageResource(R.drawable.apk_default_icon);
            apkFileHolder.mIvEnter.setVisibility(View.GONE);
        }
        apkFileHolder.mTvFileName.setText(mItemDatas.get(position).getName());

        // The position is read here during binding and kept by the listener, so a tap reports the
        // item that stood at this position when the row was last bound.
        final int adapterPosition = apkFileHolder.getAdapterPosition();
        apkFileHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                mOnItemClickListener.onItemClick(mItemDatas.get(adapterPosition));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemDatas.size();
    }

    static class FileItemHolder extends RecyclerView.ViewHolder {

        ImageView mIvFileIcon;
        TextView mTvFileName;
        ImageView mIvEnter;

        public FileItemHolder(View itemView) {
            super(itemView);
            mIvFileIcon = (ImageView) itemView.findViewById(R.id.iv_file_icon);
            mTvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            mIvEnter = (ImageView) itemView.findViewById(R.id.iv_enter_icon);
        }
    }

    public static class ItemData {
        private boolean isFolder = false;
        private boolean isApk = false;
        private String name;
        private String mFilePath;

        public boolean isFolder() {
            return isFolder;
        }

        public void setFolder(boolean pFolder) {
            isFolder = pFolder;
        }

        public boolean isApk() {
            return isApk;
        }

        public void setApk(boolean pApk) {
            isApk = pApk;
        }

        public String getName() {
            return name;
        }

        public void setName(String pName) {
            this.name = pName;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public void setFilePath(String pFilePath) {
            this.mFilePath = pFilePath;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemData pItemData);
    }
}
