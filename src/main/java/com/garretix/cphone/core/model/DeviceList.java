/*
 * Holds the user's cloud device records, treating the first record as a slot that clear keeps and
 * resets rather than removes. The public add, addAll and setItems paths throw, so records enter
 * only through setDevices, resetWith and resetToDefault. setDevices merges incoming records by
 * virtual id into matching or blank slots, marks the first record as initialized, fills in missing
 * names and posts an UploadCancelEvent on the default EventBus. Updating an existing record with
 * different data also posts an UploadStateEvent.
 */
package com.garretix.cphone.core.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.api.collection.ArrayBackedList;
import com.garretix.cphone.api.UploadEvents.UploadCancelEvent;
import com.garretix.cphone.api.UploadEvents.UploadStateEvent;
import com.garretix.util.log.LogManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceList extends ArrayBackedList<DeviceRecord> {

    private static final String TAG= AppConstants.APP_NAME;
    private void onInitialized(){
    }
    private void updateDevice(DeviceRecord target,DeviceRecord source){
        if(!target.equals(source)){
            // This flag is true only when both the old and the new state are free. It is computed
            // before copyFrom overwrites the target. Note that isFree may issue a device request
            // through isStillValid.
            boolean wasFreeBeforeUpdate=target.isFree() && source.isFree();
            target.copyFrom(source);
            EventBus.getDefault().post(new UploadStateEvent(target.getVirtualId(),wasFreeBeforeUpdate));
        }
    }


    // index of the device with this virtual id, else of the first device without one
    private int findSlotIndex(String vid){
        // Returns -1 for an empty id or an absent list, and also when nothing matches and no blank
        // slot exists. For example, with ids ["", "a", "b"], "b" gives 2 and "c" gives 0, the
        // blank slot.
        if(items!=null && !TextUtils.isEmpty(vid)){
            int index=0;
            int freeSlot=-1;
            for(DeviceRecord rule:(ArrayList<DeviceRecord>)items){
                if(rule.isVirtualIdEmpty()) {
                    if(freeSlot==-1){
                        freeSlot=index;
                    }
                }else if(rule.getVirtualId().equals(vid)){
                    return index;
                }
                index++;
            }
            return freeSlot;
        }
        return  -1;
    }
    /**
     * Appends the record only when there is neither a match nor a blank slot. Otherwise it fills
     * the blank slot or updates the matching record in place, which keeps the existing record
     * object along with its app list and state queue.
     */
    private void addOrUpdate(@NonNull DeviceRecord source){
        int index=findSlotIndex(source.getVirtualId());
        if(index<0){
            super.add(source);
        }else{
            DeviceRecord target=(DeviceRecord)items.get(index);
            updateDevice(target,source);
        }
    }

    public int indexOfVirtualId(String vid){
        if(items!=null && !TextUtils.isEmpty(vid)){
            int index=0;
            for(DeviceRecord val:(ArrayList<DeviceRecord>)items){
                if(val.getVirtualId().equals(vid)){
                    return index;
                }
                index++;
            }
            return -1;
        }
        return  -1;
    }

    /**
     * Calls the superclass clear and add directly, because this class's clear keeps the first
     * record and its add always throws.
     */
    public void resetWith(DeviceRecord source){
        super.clear();
        super.add(source);
    }

    @Override
    public void add(DeviceRecord rule) {
        // addDevice always throws, so calling add on this list always fails.
        addDevice(rule);
    }

    @Override
    public void setItems(ArrayList<DeviceRecord> items) {
        throw new RuntimeException("forbidden");
    }

    @Override
    public void addAll(Collection<DeviceRecord> collection) {
        throw new RuntimeException("forbidden");
    }

    public DeviceRecord getDevice(int position){
        if(items!=null&& !items.isEmpty() && position>=0 && position<items.size()){
            return (DeviceRecord)items.get(position);
        }
        return null;
    }

    public DeviceRecord getDeviceByVirtualId(String vid){
        int index=indexOfVirtualId(vid);
        if(index<0)
        {
            return null;
        }
        return (DeviceRecord)items.get(index);
    }

    @Override
    public void clear() {
        // Trims down to the first record and resets it, so a non-empty list keeps exactly one
        // blank record afterwards.
        if(items!=null&& !items.isEmpty()){
            while(items.size()>1){
                items.remove(items.size()-1);
            }
            DeviceRecord device=(DeviceRecord)items.get(0);
            device.reset();

        }
    }

    public void addDevice(DeviceRecord device){
        throw new RuntimeException("forbidden");
    }

    public void setDevices(@NonNull ArrayList<DeviceRecord> source){
        // Each incoming record is merged through addOrUpdate, so records already held but absent
        // from the source stay in the list. An empty source replaces the items instead.
        if(source!=null && source.size()>0) {
            for(DeviceRecord val:source){
                addOrUpdate(val);
            }
        }else{
            this.items=source;
        }
        onInitialized();
        if(!items.isEmpty()) {
            DeviceRecord firstDevice = (DeviceRecord) items.get(0);
            firstDevice.setInitialized(true);
        }
        // A single device without a name gets one default name. With several devices, each unnamed
        // device is numbered by its position; for example, the third record becomes "云手机3".
        int count=this.size();
        if(count==1){
            DeviceRecord device=(DeviceRecord) items.get(0);
            if(TextUtils.isEmpty(device.getName())){
                device.setName("小白云手机");
            }
        }else if(count>1){
            LogManager.infoTagged(TAG,"device count > 1. update name");
            int idx=0;
            for(DeviceRecord record:(ArrayList<DeviceRecord>)items){
                String name=record.getName();
                if(TextUtils.isEmpty(name)){
                    LogManager.infoFormat(TAG,"device(%d) name is null",idx);
                    record.setName("云手机"+(idx+1));
                }else{
                    LogManager.infoFormat(TAG,"device(%d) name not null(%s)",idx,name);
                }
                idx++;
            }

        }
        EventBus.getDefault().post(new UploadCancelEvent());
    }

    @Override
    public boolean isEmpty(){
        // Because one record is kept as a slot, a list holding one record reports empty.
        return size()<=1;
    }
    public void resetToDefault(){
        super.add(new DeviceRecord());
    }

    public int getOnlineCount(){
        int result=0;
        // Since isEmpty is true for a single record, a lone device with a virtual id still yields
        // 0 here. Otherwise it counts the records with a non-empty virtual id.
        if(!isEmpty()){
            for(DeviceRecord device:(ArrayList<DeviceRecord>)items){
                if(!device.isVirtualIdEmpty()){
                    result++;
                }
            }
        }
        return result;
    }
}
