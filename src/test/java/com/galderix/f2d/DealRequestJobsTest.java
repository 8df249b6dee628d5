package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.AskNewDealRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.RetailerDealsBean;
import com.galderix.f2d.fragment.dashboard.deals.CustomomerdealRequestsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DChatScreenFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DConsumerProductDetailsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DConsumerReuestFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DDealRequestDetailsFragment;
import com.galderix.f2d.fragment.dashboard.newdeal.F2DCombineCategoriesFragment;
import com.galderix.f2d.fragment.dashboard.newdeal.F2DCustomerRequestDealFragment;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DealRequestJobsTest extends F2DTestSupport {

    // ------------------------------------------------------------------ jobs

    @Test
    public void consumerAsksForADealAtAPickedPlace() throws Exception {
        F2DLaunchBean consumer = signIn("consumer@f2d.test", "user1234");
        launch();
        drawer(R.id.consumer_new_deal);
        waitFor(() -> childScreen() instanceof F2DCustomerRequestDealFragment);
        type(R.id.f2d_product_title, "Winter coat");
        type(R.id.f2d_product_desc, "Warm, size M");
        type(R.id.f2d_price_min, "40");
        type(R.id.f2d_price_max, "90");

        click(R.id.f2d_button_category);
        waitFor(() -> childScreen() instanceof F2DCombineCategoriesFragment && rowWithText("Clothing") != null);
        rowWithText("Clothing").performClick();
        click(R.id.f2d_button_done);
        waitFor(() -> childScreen() instanceof F2DCustomerRequestDealFragment);

        click(R.id.current_location_view);
        pickPlace("Dam Square");
        assertEquals("Dam Square", ((TextView) view(R.id.location_textview)).getText().toString());

        click(R.id.f2d_button_done);
        waitFor(() -> activity.getString(R.string.Initiate_success_msg).equals(alert()));
        dismissAlert();
        waitFor(() -> !(childScreen() instanceof F2DCustomerRequestDealFragment));

        RetailerDealsBean.Result asked = myRequests(consumer).get(0);
        assertEquals("Winter coat", asked.getTitle());
        assertEquals("Warm, size M", asked.getDescription());
        assertEquals(40.0, asked.getPriceFrom(), 0.001);
        assertEquals(90.0, asked.getPriceTo(), 0.001);
        assertEquals("Clothing", asked.getCategory().get(0).getCategoryEnglish());
        // Asked at Dam Square, so shop 1 and the restaurant (Amsterdam) get it, shop 2 (Utrecht) does not.
        assertEquals(1, requestsOf("shop@f2d.test").size());
        assertEquals(0, requestsOf("shop2@f2d.test").size());
    }

    @Test
    public void consumerOpensAndDeletesOwnRequests() throws Exception {
        F2DLaunchBean consumer = signIn("consumer@f2d.test", "user1234");
        ask(consumer, "Old request", 52.3731, 4.8926);
        ask(consumer, "New request", 52.3731, 4.8926);
        launch();
        drawer(R.id.consumer_availability);
        waitFor(() -> childScreen() instanceof F2DConsumerReuestFragment && rows().getChildCount() == 2);
        assertEquals("New request", title(rows().getChildAt(0)));
        assertEquals("Old request", title(rows().getChildAt(1)));

        surface(rows().getChildAt(1)).performClick();
        waitFor(() -> childScreen() instanceof F2DConsumerProductDetailsFragment);
        assertEquals("Old request", ((TextView) view(R.id.f2d_text_product_title)).getText().toString());
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof F2DConsumerReuestFragment && rows().getChildCount() == 2);

        swipeAndDelete(rows().getChildAt(0));
        waitFor(() -> rows().getChildCount() == 1);
        assertEquals("Old request", title(rows().getChildAt(0)));
        List<RetailerDealsBean.Result> left = myRequests(consumer);
        assertEquals(1, left.size());
        assertEquals("Old request", left.get(0).getTitle());
    }

    @Test
    public void retailerOpensChatsAboutAndDeletesCustomerRequests() throws Exception {
        ask(signIn("consumer@f2d.test", "user1234"), "Winter coat", 52.3731, 4.8926);
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        launch();
        drawer(R.id.retailer_availability);
        waitFor(() -> childScreen() instanceof CustomomerdealRequestsFragment && rows().getChildCount() == 1);
        assertEquals("Winter coat", title(rows().getChildAt(0)));

        surface(rows().getChildAt(0)).performClick();
        waitFor(() -> childScreen() instanceof F2DDealRequestDetailsFragment);
        List<String> shown = texts(childScreen().getView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(
                "Winter coat", "40.00 \u20ac", "90.00 \u20ac", "Clothing", "Warm, size M")));

        toolbarAction(R.id.action_chat);
        waitFor(() -> childScreen() instanceof F2DChatScreenFragment);
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof F2DDealRequestDetailsFragment);
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof CustomomerdealRequestsFragment && rows().getChildCount() == 1);

        swipeAndDelete(rows().getChildAt(0));
        waitFor(() -> rows().getChildCount() == 0);
        assertEquals(0, requestsOf("shop@f2d.test").size());
    }

    // ------------------------------------------------------------------ helpers

    private void drawer(int itemId) {
        NavigationView nav = screen().getView().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private View view(int id) {
        return childScreen().getView().findViewById(id);
    }

    private void type(int id, String text) {
        EditText field = (EditText) view(id);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private View rowWithText(String text) {
        return find(childScreen().getView(), text);
    }

    private static View find(View v, String text) {
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the place picker the fragment started: types the text, taps the first prediction and hands the result back. */
    private void pickPlace(String text) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<PlaceAutocompleteActivity> picker =
                Robolectric.buildActivity(PlaceAutocompleteActivity.class, started).setup();
        PlaceAutocompleteActivity pa = picker.get();
        ListView list = findList(pa.getWindow().getDecorView());
        EditText search = findEdit(pa.getWindow().getDecorView());
        search.setText(text);
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        waitFor(pa::isFinishing);
        shadowOf(activity).receiveResult(started, shadowOf(pa).getResultCode(), shadowOf(pa).getResultIntent());
        picker.pause().stop().destroy();
        idle();
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    private RecyclerView rows() {
        return (RecyclerView) view(R.id.f2d_list_chats);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.f2d_deal_title)).getText().toString();
    }

    private static View surface(View row) {
        return ((com.daimajia.swipe.SwipeLayout) row.findViewById(R.id.swipe)).getSurfaceView();
    }

    /** Drags the row's surface to the left, taps the revealed delete button and confirms. */
    private void swipeAndDelete(View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f, from = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * row.getWidth() / 6f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from - row.getWidth() * 5 / 6f, y, 0));
        idle();
        View delete = row.findViewById(R.id.delete_button);
        assertTrue("delete revealed", surface(row).getTranslationX() <= -delete.getWidth());
        delete.performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void toolbarAction(int id) {
        Toolbar toolbar = screen().getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void ask(F2DLaunchBean who, String title, double lat, double lng) throws Exception {
        AskNewDealRequest request = new AskNewDealRequest();
        request.setTitle(title);
        request.setDescription("Warm, size M");
        request.setPriceFrom("40");
        request.setPriceTo("90");
        request.setCategory("1");
        request.setIsAvailable(true);
        assertTrue(new UserAdapter().getDataService(who.getToken()).askNewDeal(lat + "", lng + "", request).execute().isSuccessful());
    }

    private List<RetailerDealsBean.Result> myRequests(F2DLaunchBean who) throws Exception {
        return new UserAdapter().getDataService(who.getToken()).getDeals().execute().body().getResults();
    }

    private List<?> requestsOf(String email) throws Exception {
        F2DLaunchBean current = F2DApplication.getUserProfile();
        F2DLaunchBean retailer = signIn(email, "shop1234");
        F2DApplication.setUserProfile(current);
        return new UserAdapter().getDataService(retailer.getToken()).getDealReuets().execute().body().getResults();
    }
}
