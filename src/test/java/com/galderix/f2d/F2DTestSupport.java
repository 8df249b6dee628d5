package com.galderix.f2d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.LoginUserRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.F2DServer;

/** Shared set-up for the job tests: the stand-in server in-process, and F2DMainActivity driven through its screens. */
public abstract class F2DTestSupport {

    protected F2DServer server;
    protected ActivityController<F2DMainActivity> controller;
    protected F2DMainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = F2DServer.start(0, 0);
        UserAdapter.API_URL = "http://127.0.0.1:" + server.httpPort() + "/api/";
        UserAdapter.PLACES_URL = "http://127.0.0.1:" + server.httpPort() + "/maps/api/place/";
        UserAdapter.CHAT_URL = "ws://127.0.0.1:" + server.wsPort() + "/";
    }

    /** FileProvider keeps its roots in a static cache, but each test gets a new external folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Signs in through the app's own login call and keeps the profile, as the login screen does. */
    protected F2DLaunchBean signIn(String email, String password) throws Exception {
        LoginUserRequest request = new LoginUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        F2DLaunchBean bean = new UserAdapter().getUserService().loginUser(request).execute().body();
        F2DApplication.setUserProfile(bean);
        return bean;
    }

    /** Starts F2DMainActivity and lets the splash run until a screen is shown. */
    protected F2DMainActivity launch() {
        controller = Robolectric.buildActivity(F2DMainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> F2DController.getActiveFragment(activity) != null);
        return activity;
    }

    /** Starts F2DMainActivity with this launch intent (a deep link's data URI, a notification's extras). */
    protected F2DMainActivity launch(android.content.Intent intent) {
        controller = Robolectric.buildActivity(F2DMainActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> F2DController.getActiveFragment(activity) != null);
        return activity;
    }

    /** Runs the main looper in short steps until the condition holds (at most about 15 seconds). */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out; screen shows " + texts(activity.getWindow().getDecorView()));
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected F2DBaseFragment screen() {
        return F2DController.getActiveFragment(activity);
    }

    /** The active child screen of the dashboard (or the active screen when it has none). */
    protected F2DBaseFragment childScreen() {
        F2DBaseFragment top = screen();
        if (top != null && top.getChildFragmentManager().getBackStackEntryCount() > 0) {
            return F2DController.getActiveChildFragment(top);
        }
        return top;
    }

    /** The text of the alert dialog that is showing, or null. */
    protected String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.alert_message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses the button of the alert dialog that is showing. */
    protected void dismissAlert() {
        ShadowDialog.getLatestDialog().findViewById(R.id.f2d_button).performClick();
        idle();
    }

    /** The visible texts under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
