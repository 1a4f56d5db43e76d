package com.garretix.cphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: {@code mvn -q test -Dtest=AppStart}. Starts the stand-in cloud,
 * points the app at it, boots the app from its manifest (its Application, then its launcher
 * activity) and follows it, printing each screen reached and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppDriver.CloudTest {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in cloud at " + cloud.address());
        AppDriver driver = new AppDriver(System.out).grantPermissions().launch().run(Long.getLong("start.millis", 15000));
        driver.printScreen();
    }
}
