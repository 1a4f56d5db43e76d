/*
 * Shows device tiles, each bound from a DeviceItem whose viewType decides how it is drawn. In
 * select mode the first row becomes a select-all or deselect-all toggle, and every other row shows
 * a checked or unchecked mark. Otherwise, viewType 0 shows a fixed label and calls onSelectAll,
 * type 1 shows the icon of the device's current session, and types 2 and 3 show fixed icons with
 * the device name; only type 3 ignores taps. Taps reach the OnSwitchDeviceListener. The mode flags
 * change only what the next bind draws, so the list has to be refreshed after setting them.
 */
package com.garretix.cphone.desktop;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.core.model.SessionInfo;
import com.garretix.cphone.core.model.TransferQueue;
import com.garretix.cphone.widget.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

class SwitchDeviceAdapter extends RecyclerView.Adapter {

    /**
     * Switches binding between check marks and the normal per-type tiles; only onBindViewHolder
     * reads it.
     */
    private boolean selectMode;
    /**
     * In select mode, decides whether the first row offers select-all or deselect-all.
     */
    private boolean allSelected = false;

    /**
     * Receives tile taps; every call is skipped while no listener is set.
     */
    interface OnSwitchDeviceListener {
        void onSelectAll();

        /**
         * deviceName is read from the tapped row's name TextView at click time, so it is whatever
         * text that row shows.
         */
        void onItemClick(@NonNull String deviceName, @NonNull DeviceItem item);
    }

    private OnSwitchDeviceListener listener;

    /**
     * Kept by reference: getItems returns this same list, so changes made through it appear once
     * the adapter rebinds.
     */
    private List<DeviceItem> items;

    SwitchDeviceAdapter(List<DeviceItem> items) {
        this.items = items;
    }

    List<DeviceItem> getItems() {
        return items;
    }

    void setListener(OnSwitchDeviceListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own viewType field drives both holder creation and the normal-mode switch
        // below.
        return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DeviceItem item = items.get(position);
        // Only DeviceViewHolder rows are bound; any other holder is left unchanged.
        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;

            if (selectMode) {
                // Position 0 is treated as the toggle whatever its viewType, so in select mode the
                // first item's device is never shown.
                if (position == 0) {
                    if (allSelected) {
                        Picasso.with(ThisApplication.getInstance().getApplicationContext())
                                .load(R.drawable.cancel_select_all)
                                .transform(new CircleTransformation())
                                .into(deviceViewHolder.icon);
                        deviceViewHolder.name.setText("全不选");
                    } else {
                        Picasso.with(ThisApplication.getInstance().getApplicationContext())
                                .load(R.drawable.select_all_icon)
                                .transform(new CircleTransformation())
                                .into(deviceViewHolder.icon);
                        deviceViewHolder.name.setText("全选");
                    }

                    // Every branch sets or clears the icon background, because a recycled holder
                    // keeps the background of the row it last showed.
                    deviceViewHolder.icon.setBackgroundResource(R.drawable.shape_btn_bg_switch_device_multiple_choice_select_all);
                    // Click listeners are reassigned on every bind, so a recycled row never fires
                    // the callback of its earlier item.
                    deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onSelectAll();
                            }
                        }
                    });
                } else {
                    // A checked row gets the choice mark on the tile background; an unchecked row
                    // gets the empty mark with no background (resource 0).
                    if (items.get(position).checked) {
                        Picasso.with(ThisApplication.getInstance().getApplicationContext())
                                .load(R.drawable.choice)
                                .transform(new CircleTransformation())
                                .into(deviceViewHolder.icon);
                        deviceViewHolder.icon.setBackgroundResource(R.drawable.shape_btn_bg_switch_device_item);
                        deviceViewHolder.name.setText(item.device.getName());
                    } else {
                        Picasso.with(ThisApplication.getInstance().getApplicationContext())
                                .load(R.drawable.not_choice)
                                .transform(new CircleTransformation())
                                .into(deviceViewHolder.icon);
                        deviceViewHolder.icon.setBackgroundResource(0);
                        deviceViewHolder.name.setText(item.device.getName());
                    }

                    deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // item is the value captured at bind time, so the callback gets the
                            // item this row was bound to.
                            if (listener != null) {
                                listener.onItemClick(((TextView) view.findViewById(R.id.tv_device_name))
                                        .getText().toString(), item);
                            }
                        }
                    });
                }
            } else {
                // Normal mode draws by viewType. A type outside 0 to 3 leaves the holder's earlier
                // icon, text and click listener as they were.
                switch (getItemViewType(position)) {
                    case 0:
                        Picasso.with(ThisApplication.getInstance().getApplicationContext())
                                .load(R.drawable.device_build)
                                .transform(new CircleTransformation())
                                .into(deviceViewHolder.icon);
                        deviceViewHolder.icon.setBackgroundResource(R.drawable.shape_btn_bg_switch_device_item);
                        deviceViewHolder.name.setText("新增设备");
                        // This tile reuses onSelectAll as its tap callback.
                        deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onSelectAll();
                                }
                            }
                        });
                        break;
                    case 1:
                        SessionInfo sessionInfo = null;
                        // The queue is iterated and indexed as SessionInfo entries. An empty queue
                        // leaves sessionInfo null, so the idle icon is shown.
                        TransferQueue queue = getItems().get(position).device.getStateInfo();
                        if (!queue.isEmpty()) {
                            // The last active session wins; otherwise fall back to the first one.
                            for (SessionInfo info : queue) {
                                if (info.isForeground()) {
                                    sessionInfo = info;
                                }
                            }
                            // For example, with sessions A, B (foreground) and C (foreground) the
                            // loop picks C; if none is in the foreground it falls back to A.
                            if (sessionInfo == null) {
                                sessionInfo = queue.get(0);
                            }
                        }
                        if (sessionInfo == null) {
                            Picasso.with(ThisApplication.getInstance().getApplicationContext())
                                    .load(R.drawable.device_idle)
                                    .transform(new CircleTransformation())
                                    .into(deviceViewHolder.icon);
                            deviceViewHolder.icon.setBackgroundResource(R.drawable.shape_btn_bg_switch_device_item);
                        } else {
                            String url = sessionInfo.getIconUrl();
                            if (!TextUtils.isEmpty(url)) {
                                Picasso.with(ThisApplication.getInstance().getApplicationContext())
                                        .load(url)
                                        .transform(new CircleTransformation())
                                        .into(deviceViewHolder.icon);
                            } else {
                                // Cancelling first stops an earlier load for this recycled
                                // ImageView from landing after the image has been cleared.
                                Picasso.with(ThisApplication.getInstance().getApplicationContext())
                                        .cancelRequest(deviceViewHolder.icon);
                                deviceViewHolder.icon.setImageDrawable(null);
                            }
                            // A session icon is drawn without the tile background.
                            deviceViewHolder.icon.setBackgroundResource(0);
                        }
                        deviceViewHolder.name.setText(item.device.getName());
                        deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onItemClick(((TextView) view.findViewById(R.id.tv_device_name))
                                            .getText().toString(), item);
                                }
                            }
                        });
                        break;
                    case 2:
                        Picasso.with(ThisApplication.getInstance().getApplicationContext())
                                .load(R.drawable.device_renewals)
                                .transform(new CircleTransformation())
                                .into(deviceViewHolder.icon);
                        deviceViewHolder.icon.setBackgroundResource(R.drawable.shape_btn_bg_switch_device_item);
                        deviceViewHolder.name.setText(item.device.getName());
                        deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null) {
                                    listener.onItemClick(((TextView) view.findViewById(R.id.tv_device_name))
                                            .getText().toString(), item);
                                }
                            }
                        });
                        break;
                    case 3:
                        Picasso.with(ThisApplication.getInstance().getApplicationContext())
                                .load(R.drawable.device_choose)
                                .transform(new CircleTransformation())
                                .into(deviceViewHolder.icon);
                        deviceViewHolder.name.setText(item.device.getName());
                        deviceViewHolder.icon.setBackgroundResource(R.drawable.shape_btn_bg_switch_device_item);
                        // Clearing the listener makes this tile ignore taps and drops any listener
                        // left from a recycled row.
                        deviceViewHolder.itemView.setOnClickListener(null);
                        break;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // All four types share one layout; any other viewType gives a null holder.
        switch (viewType) {
            case 0:
            case 1:
            case 2:
            case 3:
                holder = new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_item_switch_device, parent, false));
                break;
        }

        return holder;
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        DeviceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_device_icon);
            name = (TextView) itemView.findViewById(R.id.tv_device_name);
        }
    }

    /**
     * viewType is 0 to 3 as handled in binding, checked matters only in select mode, and device
     * supplies the name and, for type 1, the session queue.
     */
    public static class DeviceItem {
        int viewType;
        boolean checked;
        DeviceRecord device;
    }
}
