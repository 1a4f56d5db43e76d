/*
 * Shows the assistant's box-unlocking status as a scrolling list of messages that appear one at a
 * time, plus a bottom button that switches the assistant between active and frozen. onCreate
 * builds the views and main-thread Handler, then calls DoInit, either directly or after a
 * successful RequestAssistInfo on first create. DoInit registers for sticky events, sends the user
 * to LoginActivity if no assistant exists, rebuilds the welcome messages and requests the box
 * list, whose callback fills in the box summaries. Messages live in m_listItemInfo and are
 * revealed by a self-reposting AddItemRunner on m_handler. Event-bus handlers on the main thread
 * rebuild the list whenever the assistant's state changes.
 */
package com.garretix.corassist.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.corassist.App.AppRequester;
import com.garretix.corassist.App.XiaoiApplication;
import com.garretix.corassist.R;
import com.garretix.corassist.Utils.CommonUtil;
import com.garretix.corassist.Utils.klog.KLog;
import com.garretix.corassist.base.AppConfig;
import com.garretix.corassist.base.BoxInfo;
import com.garretix.corassist.base.DataDef;
import com.garretix.corassist.base.EventDef;
import com.garretix.corassist.ctrl.BoxStatusItem;
import com.garretix.corassist.pb.Clashroyale;
import com.garretix.sak.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.widget.alertview.AlertViewExt;

import de.greenrobot.event.NoSubscriberEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 主界面 （正在加载  暂停脚本）
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate. When true, assist info is fetched before DoInit, UpdateUi
     * shows the loading item, and DoInit skips the initial box list request.
     */
    public static final String Param_IsFirstCreate = "FirstCreate";
    static final String LogTag =  DataDef.LogTag;
    /**
     * Milliseconds before the first queued message appears; later messages are spaced 1400 ms
     * apart by AddItemRunner.
     */
    private static final int DelayTime = 100;
    private boolean m_bCreated = false;
    private boolean m_bFirstCreate = false;
    /**
     * Retry count for UpdateAssistInfo: `TryCount++ < 3` passes for 0, 1 and 2, allowing up to
     * three retries after the first failure.
     */
    private int TryCount = 0;
    /**
     * Retry count for RequestBoxList: `++RequestBoxTryCount < 3` passes for 1 and 2, allowing up
     * to two retries.
     */
    private int RequestBoxTryCount = 0;
    /**
     * Main-looper handler created in onCreate before DoInit runs; addItem and scrollToBottom post
     * to it, so it must exist before any item is added.
     */
    private Handler m_handler = null;
    /**
     * Non-null while a reveal chain is scheduled; addItem checks it so only one chain runs at a
     * time.
     */
    private AddItemRunner m_runnable = null;
    /**
     * Ordered model of the displayed messages. An entry whose itemCtrl is still null is queued but
     * not yet on screen.
     */
    ArrayList<ItemInfo> m_listItemInfo = new ArrayList<>();
    private ImageButton main_bottom_btn;
    private ScrollView main_scroll_view;
    private LinearLayout m_itemListView;

    //两次点击按钮之间的最小间隔，目前为1.2s
    private static final int CLICK_INTERVAL = 1200;
    //上次点击按钮的时间
    private long m_lastClickTime = 0;

    /**
     * Must run after onCreate has bound the views and created m_handler, because UpdateUi and the
     * button icon use them.
     */
    private void DoInit() {
        XiaoiApplication app = XiaoiApplication.getInstance();
        app.getEventBus().registerSticky(this);

        // Without a created assistant the activity goes to login and finishes, returning before
        // any list or button work.
        if (!app.IsAssistCreated()) {
            Log.i(LogTag, "IsAssistCreated false!  Start CloudLoginSelectAreaActivity");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Picks the button icon from the assistant state; if no state matches, the icon is left
        // unchanged.
        if (app.IsAssistActive()) {
            //开启脚本
            main_bottom_btn.setImageResource(R.drawable.main_bottom_button_pause_bg_selector);
        } else if (app.IsAssistFreeze() || app.IsAssistAutoFreeze()) {
            // 暂停时，或者被动暂停时
            main_bottom_btn.setImageResource(R.drawable.main_bottom_button_begin_bg_selector);
        }

        //加载 assist ui 刷新界面
        UpdateUi();
        KLog.fi(LogTag, "DoInit %b", m_bFirstCreate);

        // On first create only placeholder summary text is set; otherwise the box list request
        // fills the summary and box descriptions.
        if (m_bFirstCreate) {
            TextView boxInfoText = (TextView) findViewById(R.id.box_info_text);
            boxInfoText.setText("小艾尚未帮你解锁宝箱~");
        } else {
            RequestBoxList();
        }

    }

    /**
     * Pairs the box summary text with the number of distinct box types counted; UpdateBoxInfoText
     * uses typeCount to choose the separator before the update-time tip.
     */
    private static class BoxListDesc {
        String desc;
        int typeCount;

        BoxListDesc(String desc, int typeCount) {
            this.desc = desc;
            this.typeCount = typeCount;
        }
    }

    /**
     * Counts boxes per type index, only for READY or PENDING status, ignoring types whose index is
     * -1. Example: two READY boxes of index 0 and one PENDING of index 2 give counts {2,0,1,…},
     * typeCount 2, and text "剩余2个A，1个B" using BoxInfo.GetBoxDesc names.
     */
    private BoxListDesc GetBoxListDesc(List<DataDef.MyBoxInfo> listBoxInfo) {
        int [] arrBoxCount = new int[BoxInfo.BoxTypeCount];
        for (int i = 0; i < BoxInfo.BoxTypeCount; i++) {
            arrBoxCount[i] = 0;
        }

        int typeCount = 0;
        for (int i = 0; i < listBoxInfo.size(); i++) {
            DataDef.MyBoxInfo boxInfo = listBoxInfo.get(i);
            int boxType = BoxInfo.GetBoxIndex(boxInfo.getType());
            Clashroyale.BoxStatus status = boxInfo.getStatus();
            if (boxType != -1 && (status == Clashroyale.BoxStatus.S_READY || status == Clashroyale.BoxStatus.S_PENDING)) {
                // typeCount rises only on the first box of each type, so it counts distinct types,
                // not boxes.
                if (arrBoxCount[boxType] == 0) {
                    typeCount++;
                }
                arrBoxCount[boxType]++;
            }
        }

        String ret = "";
        String addPrefix = "";

        String strDesc = "";
        int cntTotal = 0;
        StringBuilder str = new StringBuilder();
        str.append("剩余");
        int cnt = 0;
        for (int i = 0; i < BoxInfo.BoxTypeCount; i++) {
            cnt = arrBoxCount[i];
            if (cnt == 0)
                continue;
            // cntTotal is above zero only after an entry has been written, so the comma falls
            // between entries and never before the first.
            if (cntTotal > 0) {
                str.append("，");
            }
            String boxStr = BoxInfo.GetBoxDesc(i);
            str.append(String.format("%d个%s", cnt, boxStr));
            cntTotal += cnt;
        }

        ret += str.toString();

        // When nothing was counted, the "剩余" text is discarded and a fixed no-boxes message is
        // used instead; its wording depends on m_bFirstCreate.
        if (cntTotal > 0) {
            // 当前有未解锁的宝箱。
            if (!m_bFirstCreate) {
                addPrefix += "上次检测你";
            }
            strDesc += addPrefix + ret;
        } else {
            if (m_bFirstCreate) {
                strDesc += "当前没有未解锁的宝箱，快去赢取宝箱吧~";
            } else {
                strDesc += "上次检测你没有未解锁的宝箱，快去赢取宝箱吧~";
            }
        }

        return new BoxListDesc(strDesc, typeCount);
    }

    /**
     *         计算并更新小艾状态控件显示的文字。
     *   脚本未处于激活状态时不做处理。
     *   若处于宝箱列表刷新期则显示“正在加载”。
     *   若当前有宝箱正在解锁，则显示正在解锁的宝箱信息。
     *   另显示每种宝箱的未解锁数量信息和下次更新数据的时间。
     */
    private void UpdateBoxInfoText() {

        XiaoiApplication app = XiaoiApplication.getInstance();
        KLog.i(LogTag,"UpdateBoxInfoText");
        // Only an active assistant shows box descriptions; frozen states keep the messages set by
        // UpdateUi.
        if (!app.IsAssistActive()) {
            // 不处于激活状态
            KLog.i( LogTag, "assist not active. skip");
            return;
        }

        // Within a minute of the next scheduled update, the box descriptions are replaced by the
        // loading message and nothing else is computed.
        if (isUpdating()) {
            KLog.i( LogTag, "isUpdating.  show loading.  skip");
            ShowLoading();
            // 正在刷新列表
            return;
        }

        KLog.i (LogTag, "remove loading item");
        // The loading message is removed before the descriptions are inserted, so both never show
        // together.
        RemoveItem(ItemType.T_Loading);

        List<DataDef.MyBoxInfo> listBoxInfo = app.GetBoxList();
        BoxListDesc bd = GetBoxListDesc(listBoxInfo);
        String strDesc = "";
        int typeCount = 0;
        if (bd != null) {
            typeCount = bd.typeCount;
            strDesc = bd.desc;
        }

        //查找正在解锁的宝箱
        DataDef.MyBoxInfo boxUnlocking = null;
        boolean bFindUnlocking = false;
        // Only the first box in S_TICKTACK status is reported.
        for (DataDef.MyBoxInfo boxInfo : listBoxInfo) {
            Clashroyale.BoxStatus status  = boxInfo.getStatus();
            if (status == Clashroyale.BoxStatus.S_TICKTACK) {
                boxUnlocking = boxInfo;
                bFindUnlocking = true;
                break;
            }
        }

        if (bFindUnlocking) {
            String strUnlocking = "";
            String strBoxDesc = BoxInfo.GetBoxDesc(boxUnlocking.getType());
            // A non-negative last unlock id selects the message that includes the expected ready
            // time; otherwise a generic "unlocking" message is shown.
            if (app.GetLastUnlockId() >= 0) {
                strUnlocking = String.format("正在为你解锁%s,预计%s完成解锁。", strBoxDesc, CommonUtil.FormatTimestamp(app.GetUnlockingBoxReadyTime()));
            } else {
                strUnlocking = String.format("你有一个%s正在解锁中。", strBoxDesc);
            }

            // show unlocking info
            UpdateOrInsertItem(strUnlocking, ItemType.T_UnlockingBoxDesc, BoxStatusItem.BkgType.T_Active);
        } else {
            RemoveItem(ItemType.T_UnlockingBoxDesc);
        }

        String strTimeTip = GetUpdateTimeText();
        // The separator depends on typeCount. More than one type ends the sentence and starts a
        // new line. Zero types only starts a new line. Exactly one type uses a comma, so the time
        // tip stays on the same line, e.g. "…剩余1个A，将于…再次更新数据。".
        if (typeCount > 1) {
            strDesc += "。\r\n" + strTimeTip;
        } else if (typeCount <= 0) {
            strDesc += "\r\n" + strTimeTip;
        } else {
            strDesc += "，" + strTimeTip;
        }

        UpdateOrInsertItem(strDesc, ItemType.T_LockBoxDesc, BoxStatusItem.BkgType.T_Normal);
    }

    private String GetUpdateTimeText() {
        long cur = XiaoiApplication.getInstance().GetAssistNextUpdateTime();
        return String.format("将于%s再次更新数据。", CommonUtil.FormatTimestamp(cur));
    }

    /**
     * Replaces the text of the first item of the same type, including its view if one is shown,
     * otherwise adds a new item. lastMsgInfo is only meaningful when no match is found, because
     * the loop then scans the whole list. It holds the last T_LockBoxDesc item.
     */
    private void UpdateOrInsertItem(String strText, ItemType itemType, BoxStatusItem.BkgType bkgType) {
        ItemInfo lastMsgInfo = null;
        boolean bUpdate = false;
        for (ItemInfo info : m_listItemInfo) {
            if (info.itemType == itemType) {
                info.text = strText;
                if (info.itemCtrl != null) {
                    info.itemCtrl.SetText(strText);
                }
                bUpdate = true;
                break;
            }

            if (info.itemType == ItemType.T_LockBoxDesc) {
                lastMsgInfo = info;
            }
        }

        if (!bUpdate) {
            if (itemType == ItemType.T_UnlockingBoxDesc && lastMsgInfo != null) {
                // 解锁信息插入到宝箱数量信息之前。
                m_itemListView.removeView(lastMsgInfo.itemCtrl);
                m_listItemInfo.remove(lastMsgInfo);
                addItem(strText, itemType, bkgType);
                addItem(lastMsgInfo.text, lastMsgInfo.itemType, lastMsgInfo.itemBkg);
            } else {
                addItem(strText, itemType, bkgType);
            }
        }
    }

    /**
     * Clears both box descriptions so only the loading message remains below the welcome lines.
     */
    private void ShowLoading() {
        RemoveItem(ItemType.T_UnlockingBoxDesc);
        RemoveItem(ItemType.T_LockBoxDesc);
        doShowLoadingItem();
    }

    /**
     * Success runs DoInit; failure retries until the TryCount limit, after which nothing more
     * happens.
     */
    private void UpdateAssistInfo() {
        XiaoiApplication app = XiaoiApplication.getInstance();
        // 请求 User Assist Info
        app.RequestAssistInfo(this, new AppRequester.RequestCallback() {
            @Override
            public void OnRequestComplete(int status_code, AppRequester.ResultInfo rawResulst) {
                if (rawResulst.IsSucceed()) {
                    MainActivity.this.DoInit();
                } else {
                    if (TryCount++ < 3)
                    {
                        UpdateAssistInfo();
                    }
                }
            }
        });
    }

    /**
     * 刷新运行状态的界面（正在加载中...）
     */
    private void UpdateUi() {

        //每次更新前先将列表清空。
        RemoveAllItem();

        XiaoiApplication app = XiaoiApplication.getInstance();

        if (app.IsAssistActive()) {
            addItem("小艾每小时为你更新箱子状态并自动解锁。", ItemType.T_Welcome, BoxStatusItem.BkgType.T_Normal);
            addItem("为更好的游戏体验，游戏前记得暂停助手。", ItemType.T_Welcome, BoxStatusItem.BkgType.T_Normal);
            // The loading message is only added on first create; otherwise RequestBoxList fills
            // the descriptions.
            if (m_bFirstCreate) {
                KLog.i( LogTag, "UpdateUI->doShowLoadingItem");
                doShowLoadingItem();
            }
        } else if (app.IsAssistFreeze()) {
            addItem("你已暂停开箱助手。", ItemType.T_Welcome, BoxStatusItem.BkgType.T_Active);
            addItem("小艾在这里等你，记得回来开宝箱哦~", ItemType.T_Welcome, BoxStatusItem.BkgType.T_Normal);
        } else if (app.IsAssistAutoFreeze()) {
            addItem("宝箱开完了，小艾已暂停开箱。", ItemType.T_Welcome, BoxStatusItem.BkgType.T_Active);
            addItem("打满别忘了来点一下启动开箱哦~", ItemType.T_Welcome, BoxStatusItem.BkgType.T_Normal);
        }
    }

    /**
     * Only records the message; the view is attached later by AddItemRunner. A chain that is
     * already running picks up this entry because each run looks for the first entry without a
     * view.
     */
    private void addItem(String text, ItemType itemType, BoxStatusItem.BkgType bkgType) {

        ItemInfo info = new ItemInfo(text, itemType, bkgType);
        m_listItemInfo.add(info);

        // 启动逐条延时显示
        if (m_runnable == null) {
            m_runnable = new AddItemRunner();
            m_handler.postDelayed(m_runnable, DelayTime);
        }

    }

    /**
     * Each run attaches the view for one undisplayed entry and reposts itself after 1400 ms. When
     * no undisplayed entry is left it clears m_runnable, so the next addItem starts a new chain.
     * Example: three items added together appear at about 100, 1500 and 2900 ms.
     */
    private class AddItemRunner implements Runnable {

        @Override
        public void run() {

            if (m_listItemInfo.isEmpty()) {
                m_runnable = null;
                return;
            }

            ItemInfo info = null;
            for (ItemInfo iinfo : m_listItemInfo) {
                if (iinfo.itemCtrl == null) {
                    info = iinfo;
                    break;
                }
            }

            if (info == null) {
                m_runnable = null;
                return;
            }

            String text = info.text;
            info.itemCtrl = doAddItem(text, info.itemBkg);

            m_handler.postDelayed(m_runnable, 1400);
        }
    }

    /**
     * Adds the message view with wrap-content size and a bottom margin from resources, scrolls to
     * show it, then starts its entry animation.
     */
    private BoxStatusItem doAddItem(String text, BoxStatusItem.BkgType bkgType) {

        //将信息添加到 LinearLayout
        BoxStatusItem boxStatusItem = new BoxStatusItem(this, text, bkgType);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.box_status_item_margin_vertical);
        m_itemListView.addView(boxStatusItem, params);
        scrollToBottom(main_scroll_view, m_itemListView);
        boxStatusItem.AnimationShow();

        return boxStatusItem;

    }

    private void doShowLoadingItem() {

        KLog.i( LogTag, "do show loading item");

        UpdateOrInsertItem("小艾正在检测宝箱状态，数据更新中…", ItemType.T_Loading, BoxStatusItem.BkgType.T_Normal);

    }

    /**
     * Removes only the first item of the given type, by index. An entry that has no view yet is
     * removed from the list alone, which also keeps it from ever being revealed.
     */
    private void RemoveItem(ItemType itemType) {
        int i = 0;
        ItemInfo itemInfo = null;
        for (ItemInfo info : m_listItemInfo) {
            if (info.itemType == itemType) {
                itemInfo = info;
                break;
            }
            i++;
        }

        if (itemInfo != null) {
            m_listItemInfo.remove(i);
            if (itemInfo.itemCtrl != null) {
                m_itemListView.removeView(itemInfo.itemCtrl);
            }
        }
    }

    private void RemoveAllItem() {
        m_handler.removeCallbacks(m_runnable);
        m_runnable = null;

        m_itemListView.removeAllViews();
        m_listItemInfo.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When BaseActivity's hasClosed() reports true, setup stops right after super.onCreate.
        if (hasClosed()) {
            return;
        }

        // Created before DoInit or UpdateAssistInfo because addItem posts to it.
        m_handler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.xiaoi_activity_main);

        m_bFirstCreate = getIntent().getBooleanExtra(Param_IsFirstCreate, false);

        //按下时缩小按钮的触摸效果
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ImageButton imageButton = (ImageButton) v;


                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        imageButton.setScaleX(0.8f);
                        imageButton.setScaleY(0.8f);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        imageButton.setScaleX(1.0f);
                        imageButton.setScaleY(1.0f);
                        break;
                    }
                }

                return false;
            }
        };

        m_itemListView = (LinearLayout) findViewById(R.id.main_sc_ll);
        main_bottom_btn = (ImageButton) findViewById(R.id.main_bottom_btn);
        main_scroll_view = (ScrollView) findViewById(R.id.main_scroll_view);
        main_scroll_view.setVerticalScrollBarEnabled(false);
        main_bottom_btn.setOnClickListener(this);

        XiaoiApplication.getInstance();

        // On first create, assist info is fetched first and DoInit runs from its success callback.
        if (m_bFirstCreate) {
            UpdateAssistInfo();
        } else {
            DoInit();
        }

        // Shows a long toast whenever AppConfig.UserFormatServer is false.
        if (!AppConfig.UserFormatServer) {
            Toast.makeText(this, "当前连接内网环境", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XiaoiApplication app = XiaoiApplication.getInstance();
        // Matches the registerSticky in DoInit. If DoInit never ran, no registration was made
        // here.
        app.getEventBus().unregister(this);
    }

    public void main_title_left_back(View view) {
        finish();
    }

    /**
     * Builds a confirm dialog. Confirming calls CloseAssist; on success the first MainActivity in
     * the shared activity stack is finished, login is opened and this activity finishes. Any
     * failure shows the error string toast.
     */
    public void main_title_right_more(View view) {

        AlertViewExt dialog = new AlertViewExt(null, null, null, null, null, MainActivity.this, AlertViewExt.Style.Alert, null);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.xiaoi_dialog_logout, null);
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoiApplication app = XiaoiApplication.getInstance();
                app.CloseAssist(MainActivity.this.getApplicationContext(), new AppRequester.RequestCallback() {
                    @Override
                    public void OnRequestComplete(int status_code, AppRequester.ResultInfo rawResulst) {
                        if (rawResulst.IsSucceed() && rawResulst instanceof AppRequester.CloseAssistResultInfo) {
                            AppRequester.CloseAssistResultInfo resultInfo = (AppRequester.CloseAssistResultInfo) rawResulst;
                            if (resultInfo.IsSucceed()) {
                                // The loop breaks right after removing from m_activityStack, so
                                // iteration does not continue over the changed collection.
                                for (Activity activity : MainActivity.m_activityStack) {
                                    if (activity instanceof MainActivity) {
                                        activity.finish();
                                        MainActivity.m_activityStack.remove(activity);
                                        break;
                                    }
                                }

                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getText(R.string.error_string), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.error_string), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    //底部点击按钮事件
    @Override
    public void onClick(View v) {

        if (v.getId() != R.id.main_bottom_btn)
            return;

        long now = System.currentTimeMillis();
        // A zero timestamp means there was no previous click, so the first click always passes.
        if (m_lastClickTime != 0
                && (now - m_lastClickTime) < CLICK_INTERVAL) {
            ToastUtil.showShort((CharSequence) "正在处理中, 请稍后再试...");
            return;
        }

        ToastUtil.cancelCurrent();

        m_lastClickTime = now;

        //开启状态则点击后暂停助手
        //暂停状态则点击后启动助手
        XiaoiApplication app = XiaoiApplication.getInstance();

        m_lastClickTime = System.currentTimeMillis();

        if (app.IsAssistActive()) {
            MobclickAgent.onEvent(this, "Click_Stop");

            KLog.fi(null, "MainActivity. call freeze assist");
            // The button stays disabled until the server callback, preventing a second request
            // while one is pending. The icon and list are not changed here; they are updated by
            // the event handlers.
            main_bottom_btn.setEnabled(false);
            app.FreezeAssist(this, new AppRequester.RequestCallback() {
                @Override
                public void OnRequestComplete(int status_code, AppRequester.ResultInfo rawResulst) {
                    main_bottom_btn.setEnabled(true);
                    if (!rawResulst.IsSucceed()) {
                        ToastUtil.showLong((CharSequence) "处理失败,请稍后重试");
                        return;
                    }
                }
            });
        } else if (app.IsAssistFreeze() || app.IsAssistAutoFreeze()) {
            MobclickAgent.onEvent(this, "Click_Start");
            KLog.fi(null, "MainActivity. call active assist");
            // Same flow as the freeze branch but calls ActiveAssist; both auto-freeze and manual
            // freeze states can be restarted.
            main_bottom_btn.setEnabled(false);
            app.ActiveAssist(this, new AppRequester.RequestCallback() {
                @Override
                public void OnRequestComplete(int status_code, AppRequester.ResultInfo rawResulst) {
                    main_bottom_btn.setEnabled(true);
                    if (!rawResulst.IsSucceed()) {
                        ToastUtil.showLong((CharSequence) "处理失败,请稍后重试");
                        return;
                    }
                }
            });
        }

    }

    /**
     * Posted so it runs after the current layout pass. The offset is the content's measured height
     * minus the viewport height, clamped at 0. Example: 1200 px of content in an 800 px view
     * scrolls to 400.
     */
    public void scrollToBottom(final View scroll, final View inner) {

        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }

                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.scrollTo(0, offset);
            }
        });
    }

    /**
     * On success with a BoxListResultInfo, sets the cumulative unlocked-count summary and then
     * recomputes the box descriptions. On failure it retries within the RequestBoxTryCount limit.
     */
    public void RequestBoxList() {
        KLog.i( LogTag, "RequestBoxList ->");
        XiaoiApplication app = XiaoiApplication.getInstance();
        app.GetBoxList(this, new AppRequester.RequestCallback() {
            @Override
            public void OnRequestComplete(int status_code, AppRequester.ResultInfo rawResulst) {
                KLog.i(LogTag, "RequestBoxList complete. ");
                if (rawResulst.IsSucceed()) {
                    if (rawResulst instanceof AppRequester.BoxListResultInfo) {
                        AppRequester.BoxListResultInfo resultInfo = (AppRequester.BoxListResultInfo) rawResulst;
                        XiaoiApplication app = XiaoiApplication.getInstance();

                        app.GetBoxList();

                        String str = "";
                        if (resultInfo.totalBoxCount > 0) {
                            String textColor1 = "#54ff98";
                            String textColor2 = "#FFEB50";
                            // The count is wrapped in font tags with two colors and rendered
                            // through Html.fromHtml. Locale.CHINESE fixes how %d is formatted.
                            str = String.format(Locale.CHINESE, "<font color='" + textColor1 + "'>小艾已累计为你解锁宝箱</font><font color='" + textColor2 + "'>%d</font><font color='" + textColor1 + "'>个</font>", resultInfo.totalBoxCount);

                            TextView boxInfoText = (TextView) findViewById(R.id.box_info_text);
                            boxInfoText.setText(Html.fromHtml(str));
                        } else {
                            TextView boxInfoText = (TextView) findViewById(R.id.box_info_text);
                            boxInfoText.setText("小艾尚未帮你解锁宝箱~");
                        }

                        MainActivity.this.UpdateBoxInfoText();
                    }
                } else {
                    KLog.i(LogTag, "request box list fail");
                    if (++RequestBoxTryCount < 3) {
                        RequestBoxList();
                    }
                }
            }
        });
    }

    /**
     * True when the next update is less than 60 s away or already past. Example: next = now+30000
     * gives true; now+90000 gives false.
     */
    private boolean isUpdating() {
        long cur = System.currentTimeMillis();
        long next = XiaoiApplication.getInstance().GetAssistNextUpdateTime();
        return next < cur + 60000;
    }

    public void onEventMainThread(NoSubscriberEvent event) {

    }

    /**
     * Responds only by requesting fresh assist info without a callback.
     */
    public void onEventMainThread(EventDef.BoxInfoUpdatedEvent event) {
        KLog.i( LogTag, "onEventMainThread.BoxInfoUpdatedEvent");
        Arrays.asList(event.getBox_list());
        event.getBox_unlock();
        XiaoiApplication app = XiaoiApplication.getInstance();
        app.RequestAssistInfo(this, null);

        KLog.i(LogTag, "Do AddBoxInfo");
    }

    /**
     * After activation the button shows pause, the list is rebuilt with the active welcome
     * messages, and both assist info and the box list are requested again.
     */
    public void onEventMainThread(EventDef.AssistActiveEvent event) {
        //点击启动后调用
        main_bottom_btn.setImageResource(R.drawable.main_bottom_button_pause_bg_selector);
        KLog.i("AssistActiveEvent " + event.assistId + "  request assist, box info");
        UpdateUi();

        //请求刷新Assist info
        XiaoiApplication app = XiaoiApplication.getInstance();
        app.RequestAssistInfo(this, null);
        RequestBoxList();
    }

    /**
     * An active assistant refetches the box list. An auto-freeze rebuilds the list with the
     * auto-freeze messages and switches the button to start.
     */
    public void onEventMainThread(EventDef.AssistInfoChangedEvent event) {
        XiaoiApplication app = XiaoiApplication.getInstance();
        KLog.fi(LogTag, "EventDef.AssistInfoChangedEvent. id(%s) status(%s)  loginStatus(%s).  assist active?: %b  update time text",
                event.assistId, app.GetAssistStatus().toString(), app.GetAssistLoginStatus(), app.IsAssistActive());
        if (app.IsAssistActive()) {
            RequestBoxList();
        }

        if (app.IsAssistAutoFreeze()) {
            // 如果是自动停止，刷新界面。
            UpdateUi();
            main_bottom_btn.setImageResource(R.drawable.main_bottom_button_begin_bg_selector);
        }
    }

    /**
     * After a freeze the button shows start and the list is rebuilt with the frozen-state
     * messages.
     */
    public void onEventMainThread(EventDef.AssistFreezeEvent event) {
        //暂停脚本后会自执行
        main_bottom_btn.setImageResource(R.drawable.main_bottom_button_begin_bg_selector);
        UpdateUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so MobclickAgent can track the activity's visible time.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Kind of each message. UpdateOrInsertItem and RemoveItem find items by type. Several
     * T_Welcome items can coexist, while the other types are kept single by UpdateOrInsertItem.
     * Out-of-range constructor values become -1.
     */
    private enum ItemType {
        T_Unknown(-1),
        T_Welcome(0),
        T_Loading(1),
        T_UnlockingBoxDesc(2),
        T_LockBoxDesc(3);

        private final int m_value;

        ItemType(int value) {
            if (value >= -1 && value <= 3) {
                m_value = value;
            } else {
                m_value = -1;
            }
        }

        public int value() {
            return m_value;
        }

        /**
         * Overloads the generated valueOf(String); any int other than 0 to 3 maps to T_Unknown.
         */
        public static ItemType valueOf(int value) {
            if (value == T_Welcome.value()) {
                return T_Welcome;
            } else if (value == T_Loading.value()) {
                return T_Loading;
            } else if (value == T_UnlockingBoxDesc.value()) {
                return  T_UnlockingBoxDesc;
            } else if (value == T_LockBoxDesc.value()) {
                return  T_LockBoxDesc;
            } else {
                return T_Unknown;
            }
        }
    }

    /**
     * One message in the list. itemCtrl stays null until AddItemRunner attaches its view, and it
     * marks whether the message is on screen.
     */
    private static class ItemInfo {
        public String text;
        public ItemType itemType;
        public BoxStatusItem.BkgType itemBkg;
        public BoxStatusItem itemCtrl = null;

        public ItemInfo(String pText, ItemType pItemType, BoxStatusItem.BkgType bkgType) {
            text = pText;
            itemType = pItemType;
            itemBkg = bkgType;
        }
    }
}
