/*
 * Lists FileItem entries, folders and apk files, in a RecyclerView with a single row layout, and
 * passes a tapped entry to the FileClickListener given at construction. The item list is held by
 * reference and returned by getItems, so whoever owns that list decides what the rows show.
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

class FileListAdapter extends RecyclerView.Adapter {

    private List<FileItem> items;
    private FileClickListener listener;

    public FileListAdapter(@NonNull List<FileItem> items,
                           @NonNull FileClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public List<FileItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        // Both branches set the arrow's visibility because rows are recycled; a row last used for
        // a folder would otherwise keep its arrow when reused for a file.
        if (items.get(position).isFolder()) {
            viewHolder.iconView.setImageResource(R.drawable.folder_icon);
            viewHolder.enterIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconView.setImageResource(R.drawable.apk_default_icon);
            viewHolder.enterIcon.setVisibility(View.GONE);
        }
        viewHolder.nameView.setText(items.get(position).getName());
        // The position is read once when the row is bound and captured by the handler below, which
        // uses that value to index items on click.
        final int adapterPosition = viewHolder.getAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no null check because the constructor requires a non-null listener.
                listener.onFileClick(items.get(adapterPosition));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_apk_file_choose_item, parent, false));
    }

    /**
     * Looks up the three child views once per holder so binding does not search the row each time.
     */
    static class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView enterIcon;

        public FileViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_file_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_file_name);
            enterIcon = (ImageView) itemView.findViewById(R.id.iv_enter_icon);
        }
    }

    public interface FileClickListener {
        void onFileClick(FileItem item);
    }

    /**
     * Mutable record for one entry; folder and selected start false until the caller sets them,
     * and name and path start null.
     */
    public static class FileItem {
        private String name;
        private String path;

        private boolean folder = false;
        private boolean selected = false;

        public void setName(String name) {
            this.name = name;
        }

        public void setFolder(boolean folder) {
            this.folder = folder;
        }

        public boolean isFolder() {
            return folder;
        }

        public String getName() {
            return name;
        }

        public void setPath(String path) {
            this.path = path;
        }


        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getPath() {
            return path;
        }
    }
}
