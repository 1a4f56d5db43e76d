/*
 * TaskInfo is a Gson-mapped record of one server session: client and session ids, app package and
 * name, a foreground flag, status, image and icon URLs, points consumed and host name. Status
 * takes the TaskStatus_ constants. isOk treats running and background sessions as live, and
 * isDummy marks placeholder entries built locally by TaskListInfo.addDummy. The fields are
 * package-private so that TaskListInfo can read and fill them directly.
 */
package com.garretix.cphone.core.typedef;

import com.google.gson.annotations.SerializedName;

/***
 * Session信息管理
 */
public class TaskInfo {

    //Task State
    public final static int TaskStatus_Invlid                = -1;
    public final static int TaskStatus_Running               = 0;
    public final static int TaskStatus_Queueing              = 1;
    public final static int TaskStatus_Closed                = 2;
    public final static int TaskStatus_Background            = 3;
    public final static int TaskStatus_Dummy         		 = 100;	//虚拟任务
    public final static int TaskStatus_Closing               = 400;

    //Data
    @SerializedName(value = "client_id")
    String  clientId    = "";           //客户端ID
    @SerializedName(value = "session_id")
    String  sessionId   = "";          	//任务ID
    @SerializedName(value = "packname")
    String  packName    = "";           //应用包名
    @SerializedName(value = "appname")
    String  appName     = "";           //应用名
    @SerializedName(value = "fore_or_back")
    int     forground   = 0;            //前后台
    @SerializedName(value = "status")
    int     status      = -1;           //状态
    @SerializedName(value = "picurl")
    String  imageUrl    = "";           //图片URL地址
    @SerializedName(value = "icon")
    String  iconUrl    = "";            //应用icon
    @SerializedName(value = "pval")
    int     usedHp      = 0;            //消耗点数
    @SerializedName(value = "hostname")
    String  hostName    = "";           //主机名

    public String getClientId() {
        return clientId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPackName() {
        return packName;
    }

    public String getAppName() {
        return appName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isForceGround() {
        // Any nonzero "fore_or_back" value counts as foreground, not only 1.
        return forground != 0;
    }

    public int getStatus() {
        return status;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getUsedHp() {
        return usedHp;
    }

    public String getHostName() {
        return hostName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isOk() {
        // Queueing, closed, closing, invalid and dummy sessions all return false here.
        // TaskListInfo.getUsedHp adds dummy entries through a separate isDummy check.
        return (status == TaskInfo.TaskStatus_Running || status == TaskInfo.TaskStatus_Background);
    }

    public boolean isDummy() {
        return (status == TaskInfo.TaskStatus_Dummy);
    }

}
