/*
 * Builds the request tasks used by the data layer, filling in their arguments and using the
 * current device's virtual id when a caller passes none. It also holds one shared list of working
 * tasks. For desktop info, recommended apps and market apps, it first looks in that list for an
 * equal task, using the task class's own equals, and returns that running task instead of the new
 * one, so callers share a single request. The list is changed by identity (`==`) but searched by
 * `equals`. Those two rules differ, so a task equal to a listed one can still be added.
 */
package com.garretix.cphone.core.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garretix.cphone.cloudCmd.StartupMessage;
import com.garretix.cphone.core.DataDef;
import com.garretix.cphone.core.commondef.Task;
import com.garretix.cphone.core.data.pay.TaskBuyDeviceWithAliPay;
import com.garretix.cphone.core.data.pay.TaskBuyDeviceWithAliPayResult;
import com.garretix.cphone.core.data.pay.TaskBuyDeviceWithWechat;
import com.garretix.cphone.core.data.pay.TaskBuyDeviceWithWechatResult;
import com.garretix.cphone.core.data.pay.TaskPayWithVoucher;
import com.garretix.cphone.core.typedef.AppList;
import com.garretix.cphone.core.typedef.DesktopInfo;
import com.garretix.cphone.core.typedef.DeviceList;
import com.garretix.cphone.core.typedef.MarketCatalog;
import com.garretix.cphone.core.typedef.MarketInfo;
import com.garretix.cphone.core.typedef.TaskListInfo;
import com.garretix.cphone.core.typedef.UserConfig;
import com.garretix.cphone.core.typedef.UserInfo;
import com.garretix.corassist.Utils.klog.KLog;

import java.util.ArrayList;

public class TaskFactory {
    private final static String LogTag = DataDef.TaskLogTag;

    /**
     * Created on the first getInstance call and then reused for every later call.
     */
    private static TaskFactory m_instance = null;
    /**
     * Working tasks, each instance held at most once. getEqualTask searches it with equals, so a
     * newly built task can be swapped for a matching one that is already running.
     */
    private ArrayList<Task> m_workingTask = new ArrayList<>();

    private void log(String msg) {
        KLog.i(LogTag, msg);
    }

    /**
     * Reads the main device's virtual id from DataManager each time, so it follows any change of
     * main device.
     */
    private static String getMainVirutalId() {
        return DataManager.getInstance().getMainDevice().getVirtualId();
    }

    private String getCurrentVirtualId() {
        return DataManager.getInstance().getCurrentVirtualId();
    }

    public static TaskFactory getInstance() {
        if (m_instance == null)
            m_instance = new TaskFactory();
        return m_instance;
    }

    public Task<Void> newSmsCodeTask(String userName) {
        return new TaskRequestSmsCode().set(userName);
    }

    public Task<Void> newVerifySmsCodeTask(String userName, String smsCode) {
        return new TaskVerifySmsCode().set(userName, smsCode);
    }

    public Task<Void> newLoginTask() {
        return new TaskLogin();
    }

    public Task<Void> newLogoutTask() {
        return new TaskLogout();
    }

    public Task<UserInfo> newUserInfoTask() {
        // User info always targets the main device, never the current one, and is tried twice.
        return new TaskGetUserInfo().set(getMainVirutalId()).tryTimes(2);
    }

    public Task<DesktopInfo> newDesktopInfoTask() {
        return newDesktopInfoTask(null);
    }

    public Task<DesktopInfo> newDesktopInfoTask(String virtualId) {

        // Null and "" both fall back to the current device, so newDesktopInfoTask("") behaves like
        // newDesktopInfoTask().
        String s =  TextUtils.isEmpty(virtualId) ? getCurrentVirtualId() : virtualId;

        Task<DesktopInfo> requestTask = new TaskGetDesktopInfo().set(s, 0).tryTimes(2);

        // TaskGetDesktopInfo.equals compares only the virtual id. A running request for the same
        // device is therefore returned whatever page it is on, and the freshly built task is
        // dropped.
        Task t = getEqualTask(requestTask);

        return t != null ? t : requestTask;

    }

    public Task<DeviceList> newDeviceListTask() {
        return new TaskGetDeviceList();
    }

    public Task<StartupMessage> newAppConfigTask() {
        return new TaskGetAppConfig();
    }

    public Task<TaskListInfo> newTaskListTask() {
        return newTaskListTask(null);
    }

    public Task<TaskListInfo> newTaskListTask(String virtualId) {

        // Unlike the desktop task, this is not matched against the working list, so each call
        // yields a new request.
        String s =  TextUtils.isEmpty(virtualId) ? getCurrentVirtualId() : virtualId;

        return new TaskGetTaskList().set(s).tryTimes(2);
    }

    public Task<String> newChangeDeviceNameTask(String virtualId, String newName) {
        return  new TaskChangeDeviceName().set(virtualId, newName);
    }

    public Task<Void> newCloseTask(String virtualId, String hostName, String session) {

        // An empty or null virtualId closes the task on the current device.
        String s =  TextUtils.isEmpty(virtualId) ? getCurrentVirtualId() : virtualId;

        return  new TaskCloseTask().set(s, hostName, session);
    }

    public Task<Void> newCloseTask(String hostName, String session) {
        return newCloseTask(null, hostName, session);
    }

    public Task<AppList> newRecommendAppTask() {
        Task<AppList> requestTask = new TaskGetRecommendApp().set(0);
        // Matching relies on TaskGetRecommendApp's equals. The page argument 0 is part of the new
        // task only and is lost if a running one is returned.
        Task t = getEqualTask(requestTask);
        return t != null ? t : requestTask;
    }

    public Task<UserConfig> newUserConfigTask() {
        return  new TaskGetUserConfig();
    }

    public Task<MarketInfo> newMarketCatalogTask() {
        return new TaskGetMarketCatalog();
    }

    public Task<MarketCatalog> newMarketAppTask(String catalogId) {
        Task<MarketCatalog> requestTask = new TaskGetMarketApp().set(catalogId, 0);
        // TaskGetMarketApp.equals compares only catalogId, so a running load of the same catalog
        // is reused.
        Task t = getEqualTask(requestTask);
        return t != null ? t : requestTask;
    }

    public Task<Void> newAddMarketAppTask(String packName) {

        // Insert position comes from the current device's desktop, and the app is added to the
        // current device, so both refer to the same desktop.
        int pos = DataManager.getInstance().getCurrentDesktopInfo().getNewIndex();
        return new TaskAddMarketApp().set(getCurrentVirtualId(), packName, pos);
    }

    public Task<Void> newRemoveDesktopAppTask(String virtualId, String packName) {
        return new TaskRemoveDesktopApp().set(virtualId, packName);
    }

    public TaskBuyDeviceWithWechat newBuyDeviceWithWechatTask(String phone, ArrayList<String> virtualIds, String productType, int productCount, float deduction, String pRetel, String pReuid){
        return new TaskBuyDeviceWithWechat().set(phone, virtualIds, productType, productCount, deduction, pRetel, pReuid);
    }

    public TaskBuyDeviceWithWechatResult newBuyDeviceWithWechatResultTask(String phone, String orderId) {
        return new TaskBuyDeviceWithWechatResult().set(phone, orderId);
    }

    public TaskBuyDeviceWithAliPay newBuyDeviceWithAliPayTask(String phone, ArrayList<String> virtualIds, String productType, int productCount, float deduction, String pRetel, String pReuid) {
        return new TaskBuyDeviceWithAliPay().set(phone, virtualIds, productType, productCount, deduction, pRetel, pReuid);
    }

    public TaskBuyDeviceWithAliPayResult newBuyDeviceWithAliPayResultTask(String phone, String orderId) {
        return new TaskBuyDeviceWithAliPayResult().set(phone, orderId);
    }

    public TaskDelDesktopData newDelDesktopData(@NonNull String pVirtualid){
        return new TaskDelDesktopData().set(pVirtualid);
    }

    public TaskPreupload newPreuploadTask() {
        return new TaskPreupload();
    }

    public TaskPayWithVoucher newPayWithVoucherTask() {
        return new TaskPayWithVoucher();
    }
    // 管理任务列表
    public void addWorkingTask(Task task) {

         // Looks up by reference, so re-adding the same instance does nothing.
         int i = getIndex(task);

        if (i < 0) {
            m_workingTask.add(task);
        }

    }

    public boolean removeWorkingTask(Task task) {

        // Returns true only when this exact instance was listed and has now been removed.
        int i = getIndex(task);

        if (i >= 0) {
            m_workingTask.remove(i);
            return true;
        }

        return false;
    }

    private int getIndex(Task task) {
        // Linear scan by reference. If nothing matches, the loop ends with i equal to the list
        // size, which becomes -1. For example, with 3 tasks and no match, i reaches 3 and -1 is
        // returned.
        int i = 0;
        for (Task t : m_workingTask) {
            if (t == task) {
                break;
            }
            i++;
        }

        if (i >= m_workingTask.size()) {
            i = -1;
        }

        return i;
    }

    private Task getEqualTask(Task task) {

        // ArrayList.indexOf calls task.equals on each element, so the new task's class decides
        // what counts as equal. The listed instance, not the argument, is returned.
        int i = m_workingTask.indexOf(task);

        return i >= 0 ? m_workingTask.get(i) : null;
    }


}
