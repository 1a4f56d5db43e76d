package com.garretix.cphone.app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.cphone.AppDriver;
import com.garretix.cphone.R;
import com.garretix.cphone.api.ApkUploader;
import com.garretix.cphone.service.UploadService;
import com.garretix.sak.HashUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudApi;

/** Uploading an APK to the cloud device, from the desktop's upload item, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class UploadAppTest extends AppDriver.CloudPerTest {
    private static final String PHONE = "13800000010";
    private AppDriver driver;
    private File apk;
    private String md5;

    @Before
    public void writeApks() throws Exception {
        cloud.api.uploads.blockSize = 4096;
        File storage = Environment.getExternalStorageDirectory();
        apk = TestApk.write(new File(storage, "Download/games"), "game.apk", "com.example.game", 12, 20000);
        TestApk.write(new File(storage, "Music"), "tool.apk", "com.example.tool", 3, 100);
        md5 = HashUtil.getFileMd5(apk.getPath());
    }

    @After
    public void cancelUpload() {
        ApkUploader.getInstance().cancel();
    }

    /** From the launcher to the desktop; with a phone, logged in by the app's SMS login, the device VIP or free. */
    private void desktop(String phone, boolean vip) throws Exception {
        driver = new AppDriver(null).grantPermissions().launch().run(5000);
        ((ViewPager) driver.find(R.id.vp)).setCurrentItem(3);
        driver.findText("立即体验").performClick();
        driver.run(1000);
        if (phone != null) {
            CloudApi.Account account = cloud.api.register(phone, "", phone);
            if (vip) {
                cloud.api.setDeviceVip(account.devices.get(0).virtualId, 1, System.currentTimeMillis() / 1000 + 30 * 86400);
            }
            driver.logIn(cloud, phone).launch().run(5000);
        }
        click(driver.findText("上传APP"));
        driver.run(500);
        assertEquals("UploadAppActivity", driver.screen());
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(find(dialog.getWindow().getDecorView(), text));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Smart scan, pick the test APK, confirm: returns as soon as the upload screen has started the upload. */
    private void startUploadByScan() throws Exception {
        driver.find(R.id.smart_upload).performClick();
        driver.run(2000);
        click(driver.findText("game.apk"));
        driver.run(200);
        clickInDialog("上传");
        for (int i = 0; i < 500 && ApkUploader.getInstance().getStatus() != ApkUploader.UploadStatus.S_Uploading; i++) {
            driver.run(20);
        }
        assertEquals("UploadManagerActivity", driver.screen());
    }

    /** The same, and the upload screen runs until the upload ends. */
    private void uploadByScan() throws Exception {
        startUploadByScan();
        runUntilUploadEnds();
    }

    private void runUntilUploadEnds() throws Exception {
        for (int i = 0; i < 300 && ApkUploader.getInstance().getStatus() == ApkUploader.UploadStatus.S_Uploading; i++) {
            driver.run(100);
        }
        driver.run(200);
    }

    /** An APK of 245 blocks, so the upload is still running while the test looks at it. */
    private void bigApk() throws Exception {
        apk = TestApk.write(apk.getParentFile(), "game.apk", "com.example.game", 12, 1000000);
        md5 = HashUtil.getFileMd5(apk.getPath());
    }

    private String tips() {
        return ((TextView) driver.find(R.id.tv_tips)).getText().toString();
    }

    @Test
    public void freeDeviceGetsTheVipDialogThenTheVipGuide() throws Exception {
        desktop(PHONE, false);
        driver.find(R.id.smart_upload).performClick();
        driver.run(200);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "VIP专属功能") != null);
        clickInDialog("加入VIP");
        driver.run(500);
        assertEquals("BuyVipGuideActivity", driver.screen());
    }

    @Test
    public void withoutLoginTheVipDialogLeadsToLogin() throws Exception {
        desktop(null, false);
        driver.find(R.id.upload_local).performClick();
        driver.run(200);
        clickInDialog("加入VIP");
        driver.run(500);
        assertEquals("LoginActivity", driver.screen());
        assertEquals("INTENT_ACTION_FROM_UPLOAD_APP_PAGE", driver.current().getIntent().getAction());
    }

    @Test
    public void smartScanFindsTheApksInStorage() throws Exception {
        desktop(PHONE, true);
        driver.find(R.id.smart_upload).performClick();
        driver.run(2000);
        assertEquals("AutoScanActivity", driver.screen());
        assertTrue(driver.texts().containsAll(Arrays.asList("game.apk", "tool.apk")));
        click(driver.findText("tool.apk"));
        driver.run(200);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tool.apk") != null);
    }

    @Test
    public void folderBrowserWalksFoldersAndPicksAnApk() throws Exception {
        desktop(PHONE, true);
        driver.find(R.id.upload_local).performClick();
        driver.run(500);
        assertEquals("ManualSelectApkActivity", driver.screen());
        click(driver.findText("Download"));
        driver.run(200);
        click(driver.findText("games"));
        driver.run(200);
        click(driver.findText("game.apk"));
        driver.run(200);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "game.apk") != null);
        ShadowDialog.getLatestDialog().dismiss();
        driver.find(R.id.rl_previous_folder).performClick();
        driver.run(200);
        assertTrue(driver.texts().contains("games"));
    }

    @Test
    public void installedAppIsPickedAndUploaded() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.versionCode = 12;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        desktop(PHONE, true);
        driver.find(R.id.upload_installed).performClick();
        driver.run(1000);
        assertEquals("UploadLocalInstalledAppActivity", driver.screen());
        ListView list = driver.find(R.id.app_list_view);
        View item = driver.findText("Game");
        while (item.getParent() != list) {
            item = (View) item.getParent();
        }
        list.performItemClick(item, list.getPositionForView(item), 0);
        driver.run(200);
        clickInDialog("上传");
        driver.run(3000);
        assertEquals("上传成功，可在云桌面查看审核状态", tips());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), cloud.api.uploads.storedFile(md5));
    }

    @Test
    public void blockUploadShowsProgressAndEndsOnTheDesktop() throws Exception {
        desktop(PHONE, true);
        uploadByScan();
        assertEquals("100.00%", ((TextView) driver.find(R.id.tv_progress)).getText().toString());
        assertEquals("上传成功，可在云桌面查看审核状态", tips());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), cloud.api.uploads.storedFile(md5));
        driver.findText("知道了").performClick();
        driver.run(3000);
        assertEquals("DesktopActivity", driver.screen());
        assertTrue(driver.texts().stream().anyMatch(text -> text.startsWith("com.e")));
    }

    @Test
    public void wholeFileGoesAsMultipartWhenBlocksAreNotSupported() throws Exception {
        cloud.api.uploads.blockUpload = false;
        desktop(PHONE, true);
        uploadByScan();
        assertEquals("上传成功，可在云桌面查看审核状态", tips());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), cloud.api.uploads.storedFile(md5));
    }

    @Test
    public void appAlreadyOnTheDeviceIs211() throws Exception {
        desktop(PHONE, true);
        cloud.api.addDesktopApp(cloud.api.account(PHONE).devices.get(0).virtualId, "com.example.game-12", "Game", 0);
        uploadByScan();
        assertEquals("您的云手机已存在该应用！", tips());
        assertNull(cloud.api.uploads.storedFile(md5));
    }

    @Test
    public void notAllowedAppFailsWith218() throws Exception {
        cloud.api.uploads.blockUpload = false;
        cloud.api.uploads.notAllowed.add("com.example.game");
        desktop(PHONE, true);
        uploadByScan();
        assertEquals("上传失败", tips());
        assertEquals(218, ApkUploader.getInstance().getResultCode());
        driver.current().finish();
        driver.run(200);
        driver.launch().run(5000);
        click(driver.findText("上传APP"));
        driver.run(500);
        assertEquals("上传失败,此应用不允许上传", tips());
        assertEquals("game", ((TextView) driver.find(R.id.tv_file_name)).getText().toString());
    }

    @Test
    public void refusedWholeFileUploadCanBeRetried() throws Exception {
        cloud.api.uploads.blockUpload = false;
        CloudApi.Route upload = cloud.api.cloudRoutes.get("upload_apk");
        cloud.api.breakRoute("upload_apk", 500, "");
        desktop(PHONE, true);
        uploadByScan();
        assertEquals("上传失败", tips());
        cloud.api.cloudRoutes.put("upload_apk", upload);
        driver.find(R.id.btn_retry).performClick();
        runUntilUploadEnds();
        assertEquals("上传成功，可在云桌面查看审核状态", tips());
    }

    @Test
    public void failedBlockUploadResumesFromTheBlocksTheServerHolds() throws Exception {
        cloud.api.uploads.refuseBlockOnce(2);
        desktop(PHONE, true);
        uploadByScan();
        assertEquals("上传失败", tips());
        List<Integer> held = cloud.api.uploads.blocksHeld(md5);
        assertFalse(held.contains(2));
        assertEquals((apk.length() + 4095) / 4096 - 1, held.size());
        driver.find(R.id.btn_retry).performClick();
        runUntilUploadEnds();
        assertEquals("上传成功，可在云桌面查看审核状态", tips());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), cloud.api.uploads.storedFile(md5));
    }

    @Test
    public void changedFileMakesTheServerRefuseTheBlocks() throws Exception {
        cloud.api.uploads.refuseBlockOnce(2);
        desktop(PHONE, true);
        uploadByScan();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.seek(2 * 4096);
            file.write(new byte[64]);
        }
        driver.find(R.id.btn_retry).performClick();
        runUntilUploadEnds();
        assertEquals("上传失败", tips());
        assertNull(cloud.api.uploads.storedFile(md5));
    }

    @Test
    public void notificationFollowsTheUploadAndOpensTheUploadScreen() throws Exception {
        bigApk();
        desktop(PHONE, true);
        startUploadByScan();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Service service = Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("正在上传", shadowOf(shadowOf(manager).getNotification(0)).getContentText().toString());
        Intent opens = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(UploadManagerActivity.class.getName(), opens.getComponent().getClassName());
        runUntilUploadEnds();
        assertEquals("上传成功", shadowOf(shadowOf(manager).getNotification(0)).getContentText().toString());
    }

    @Test
    public void cancelStopsTheUpload() throws Exception {
        bigApk();
        desktop(PHONE, true);
        startUploadByScan();
        driver.findText("取消上传").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickInDialog("取消上传");
        driver.run(500);
        int held = cloud.api.uploads.blocksHeld(md5).size();
        Thread.sleep(1000);
        driver.run(500);
        assertEquals(ApkUploader.UploadStatus.S_None, ApkUploader.getInstance().getStatus());
        assertEquals("UploadAppActivity", driver.screen());
        assertEquals(held, cloud.api.uploads.blocksHeld(md5).size());
        assertNull(cloud.api.uploads.storedFile(md5));
    }
}
