package com.galderix.f2d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.CreateNewDealRequest;
import com.galderix.f2d.api.request.LoginUserRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.RetailerDealsBean;
import com.galderix.f2d.api.service.UserService;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.F2DServer;

/** Shared set-up for the job tests: the stand-in server in-process, and F2DMainActivity driven through its screens. */
public abstract class F2DTestSupport {

    /** Dam Square, Amsterdam: stores 1 and 3 lie within the consumer's 10 km, store 2 (Utrecht) does not. */
    protected static final double DAM_LAT = 52.3731, DAM_LNG = 4.8926;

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

    /** The device fix is kept in a static field, which outlives the test in the same sandbox. */
    @After
    public void forgetCurrentLocation() {
        F2DUtils.setCurrentLocation(null);
    }

    // ------------------------------------------------------------------ accounts and the server

    /** Logs in through the app's own login call without keeping the profile (another user, or set-up data). */
    protected F2DLaunchBean login(String email, String password) throws Exception {
        LoginUserRequest request = new LoginUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        return new UserAdapter().getUserService().loginUser(request).execute().body();
    }

    /** Signs in through the app's own login call and keeps the profile, as the login screen does. */
    protected F2DLaunchBean signIn(String email, String password) throws Exception {
        F2DLaunchBean bean = login(email, password);
        F2DApplication.setUserProfile(bean);
        return bean;
    }

    /** The app's data service with this user's token. */
    protected UserService api(F2DLaunchBean who) {
        return new UserAdapter().getDataService(who.getToken());
    }

    /** Posts a chat-enabled deal that allows dealing (150, was 200), as the retailer's new-deal screen does; returns its id. */
    protected int postChatDeal(F2DLaunchBean retailer, String title) throws Exception {
        CreateNewDealRequest deal = new CreateNewDealRequest();
        deal.setUser(retailer.getUser().getId() + "");
        deal.setTitle(title);
        deal.setDescription(title + " for less");
        deal.setPriceFrom("200");
        deal.setPriceTo("150");
        deal.setCount("5");
        deal.setDiscount("25");
        deal.setExpiryDate("2099-12-31T18:0Z");
        deal.setStartDate("2024-1-1T9:0Z");
        deal.setCategory("1");
        deal.setPromotionType("1");
        deal.setStore(retailer.getUser().getStore().getId() + "");
        deal.setDistance(10);
        deal.setChat(true);
        deal.setDealing(true);
        Map<?, ?> body = (Map<?, ?>) api(retailer).createNewDeal(deal).execute().body();
        return ((Number) body.get("id")).intValue();
    }

    /** What the user posted, as the server lists it to them: a retailer's deals, a consumer's deal requests. */
    protected List<RetailerDealsBean.Result> postedDeals(F2DLaunchBean who) throws Exception {
        return api(who).getDeals().execute().body().getResults();
    }

    /** The signed-in consumer at the given place, as F2DMainActivity's onLocationChanged leaves it. */
    protected void consumerAt(double lat, double lng, boolean locationOn) throws Exception {
        signIn("consumer@f2d.test", "user1234");
        locationOn(locationOn);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        F2DUtils.setCurrentLocation(location);
    }

    /** Switches the device's GPS and network location providers on or off. */
    protected void locationOn(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    // ------------------------------------------------------------------ the app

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

    /** The view with this id on the active child screen. */
    protected View view(int id) {
        return childScreen().getView().findViewById(id);
    }

    /** The text of the view with this id on the active child screen. */
    protected String text(int id) {
        return text(childScreen().getView(), id);
    }

    /** The text of the view with this id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list with this id on the active child screen, or null while there is no child screen with a view. */
    protected RecyclerView list(int id) {
        return childScreen() == null || childScreen().getView() == null ? null : (RecyclerView) view(id);
    }

    /** Types into the field with this id under root as the user does: focuses it, sets the text and lets the screen react. */
    protected void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** Taps the view with this id on the active screen (not its child screen). */
    protected void clickOnScreen(int id) {
        screen().getView().findViewById(id).performClick();
        idle();
    }

    /** Picks an item of the dashboard's drawer as a tap on it does. */
    protected void drawer(int itemId) {
        NavigationView nav = screen().getView().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The dashboard's toolbar. */
    protected Toolbar toolbar() {
        return screen().getView().findViewById(R.id.toolbar);
    }

    /** Picks an item of the toolbar's menu. */
    protected void pickMenuItem(int id) {
        toolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Picks an item of the toolbar's menu, which must be shown. */
    protected void pickVisibleMenuItem(int id) {
        assertTrue(toolbar().getMenu().findItem(id).isVisible());
        pickMenuItem(id);
    }

    /** Sets the time picker that just opened and presses its OK button. */
    protected void confirmTimePicker(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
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

    /** The first view of the type under root that passes the test, depth first. */
    protected static <T extends View> T find(View root, Class<T> type, Predicate<View> test) {
        if (type.isInstance(root) && test.test(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The file behind a camera's target address, content://<authority>/<root>/<path>, a root of provider_paths.xml. */
    protected File cameraOutput(Uri out) {
        String[] at = out.getPath().split("/", 3);
        return new File("cache_files".equals(at[1]) ? activity.getCacheDir() : Environment.getExternalStorageDirectory(), at[2]);
    }

    /** The gallery's answer: a media store item whose file is the picture just written. */
    protected Uri galleryItem(File file) {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        MediaStoreStandIn.path = file.getAbsolutePath();
        return Uri.parse("content://media/external/images/media/7");
    }

    /** The device's media store, as far as a picked image goes: its file path. */
    public static class MediaStoreStandIn extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
