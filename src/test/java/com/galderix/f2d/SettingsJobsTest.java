package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.fragment.dashboard.settings.F2DConsumerSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends F2DTestSupport {

    @Test
    public void consumerProfileIsSavedAndTheDrawerHeaderFollows() throws Exception {
        signIn("consumer@f2d.test", "user1234");
        launch();
        drawer(R.id.consumer_settings);
        waitFor(() -> childScreen() instanceof F2DConsumerSettingsFragment);
        View v = childScreen().getView();
        type(v, R.id.f2d_field_name, "Anna");
        type(v, R.id.f2d_field_lname, "Smit");
        type(v, R.id.f2d_field_email, "anna@f2d.test");
        tapEnd(v.findViewById(R.id.f2d_distance_seekBar));
        assertEquals("250 KM", ((TextView) v.findViewById(R.id.f2d_text_distance)).getText().toString());
        v.findViewById(R.id.f2d_image_save).performClick();
        waitFor(() -> v.findViewById(R.id.f2d_image_save).getVisibility() == View.GONE);
        F2DLaunchBean.User u = profileOnServer();
        assertEquals("Anna Smit anna@f2d.test 245", u.getFirstName() + " " + u.getLastName() + " " + u.getEmail() + " " + u.getSearchRadius());
        activity.onBackPressed();
        waitFor(() -> !(childScreen() instanceof F2DConsumerSettingsFragment));
        assertEquals("Anna Smit", ((TextView) activity.findViewById(R.id.f2d_text_name)).getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private void drawer(int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private void type(View root, int id, String text) {
        TextView field = root.findViewById(id);
        field.setText(text);
    }

    private void tapEnd(View view) {
        float x = view.getWidth() - 1, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private F2DLaunchBean.User profileOnServer() throws Exception {
        return new UserAdapter().getDataService(F2DApplication.getUserProfile().getToken()).getProfile().execute().body();
    }
}
