package com.galderix.f2d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: F2DMainActivity under Robolectric against the running stand-in server (the
 * addresses in UserAdapter), lets the splash run and prints the texts of the screen it reaches.
 * With -Df2d.email= and -Df2d.password= it signs that account in first.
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
    public void start() throws Exception {
        if (System.getProperty("f2d.email") != null) {
            signIn(System.getProperty("f2d.email"), System.getProperty("f2d.password"));
        }
        launch();
        System.out.println("Screen: " + screen().getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
