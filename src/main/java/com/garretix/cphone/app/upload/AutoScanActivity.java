/*
 * Scans storage for files ending in .apk on a background thread and lists them as they are found.
 * A placeholder item of type 2 stays at the end of the list while scanning runs. onCreate builds
 * the views and starts the loading animation. onInitFinished adds the placeholder, starts the scan
 * and routes item taps to the upload dialog. The worker thread reports through scanHandler: what 1
 * carries a found file's name and path, and what 2 hides the loading box. onDestroy sets the
 * shared StorageUtils.scanCancelled flag, which startScan clears before each scan.
 */
package com.garretix.cphone.app.upload;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garretix.cphone.R;
import com.garretix.cphone.app.upload.AppListAdapter.AppItem;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机app上传页面。
 */
public class AutoScanActivity extends BaseActivity {
    private RecyclerView fileList;
    private AppListAdapter fileAdapter;
    private ImageView loadingIcon;
    private RelativeLayout loadingBox;

    /**
     * The handler is created as a field on the thread that constructs the activity (the main
     * thread), so handleMessage runs on the UI thread. This lets the scan thread's results touch
     * the adapter.
     */
    Handler scanHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 扫描到新的文件，插入到扫描中项之前。
                case 1:
                    Bundle bundle = msg.getData();
                    String name = bundle.getString("BUNDLE_TYPE_FILE_NAME");
                    String path = bundle.getString("BUNDLE_TYPE_FILE_PATH");
                    AppItem file = new AppItem();
                    file.setType(1);
                    file.setName(name);
                    file.setPath(path);
                    // New files go just before the last item, which is the placeholder. With 3
                    // files plus the placeholder the count is 4, the insert index is 3, and the
                    // placeholder stays last. The placeholder is added in startScan before the
                    // thread starts, so the index is never negative.
                    int insertIndex = fileAdapter.getItemCount() - 1;
                    fileAdapter.getItems().add(insertIndex, file);
                    fileAdapter.notifyItemInserted(insertIndex);
                    break;
                // 扫描结束。
                case 2:
                    // Only the loading box is hidden; the placeholder item stays in the list.
                    loadingBox.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    private void initViews() {
        fileList = (RecyclerView) findViewById(R.id.rv_file_list);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        // The image view's drawable must be an AnimationDrawable, or this cast fails.
        AnimationDrawable loadingDrawable = (AnimationDrawable) loadingIcon.getDrawable();
        loadingDrawable.start();
        fileList.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new AppListAdapter(new ArrayList<AppItem>());
        fileList.setAdapter(fileAdapter);

        loadingBox = (RelativeLayout) findViewById(R.id.rl_loading_box);
    }

    /**
     * scan sdcard to find apk file.
     */
    private void startScan() {
        // The placeholder is added before the thread starts, so every insert in scanHandler lands
        // ahead of it.
        AppItem file = new AppItem();
        file.setType(2);
        fileAdapter.getItems().add(file);
        fileAdapter.notifyDataSetChanged();

        // The flag is reset here because onDestroy of an earlier instance may have left it set.
        StorageUtils.scanCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> paths = StorageUtils.findExternalSdCards();
                // The primary storage path is appended after the SD card roots. This relies on
                // findExternalSdCards returning a list that can be modified.
                paths.add(StorageUtils.getExternalStoragePath());
                File[] files = new File[paths.size()];
                for (int i = 0; i < paths.size(); i++) {
                    files[i] = new File(paths.get(i));
                }
                StorageUtils.searchFiles(files, ".apk", scanHandler);
                // The end message is sent only after searchFiles returns on this worker thread.
                Message msg = new Message();
                msg.what = 2;
                scanHandler.sendMessage(msg);
            }
        }).start();
    }

    private void setupItemClick() {
        fileAdapter.setClickListener(new AppListAdapter.AppClickListener() {
            @Override
            public void onAppClick(@NonNull String appName, @NonNull String path) {
                UploadDialogs.show(AutoScanActivity.this, path);
            }
        });
    }

    @Override
    protected void onInitFinished() {
        startScan();
        setupItemClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_scan_apk);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before super.onDestroy so the running scan can see the cancellation.
        StorageUtils.scanCancelled = true;
        super.onDestroy();
    }
}
