/*
 * A file browser for picking an APK. It starts from the primary storage and SD card roots, opens
 * folders, goes back a level, and shows the upload dialog when a file is tapped. folderStack holds
 * a copy of each listing shown: listFolder pushes the new listing, and the previous-folder button
 * drops the top and restores the one beneath. onCreate must call syncDeviceInfo, which creates the
 * views and adapter, before loadInitialList, which fills the roots and creates folderStack, and
 * before setupPreviousButton.
 */
package com.garretix.cphone.app.upload;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garretix.cphone.R;
import com.garretix.cphone.app.upload.FileListAdapter.FileItem;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.base.StorageUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * manual select apk to upload
 *
 */
public class ManualSelectApkActivity extends BaseActivity {
    private RecyclerView fileList;
    private FileListAdapter fileAdapter;
    private View previousFolderView;

    private List<List<FileItem>> folderStack;

    private void listFolder(@NonNull String path) {
        // The adapter's own list is refilled in place, so the stack copies stay independent of it.
        fileAdapter.getItems().clear();
        for (File file : StorageUtils.listApkFiles(path)) {
            FileItem fileItem = new FileItem();
            fileItem.setFolder(file.isDirectory());
            // The selected flag is set for any entry whose name ends in "apk". For example,
            // "game.apk" is true and a folder named "docs" is false.
            fileItem.setSelected(file.getName().endsWith("apk"));
            fileItem.setPath(file.getPath());
            fileItem.setName(file.getName());
            fileAdapter.getItems().add(fileItem);
        }
        sortFiles(fileAdapter.getItems());
        // This check runs before the push. An empty stack means this is the first listing, so the
        // back button is hidden. Opening a folder from the roots sees size 1 and shows the button.
        if (1 > folderStack.size()) {
            previousFolderView.setVisibility(View.GONE);
        } else {
            previousFolderView.setVisibility(View.VISIBLE);
        }
        fileAdapter.notifyDataSetChanged();
        // A copy is pushed, because later clear() calls on the adapter list would otherwise empty
        // the saved level.
        folderStack.add(new ArrayList<>(fileAdapter.getItems()));
        fileList.smoothScrollToPosition(0);
    }

    private void installApk(@NonNull String appName, @NonNull String path) {
        UploadDialogs.show(this, path);
    }

    private void sortFiles(@NonNull List<FileItem> items) {
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem lhs, FileItem rhs) {
                String str1, str2;
                str1 = lhs.getName();
                str2 = rhs.getName();
                // A Collator with the Chinese locale orders names by that locale's rules, not raw
                // character codes. Folders and files are mixed and ordered only by name.
                Collator coll = Collator.getInstance(java.util.Locale.CHINESE);
                return coll.compare(str1, str2);
            }
        });
    }

    private void syncDeviceInfo() {
        fileList = (RecyclerView) findViewById(R.id.rv_file_list);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        fileAdapter = new FileListAdapter(new ArrayList<>(), new FileListAdapter.FileClickListener() {
            @Override
            public void onFileClick(FileItem file) {
                if (file.isFolder()) {
                    listFolder(file.getPath());
                } else {
                    installApk(file.getName(), file.getPath());
                }
            }
        });
        fileList.setAdapter(fileAdapter);
        previousFolderView = findViewById(R.id.rl_previous_folder);
    }

    private void setupPreviousButton() {
        previousFolderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code restores the second-from-top listing, then drops the top. For a stack
                // [roots, A, B] showing B, Back shows A and leaves [roots, A].
                if (folderStack.size() > 1) {
                    fileAdapter.getItems().clear();
                    fileAdapter.getItems().addAll(folderStack.get(folderStack.size() - 2));
                    sortFiles(fileAdapter.getItems());
                    fileAdapter.notifyDataSetChanged();
                    folderStack.remove(folderStack.size() - 1);
                    fileList.smoothScrollToPosition(0);
                }
                // The button is hidden once only the bottom listing remains, since there is no
                // level left to return to.
                if (2 > folderStack.size()) {
                    previousFolderView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadInitialList() {
        String storagePath = StorageUtils.getExternalStoragePath();
        // An empty storage path adds no primary storage entry.
        if (!storagePath.isEmpty()) {
            FileItem fileItem = new FileItem();
            fileItem.setFolder(true);
            fileItem.setPath(storagePath);
            fileItem.setName(new File(storagePath).getName());
            fileAdapter.getItems().add(fileItem);
        }

        List<String> sdCardPaths = StorageUtils.findExternalSdCards();
        // A null SD card list is treated as no cards.
        if (sdCardPaths != null) {
            for (int i = 0; i < sdCardPaths.size(); i++) {
                FileItem fileItem = new FileItem();
                fileItem.setFolder(true);
                fileItem.setPath(sdCardPaths.get(i));
                fileItem.setName(new File(sdCardPaths.get(i)).getName());
                fileAdapter.getItems().add(fileItem);
            }
        }
        folderStack = new ArrayList<>();
        // With exactly one root, the root list is skipped and that folder opens directly. The
        // stack is still empty there, so the back button is hidden and that listing becomes the
        // bottom level. With zero or several roots, the sorted root list is the bottom level
        // instead.
        if (fileAdapter.getItemCount() == 1) {
            listFolder(fileAdapter.getItems().get(0).getPath());
        } else {
            sortFiles(fileAdapter.getItems());
            fileAdapter.notifyDataSetChanged();
            folderStack.add(new ArrayList<>(fileAdapter.getItems()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_select_apk);
        syncDeviceInfo();
        loadInitialList();
        setupPreviousButton();
    }
}
