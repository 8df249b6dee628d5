/*
 * End-to-end Robolectric tests for deal requests. They cover a consumer asking for a deal through
 * the new-deal form and opening and deleting their own requests. They also cover a retailer
 * listing the requests near its store, opening one, starting a chat and deleting it, plus the
 * validation and failure paths of each step. Each test signs in (and sometimes seeds requests
 * straight through the API) before launching the activity. It then reaches a screen through the
 * drawer and drives the active child fragment's views. Finally it checks the result against the
 * server with postedDeals and requestsOf. The private helpers build the fiddlier gestures:
 * choosing a category, running the place picker and swiping a row to its delete button.
 */
package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galderix.f2d.api.request.AskNewDealRequest;
import com.galderix.f2d.api.request.RegisterUserRequest;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Runs under Robolectric, so the activity, its dialogs, toasts and the location service run inside
 * the JVM and are inspected through their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class DealRequestJobsTest extends F2DTestSupport {

    // ------------------------------------------------------------------ jobs

    @Test
    public void consumerAsksForADealAtAPickedPlace() throws Exception {
        // The returned profile bean is kept so postedDeals can later ask the server what this
        // consumer has posted.
        F2DLaunchBean consumer = signIn("consumer@f2d.test", "user1234");
        launch();
        drawer(R.id.consumer_new_deal);
        // Typing reads fields from the child screen's view, so the form must be the active child
        // screen before any field is filled.
        waitFor(() -> childScreen() instanceof F2DCustomerRequestDealFragment);
        type(R.id.f2d_product_title, "Winter coat");
        type(R.id.f2d_product_desc, "Warm, size M");
        // Min 40 and max 90 form a valid range; the validation test below shows that a reversed
        // range such as 90 and 40 is refused.
        type(R.id.f2d_price_min, "40");
        type(R.id.f2d_price_max, "90");

        pickCategory("Clothing");
        // Tapping the location view starts the place picker for a result; pickPlace relies on that
        // started intent, so it only works right after this click.
        click(R.id.current_location_view);
        pickPlace("Dam Square");
        assertEquals("Dam Square", ((TextView) view(R.id.location_textview)).getText().toString());

        click(R.id.f2d_button_done);
        waitFor(() -> activity.getString(R.string.Initiate_success_msg).equals(alert()));
        dismissAlert();
        // After the success alert is dismissed, the form is expected to close itself.
        waitFor(() -> !(childScreen() instanceof F2DCustomerRequestDealFragment));

        // Takes the first deal the consumer has on the server, which the assertions expect to be
        // the one just submitted.
        RetailerDealsBean.Result asked = postedDeals(consumer).get(0);
        assertEquals("Winter coat", asked.getTitle());
        assertEquals("Warm, size M", asked.getDescription());
        // The prices typed as the text "40" and "90" come back as the numbers 40.0 and 90.0,
        // compared with a 0.001 tolerance.
        assertEquals(40.0, asked.getPriceFrom(), 0.001);
        assertEquals(90.0, asked.getPriceTo(), 0.001);
        assertEquals("Clothing", asked.getCategory().get(0).getCategoryEnglish());
        // Asked at Dam Square: shop 1 (Amsterdam) gets it, shop 2 (Utrecht) does not.
        assertEquals(1, requestsOf("shop@f2d.test").size());
        assertEquals(0, requestsOf("shop2@f2d.test").size());
    }

    @Test
    public void consumerWhoGoesBackBeforeTheAnswerStaysInTheApp() throws Exception {
        signIn("consumer@f2d.test", "user1234");
        launch();
        drawer(R.id.consumer_new_deal);
        waitFor(() -> childScreen() instanceof F2DCustomerRequestDealFragment);
        type(R.id.f2d_product_title, "Winter coat");
        pickCategory("Clothing");
        click(R.id.current_location_view);
        pickPlace("Dam Square");

        // performClick is called directly instead of click so that no idle runs in between. The
        // back press then lands while the submit is still pending.
        view(R.id.f2d_button_done).performClick();
        activity.onBackPressed();
        // Applies the back navigation's fragment transaction now, so the later checks see the
        // screen the user was sent back to.
        screen().getChildFragmentManager().executePendingTransactions();
        // A hidden loading widget marks the submit as answered; idle then runs whatever that
        // answer posted. After that, no alert may be showing and the form must not have come back.
        waitFor(() -> activity.findViewById(R.id.widget_loading).getVisibility() != View.VISIBLE);
        idle();
        assertNull(alert());
        assertFalse(childScreen() instanceof F2DCustomerRequestDealFragment);
    }

    @Test
    public void consumerOpensAndDeletesOwnRequests() throws Exception {
        F2DLaunchBean consumer = signIn("consumer@f2d.test", "user1234");
        ask(consumer, "Old request", 52.3731, 4.8926);
        // Both requests are seeded through the API in this order, and the list is expected to show
        // the newer one first.
        ask(consumer, "New request", 52.3731, 4.8926);
        launch();
        drawer(R.id.consumer_availability);
        waitFor(() -> childScreen() instanceof F2DConsumerReuestFragment && rows().getChildCount() == 2);
        assertEquals("New request", title(rows().getChildAt(0)));
        assertEquals("Old request", title(rows().getChildAt(1)));

        // The tap goes to the swipe layout's surface, the part that takes clicks when the row is
        // not swiped. Here it opens the second row, the older request.
        surface(rows().getChildAt(1)).performClick();
        waitFor(() -> childScreen() instanceof F2DConsumerProductDetailsFragment);
        assertEquals("Old request", ((TextView) view(R.id.f2d_text_product_title)).getText().toString());
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof F2DConsumerReuestFragment && rows().getChildCount() == 2);

        // Deletes the top row, "New request", by confirming with the positive button; both the
        // list and the server must then hold only "Old request".
        swipeAndPress(rows().getChildAt(0), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows().getChildCount() == 1);
        assertEquals("Old request", title(rows().getChildAt(0)));
        List<RetailerDealsBean.Result> left = postedDeals(consumer);
        assertEquals(1, left.size());
        assertEquals("Old request", left.get(0).getTitle());
    }

    @Test
    public void retailerOpensChatsAboutAndDeletesCustomerRequests() throws Exception {
        // Seeded at the same coordinates as the first test's place, where shop@ receives requests
        // and shop2@ does not.
        ask(signIn("consumer@f2d.test", "user1234"), "Winter coat", 52.3731, 4.8926);
        signIn("shop@f2d.test", "shop1234");
        launch();
        drawer(R.id.retailer_availability);
        waitFor(() -> childScreen() instanceof CustomomerdealRequestsFragment && rows().getChildCount() == 1);
        assertEquals("Winter coat", title(rows().getChildAt(0)));

        surface(rows().getChildAt(0)).performClick();
        waitFor(() -> childScreen() instanceof F2DDealRequestDetailsFragment);
        List<String> shown = texts(childScreen().getView());
        // These values come from ask's fixed payload. The prices "40" and "90" are shown as "40.00
        // €" and "90.00 €" with two decimals and the euro sign, and category id "1" is shown as
        // Clothing.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(
                "Winter coat", "40.00 \u20ac", "90.00 \u20ac", "Clothing", "Warm, size M")));

        pickVisibleMenuItem(R.id.action_chat);
        waitFor(() -> childScreen() instanceof F2DChatScreenFragment);
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof F2DDealRequestDetailsFragment);
        // Two back presses unwind chat, then details, returning to the list with the request still
        // in it.
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof CustomomerdealRequestsFragment && rows().getChildCount() == 1);

        // After a confirmed swipe-delete, the retailer's list and the retailer's server-side
        // requests are both empty.
        swipeAndPress(rows().getChildAt(0), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows().getChildCount() == 0);
        assertEquals(0, requestsOf("shop@f2d.test").size());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void askingChecksTitlePriceRangeAndCategoryFirst() throws Exception {
        // The checks run in a fixed order and stop at the first failure: blank title, then price
        // range, then category. Each submit is therefore fixed just enough to reach the next
        // check.
        F2DLaunchBean consumer = signIn("consumer@f2d.test", "user1234");
        launch();
        drawer(R.id.consumer_new_deal);
        waitFor(() -> childScreen() instanceof F2DCustomerRequestDealFragment);

        click(R.id.f2d_button_done);
        // A blank title is flagged as an error on the field itself rather than in a dialog, which
        // is why no alert is expected.
        assertEquals("This field cannot be left blank", ((EditText) view(R.id.f2d_product_title)).getError().toString());
        assertNull(alert());

        type(R.id.f2d_product_title, "Winter coat");
        type(R.id.f2d_price_min, "90");
        type(R.id.f2d_price_max, "40");
        click(R.id.f2d_button_done);
        assertEquals(activity.getString(R.string.Initiate_Local_Range_Alert), alert());
        dismissAlert();

        // Raising max to 120 gives the valid range 90 to 120, so the category check is the next
        // one reached.
        type(R.id.f2d_price_max, "120");
        click(R.id.f2d_button_done);
        assertEquals("Please select atleast one category", alert());
        dismissAlert();
        // Dismissing the missing-category alert leads into the category picker.
        waitFor(() -> childScreen() instanceof F2DCombineCategoriesFragment);
        assertTrue(postedDeals(consumer).isEmpty());
    }

    @Test
    public void aCategoryUntickedInThePickerAndLeftByBackCountsAsNone() throws Exception {
        F2DLaunchBean consumer = signIn("consumer@f2d.test", "user1234");
        RegisterUserRequest interests = new RegisterUserRequest();
        // "1" is the same category id that ask sends, which the detail screen shows as Clothing.
        interests.setInterestedCategories("1");
        assertTrue(api(consumer).updateUser(interests).execute().isSuccessful());
        // Signs in again so the profile handed to the app carries the interest just saved on the
        // server.
        consumer = signIn("consumer@f2d.test", "user1234");
        launch();
        drawer(R.id.consumer_new_deal);
        waitFor(() -> childScreen() instanceof F2DCustomerRequestDealFragment);
        type(R.id.f2d_product_title, "Winter coat");
        click(R.id.current_location_view);
        pickPlace("Dam Square");
        pickCategory("Clothing");

        click(R.id.f2d_button_category);
        waitFor(() -> childScreen() instanceof F2DCombineCategoriesFragment && rowWithText("Electronics") != null);
        // Tapping the already chosen Clothing row unticks it. Leaving with back instead of done
        // must still count as no category chosen.
        rowWithText("Clothing").performClick();
        idle();
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof F2DCustomerRequestDealFragment);
        click(R.id.f2d_button_done);
        assertEquals("Please select atleast one category", alert());
        assertTrue(postedDeals(consumer).isEmpty());
    }

    @Test
    public void askingWithoutAPlaceUsesTheDeviceLocationWhenLocationIsOn() throws Exception {
        // The permissions are granted so the form may read the device location when no place was
        // picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        signIn("consumer@f2d.test", "user1234");
        launch();
        drawer(R.id.consumer_new_deal);
        waitFor(() -> childScreen() instanceof F2DCustomerRequestDealFragment);
        type(R.id.f2d_product_title, "Bike lights");
        pickCategory("Electronics");

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both GPS and network providers off, a submit is expected to report location as
        // disabled. Dismissing that alert is expected to open the system location settings screen.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(R.id.f2d_button_done);
        assertEquals(activity.getString(R.string.location_disabled), alert());
        dismissAlert();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location utrecht = new Location(LocationManager.GPS_PROVIDER);
        utrecht.setLatitude(52.0894);
        // These coordinates fall near shop2@'s store, as the assertions at the end of this test
        // show.
        utrecht.setLongitude(5.1101);
        utrecht.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(utrecht);
        // Lets the simulated fix reach the app before the second submit uses it.
        idle();
        click(R.id.f2d_button_done);
        waitFor(() -> activity.getString(R.string.Initiate_success_msg).equals(alert()));
        assertEquals(1, requestsOf("shop2@f2d.test").size());
        assertEquals(0, requestsOf("shop@f2d.test").size());
    }

    @Test
    public void retailerSeesNoneFoundWhenNoRequestIsNearItsStore() throws Exception {
        // The request is placed where shop@ receives requests, so shop2@'s list is expected to be
        // empty.
        ask(signIn("consumer@f2d.test", "user1234"), "Winter coat", 52.3731, 4.8926);
        signIn("shop2@f2d.test", "shop1234");
        launch();
        drawer(R.id.retailer_availability);
        waitFor(() -> childScreen() instanceof CustomomerdealRequestsFragment
                && view(R.id.f2d_text_nochats).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_deal_requests_are_found),
                ((TextView) view(R.id.f2d_text_nochats)).getText().toString());
        // The empty-state text replaces the rows: it is visible and no row is laid out.
        assertEquals(0, rows().getChildCount());
    }

    @Test
    public void aRefreshThatFindsNoRequestsEmptiesEitherList() throws Exception {
        F2DLaunchBean consumer = signIn("consumer@f2d.test", "user1234");
        ask(consumer, "Winter coat", 52.3731, 4.8926);
        launch();
        drawer(R.id.consumer_availability);
        waitFor(() -> childScreen() instanceof F2DConsumerReuestFragment && rows().getChildCount() == 1);
        // Deleted meanwhile (another device): the screen's refresh finds none left.
        assertTrue(api(consumer).DeleteMyDeal(String.valueOf(postedDeals(consumer).get(0).getId())).execute().isSuccessful());
        ((F2DConsumerReuestFragment) childScreen()).doFetchDealsData();
        waitFor(() -> view(R.id.f2d_text_nochats).getVisibility() == View.VISIBLE);
        // Both the adapter's item count and the laid-out child count are checked, so a stale row
        // left on screen would fail here.
        assertEquals(0, rows().getAdapter().getItemCount());
        assertEquals(0, rows().getChildCount());
        // Shuts the consumer's activity down before the same steps are repeated as the retailer.
        controller.pause().stop().destroy();

        ask(consumer, "Rain boots", 52.3731, 4.8926);
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        launch();
        drawer(R.id.retailer_availability);
        waitFor(() -> childScreen() instanceof CustomomerdealRequestsFragment && rows().getChildCount() == 1);
        // Uses the id from the retailer's own request listing, since the retailer delete call
        // takes that id.
        int id = api(shop).getDealReuets().execute().body().getResults().get(0).getId();
        assertTrue(api(shop).DeleteDealRequests(String.valueOf(id)).execute().isSuccessful());
        ((CustomomerdealRequestsFragment) childScreen()).doFetchDealsData();
        waitFor(() -> view(R.id.f2d_text_nochats).getVisibility() == View.VISIBLE);
        assertEquals(0, rows().getAdapter().getItemCount());
        assertEquals(0, rows().getChildCount());
    }

    @Test
    public void retailerWhoseContractHasNoChatGetsTheNoContractAlert() throws Exception {
        // Asked at the coordinates near shop2@'s store, so the request appears in shop2@'s list.
        ask(signIn("consumer@f2d.test", "user1234"), "Umbrella", 52.0894, 5.1101);
        signIn("shop2@f2d.test", "shop1234");
        launch();
        drawer(R.id.retailer_availability);
        waitFor(() -> childScreen() instanceof CustomomerdealRequestsFragment && rows().getChildCount() == 1);
        surface(rows().getChildAt(0)).performClick();
        waitFor(() -> childScreen() instanceof F2DDealRequestDetailsFragment);
        pickVisibleMenuItem(R.id.action_chat);
        waitFor(() -> activity.getString(R.string.no_contract_alert).equals(alert()));
        // The alert leaves the retailer on the details screen instead of opening a chat.
        assertTrue(childScreen() instanceof F2DDealRequestDetailsFragment);
    }

    @Test
    public void retailerWithoutAStoreStartsNoChatFromARequest() throws Exception {
        ask(signIn("consumer@f2d.test", "user1234"), "Winter coat", 52.3731, 4.8926);
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        // The store is dropped only from the app's stored profile, not on the server. The chat
        // action must then neither change screen nor show the loading widget.
        shop.getUser().setStore(null);
        F2DApplication.setUserProfile(shop);
        launch();
        drawer(R.id.retailer_availability);
        waitFor(() -> childScreen() instanceof CustomomerdealRequestsFragment && rows().getChildCount() == 1);
        surface(rows().getChildAt(0)).performClick();
        waitFor(() -> childScreen() instanceof F2DDealRequestDetailsFragment);
        pickVisibleMenuItem(R.id.action_chat);
        assertTrue(childScreen() instanceof F2DDealRequestDetailsFragment);
        assertFalse(activity.isLoadingWidgetShowing());
    }

    @Test
    public void retailerDeleteKeepsTheRowWhenCancelledOrRefused() throws Exception {
        ask(signIn("consumer@f2d.test", "user1234"), "Winter coat", 52.3731, 4.8926);
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        launch();
        drawer(R.id.retailer_availability);
        waitFor(() -> childScreen() instanceof CustomomerdealRequestsFragment && rows().getChildCount() == 1);

        // Cancelling the confirmation keeps the row on screen and the request on the server.
        swipeAndPress(rows().getChildAt(0), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, rows().getChildCount());
        assertEquals(1, requestsOf("shop@f2d.test").size());

        // Removed meanwhile (another device): the server refuses, the row stays and a toast says so.
        int id = api(shop).getDealReuets().execute().body().getResults().get(0).getId();
        // The result is not checked here; the refusal shows up later as the toast when the UI
        // tries the same delete.
        api(shop).DeleteDealRequests(String.valueOf(id)).execute();
        swipeAndPress(rows().getChildAt(0), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Failed to delete deal".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows().getChildCount());
    }

    // ------------------------------------------------------------------ helpers

    /** Types into a field of the active child screen. */
    private void type(int id, String text) {
        // Scopes the id lookup to the active child screen's view through the base class's
        // overload.
        type(childScreen().getView(), id, text);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling after the click lets the work the click posted run before the next step looks at
        // the screen.
        idle();
    }

    /**
     * Opens the picker, waits until the named row is listed, ticks it and presses done while the
     * picker is shown. It then waits for the form to be back.
     */
    private void pickCategory(String name) {
        click(R.id.f2d_button_category);
        waitFor(() -> childScreen() instanceof F2DCombineCategoriesFragment && rowWithText(name) != null);
        rowWithText(name).performClick();
        click(R.id.f2d_button_done);
        waitFor(() -> childScreen() instanceof F2DCustomerRequestDealFragment);
    }

    /**
     * Finds the first RecyclerView in the child screen holding the text, then the row inside it
     * that holds it. It returns null when there is no such list or row, which the callers' waits
     * treat as not loaded yet. Only rows currently laid out as children are searched.
     */
    private View rowWithText(String text) {
        RecyclerView list = find(childScreen().getView(), RecyclerView.class, v -> texts(v).contains(text));
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs the place picker the screen started: types the text, taps the first prediction and hands the result back. */
    private void pickPlace(String text) {
        // The intent the form started for a result is needed twice: to build the picker activity
        // and to route its result back with receiveResult.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<PlaceAutocompleteActivity> picker =
                Robolectric.buildActivity(PlaceAutocompleteActivity.class, started).setup();
        View root = picker.get().getWindow().getDecorView();
        // The first ListView and first EditText found in the picker's window are taken as the
        // prediction list and the query box.
        ListView predictions = find(root, ListView.class, v -> true);
        find(root, EditText.class, v -> true).setText(text);
        waitFor(() -> predictions.getAdapter().getCount() > 0);
        shadowOf(predictions).performItemClick(0);
        // The result code and intent are read only once the picker is finishing, so they are the
        // ones it set on choosing a prediction.
        waitFor(picker.get()::isFinishing);
        shadowOf(activity).receiveResult(started, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        // The picker is torn down before idling, so the form handles the result with no other
        // activity still alive.
        picker.pause().stop().destroy();
        idle();
    }

    private RecyclerView rows() {
        // Both the consumer's and the retailer's request lists use this same id.
        return list(R.id.f2d_list_chats);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.f2d_deal_title)).getText().toString();
    }

    private static View surface(View row) {
        return ((com.daimajia.swipe.SwipeLayout) row.findViewById(R.id.swipe)).getSurfaceView();
    }

    /** Drags the row's surface to the left, taps the revealed delete button and presses a button of the confirmation. */
    private void swipeAndPress(View row, int button) {
        // The drag runs along the vertical middle of the row, starting 10 px from its right edge.
        // For a 600 px wide row it goes 590, 490, … 90 in five moves 10 ms apart, then lifts at
        // 90. That is a 500 px drag, five sixths of the width.
        long t = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f, from = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * row.getWidth() / 6f, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from - row.getWidth() * 5 / 6f, y, 0));
        idle();
        View delete = row.findViewById(R.id.delete_button);
        // The surface must have slid left by at least the delete button's width; otherwise the
        // button is still covered and the click below would test nothing.
        assertTrue("delete revealed", surface(row).getTranslationX() <= -delete.getWidth());
        delete.performClick();
        idle();
        // The latest dialog is taken as the delete confirmation; the button argument is one of the
        // DialogInterface button constants.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(button).performClick();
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
        // Coordinates are sent as strings by concatenation, so 52.3731 becomes "52.3731". The
        // fixed description, the price range 40 to 90 and category "1" match what the retailer
        // tests assert.
        assertTrue(api(who).askNewDeal(lat + "", lng + "", request).execute().isSuccessful());
    }

    /**
     * Signs in as the retailer with the shared shop password only to query its requests. signIn
     * replaces the app's profile, so the prior one is restored before returning. The app then
     * stays in the session of whoever was signed in before.
     */
    private List<?> requestsOf(String email) throws Exception {
        F2DLaunchBean current = F2DApplication.getUserProfile();
        F2DLaunchBean retailer = signIn(email, "shop1234");
        F2DApplication.setUserProfile(current);
        return api(retailer).getDealReuets().execute().body().getResults();
    }
}
