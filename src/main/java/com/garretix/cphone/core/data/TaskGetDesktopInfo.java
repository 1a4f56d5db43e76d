/*
 * Loads the app list of one device's desktop page by page into that device's DesktopInfo held by
 * DataManager. doExecute serves cached data unless an update is forced or the cache is empty. Each
 * response clears the stored list on the first page, appends its apps and records the total count.
 * It posts DesktopChangedEvent when the device is the current one, then asks for the next page
 * while the server returns a positive index. Listeners always receive the current device's desktop
 * info, which may belong to a different device than m_virtualId.
 */
package com.garretix.cphone.core.data;

import com.google.gson.annotations.SerializedName;
import com.garretix.cphone.core.EventDef;
import com.garretix.cphone.core.UrlConfig;
import com.garretix.cphone.core.typedef.DesktopAppInfo;
import com.garretix.cphone.core.typedef.DesktopInfo;
import com.garretix.cphone.core.typedef.DeviceInfo;
import com.garretix.cphone.core.typedef.Result;
import com.garretix.corassist.Utils.klog.KLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

class TaskGetDesktopInfo extends TaskBase<DesktopInfo> {
    private String m_virtualId;
    /**
     * Page index sent as "index". Page 0 clears the stored list, and the field is overwritten with
     * the server's next index while paging.
     */
    private int m_appIndex;


    TaskGetDesktopInfo() {
        // Two tries by default, independent of what the factory sets.
        tryTimes(2);
    }

    TaskGetDesktopInfo set(String virtualId, int appIndex) {
        m_virtualId = virtualId;
        m_appIndex = appIndex;

        return this;
    }

    @Override
    protected void onRequestComplete(Result result) {

        KLog.i(LogTag, "get Desktop Complete. " + m_virtualId + " " + result.toString());
        // Stays -1 on failure, so a failed page never triggers another request.
        int nextIndex = -1;

        if (result.isSucceed()) {

            DesktopAppInfoResult detail = (DesktopAppInfoResult) result;

            if(detail.listAppInfo != null){
                for (DesktopAppInfo appInfo : detail.listAppInfo){
                    KLog.fd(LogTag, "%s  %s  status(%d) pos(%d)  needHp(%d) multiTask(%s)", appInfo.appName, appInfo.packName, appInfo.status, appInfo.index, appInfo.needHp, appInfo.multiTask);
                }
            }


            // The server's index is the next page to ask for; 0 or less ends paging.
            nextIndex = detail.index;
            int totalAppCount = detail.totalAppCount;



            // Unknown device: fires completion and returns without requesting further pages.
            DeviceInfo deviceInfo = m_dataManager.getDevice(m_virtualId);
            // Device not known to DataManager: the response is dropped and no further page is
            // requested.
            if (deviceInfo == null) {
                fireComplete(result, m_dataManager.getCurrentDesktopInfo());
                return;
            }
            DesktopInfo desktopInfo = deviceInfo.getDesktopInfo();

            // Only the first page clears the list, so later pages append to it.
            if (m_appIndex == 0) {
                desktopInfo.clear();
            }

            if(detail.listAppInfo != null && !detail.listAppInfo.isEmpty()) {
                desktopInfo.addAll(detail.listAppInfo);
            }
            desktopInfo.setTotalAppCount(totalAppCount);


            // m_virtualId must be non-null here.
            if (m_virtualId.equals( m_dataManager.getCurrentVirtualId())) {
                // 发送当前应用信息改变的事件
                EventBus.getDefault().post(new EventDef.DesktopChangedEvent());
            }

        } else {
            KLog.e(LogTag, "request desktop info fail -> " + result.toString());
            reportEvent("Request_DesktopInfoFail");
        }

        // fireComplete still runs after a further page is requested. Suppose page 0 returns index
        // 5: page 5 is requested and listeners are notified. If page 5 then returns index 0, they
        // are notified again.
        if (nextIndex > 0) {
            m_appIndex = nextIndex;
            request();
        }

        fireComplete(result, m_dataManager.getCurrentDesktopInfo());
    }


    @Override
    protected void doExecute() {

        // An unknown device goes to the network.
        DeviceInfo deviceInfo = m_dataManager.getDevice(m_virtualId);
        // A device unknown to DataManager counts as having no cache and goes to the network.
        DesktopInfo deskInfo = deviceInfo == null ? null : deviceInfo.getDesktopInfo();

        if (isForceUpdate() || deskInfo == null || deskInfo.isEmpty()) {
            KLog.i(LogTag, "request desktop info.");
            request();
        } else {
            KLog.i(LogTag, "request desktop info. use cache data.");
            // The cached result is posted through the handler, so completion arrives later, as it
            // would for a network reply, rather than inside doExecute.
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    fireComplete(m_dataManager.getCurrentDesktopInfo());
                }
            });
        }
    }

    @Override
    protected String getUrl() {
        return UrlConfig.desktopAppInfoUrl();
    }

    private int request() {
        KLog.fd(LogTag, "request desktop app info. virtualId(%s) index(%d)", m_virtualId, m_appIndex);
        reportEvent("Request_DesktopInfo");

        return newRequest()
                .add("virtualid", m_virtualId)
                .add("index", m_appIndex)
                .request(DesktopAppInfoResult.class, this);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof TaskGetDesktopInfo)) {
            return false;
        }

        TaskGetDesktopInfo other = (TaskGetDesktopInfo) object;
        // Matches on virtual id only, ignoring page. other.m_virtualId must be non-null.
        return other.m_virtualId.equals(m_virtualId);
    }

    static class DesktopAppInfoResult extends Result {
        @SerializedName("desktop")
        ArrayList<DesktopAppInfo> listAppInfo;
        @SerializedName("index")
        int index;
        @SerializedName("maxindex")
        int totalPages;
        @SerializedName("maxcnt")
        int totalAppCount;
    }
}
