package com.galderix.f2d;

import static org.junit.Assert.assertTrue;

import com.galderix.f2d.fragment.authentication.F2DLoginFrgament;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest extends F2DTestSupport {

    @Test
    public void splashOpensLoginWhenNobodyIsSignedIn() {
        launch();
        assertTrue(screen() instanceof F2DLoginFrgament);
    }
}
