package com.garretix.cphone.upload;

import static com.garretix.cphone.setting.LoggedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garretix.cphone.AppDriver;
import com.garretix.cphone.api.StoragePaths;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.request.CPhoneManager;
import com.garretix.cphone.setting.LoggedIn;
import com.garretix.util.log.LogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** The log file LogManager writes and LogUploader sends; the client info report after login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoggedIn.MountedStorage.class)
public class LogAndReportTest extends AppDriver.CloudTest {
    @Test
    public void logsAreWrittenThenEarlierOnesUploadedAtStartOnWifiEmptyOnesDropped() throws Exception {
        File dir = new File(StoragePaths.getCacheDir(), "log");
        for (int i = 0; i < 20; i++) {
            LogManager.info("log line " + i);
        }
        await(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
        String current = dir.listFiles()[0].getName();
        File earlier = new File(dir, "2026-01-01 10:00:00.log");
        Files.write(earlier.toPath(), "an earlier run\r\n".getBytes(StandardCharsets.UTF_8));
        File empty = new File(dir, "2026-01-01 09:00:00.log");
        assertTrue(empty.createNewFile());
        ConnectivityManager connectivity = (ConnectivityManager) ThisApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        new AppDriver(null).grantPermissions().launch().run(3000);
        await(() -> !earlier.exists() && !empty.exists());
        assertEquals(1, cloud.api.uploads.logUploads.size());
        assertEquals(earlier.getName(), cloud.api.uploads.logUploads.get(0).get("fileName"));
        assertEquals("an earlier run\r\n", new String(cloud.api.uploads.logFiles.get(0), StandardCharsets.UTF_8));
        assertTrue(new File(dir, current).exists());
    }

    @Test
    public void clientInfoIsReportedAfterLogin() throws Exception {
        LoggedIn.logIn(cloud);
        new AppDriver(null).grantPermissions().launch().run(3000);
        await(() -> !cloud.api.uploads.reports.isEmpty());
        Map<String, String> report = cloud.api.uploads.reports.get(0);
        assertEquals(CPhoneManager.getInstance().getUserAlias(), report.get("uid"));
        assertEquals(CPhoneManager.getInstance().getCurrentImei(), report.get("virtual_id"));
        assertEquals("2.19.141", report.get("version"));
    }
}
