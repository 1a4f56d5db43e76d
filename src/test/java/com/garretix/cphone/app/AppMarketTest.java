package com.garretix.cphone.app;

import static com.garretix.cphone.PageScript.call;
import static com.garretix.cphone.PageScript.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridLayout;

import com.garretix.cphone.AppDriver;
import com.garretix.cphone.PageScript;
import com.garretix.cphone.R;
import com.garretix.cphone.app.marekt.GameChannelListActivity;
import com.garretix.cphone.widget.CommonAppItem;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

/** The app market, recommended apps, the app page and the game channel list. */
@RunWith(RobolectricTestRunner.class)
public class AppMarketTest extends AppDriver.CloudTest {
    private static void market(AppDriver driver) throws Exception {
        driver.find(R.id.bottom_market).performClick();
        driver.run(3000);
    }

    /** The app page of a row of the market's first tab. */
    private static Activity appPage(AppDriver driver, int row) throws Exception {
        market(driver);
        RecyclerView list = driver.current().findViewById(R.id.rv_list);
        list.getLayoutManager().findViewByPosition(row).performClick();
        driver.run(1500);
        return driver.current();
    }

    /** A tap on an app's item opens the app's page. */
    private static void assertOpensAppPage(AppDriver driver, View item, int id) throws Exception {
        item.performClick();
        driver.run(1500);
        assertEquals("AppInfoActivity", driver.screen());
        assertTrue(loaded(driver.current()).endsWith("get_appdetails&id=" + id));
    }

    @Test
    public void marketTabsAreTheCloudsCategoriesAndListTheirApps() throws Exception {
        AppDriver driver = PageScript.desktop(cloud, "13900000001");
        market(driver);
        assertEquals("MarketActivity", driver.screen());
        TabLayout tabs = driver.find(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("游戏", tabs.getTabAt(0).getText().toString());
        assertEquals("工具", tabs.getTabAt(2).getText().toString());

        // category 1 holds apps 1, 5, ..., 37: ten, over two pages of the cloud's nine
        RecyclerView list = driver.current().findViewById(R.id.rv_list);
        assertEquals(10, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("App 1", ((CommonAppItem) first.findViewById(R.id.cai)).getAppName());
        assertOpensAppPage(driver, first, 1);
    }

    @Test
    public void recommendedAppsComeInPagesOfNine() throws Exception {
        AppDriver driver = PageScript.desktop(cloud, "13900000002");
        PageScript.tap(driver, "推荐应用");
        assertEquals("RecommendAppActivity", driver.screen());
        assertEquals(View.VISIBLE, driver.find(R.id.indicator).getVisibility());
        GridLayout page = driver.current().findViewById(R.id.app_frame);
        assertEquals(9, page.getChildCount());
        assertOpensAppPage(driver, page.getChildAt(3), 4);
    }

    @Test
    public void appPageAddsToTheDesktopQuickPlaysAndShares() throws Exception {
        AppDriver driver = PageScript.desktop(cloud, "13900000003");
        Activity page = appPage(driver, 1);

        call(page, "cphoneAppInfo", "appInfoShare", "com.example.app5", "好玩", "App 5", "");
        driver.run(500);
        assertTrue(PageScript.dialogTexts().contains("App 5"));

        call(page, "cphoneAppInfo", "appInfoQuickPlay", "App 5", "com.example.app5", "com.example.app5", "");
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garretix.cphone.GarreTix.PlayActivity", play.getComponent().getClassName());
        assertEquals("try", play.getStringExtra("StartMode"));
        assertEquals(300, play.getIntExtra("MaxPlayTime", 0));

        call(page, "cphoneAppInfo", "appInfoAddAppToDesktop", "App 5", "com.example.app5", "com.example.app5", "");
        driver.run(2000);
        assertEquals("DesktopActivity", driver.screen());
        assertEquals("成功安装到云手机", driver.lastToast());
        assertTrue(page.isFinishing());
        assertTrue(loaded(page).startsWith("javascript:addAppToDesktopComplete('com.example.app5', 0,"));
    }

    @Test
    public void addingAnAppAlreadyOnTheDesktopTakesThe211Path() throws Exception {
        AppDriver driver = PageScript.desktop(cloud, "13900000004");
        Activity page = appPage(driver, 0);
        // app 1 is on every new desktop
        call(page, "cphoneAppInfo", "appInfoAddAppToDesktop", "App 1", "com.example.app1", "com.example.app1", "");
        driver.run(2000);
        assertEquals("DesktopActivity", driver.screen());
        assertEquals("该应用已经存在", driver.lastToast());
        assertTrue(loaded(page).startsWith("javascript:addAppToDesktopComplete('com.example.app1', 211,"));
    }

    @Test
    public void gameChannelListShowsItsRows() throws Exception {
        // the rows' icons name a host off this machine: a Picasso that fetches nothing stands in
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Object before = singleton.get(null);
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(android.net.Uri uri, int networkPolicy) throws IOException {
                throw new IOException("no network");
            }

            @Override
            public void shutdown() {
            }
        }).build());
        try {
            AppDriver driver = PageScript.desktop(cloud, "13900000005");
            Intent intent = new Intent(driver.current(), GameChannelListActivity.class);
            intent.putExtra("BUNDLE_KEY_GAME_NAME", "App 1");
            driver.current().startActivity(intent);
            driver.run(3000);
            RecyclerView list = driver.find(R.id.rv_game_channel_list);
            assertEquals(30, list.getAdapter().getItemCount());
            assertTrue(driver.texts().contains("App 1-版本选择"));
            assertTrue(driver.texts().contains("百度版"));
        } finally {
            singleton.set(null, before);
        }
    }
}
