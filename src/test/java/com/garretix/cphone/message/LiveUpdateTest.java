package com.garretix.cphone.message;

import static com.garretix.cphone.setting.LoggedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garretix.cphone.AppDriver;
import com.garretix.cphone.R;
import com.garretix.cphone.base.ThisApplication;
import com.garretix.cphone.setting.AboutActivity;
import com.garretix.cphone.setting.LoggedIn;
import com.garretix.sak.HashUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Live update from About: the app config's update info, the dialog, the MD5-checked download and the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoggedIn.MountedStorage.class)
public class LiveUpdateTest extends AppDriver.CloudTest {
    private static final byte[] APK = "the new version's apk".getBytes();

    private static Dialog checkFromAbout(String version, String md5, int type) {
        return checkFromAbout(version, cloud.api.publishFile(version + ".apk", APK), md5, type);
    }

    private static Dialog checkFromAbout(String version, String url, String md5, int type) {
        cloud.api.setLiveUpdate(version, url, md5, type);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog earlier = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.update_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() != earlier);
        return LoggedIn.dialog(R.id.two_button_frame);
    }

    private static Intent installer() {
        return shadowOf(ThisApplication.getInstance()).getNextStartedActivity();
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndDownloadsToTheInstaller() {
        Dialog dialog = checkFromAbout("2.20", HashUtil.getMd5(APK), 3);
        assertTrue(UpdateManager.getInstance().isForce());
        assertEquals(View.GONE, dialog.findViewById(R.id.two_button_frame).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.install_or_cancel_button).performClick();
        dialog.findViewById(R.id.install_or_cancel_button).performClick();
        assertTrue(dialog.isShowing());
        Intent[] install = new Intent[1];
        await(() -> (install[0] = installer()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("com.garretix.cphone.basic.LiveUpdateFileProvider", install[0].getData().getAuthority());
        assertTrue(new File(UpdateManager.getInstance().getApkPath()).exists());
    }

    @Test
    public void forcedUpdateIsOfferedAtStart() throws Exception {
        cloud.api.setLiveUpdate("2.23", cloud.api.publishFile("2.23.apk", APK), HashUtil.getMd5(APK), 3);
        new AppDriver(null).grantPermissions().launch().run(3000);
        Dialog dialog = LoggedIn.dialog(R.id.two_button_frame);
        assertEquals(View.GONE, dialog.findViewById(R.id.two_button_frame).getVisibility());
        assertTrue(UpdateManager.getInstance().getApkPath().endsWith("/2.23.apk"));
    }

    @Test
    public void recommendedUpdateCanBeSkipped() {
        Dialog dialog = checkFromAbout("2.21", HashUtil.getMd5(APK), 2);
        assertFalse(UpdateManager.getInstance().shouldSkip());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(UpdateManager.getInstance().shouldSkip());
        Robolectric.buildActivity(AboutActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedDownloadCanBeRetried() {
        Dialog dialog = checkFromAbout("2.24", cloud.address() + "/files/2.24.apk", HashUtil.getMd5(APK), 2);
        dialog.findViewById(R.id.update_button).performClick();
        TextView status = dialog.findViewById(R.id.status_text);
        await(() -> status.getText().toString().equals("下载失败"));
        cloud.api.publishFile("2.24.apk", APK);
        dialog.findViewById(R.id.install_or_cancel_button).performClick();
        await(() -> { Intent next = installer(); return next != null && Intent.ACTION_VIEW.equals(next.getAction()); });
    }

    @Test
    public void downloadWithBadMd5IsRefused() {
        Dialog dialog = checkFromAbout("2.22", "0123456789abcdef0123456789abcdef", 2);
        dialog.findViewById(R.id.update_button).performClick();
        TextView status = dialog.findViewById(R.id.status_text);
        await(() -> status.getText().toString().equals("下载失败(校验错误)"));
        assertFalse(new File(UpdateManager.getInstance().getApkPath()).exists());
        assertNull(installer());
    }
}
