package com.garretix.cphone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.StandInCloud;

/**
 * The README's start command: {@code mvn -q test -Dtest=AppStart}. Starts the stand-in cloud,
 * points the app at it, boots the app from its manifest (its Application, then its launcher
 * activity) and follows it, printing each screen reached and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static StandInCloud cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandInCloud.start(0);
        System.setProperty(StandInCloud.HOST_PROPERTY, cloud.address());
        System.out.println("stand-in cloud at " + cloud.address());
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver(System.out).grantPermissions().launch().run(Long.getLong("start.millis", 15000));
        driver.printScreen();
    }
}
