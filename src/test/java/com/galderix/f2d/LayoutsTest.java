/*
 * Inflates every XML file in the app's layout folder with the launched activity as context, so
 * that a layout naming a view class or attribute that fails to resolve turns into a test failure
 * for that layout. launch() runs first because inflation needs the started activity's theme.
 */
package com.galderix.f2d;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Every layout inflates with the app's theme, with the view classes that its screens cast to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest extends F2DTestSupport {

    @Test
    public void everyLayoutInflates() throws Exception {
        launch();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The folder path is relative, so the test reads the layouts from the module's working
        // directory.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                int id = R.layout.class.getField(name).getInt(null);
                // Inflating against a throwaway FrameLayout without attaching gives the root its
                // layout params while nothing is added to the screen.
                assertNotNull(inflater.inflate(id, new FrameLayout(activity), false));
            } catch (RuntimeException e) {
                // Wrapping the error puts the layout's name in the report.
                throw new AssertionError("layout " + name, e);
            }
        }
    }
}
