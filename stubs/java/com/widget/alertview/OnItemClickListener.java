package com.widget.alertview;

/** Stand-in for the AlertView library's item click listener (see AlertViewExt). */
public interface OnItemClickListener {
    void onItemClick(Object alertView, int position);
}
