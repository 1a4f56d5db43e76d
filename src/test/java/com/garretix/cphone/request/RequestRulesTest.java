package com.garretix.cphone.request;

import static com.garretix.cphone.setting.LoggedIn.await;
import static com.garretix.cphone.setting.LoggedIn.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garretix.cphone.AppDriver;
import com.garretix.cphone.core.model.AppEntry;
import com.garretix.cphone.core.model.AppEntryList;
import com.garretix.cphone.core.model.BaseResponse;
import com.garretix.cphone.setting.LoggedIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rules every server call rests on (ApiTask, ApiRequest, BaseResponse), through RequestManager as the
 * screens call it, against the stand-in cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest extends AppDriver.CloudPerTest {
    private static int users;
    private final RequestManager requests = RequestManager.getInstance();
    private CPhoneManager manager;
    private String phone;
    private String device;

    /** The data layer started as ThisApplication.initSdk starts it, then the SMS-code login of LoginActivity. */
    @Before
    public void logIn() {
        manager = CPhoneManager.getInstance();
        phone = String.format("1380000%04d", ++users);
        device = LoggedIn.logIn(cloud, phone);
    }

    @Test
    public void successCodes() {
        assertEquals(0, call(requests.requestDesktopOrder("com.example.app7", 0)).getResultCode());
        assertEquals(3, manager.getCurrentAppList().size());
        BaseResponse again = call(requests.requestDesktopOrder("com.example.app7", 0));
        assertEquals(211, again.getResultCode());
        assertTrue(again.isSuccess());
        assertEquals(3, manager.getCurrentAppList().size());

        cloud.api.breakRoute("desktop/change_virtualname", 200, "{\"rtn\":213,\"err_msg\":\"Upload Already Exist\"}");
        assertTrue(call(requests.requestPromotion(device, "phone B")).isSuccess());
        assertEquals("phone B", manager.getCurrentDevice().getName());
    }

    @Test
    public void lowCodesAreReadFromTheMessage() {
        cloud.api.breakRoute("desktop/change_virtualname", 200, "{\"rtn\":5,\"err_msg\":\"Request Too Fast\"}");
        BaseResponse tooFast = call(requests.requestPromotion(device, "x"));
        assertEquals(201, tooFast.getResultCode());
        assertFalse(tooFast.isSuccess());
        cloud.api.breakRoute("desktop/change_virtualname", 200, "{\"rtn\":7,\"err_msg\":\"no such text\"}");
        assertEquals(100, call(requests.requestPromotion(device, "x")).getResultCode());
        assertFalse("x".equals(manager.getCurrentDevice().getName()));
    }

    @Test
    public void expiredTokenLogsInAgainAndRetries() {
        cloud.api.expireTokens(phone);
        assertTrue(call(requests.requestPromotion(device, "renamed")).isSuccess());
        assertEquals("renamed", cloud.api.device(device).name);
        assertTrue(manager.isLoggedIn());
    }

    @Test
    public void wrongTokenOrUnknownUserLogsOut() throws Exception {
        cloud.api.dropTokens(phone);
        assertEquals(214, call(requests.requestPromotion(device, "x")).getResultCode());
        assertFalse(manager.isLoggedIn());

        logIn();
        cloud.api.breakRoute("desktop/change_virtualname", 200, "{\"rtn\":216,\"err_msg\":\"No This Account\"}");
        assertEquals(216, call(requests.requestPromotion(device, "x")).getResultCode());
        assertFalse(manager.isLoggedIn());
    }

    @Test
    public void brokenRepliesGetLocalCodes() {
        AtomicInteger calls = cloud.api.breakRoute("desktop/change_virtualname", 500, "");
        assertEquals(105, call(requests.requestPromotion(device, "x")).getResultCode());
        assertEquals("one automatic retry", 2, calls.get());
        cloud.api.breakRoute("desktop/change_virtualname", 200, "");
        assertEquals(106, call(requests.requestPromotion(device, "x")).getResultCode());
        cloud.api.breakRoute("desktop/change_virtualname", 200, "{\"rtn\":0,");
        assertEquals(103, call(requests.requestPromotion(device, "x")).getResultCode());
    }

    @Test
    public void desktopListIsFetchedPageByPage() {
        cloud.api.pageSize = 4;
        for (int i = 10; i < 19; i++) {
            cloud.api.addDesktopApp(device, "com.example.app" + i + "-1", "App " + i, 10);
        }
        List<Integer> pages = new ArrayList<>();
        requests.requestDesktopList(device).setEnabled(true)
                .setCallback((response, list) -> pages.add(response.isSuccess() ? list.size() : -1));
        await(() -> pages.size() == 3);
        assertEquals("[4, 8, 11]", pages.toString());
        AppEntryList list = manager.getCurrentAppList();
        assertEquals(11, list.getCount());
        for (int i = 0; i < 11; i++) {
            AppEntry entry = list.get(i);
            assertEquals(i, entry.position);
        }
    }
}
