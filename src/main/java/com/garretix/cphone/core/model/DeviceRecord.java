/*
 * Holds one cloud device as sent by the server: name, VIP type, creation and end times in seconds,
 * virtual id, group, label, priority value and initialized flag. Alongside these it keeps local
 * state: an app list, a TransferQueue and three notification flags. The validity checks compare
 * the end time with the current time and may trigger a device-list request through RequestManager.
 * The notification setters can push the flags through DeviceStore, and copyFrom and equals cover
 * the same server fields so DeviceList can detect and apply changes.
 */
package com.garretix.cphone.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.storage.DeviceStore;
import com.garretix.util.DateUtils;

public class DeviceRecord implements Comparable {
    private AppEntryList appList;
    private TransferQueue stateInfo;

    /**
     * Counts how many expired checks have triggered a device refresh; isStillValid stops
     * requesting once this reaches 3.
     */
    private int loginRetries=0;

    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private int type;
    @SerializedName("cre_time")
    private long createTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("virtualid")
    private String virtualId;

    @SerializedName("last_viptype")
    private int lastVipType;

    @SerializedName("group")
    private String group;
    @SerializedName("label")
    private String label;
    @SerializedName("p_val")
    private int pVal;
    @SerializedName("is_init")
    private boolean initialized;

    private  boolean notifyNormal;
    private  boolean notifyVip;
    private  boolean notifySVip;

    public DeviceRecord(){
        appList=new AppEntryList();
        stateInfo=new TransferQueue();
        group="";
        label="";
        pVal=100;
        type= VipLevel.T_None.getValue();
        lastVipType=type;
        createTime=0;
        endTime=0;
        virtualId="";
        name="";
        initialized=false;
        notifyNormal=true;
        notifyVip=true;
        notifySVip=true;
    }

    /**
     * groupName is stored as the device's name, not its group, while group and label start empty.
     */
    public DeviceRecord(boolean initializedState, String groupName, String vid){
        appList=new AppEntryList();
        stateInfo=new TransferQueue();
        group="";
        label="";
        type= VipLevel.T_None.getValue();
        lastVipType=type;
        createTime=0;
        endTime=0;
        initialized=initializedState;
        name=groupName;
        virtualId=vid;
        notifyNormal=true;
        notifyVip=true;
        notifySVip=true;
        pVal=100;
    }


    /**
     * endTime is in seconds, so the current time is also taken in seconds. For example, an endTime
     * of 1000 checked at second 1001 counts as expired.
     */
    private boolean isStillValid(){
        long currentTime=System.currentTimeMillis()/1000;
        if(endTime<currentTime){
            // Post-increment lets the values 0, 1 and 2 through, so at most three refresh requests
            // are made per record.
            if(loginRetries++<3){
                RequestManager.getInstance().requestUserDevices().setEnabled(true).setCallback(null);
            }
            return false;
        }
        return  true;
    }

    private void reportToServer(){
        DeviceStore deviceStore=new DeviceStore();
        deviceStore.replaceDevice(virtualId,notifyNormal,notifyVip,notifySVip,endTime);
    }

    /**
     * Orders records by ascending createTime using comparisons rather than subtraction, which
     * keeps large long values from overflowing.
     */
    public int compareByCreateTime(DeviceRecord another) {
        long anotherVal=another.getCreateTime();
        return (createTime==anotherVal)?0:((createTime<anotherVal)?-1:1);
    }

    public void setType(int val){
        this.type =val;
    }

    public void setEndTime(long val){
        this.endTime=val;
    }

    public void setVirtualId(String val){
        this.virtualId=val;
    }

    public void setInitialized(boolean val){
        this.initialized=val;
    }

    /**
     * When sync is true, this also sends all three notification flags with the virtual id and end
     * time through reportToServer. When it is false, only the in-memory flag changes.
     */
    public void setNotifyNormal(boolean val,boolean  sync){
        this.notifyNormal=val;
        if(sync){
            reportToServer();
        }
    }

    public boolean isVirtualIdEmpty(){
        return TextUtils.isEmpty(virtualId);
    }

    public void setPVal(int val){
        this.pVal=val;
    }

    /**
     * Copies only the server-provided fields that equals compares. The app list, state queue,
     * notification flags, initialized flag, lastVipType and retry count are left untouched, so
     * DeviceList can refresh a record without losing local state.
     */
    void copyFrom(DeviceRecord value){
        name=value.name;
        type=value.type;
        virtualId=value.virtualId;
        endTime=value.endTime;
        pVal=value.pVal;
        createTime=value.createTime;
        group=value.group;
        label=value.label;

    }

    public void setName(String val){
        name=val;
    }

    public void setNotifyVip(boolean val,boolean  sync){
        this.notifyVip=val;
        if(sync){
            reportToServer();
        }
    }

    public boolean isInitialized(){
        return initialized;
    }

    public AppEntryList getAppList(){
        return appList;
    }

    public void setNotifySVip(boolean val,boolean  sync){
        this.notifySVip=val;
        if(sync){
            reportToServer();
        }
    }

    @Override
    public int compareTo(Object another) {
        return compareByCreateTime((DeviceRecord) another);
    }

    public TransferQueue getStateInfo(){return  stateInfo;}



    public String getVirtualId(){
        return virtualId;
    }

    @Override
    public boolean equals(Object o) {
        boolean result=false;
        if(o!=null && o instanceof DeviceRecord){
            DeviceRecord dr=(DeviceRecord)o;
            // Compares exactly the fields that copyFrom sets, so a record equals its source right
            // after copyFrom.
            if(virtualId.equals(dr.virtualId) && pVal==dr.pVal && endTime==dr.endTime&&type==dr.type
                &&name.equals(dr.name)&& createTime==dr.createTime
                &&group.equals(dr.group)&&label.equals(dr.label)){
                result=true;
            }
        }
        return  result;
    }

    /**
     * Clears local state and identity, but sets pVal to 0 where the constructors use 100.
     * createTime, group, label and the notification flags keep their values.
     */
    public void  reset(){
        appList.clear();
        stateInfo.clear();
        initialized=false;
        type= VipLevel.T_None.getValue();
        lastVipType=type;
        endTime=0;
        pVal=0;
        virtualId="";
        name="";
    }

    public String getName(){
        return name;
    }

    public boolean isFree(){
        // A record counts as free when it has no VIP type or when it has expired. Calling this can
        // therefore start a refresh request through isStillValid.
        return type==VipLevel.T_None.getValue() ||!isStillValid();
    }

    public boolean isActiveVip(){
        // Returns true only when the type is VIP and the end time has not passed; any other type
        // returns false without checking time.
        return (type==VipLevel.T_Vip.getValue())? isStillValid():false;
    }

    public  boolean isActiveSVip(){
        return (type==VipLevel.T_SVip.getValue())? isStillValid():false;
    }

    public VipLevel getType(){
        return VipLevel.fromValue(type);
    }

    public long getCreateTime(){
        return createTime;
    }

    public String getCreateTimeText(){
        // Stored times are in seconds; multiplying by 1000L turns them into milliseconds as a long
        // before formatting.
        return DateUtils.formatTime(createTime*1000L);
    }

    public long getEndTime(){
        return endTime;
    }

    public String getEndTimeText(){
        return DateUtils.formatTime(endTime*1000L);
    }

    public int getPVal(){
        return  pVal;
    }

    public boolean isNotifyNormal() {
        return notifyNormal;
    }

    public boolean isNotifyVip() {
        return notifyVip;
    }

    public boolean isNotifySVip() {
        return notifySVip;
    }

    @Override
    public String toString(){
        return String.format("device name(%s) vid(%s)  type(%s) createTime(%s)  endTime(%s) ",name,virtualId,getType().toString(),getCreateTimeText(),getEndTimeText());
    }
}
