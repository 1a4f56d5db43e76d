/*
 * Lists installed apps without the system flag and opens the upload dialog for the one tapped.
 * onCreate finds the list view and the loading/content control. onInitFinished shows loading and
 * starts an AsyncTask that queries PackageManager off the main thread. On the main thread, the
 * task then shows content, stores the list, and attaches the adapter and click listener.
 * installedApps stays null until that point, and the adapter and listener are attached only after
 * it is set.
 */
package com.garretix.cphone.app.upload;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garretix.cphone.R;
import com.garretix.cphone.api.AppConstants;
import com.garretix.cphone.base.BaseActivity;
import com.garretix.cphone.widget.CommonClientCtrl;
import com.garretix.sak.ApkInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadLocalInstalledAppActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView appListView = null;
    private ArrayList<ApkInfo> installedApps = null;
    private CommonClientCtrl clientCtrl;

    private void syncDeviceInfo() {
        clientCtrl.showLoading();
        // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's default serial
        // executor.
        new AsyncTask<Void, Void, ArrayList<ApkInfo>>() {
            private ArrayList<ApkInfo> loadInstalledApps() {
                // Asks for meta-data and shared library files along with each ApplicationInfo.
                List<ApplicationInfo> applications = getPackageManager().getInstalledApplications(
                        PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);
                ArrayList<ApkInfo> apps = new ArrayList<>();
                for (ApplicationInfo info : applications) {
                    // 只列出非系统应用。
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        // Apps with the FLAG_SYSTEM bit set are skipped. Each remaining app is
                        // converted with ApkInfo.build.
                        apps.add(ApkInfo.build(getPackageManager(), info));
                    }
                }
                return apps;
            }

            @Override
            protected ArrayList<ApkInfo> doInBackground(Void... params) {
                return loadInstalledApps();
            }

            protected void onAppsLoaded(ArrayList<ApkInfo> apps) {
                clientCtrl.showContent();
                // installedApps is assigned before the adapter is set, because getCount and
                // getView read it.
                installedApps = apps;
                appListView.setAdapter(new InstalledAppAdapter());
                appListView.setOnItemClickListener(UploadLocalInstalledAppActivity.this);
            }

            @Override
            protected void onPostExecute(ArrayList<ApkInfo> appInfos) {
                onAppsLoaded(appInfos);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected void onInitFinished() {
        syncDeviceInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_local_installed_app);
        appListView = (ListView) findViewById(R.id.app_list_view);
        clientCtrl = (CommonClientCtrl) findViewById(R.id.common_client);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter maps list positions one-to-one onto installedApps, so the position indexes
        // it directly.
        ApkInfo info = installedApps.get(position);
        String path = info.apkPath;
        Log.v(AppConstants.APP_NAME, "processUplaodApp");
        UploadDialogs.show(this, path, info);
    }

    private class InstalledAppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return installedApps.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; onItemClick looks items up by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppItemView view = null;
            // Recycled rows are reused. bind overwrites the package name, icon and name, so a
            // reused row shows only the current app.
            if (convertView == null) {
                view = new AppItemView(UploadLocalInstalledAppActivity.this);
            } else {
                view = (AppItemView) convertView;
            }

            ApkInfo info = installedApps.get(position);
            view.bind(info.packName, info.icon, info.appName);

            return view;
        }
    }
}
