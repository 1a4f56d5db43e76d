/*
 * Process-wide factory for the server request tasks, plus a list of pending requests. Each factory
 * method builds and configures a new task and returns it without running it. Three of them
 * (recommend apps, market app list, desktop list) first look for an equal request in the pending
 * list and return that instead, relying on each task's equals. addRequest and removeRequest
 * maintain that list by object identity. Several factories fill an empty account or virtual id
 * from CPhoneManager.
 */
package com.garretix.cphone.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.api.collection.BaseRequestOptions;
import com.garretix.cphone.api.collection.RequestOptions;
import com.garretix.cphone.core.model.AppEntryList;
import com.garretix.cphone.core.model.AppInfoList;
import com.garretix.cphone.core.model.DeviceList;
import com.garretix.cphone.core.model.FileInfo;
import com.garretix.cphone.core.model.KeyValueItem;
import com.garretix.cphone.core.model.KeyValueList;
import com.garretix.cphone.core.model.PathSelection;
import com.garretix.cphone.core.model.TransferQueue;
import com.garretix.cphone.message.StartupMessage;
import com.garretix.cphone.request.order.ActivateRequest;
import com.garretix.cphone.request.order.BuyDeviceRequest;
import com.garretix.cphone.request.order.ConfirmPayRequest;
import com.garretix.cphone.request.order.CreatePayRequest;
import com.garretix.cphone.request.order.QueryPayRequest;
import com.garretix.cphone.request.order.RenewRequest;
import com.garretix.sak.DeviceUtil;

import java.util.ArrayList;

/**
 * Allow the app tasks request data from server.
 */
public class RequestManager {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static RequestManager instance = null;
    private static final String logTag = AppConstants.TASK_NAME;

    /**
     * Holds the requests registered through addRequest; the raw element type accepts any
     * RequestOptions.
     */
    private ArrayList<RequestOptions> pendingRequests = new ArrayList<RequestOptions>();

    /**
     * get default manager
     *
     * @return default RequestManager
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }

        return instance;
    }

    /**
     * Compares with ==, so only the same object is found, unlike findRequest.
     */
    private int indexOfRequest(RequestOptions request) {
        int i = 0;
        for (RequestOptions r : pendingRequests) {
            if (r == request) {
                return i;
            }
            i++;
        }

        return -1;
    }

    /**
     * indexOf uses equals, so a new request can match a different pending instance; for example, a
     * new MarketAppListRequest for category X matches a pending one for X.
     */
    private RequestOptions findRequest(RequestOptions request) {
        int index = pendingRequests.indexOf(request);
        return index >= 0 ? pendingRequests.get(index) : null;
    }


    /**
     * Virtual id of CPhoneManager's first device.
     */
    private static String getCurrentUid() {
        return CPhoneManager.getInstance().getFirstDevice().getVirtualId();
    }

    /**
     * CPhoneManager's current IMEI is what the factories below use when no account is given.
     */
    private String getCurrentAccount() {
        return CPhoneManager.getInstance().getCurrentImei();
    }

    /**
     * 账号相关
     */
    public RequestOptions<Void> requestUserInfo() {
        // Returns a new LogoutRequest.
        return new LogoutRequest();
    }

    public RequestOptions<StartupMessage> requestStartup() {
        // Passes the device IMEI and the user alias as AppConfigRequest's clientId and channel2.
        return new AppConfigRequest(DeviceUtil.getImei(),CPhoneManager.
                getInstance().getUserAlias());
    }

    public RequestOptions<AppEntryList> requestDefaultDesktops() {
        // A null account makes requestDesktopList fall back to the current account.
        return requestDesktopList(null);
    }

    public RequestOptions<TransferQueue> requestDeviceInfo(String account) {
        // A null or empty account falls back to the current IMEI.
        if (TextUtils.isEmpty(account)) {
            account = getCurrentAccount();
        }

        BaseRequestOptions<TransferQueue> deviceInfo = new TaskListRequest()
                .setVirtualId(account)
                .applyPageSize(2);
        return deviceInfo;
    }

    public RequestOptions<TransferQueue> requestUserProfile() {
        return requestDeviceInfo(null);
    }

    public RequestOptions<PathSelection> requestUserConfig() {
        // Uses the first device's virtual id.
        BaseRequestOptions<PathSelection> request = new UserInfoRequest()
                .setVirtualId(getCurrentUid())
                .applyPageSize(2);
        return request;
    }

    public RequestOptions<Void> requestAd(String username) {
        return new GetSmsRequest().setUserName(username);
    }

    public RequestOptions<DeviceList> requestUserDevices() {
        return new DeviceListRequest();
    }

    public RequestOptions<Void> requestPasswordReset(String userInfo, String action) {
        // A null imei makes requestNotification use the current account.
        return requestNotification(null, userInfo, action);
    }

    public RequestOptions<KeyValueList> requestMarketCatalog() {
        return new MarketCatalogRequest();
    }

    public RequestOptions<AppInfoList> requestRecommendApps() {
        // The new request serves only as a lookup key when an equal request is pending; since all
        // RecommendAppRequests are equal, any pending one is returned.
        RecommendAppRequest recommendAppRequest = new RecommendAppRequest().setIndex(0);
        RequestOptions requestOptions = findRequest(recommendAppRequest);
        return requestOptions == null ? recommendAppRequest : requestOptions;
    }

    public RequestOptions<FileInfo> requestNotices() {
        return new InviteInfoRequest();
    }

    public LoginRequest2 requestLogin(String username, String captcha, String password, String mobile) {
        return  new LoginRequest2().setCredentials(username, captcha, password, mobile);
    }

    public RequestOptions<Void> requestAutoLogin() {
        return new AutoLoginRequest();
    }

    public ForgetPwdRequest requestForgetPwd(String username, String captcha, String password) {
        return new ForgetPwdRequest().setCredentials(username, captcha, password);
    }

    public RequestOptions<Void> requestDesktopOrder(String appId, int orderId) {
        // The new entry's position is the current list's count; with 5 entries it is 5.
        int pos = CPhoneManager.getInstance().getCurrentAppList().getCount();
        return new AddMarketAppTask().setArguments(getCurrentAccount(), appId, pos, orderId);
    }

    public RequestOptions<KeyValueItem> requestMarketAppList(String category) {
        // Starts at index 0, but a pending request for the same category is returned instead, and
        // that one may already be past its first page.
        MarketAppListRequest appListRequest = new MarketAppListRequest().configure(category, 0);
        RequestOptions requestOptions = findRequest(appListRequest);
        return requestOptions == null ? appListRequest : requestOptions;
    }

    public CreatePayRequest requestAppUpload(String appId, ArrayList<String> packageNames, String name,
                                             int capacity, float price, String channel, String resolution) {
        return new CreatePayRequest().configure(appId, packageNames, name, capacity, price, channel, resolution);
    }

    public PreUploadRequest newAppRequest() {
        return new PreUploadRequest();
    }

    public UploadPrepareRequest requestTimedTask(String iconDesc, int talkingStart, String cmdInfo,
                                                 long delay, String configuration) {
        // iconDesc goes to the constructor; the rest go to configure in the order cmdInfo,
        // talkingStart, delay, configuration.
        return new UploadPrepareRequest(iconDesc).configure(cmdInfo, talkingStart, delay, configuration);
    }

    /**
     * 登录相关
     */
    public LoginRequest newPlayRecord(String username, String password) {
        LoginRequest loginTask = new LoginRequest().setCredentials(username, password);
        return loginTask;
    }

    public RequestOptions<Void> newAppCommand(String password1, String password2) {
        return new ChangePasswordRequest().setPasswords(password1, password2);
    }

    public RequestOptions<Void> requestRename(String username, String captcha) {
        VerifySmsTask verifySmsTask = new VerifySmsTask().setArguments(username, captcha);

        return verifySmsTask;
    }

    public RequestOptions<Void> requestNotification(String imei, String userInfo, String action) {
        // Same fallback to the current account as requestDeviceInfo.
        if (TextUtils.isEmpty(imei)) imei = getCurrentAccount();
        return new CloseTask().setArguments(imei, userInfo, action);
    }

    public ConfirmPayRequest newDeviceUpdate(String orderId, String expectPrice) {
        return new ConfirmPayRequest().setOrder(orderId, expectPrice);
    }

    public QueryPayRequest newDeviceBinding(String orderId, String expectPrice) {
        return new QueryPayRequest().setOrder(orderId, expectPrice);
    }

    public RenewRequest newCommonRequest() {
        RenewRequest request = new RenewRequest();
        return request;
    }

    public ActivateRequest requestBindCredentials(String imei, String userAlias, String from, String packageName) {
        return new ActivateRequest().configure(imei, userAlias, from, packageName);
    }

    public SendCaptchaRequest requestDeviceOperation(int type, String user, String app, int virtualId) {
        return new SendCaptchaRequest().setParams(type, user, app, virtualId);
    }

    public VirtualProInfoRequest requestVirtualProInfo(@NonNull ArrayList<String> virtualIds) {
        return new VirtualProInfoRequest().setVirtualIds(virtualIds);
    }

    public RequestOptions<AppEntryList> requestDesktopList(String account) {
        if (TextUtils.isEmpty(account)) {
            account = getCurrentAccount();
        }

        // Configured before the lookup because DesktopInfoRequest.equals reads virtualId.
        BaseRequestOptions<AppEntryList> desktopInfoRequest = new DesktopInfoRequest().configure(account, 0).applyPageSize(2);
        RequestOptions requestOptions = findRequest(desktopInfoRequest);
        return requestOptions == null ? desktopInfoRequest : requestOptions;
    }

    public RemoveDesktopAppRequest requestBindDevice(String packageName, String appName) {
        return new RemoveDesktopAppRequest().setParams(packageName, appName);
    }

    public RequestOptions<String> requestPromotion(String appId, String newName) {
        return new RenameAppTask().setArguments(appId, newName);
    }

    public DeleteDesktopRequest requestDeleteDesktop(@NonNull String virtualId) {
        return new DeleteDesktopRequest().setVirtualId(virtualId);
    }

    public BuyDeviceRequest requestAppCreate(String packageName, ArrayList<String> qualities, String imei, int relity,
                                             float price, String orderId, String appId) {
        return new BuyDeviceRequest().configure(packageName, qualities, imei, relity, price, orderId, appId);
    }

    /**
     * Adding the same object twice has no effect, but an equal, distinct object is still added.
     */
    public void addRequest(RequestOptions requestOptions) {
        int index = indexOfRequest(requestOptions);
        if (index >= 0) {
            return;
        }

        pendingRequests.add(requestOptions);
    }

    /**
     * Returns true only when that exact object was pending and has been removed.
     */
    public boolean removeRequest(RequestOptions requestOptions) {
        int index = indexOfRequest(requestOptions);
        if (index >= 0) {
            pendingRequests.remove(index);
            return true;
        }

        return false;
    }
}
