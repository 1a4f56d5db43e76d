/*
 * Shows the active sessions of the current account as a swipeable list of cards over a blurred,
 * tinted copy of a cached bitmap, and lets the user open, close or dismiss each session. onCreate
 * binds the views and the RecyclerView in syncDeviceInfo. onInitFinished then fills the usage
 * header and, for a logged-in user, requests the profile and turns the account's sessions into
 * TaskItem rows through addTaskItems. The close button goes through closeTask and a swipe goes
 * through the ItemTouchHelper callback; both send requestPasswordReset with the row's task key and
 * package name, and both show showEmptyState once the list is empty. The foreground row's preview
 * image is reloaded every 6.5 seconds by RefreshRunnable until the activity is destroyed, and
 * onStop finishes the activity.
 */
package com.garretix.cphone.desktop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.cphone.GarreTix.PlayActivity;
import com.garretix.cphone.R;
import com.garretix.cphone.WebViewActivity;
import com.garretix.cphone.api.ApiUrls;
import com.garretix.cphone.api.PicassoProvider;
import com.garretix.cphone.api.ServerConfig;
import com.garretix.cphone.api.collection.ArrayBackedList;
import com.garretix.cphone.api.collection.ResultCallback;
import com.garretix.cphone.api.UploadEvents.ApkEnabledEvent;
import com.garretix.cphone.api.UploadEvents.ApkRefreshEvent;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.core.model.DeviceRecord;
import com.garretix.cphone.core.model.SessionInfo;
import com.garretix.cphone.core.model.TransferQueue;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.request.RequestManager;
import com.garretix.cphone.base.AppHelper;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.user.BuyVipGuideActivity;
import com.garretix.cphone.user.LoginActivity;
import com.garretix.cphone.widget.CommonClientCtrl;
import com.garretix.cphone.widget.CommonProgress;
import com.garretix.cphone.widget.animation.CustomItemAnimator;
import com.garretix.sak.BitmapCache;
import com.garretix.util.DensityUtil;
import com.garretix.util.StackBlur;
import com.garretix.util.ToastUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uses the `account` and `handler` fields and the onInitFinished hook inherited from BaseActivity.
 * refreshTask, refreshHolder and refreshItem are shared between the adapter's bind pass and
 * RefreshRunnable.
 */
public class TaskManagerActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rootFrame;

    private RelativeLayout noDataFrame;

    private ViewGroup noRegisterFrame;

    private ViewGroup noVipFrame;

    private RecyclerView taskList;

    private TaskAdapter adapter;

    private CommonProgress progressBar;

    private TextView hpText;

    private CommonClientCtrl clientCtrl;

    /**
     * Set while a close-button request is in flight, so closeTask rejects further taps until the
     * callback clears it. The swipe path does not read it.
     */
    private boolean closing = false;

    /**
     * The single pending RefreshRunnable, or null. scheduleRefresh posts only while this is null,
     * and onDestroy removes and clears it.
     */
    private Runnable refreshTask = null;

    /**
     * Foreground row whose preview RefreshRunnable reloads. Each bind of a foreground item with an
     * appId overwrites this and refreshItem, so the last one bound wins.
     */
    private TaskAdapter.TaskViewHolder refreshHolder = null;

    private TaskAdapter.TaskItem refreshItem = null;

    /**
     * On API 21 and above, starts with a scene-transition bundle so the Fade transitions set up in
     * onCreate play; older versions start plainly.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, TaskManagerActivity.class);
        if (Build.VERSION.SDK_INT >= 21) {
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Draws the bitmap at one eighth size, tints it with task_manager_bg, blurs it with radius 15
     * and sets the result as the container background. It returns without change when the bitmap
     * is null or recycled, or when the container has no measured size yet. For example, a
     * 1080x1920 container gives a 135x240 output.
     */
    private void blurBackground(Bitmap bitmap, View container) {
        int w = container.getMeasuredWidth();
        int h = container.getMeasuredHeight();
        if (bitmap == null || bitmap.isRecycled() || w <= 0 || h <= 0) {
            return;
        }
        int scaleRatio = 8;
        float scaleWidth = 1.0f / scaleRatio;
        float scaleHeight = 1.0f / scaleRatio;
        int radius = 15;
        Bitmap out = Bitmap.createBitmap((int) ((float) w / scaleRatio), (int) ((float) h / scaleRatio),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Scaling the canvas by 1/8 lets the full-size bitmap be drawn at source coordinates and
        // still land at the reduced size; the filter flag smooths the downscale.
        canvas.scale(scaleWidth, scaleHeight);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // 遮罩颜色
        Paint mask = new Paint();
        mask.setAntiAlias(true);
        mask.setColor(ContextCompat.getColor(this, R.color.task_manager_bg));
        // The mask rect is in unscaled bitmap coordinates, so the same 1/8 scale shrinks it to
        // cover the drawn image.
        canvas.drawRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), mask);

        // Blurring after the downscale works on 1/64 of the container's pixel count.
        out = StackBlur.blur(out, radius, true);
        container.setBackground(new BitmapDrawable(getResources(), out));
    }

    /**
     * Appends rows for every session not in ready status, putting the first foreground one at the
     * top and keeping the rest in list order. For example, sessions [A ready, B background, C
     * foreground, D foreground] give rows C, B, D. Existing items are not cleared first.
     */
    private void addTaskItems(ArrayBackedList<SessionInfo> sessions) {
        if (!sessions.isEmpty()) {
            int size = sessions.size();
            int firstFgIndex = -1;
            for (int i = 0; i < size; ++i) {
                SessionInfo si = sessions.get(i);
                if (!si.isReadyStatus() && si.isForeground()) {
                    addTaskItem(si);
                    firstFgIndex = i;
                    break;
                }
            }
            // Skips the index already added, so the leading foreground session is not added twice.
            for (int i = 0; i < size; ++i) {
                if (i == firstFgIndex) {
                    continue;
                }
                SessionInfo si = sessions.get(i);
                if (!si.isReadyStatus()) {
                    addTaskItem(si);
                }
            }
        }
        // An empty result, including an empty session list, switches to the empty or VIP state
        // instead of notifying the adapter.
        if (adapter.getItems().size() == 0) {
            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
        // Ends the loading state shown by syncDeviceInfo or by the retry hook.
        clientCtrl.showContent();
    }

    /**
     * Copies one session into a TaskItem and appends it without notifying; addTaskItems sends one
     * notifyDataSetChanged afterwards. As mapped here, taskKey holds the host name sent in close
     * requests, packageName holds the session id used to match removals, and appId holds the URL
     * that loadTaskIcon loads as the preview.
     */
    private void addTaskItem(SessionInfo si) {
        TaskAdapter.TaskItem item = new TaskAdapter.TaskItem();
        item.setTitle(si.getAppName());
        item.setProgress(si.getPriority());
        item.setIconUrl(si.getIconUrl());
        item.setAppId(si.getPicUrl());
        item.setTaskKey(si.getHostName());
        item.setPackageName(si.getSessionId());
        item.setTaskId(si.getPackageName());
        item.setForeground(si.isForeground());
        adapter.getItems().add(item);
    }

    /**
     * Sends one close request at a time. On success it removes the rows whose packageName equals
     * packageId; on failure it leaves the list unchanged and shows a toast.
     */
    private void closeTask(String hostName, String packageId) {
        if (closing) {
            ToastUtils.showShortToast("后台正在关闭，请稍后");
            return;
        }

        closing = true;
        RequestManager.getInstance().requestPasswordReset(hostName, packageId).setCallback(new ResultCallback<Void>() {
            @Override
            public void onResult(BaseResponse response, Void result) {
                // Cleared before the success check, so a failed close does not block later ones.
                closing = false;
                if (response.isSuccess()) {
                    // 从列表中移除已关闭的任务
                    if (adapter.getItems().size() > 0) {
                        // Each matching row gets its own notifyItemRemoved so the custom item
                        // animator plays the removal.
                        for (int i = 0; i < adapter.getItems().size(); i++) {
                            if (adapter.getItems().get(i).getPackageName().equals(packageId)) {
                                adapter.getItems().remove(i);
                                adapter.notifyItemRemoved(i);
                            }
                        }
                        if (adapter.getItems().size() <= 0) {
                            showEmptyState();
                        }
                    }
                } else {
                    ToastUtils.showShortToast("关闭失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Binds every view field, shows loading, and sets up the list: the adapter, the item animator,
     * leaving on taps in empty space, a one-shot background blur and swipe-to-close. It must run
     * after setContentView, and before bindListeners, which dereferences the fields set here.
     */
    private void syncDeviceInfo() {
        rootFrame = (RelativeLayout) findViewById(R.id.rl_root_frame);
        clientCtrl = (CommonClientCtrl) findViewById(R.id.ccc);
        clientCtrl.showLoading();
        progressBar = (CommonProgress) findViewById(R.id.cp);
        taskList = (RecyclerView) findViewById(R.id.rv_task_list);
        noDataFrame = (RelativeLayout) findViewById(R.id.rl_no_data);
        noRegisterFrame = (ViewGroup) findViewById(R.id.no_register_frame);
        noVipFrame = (ViewGroup) findViewById(R.id.no_vip_frame);
        hpText = (TextView) findViewById(R.id.tv_hp);

        // On the test server the progress box is replaced by the customer-service icon; the rl_top
        // click handler in bindListeners branches the same way.
        if (ServerConfig.isTestServer()) {
            findViewById(R.id.rl_pb_box).setVisibility(View.GONE);
            findViewById(R.id.iv_cs).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_pb_box).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_cs).setVisibility(View.GONE);
        }
        adapter = new TaskAdapter(this, new ArrayList<TaskAdapter.TaskItem>());
        taskList.setItemAnimator(new CustomItemAnimator());
        taskList.setLayoutManager(new LinearLayoutManager(this));
        taskList.setAdapter(adapter);
        taskList.setOnClickListener(this);
        // An ACTION_DOWN over no child row closes the screen. Returning false leaves the event to
        // the RecyclerView and the ItemTouchHelper.
        taskList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View view = taskList.findChildViewUnder(event.getX(), event.getY());
                    if (view == null) {
                        onBackPressed();
                    }
                }
                return false;
            }
        });
        // Waits for the first layout so rootFrame has a measured size. Removing itself first makes
        // the blur run once, and returning true lets that frame draw.
        rootFrame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootFrame.getViewTreeObserver().removeOnPreDrawListener(this);
                Bitmap bitmap = BitmapCache.getmBitmap();
                blurBackground(bitmap, rootFrame);
                return true;
            }
        });

        // Drag flags are 0 and swipe flags cover both sides, so user gestures only reach onSwiped.
        ItemTouchHelper.Callback cb = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromHolder,
                                  RecyclerView.ViewHolder toHolder) {
                int fromPosition = fromHolder.getAdapterPosition();
                int toPosition = toHolder.getAdapterPosition();
                // Uses adjacent swaps to shift the rows in between. For example, moving 1 to 3
                // swaps (1,2) and then (2,3), so the item ends at index 3 and the old items 2 and
                // 3 move up one.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(adapter.getItems(), i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(adapter.getItems(), i, i - 1);
                    }
                }
                adapter.notifyItemMoved(fromPosition, toPosition);

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                // The key and package name are read before the removal below. The row is removed
                // at once without waiting for the reply, and a failed request only shows a toast,
                // so the row stays removed.
                int position = holder.getAdapterPosition();
                ToastUtils.showShortToast("正在结束应用...");
                RequestManager.getInstance().requestPasswordReset(
                        adapter.getItems().get(position).getTaskKey(),
                        adapter.getItems().get(position).getPackageName()).setCallback(
                        new ResultCallback<Void>() {
                            @Override
                            public void onResult(BaseResponse response, Void result) {
                                if (!response.isSuccess()) {
                                    ToastUtils.showShortToast("关闭失败，请稍后重试");
                                }
                            }
                        });
                adapter.getItems().remove(position);
                adapter.notifyItemRemoved(position);
                if (adapter.getItems().size() <= 0) {
                    showEmptyState();
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(cb);
        itemTouchHelper.attachToRecyclerView(taskList);
    }

    /**
     * Starts the foreground spinner, then loads appId into appBg as the preview with Picasso's
     * memory cache and HTTP cache/store turned off. Each call, including those from
     * RefreshRunnable, therefore fetches a fresh image. The spinner stops on both success and
     * error, and task_default shows while loading and on failure.
     */
    private void loadTaskIcon(final TaskAdapter.TaskViewHolder holder, final TaskAdapter.TaskItem taskItem) {
        startIconAnimation(holder, taskItem);
        PicassoProvider.get().load(taskItem.getAppId())
                .placeholder(R.drawable.task_default)
                .error(R.drawable.task_default).memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(holder.appBg, new Callback() {
            @Override
            public void onSuccess() {
                stopIconAnimation(holder, taskItem);
            }

            @Override
            public void onError() {
                stopIconAnimation(holder, taskItem);
            }
        });
    }

    /**
     * 关闭Loading动画
     */
    private static void stopIconAnimation(final TaskAdapter.TaskViewHolder holder, TaskAdapter.TaskItem taskItem) {
        // Only foreground rows start an animation, so other rows have nothing to stop. Nulling the
        // field lets the next start store a fresh reference.
        if (taskItem.foreground) {
            if (holder.iconAnimation != null) {
                holder.iconAnimation.stop();
                holder.iconAnimation = null;
            }
        }
    }

    /**
     * 开启Loading动画
     */
    private static void startIconAnimation(final TaskAdapter.TaskViewHolder holder, TaskAdapter.TaskItem taskItem) {
        if (taskItem.foreground) {
            // Setting the resource replaces the drawable, which the cast requires to be an
            // AnimationDrawable. Calling stop before start restarts it from the first frame,
            // because start does nothing on a running animation.
            holder.loadingImage.setImageResource(R.drawable.small_loading);
            holder.iconAnimation = (AnimationDrawable) holder.loadingImage.getDrawable();
            holder.iconAnimation.stop();
            holder.iconAnimation.start();
        }
    }

    /**
     * EventBus calls this on the main thread while the activity is registered between onStart and
     * onStop; both event types only redraw the header.
     */
    public void onEventMainThread(ApkRefreshEvent event) {
        updateHeader();
    }

    public void onEventMainThread(ApkEnabledEvent event) {
        updateHeader();
    }

    /**
     * Row click handlers read closeListener and playListener at tap time, so setting them here
     * after refreshHeader still covers rows bound earlier.
     */
    private void bindListeners() {
        adapter.setCloseListener(new OnCloseListener() {
            @Override
            public void onClose(int position, String key, String packageId) {
                closeTask(key, packageId);
            }
        });
        adapter.setPlayListener(new OnPlayListener() {
            @Override
            public void onPlay(@NonNull String taskId, @NonNull String hostName, @NonNull String packageName) {
                PlayActivity.startAttach(TaskManagerActivity.this, account.getCurrentImei(), taskId, hostName, packageName);
            }
        });
        // The client control's retry hook shows loading, drops its click listener and runs
        // refreshHeader again.
        clientCtrl.setEventHandler(new CommonClientCtrl.ClientEventHandler() {
            @Override
            public void syncDeviceInfo() {
                clientCtrl.showLoading();
                clientCtrl.setOnClickListener(null);
                refreshHeader();
            }
        });
        rootFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.rl_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ServerConfig.isTestServer()) {
                    AppHelper.openCustomerService(TaskManagerActivity.this);
                } else {
                    WebViewActivity.openUrl(TaskManagerActivity.this, ApiUrls.getPvalHelpUrl());
                }
            }
        });
    }

    /**
     * Shows used/total as text and on the bar; for example, totalSize 3 with pVal 10 reads "3/10".
     * It reads the `account` field, whereas refreshHeader reads the same values from
     * CPhoneManager.
     */
    private void updateHeader() {
        DeviceRecord deviceRecord = account.getCurrentDevice();
        int hp = account.getCurrentAccountInfo().totalSize();
        hpText.setText(String.valueOf(hp + "/" + deviceRecord.getPVal()));
        progressBar.setValue(hp, deviceRecord.getPVal());
    }

    /**
     * Free devices get the VIP prompt and others get the no-data frame. The VIP button routes to
     * onClick, which finishes this screen and opens the guide.
     */
    private void showEmptyState() {
        clientCtrl.showError();
        clientCtrl.setVisibility(View.GONE);
        noRegisterFrame.setVisibility(View.GONE);
        if (account.getCurrentDevice().isFree()) {
            noVipFrame.setVisibility(View.VISIBLE);
            View buyVipButton = findViewById(R.id.join_vip_button);
            buyVipButton.setClickable(true);
            buyVipButton.setOnClickListener(this);
        } else {
            noDataFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Login replaces the list for a user who is not logged in; the button routes to onClick, which
     * finishes this screen and opens LoginActivity.
     */
    private void showLoginState() {
        clientCtrl.setVisibility(View.GONE);
        noRegisterFrame.setVisibility(View.VISIBLE);

        View loginButton = findViewById(R.id.login_button);
        loginButton.setClickable(true);
        loginButton.setOnClickListener(this);
    }

    /**
     * Fills the header, then either shows the login state or requests the user profile.
     */
    private void refreshHeader() {
        final CPhoneManager manager = CPhoneManager.getInstance();
        DeviceRecord deviceRecord = manager.getCurrentDevice();
        int hp = manager.getCurrentAccountInfo().totalSize();
        hpText.setText(String.valueOf(hp + "/" + deviceRecord.getPVal()));
        progressBar.setValue(hp, deviceRecord.getPVal());
        if (!manager.isLoggedIn()) {
            showLoginState();
        } else {
            // The TransferQueue result is not read here. After a success, the rows come from the
            // manager's current account info.
            RequestManager.getInstance().requestUserProfile().setCallback(new ResultCallback<TransferQueue>() {
                @Override
                public void onResult(BaseResponse response, TransferQueue result) {
                    if (response.isSuccess()) {
                        addTaskItems(manager.getCurrentAccountInfo());
                        clientCtrl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onBackPressed();
                            }
                        });
                    } else {
                        // After a failure, the error message appears 500 ms later with a click
                        // listener that leaves the screen.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clientCtrl.showErrorMessage("小白未能获取任务列表，点击重试");
                                clientCtrl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onBackPressed();
                                    }
                                });
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    /**
     * Posts at most one RefreshRunnable, 6500 ms out. Later binds of foreground rows while one is
     * pending only change its target.
     */
    private void scheduleRefresh() {
        if (refreshTask == null) {
            refreshTask = new RefreshRunnable();
            handler.postDelayed(refreshTask, 6500);
        }
    }

    @Override
    protected void onInitFinished() {
        refreshHeader();
        bindListeners();
    }

    /**
     * rv_task_list gets this listener in syncDeviceInfo, and the login and VIP buttons get it in
     * showLoginState and showEmptyState. Every handled branch finishes this screen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.login_button) {
            finish();
            startActivity(new Intent(TaskManagerActivity.this, LoginActivity.class));
        } else if (id == R.id.join_vip_button) {
            finish();
            BuyVipGuideActivity.startGuide(this);
        } else if (id == R.id.rv_task_list) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content transitions must be requested before setContentView. The screen fades in over
        // 300 ms and fades out over 100 ms.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Transition transition = new Fade();
            transition.setDuration(300);
            getWindow().setEnterTransition(transition);

            Fade exitTransition = new Fade();
            exitTransition.setDuration(100);
            exitTransition.setMode(Fade.OUT);
            getWindow().setExitTransition(exitTransition);
        }
        setContentView(R.layout.activity_task_manager);
        syncDeviceInfo();

    }

    /**
     * Recycles the shared cached bitmap and clears it so it is not drawn after recycling, then
     * cancels any pending refresh.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (BitmapCache.getmBitmap() != null) {
            BitmapCache.getmBitmap().recycle();
            BitmapCache.setmBitmap(null);
        }
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            refreshTask = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters to match onStart, then finishes, so opening PlayActivity or any other screen
     * ends this activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        finish();
    }

    /**
     * Binds TaskItem rows into fixed-height cards and forwards close and play taps to the
     * listeners set by the activity. It also calls back into the activity to load previews and
     * schedule refreshes.
     */
    private static class TaskAdapter extends RecyclerView.Adapter {
        TaskManagerActivity activity;

        private List<TaskItem> items;

        private OnCloseListener closeListener;

        private OnPlayListener playListener;

        private int itemHeight;

        /**
         * With a 1080 px screen width and a 50 dp conversion of 150 px, the height is (1080 - 150)
         * / 16 * 9 = 523 after truncation.
         */
        public TaskAdapter(TaskManagerActivity activity, @NonNull List<TaskItem> items) {
            this.activity = activity;
            this.items = items;
            // 宽度去掉两侧边距后按 16:9 计算高度
            itemHeight = (int) ((activity.getResources().getDisplayMetrics().widthPixels
                    - DensityUtil.dip2px(activity, 50.0f)) / 16.0f * 9.0f);
        }

        public List<TaskItem> getItems() {
            return items;
        }

        public void setCloseListener(OnCloseListener closeListener) {
            this.closeListener = closeListener;
        }

        public void setPlayListener(OnPlayListener playListener) {
            this.playListener = playListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Keeps the default single view type, so every row is created as a TaskViewHolder and the
         * cast in onBindViewHolder holds.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Sets the icon, the foreground flag, the preview, the progress and the name, then
         * attaches the click handlers. Rows without an iconUrl use apk_default_icon, and rows
         * without an appId use task_default with no network load.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            TaskViewHolder holder = (TaskViewHolder) viewHolder;
            final TaskItem item = items.get(position);
            String iconUrl = item.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                Picasso.with(ThisApplication.getInstance().getApplicationContext()).load(iconUrl).placeholder(R.drawable.app_default_icon)
                        .error(R.drawable.app_default_icon).into(holder.iconView);
            } else {
                holder.iconView.setImageResource(R.drawable.apk_default_icon);
            }
            if (item.foreground) {
                holder.flagFrame.setVisibility(View.VISIBLE);
            } else {
                holder.flagFrame.setVisibility(View.GONE);
            }
            // A foreground row with a preview URL becomes the refresh target and starts the
            // refresh loop if one is not already pending.
            if (!TextUtils.isEmpty(item.getAppId())) {
                activity.loadTaskIcon(holder, item);
                if (item.foreground) {
                    activity.scheduleRefresh();
                    activity.refreshHolder = holder;
                    activity.refreshItem = item;
                }
            } else {
                holder.appBg.setImageResource(R.drawable.task_default);
            }
            if (ServerConfig.isTestServer()) {
                holder.progressText.setVisibility(View.GONE);
                holder.progressIcon.setVisibility(View.GONE);
            } else {
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressIcon.setVisibility(View.VISIBLE);
                holder.progressText.setText(String.valueOf(item.getProgress()));
            }
            holder.nameText.setText(item.getTitle());
            // The handlers capture this bind's position and item. On close, the activity matches
            // the row by packageName rather than by position.
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (closeListener != null) {
                        closeListener.onClose(position, item.getTaskKey(), item.getPackageName());
                    }
                }
            });
            holder.appBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playListener != null) {
                        playListener.onPlay(item.getTaskId(), item.getTaskKey(), item.getPackageName());
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaskViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_task_maanger_task_item, parent, false), itemHeight);
        }

        /**
         * iconAnimation holds the running spinner of a foreground row, so stopIconAnimation can
         * stop it from the Picasso callback.
         */
        private class TaskViewHolder extends RecyclerView.ViewHolder {
            private TextView progressText;

            private TextView nameText;

            private ImageView progressIcon;

            private ImageView iconView;

            private ImageView appBg;

            private ImageView closeButton;

            private RelativeLayout flagFrame;

            private ImageView loadingImage;

            private AnimationDrawable iconAnimation = null;

            public TaskViewHolder(View itemView, int height) {
                super(itemView);
                appBg = (ImageView) itemView.findViewById(R.id.iv_app_bg);
                progressText = (TextView) itemView.findViewById(R.id.tv_p);
                nameText = (TextView) itemView.findViewById(R.id.tv_task_name);
                iconView = (ImageView) itemView.findViewById(R.id.iv_task_icon);
                closeButton = (ImageView) itemView.findViewById(R.id.iv_close);
                // Fixes the preview height to the adapter's 16:9 value before layout.
                appBg.getLayoutParams().height = height;
                progressIcon = (ImageView) itemView.findViewById(R.id.iv_p_icon);
                flagFrame = (RelativeLayout) itemView.findViewById(R.id.flag_frame);
                loadingImage = (ImageView) itemView.findViewById(R.id.small_loading_image);
            }
        }

        /**
         * Holder for one row, filled by addTaskItem; the outer class reads foreground directly.
         */
        public static class TaskItem {
            private String appId;

            private String title;

            private int progress;

            private String iconUrl;

            private String taskId;

            private String taskKey;

            private boolean foreground;

            private String packageName;

            public String getTitle() {
                return title;
            }

            public void setProgress(int progress) {
                this.progress = progress;
            }

            /**
             * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
             */
            public void setForeground(Boolean foreground) {
                this.foreground = foreground;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setIconUrl(String iconUrl) {
                this.iconUrl = iconUrl;
            }

            public int getProgress() {
                return progress;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public String getAppId() {
                return appId;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public String getPackageName() {
                return packageName;
            }

            public void setTaskKey(String taskKey) {
                this.taskKey = taskKey;
            }

            public String getTaskKey() {
                return taskKey;
            }

            public void setTaskId(String taskId) {
                this.taskId = taskId;
            }

            public String getTaskId() {
                return taskId;
            }
        }
    }

    /**
     * The adapter passes the row's bound position, its task key and its package name.
     */
    public interface OnCloseListener {
        void onClose(int position, String key, String taskId);
    }

    /**
     * The adapter passes taskId, task key and package name, and bindListeners forwards them with
     * the current IMEI to PlayActivity.startAttach.
     */
    public interface OnPlayListener {
        void onPlay(@NonNull String taskId, @NonNull String key, @NonNull String packageId);
    }

    /**
     * Reloads the target row's preview every 6500 ms for as long as refreshTask, refreshItem and
     * refreshHolder are all set and the activity is neither finishing nor destroyed.
     */
    class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            if (refreshTask != null && refreshItem != null && refreshHolder != null) {
                if (isFinishing() || isDestroyed()) {
                    refreshTask = null;
                    return;
                }
                loadTaskIcon(refreshHolder, refreshItem);
                // Reposts through the refreshTask field, so clearing that field here or in
                // onDestroy ends the loop.
                handler.postDelayed(refreshTask, 6500);
            } else {
                refreshTask = null;
            }
        }
    }
}
