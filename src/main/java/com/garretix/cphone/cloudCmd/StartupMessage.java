/*
 * Startup message whose fields are read from JSON by Gson names, shown as a popup or a toast only
 * within a time window. isEnable adds title, content and time checks to the base CmdInfo check,
 * and the getters normalize the fatal and lifetime values.
 */
package com.garretix.cphone.cloudCmd;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garretix.sak.Util;

public class StartupMessage extends CmdInfo {

    public static final String MsgType_Popup = "popup";
    public static final String MsgType_Toast = "toast";

    @SerializedName("type")
    private String type = MsgType_Popup;

    @SerializedName("validBegin")
    private String validBegin;

    @SerializedName("validEnd")
    private String validEnd;


    @SerializedName("fatal")
    private boolean fatal;

    @SerializedName("livetime")
    private int livetime;

    @SerializedName("showtimes")
    private int showTimesLimit;






    public StartupMessage(){
        super("CmdStartupMessage");
    }







    /**
     * Enabled only when the title and content are non-empty, the base check passes, and the
     * current time lies within validBegin to validEnd, both ends inclusive.
     */
    @Override
    public boolean isEnable() {
        boolean bFlag = false;

        userType = 7;

        if(!TextUtils.isEmpty(getTitle()) && !TextUtils.isEmpty(getContent())) {
            if (super.isEnable()) {
                long lBegin = Util.parseTimeString(validBegin);
                long lEnd = Util.parseTimeString(validEnd);
                long lCurrent = System.currentTimeMillis();
                if (lBegin <= lCurrent && lCurrent <= lEnd) {
                    bFlag = true;
                }
            }
        }

        return bFlag;
    }


    public void debugUpdate(){
        super.debugUpdate();
    }


    /**
     * A missing or empty type defaults to popup. Any type other than popup or toast makes both
     * isPopup and isToast return false.
     */
    public boolean isPopup(){
        return TextUtils.isEmpty(type) || type.equals(MsgType_Popup);
    }

    public boolean isToast(){
        return !TextUtils.isEmpty(type) && type.equals(MsgType_Toast);
    }


    public boolean isFatal(){
        return fatal;
    }

    /**
     * A fatal message reports a limit of 0, whatever showtimes holds.
     */
    public int getShowTimesLimit() {
        return isFatal() ? 0 : showTimesLimit;
    }

    /**
     * A missing or non-positive livetime is replaced by 4000 and stored, so later calls also
     * return 4000.
     */
    public int getLiveTime(){
        if(livetime <= 0){
            livetime = 4000;
        }

        return livetime;
    }


    public void setType(String type) {
        this.type = type;
    }

    public void setValidBegin(String validBegin) {
        this.validBegin = validBegin;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public void setFatal(boolean fatal) {
        this.fatal = fatal;
    }

    public void setLiveTime(int livetime) {
        this.livetime = livetime;
    }

    public void setShowTimesLimit(int showTimesLimit) {
        this.showTimesLimit = showTimesLimit;
    }
}
