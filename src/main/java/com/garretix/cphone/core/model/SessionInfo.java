/*
 * Read-only view of one app session as received from JSON: client and session ids, the app's
 * package, name, icon and picture links, foreground flag, status, priority and host name. Callers
 * can change only the status; the status checks test fixed values.
 */
package com.garretix.cphone.core.model;

import com.google.gson.annotations.SerializedName;

public class SessionInfo {
    @SerializedName("client_id")
    String clientId="";
    @SerializedName("session_id")
    String sessionId="";

    @SerializedName("packname")
    String packageName="";
    @SerializedName("appname")
    String appName="";
    @SerializedName("picurl")
    String picUrl="";
    @SerializedName("fore_or_back")
    int foreOrBack;
    /**
     * Starts at -1, so a session whose JSON lacks a status is neither finished nor ready.
     */
    @SerializedName("status")
    int status=-1;
    @SerializedName("icon")
    String iconUrl="";
    @SerializedName("pval")
    int priorityValue=0;
    @SerializedName("hostname")
    String hostName="";
    public   String getSessionId(){
        return sessionId;
    }

    public void setStatus(int value){status=value;}
    public  String getPackageName(){return packageName;}
    public String getAppName(){return appName;}
    public String getPicUrl(){return picUrl;}
    public  boolean isForeground(){
        // Any non-zero value counts as foreground.
        return foreOrBack!=0;
    }

    public int getStatus(){
        return status;
    }
    public String getIconUrl(){
        return iconUrl;
    }

    public int getPriority(){return priorityValue;}

    public String getHostName(){return hostName;}
    /**
     * Only status 0 and status 3 count as finished.
     */
    public  boolean isFinished(){return status==0 || status==3;}

    public boolean isReadyStatus(){return status==100;}
}
