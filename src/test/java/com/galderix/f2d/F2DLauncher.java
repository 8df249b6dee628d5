package com.galderix.f2d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: F2DMainActivity under Robolectric against the running stand-in server (the
 * addresses in UserAdapter), lets the splash run and prints the texts of the screen it reaches.
 * Run with: mvn -B test -Dtest=F2DLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class F2DLauncher extends F2DTestSupport {

    @Override
    public void startServer() {
    }

    @Override
    public void stopServer() {
    }

    @Test
    public void start() {
        launch();
        System.out.println("Screen: " + screen().getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
