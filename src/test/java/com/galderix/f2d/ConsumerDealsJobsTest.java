/*
 * Robolectric tests that drive the consumer side of the deals app end to end. Each test first
 * posts deals through the retailer API, then places a consumer and launches the dashboard, using
 * the helpers inherited from F2DTestSupport. Private helpers below post deals, read the deals list
 * and detect Glide-loaded pictures, and the tests build on them. The tests cover the nearby list,
 * filtering, paging, offline recovery, place search, the map, product and store details, chat and
 * QR scanning. The data each test posts has to exist before the consumer screen loads, so every
 * test posts first and opens the dashboard afterwards.
 */
package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.CreateNewDealRequest;
import com.galderix.f2d.api.request.RegisterUserRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.components.F2DSearchView;
import com.galderix.f2d.fragment.dashboard.deals.DealsNearMeFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DConsumerDealsMapsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DProductDetailsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DChatScreenFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DStoreDetailsFragment;
import com.github.piasy.biv.view.BigImageView;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;

import me.relex.circleindicator.CircleIndicator;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Each test starts from the data it posts itself, and later assertions depend on the order, titles
 * and prices posted here.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumerDealsJobsTest extends F2DTestSupport {

    /** Posts a deal as the retailer, through the call the retailer's new-deal screen makes. */
    private void postDeal(String email, String password, String title, String from, String to, String discount,
                          String category, int promotion) throws Exception {
        // Logs the retailer in on every call, so one test can post as several retailers by passing
        // different credentials.
        F2DLaunchBean retailer = login(email, password);
        CreateNewDealRequest deal = new CreateNewDealRequest();
        // Ids are turned into strings by concatenating an empty string, because the request takes
        // text fields.
        deal.setUser(retailer.getUser().getId() + "");
        deal.setTitle(title);
        deal.setDescription(title + " for less");
        deal.setPriceFrom(from);
        deal.setPriceTo(to);
        // Every deal is posted with a count of 5, a chat flag and a dealing flag; the later tests
        // read the chat menu and the accept-deal menu against these flags.
        deal.setCount("5");
        deal.setDiscount(discount);
        deal.setExpiryDate("2099-12-31T12:0Z");
        deal.setStartDate("2024-1-1T9:0Z");
        deal.setCategory(category);
        deal.setPromotionType(promotion + "");
        deal.setStore(retailer.getUser().getStore().getId() + "");
        deal.setDistance(10);
        deal.setChat(true);
        deal.setDealing(true);
        // The test fails right here if the server rejects the deal, before any screen is opened.
        assertTrue(api(retailer).createNewDeal(deal).execute().isSuccessful());
    }

    /** Posts a deal with a product picture, as the new-deal screen does when a picture was taken. */
    private void postDealWithImage(String email, String password, String title, String from, String to,
                                   String discount, String category, int promotion) throws Exception {
        // Builds the multipart form by hand, because the image upload takes its fields as a map of
        // parts rather than as a request object.
        F2DLaunchBean retailer = login(email, password);
        // An 8 by 8 RGB PNG in a temp file gives the upload a real image body; later tests only
        // check that it loads, not what it shows.
        File picture = File.createTempFile("deal", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        Map<String, RequestBody> fields = new HashMap<>();
        // The key of each pair becomes the part name and the value its text/plain body; the keys
        // mirror the setters used in postDeal.
        String[][] values = {{"title", title}, {"description", title + " for less"}, {"price_from", from},
                {"price_to", to}, {"count", "5"}, {"discount", discount}, {"expiry_date", "2099-12-31T12:0Z"},
                {"start_date", "2024-1-1T9:0Z"}, {"category", category}, {"promotion_type", promotion + ""},
                {"store", retailer.getUser().getStore().getId() + ""}, {"distance", "10"}, {"is_chat", "true"},
                {"is_deal_allowed", "true"}};
        for (String[] v : values) {
            fields.put(v[0], RequestBody.create(MediaType.parse("text/plain"), v[1]));
        }
        // The image is sent under the part name product_image, with the temp file's own name as
        // the file name.
        MultipartBody.Part image = MultipartBody.Part.createFormData("product_image", picture.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), picture));
        assertTrue(api(retailer).createNewDealWithImage(image, fields)
                .execute().isSuccessful());
    }

    /**
     * The main deals list of the dashboard, looked up by id on every call so a rebuilt screen is
     * picked up.
     */
    private RecyclerView dealsList() {
        return list(R.id.f2d_list_deals);
    }

    /** The titles of the rows the deals list holds, scrolling through it. */
    private List<String> titles() {
        // RecyclerView only binds rows that are laid out, so each position is scrolled into view
        // and the looper is idled before its holder is read; without this,
        // findViewHolderForAdapterPosition returns null for rows off screen.
        RecyclerView list = dealsList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            // The title is taken as the first text that texts() returns for the row.
            titles.add(texts(list.findViewHolderForAdapterPosition(i).itemView).get(0));
        }
        return titles;
    }

    private boolean dealsShown() {
        // All four conditions are needed: an adapter with no laid-out child, or one still behind
        // the loading widget, would let a test read rows that are not there yet.
        RecyclerView list = dealsList();
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getChildCount() > 0
                && !activity.isLoadingWidgetShowing();
    }

    /** Launches the app as the consumer and waits for the deals near them. */
    private void openDealsNearMe() {
        // launch() has to land on the nearby-deals screen; the assertion fails fast if the
        // consumer was routed elsewhere.
        launch();
        assertTrue(childScreen() instanceof DealsNearMeFragment);
        waitFor(this::dealsShown);
    }

    /** A field of the deal details screen that is shown. */
    private Object detailsField(String name) {
        // Reads a private field of the shown details fragment by reflection. getDeclaredField
        // finds only fields declared in F2DProductDetailsFragment itself, not in its superclasses.
        try {
            java.lang.reflect.Field field = F2DProductDetailsFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(childScreen());
        } catch (ReflectiveOperationException e) {
            // Reflective failures become AssertionError, so a renamed field fails the test instead
            // of needing a checked exception at each call.
            throw new AssertionError(e);
        }
    }

    /** Whether the picture Glide fetched is shown (it fades in over the placeholder). */
    private static boolean loaded(ImageView image) {
        // While fading in, Glide shows a TransitionDrawable whose layer 1 is the incoming picture
        // and layer 0 the placeholder, so layer 1 is the one checked.
        Drawable shown = image.getDrawable();
        if (shown instanceof TransitionDrawable) {
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        // A placeholder or error drawable is not a GlideDrawable, so this stays false until the
        // fetched picture is set.
        return shown instanceof GlideDrawable;
    }

    @Test
    public void dealsNearMeListsTheDealsWithinTheRadiusNearestFirst() throws Exception {
        // Three deals: two near the consumer in Amsterdam and one posted as a Utrecht retailer,
        // which falls outside the radius and must not be listed.
        postDeal("food@f2d.test", "food1234", "Pancakes", "10", "7.5", "25", "4", 1);
        postDealWithImage("shop@f2d.test", "shop1234", "Winter coat", "200", "150", "25", "1", 3);
        postDeal("shop2@f2d.test", "shop1234", "Utrecht scarf", "20", "10", "50", "1", 1);
        consumerAt(DAM_LAT, DAM_LNG, true);
        openDealsNearMe();

        RecyclerView list = dealsList();
        // Two rows, not three: the Utrecht deal is filtered out by distance.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        // The coat at 0.22 KM comes before the pancakes at 0.46 KM, which shows nearest-first
        // order. Prices show the offer price with two decimals: "150" becomes €150.00 and "7.5"
        // becomes €7.50.
        assertEquals(List.of("Winter coat", "Kalverstraat 10", "€150.00", "25%", "31 Dec 2099", "0.22 KM"), texts(first));
        assertEquals(List.of("Pancakes", "Rokin 75", "€7.50", "25%", "31 Dec 2099", "0.46 KM"), texts(list.getChildAt(1)));
        ImageView image = first.findViewById(R.id.f2d_image_deal);
        // Only the coat was posted with a picture, so the test waits until its fetched image
        // replaces the placeholder.
        waitFor(() -> loaded(image));
    }

    @Test
    public void locationOffAlertsAndNoDealsNearbyShowsTheEmptyMessage() throws Exception {
        postDeal("shop2@f2d.test", "shop1234", "Utrecht scarf", "20", "10", "50", "1", 1);
        // The third argument false leaves location services off, which should raise the location
        // alert on launch.
        consumerAt(DAM_LAT, DAM_LNG, false);
        launch();
        waitFor(() -> activity.getString(R.string.location_disabled).equals(alert()));
        dismissAlert();
        // Dismissing the alert opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        locationOn(true);
        // After location is turned on, reset reloads the deals; the only deal posted is the
        // Utrecht one, out of range, so the empty message must appear.
        pickMenuItem(R.id.action_reset);
        waitFor(() -> view(R.id.f2d_text_nodeals).getVisibility() == View.VISIBLE && !activity.isLoadingWidgetShowing());
        // The place name is blank here, which is why the message reads "near ." with nothing
        // before the full stop.
        assertEquals("No deals found near .", text(R.id.f2d_text_nodeals));
        assertEquals(View.GONE, dealsList().getVisibility());
    }

    @Test
    public void filterMenuNarrowsTheListToTheChosenKind() throws Exception {
        postDeal("shop@f2d.test", "shop1234", "Jeans", "50", "40", "20", "1", 1);
        postDeal("food@f2d.test", "food1234", "Pancakes", "10", "7.5", "25", "4", 2);
        postDeal("food@f2d.test", "food1234", "Movie night", "12", "9", "25", "6", 2);
        postDeal("food@f2d.test", "food1234", "Apple pie", "5", "4", "20", "5", 4);
        consumerAt(DAM_LAT, DAM_LNG, true);
        // Sets the consumer's interested categories to "5", so the user filter should keep only
        // the Apple pie deal, the one posted with category "5".
        RegisterUserRequest preferences = new RegisterUserRequest();
        preferences.setInterestedCategories("5");
        api(F2DApplication.getUserProfile()).updateUser(preferences).execute();
        openDealsNearMe();
        assertEquals(4, dealsList().getAdapter().getItemCount());

        // filters and expected are paired by index: the filter clicked on pass i must leave
        // exactly the titles in expected[i].
        int[] filters = {R.id.f2d_filter_shopping, R.id.f2d_filter_restaurant, R.id.f2d_filter_theatre,
                R.id.f2d_filter_user, R.id.f2d_filter_all};
        String[][] expected = {{"Jeans"}, {"Pancakes", "Apple pie"}, {"Movie night"}, {"Apple pie"},
                {"Jeans", "Pancakes", "Movie night", "Apple pie"}};
        for (int i = 0; i < filters.length; i++) {
            // The filter button opens a masked menu; the mask must be visible before an option is
            // clicked, or the click would hit a hidden view.
            view(R.id.f2d_fab_filter).performClick();
            idle();
            assertEquals(View.VISIBLE, view(R.id.f2d_layout_mask).getVisibility());
            view(filters[i]).performClick();
            waitFor(this::dealsShown);
            List<String> titles = titles();
            // The list size is compared as well as containsAll, so extra rows also fail the test,
            // while the order of rows is not checked.
            assertEquals(expected[i].length, titles.size());
            assertTrue(titles.containsAll(List.of(expected[i])));
        }
    }

    @Test
    public void scrollingToTheEndOfTheListAppendsTheNextPage() throws Exception {
        // Thirteen deals in all, ten nearer shop deals and three food deals, so the first page of
        // ten holds only shirts.
        for (int i = 1; i <= 10; i++) {
            postDeal("shop@f2d.test", "shop1234", "Shirt " + i, "30", "20", "33", "1", 1);
        }
        for (int i = 1; i <= 3; i++) {
            postDeal("food@f2d.test", "food1234", "Lunch " + i, "15", "10", "33", "4", 1);
        }
        consumerAt(DAM_LAT, DAM_LNG, true);
        openDealsNearMe();
        RecyclerView list = dealsList();
        assertEquals(10, list.getAdapter().getItemCount());

        // A large scroll is used to hit the end of the list whatever the row height, which should
        // trigger the next page.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 13 && !activity.isLoadingWidgetShowing());
        // Rows 10 to 12, the second page, must be the three farther lunch deals, appended after
        // the first ten.
        assertTrue(titles().subList(10, 13).containsAll(List.of("Lunch 1", "Lunch 2", "Lunch 3")));
    }

    @Test
    public void aPageMissedWhileOfflineLoadsOnceTheNetworkIsBack() throws Exception {
        for (int i = 1; i <= 10; i++) {
            postDeal("shop@f2d.test", "shop1234", "Shirt " + i, "30", "20", "33", "1", 1);
        }
        postDeal("food@f2d.test", "food1234", "Lunch", "15", "10", "33", "4", 1);
        consumerAt(DAM_LAT, DAM_LNG, true);
        openDealsNearMe();
        RecyclerView list = dealsList();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored after the simulated outage.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline when the next page is
        // requested.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.scrollBy(0, 100000);
        idle();
        assertEquals(activity.getString(R.string.Internet_Down), alert());
        dismissAlert();

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Scrolling back up before scrolling down again makes the list reach its end a second
        // time, so the page request is made again now that the network is back.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        // 11 = the 10 shirts of page one plus the single lunch deal missed while offline.
        waitFor(() -> list.getAdapter().getItemCount() == 11 && !activity.isLoadingWidgetShowing());
    }

    @Test
    public void placeSearchShowsTheDealsAroundThePlaceAndResetGoesBack() throws Exception {
        postDeal("shop@f2d.test", "shop1234", "Jeans", "50", "40", "20", "1", 1);
        postDeal("shop2@f2d.test", "shop1234", "Utrecht scarf", "20", "10", "50", "1", 1);
        consumerAt(DAM_LAT, DAM_LNG, true);
        openDealsNearMe();
        assertEquals(List.of("Jeans"), titles());

        pickMenuItem(R.id.action_search);
        // The search item starts the Places autocomplete activity for a result; its intent is
        // captured so the activity can be built and run by hand.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<PlaceAutocompleteActivity> pickerController =
                Robolectric.buildActivity(PlaceAutocompleteActivity.class, picker.intent).setup();
        PlaceAutocompleteActivity pickerActivity = pickerController.get();
        // The first ListView and the first EditText in the picker's view tree are taken as the
        // predictions list and the query box.
        ListView predictions = find(pickerActivity.getWindow().getDecorView(), ListView.class, v -> true);
        find(pickerActivity.getWindow().getDecorView(), EditText.class, v -> true).setText("Utrecht");
        waitFor(() -> predictions.getAdapter().getCount() == 1);
        shadowOf(predictions).performItemClick(0);
        waitFor(pickerActivity::isFinishing);
        // The picker's result code and intent are delivered back to the dashboard as if the picker
        // had returned normally.
        shadowOf(activity).receiveResult(picker.intent, shadowOf(pickerActivity).getResultCode(),
                shadowOf(pickerActivity).getResultIntent());

        // After the place search, only the deal near the picked place is listed, and the header
        // shows the place's description.
        waitFor(() -> dealsShown() && titles().equals(List.of("Utrecht scarf")));
        assertEquals("Utrecht Centraal, Utrecht, Netherlands", text(R.id.f2d_text_deals));
        assertEquals(View.VISIBLE, view(R.id.f2d_text_deals).getVisibility());

        pickMenuItem(R.id.action_reset);
        // Reset returns to the consumer's own location and its single nearby deal.
        waitFor(() -> dealsShown() && titles().equals(List.of("Jeans")));
    }

    private GoogleMap map() {
        // A one-element array lets the callback lambda store the map; idle() runs the pending
        // callback, and null is returned if it has not run by then.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) view(R.id.f2d_maps_dealsmap)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    @Test
    public void mapShowsTheDealsAndTheRadiusAndFollowsThePlaceSearch() throws Exception {
        postDeal("shop@f2d.test", "shop1234", "Jeans", "50", "40", "20", "1", 1);
        postDeal("food@f2d.test", "food1234", "Pancakes", "10", "7.5", "25", "4", 4);
        postDeal("shop2@f2d.test", "shop1234", "Utrecht scarf", "20", "10", "50", "1", 3);
        consumerAt(DAM_LAT, DAM_LNG, true);
        openDealsNearMe();

        view(R.id.f2d_fab_map).performClick();
        waitFor(() -> childScreen() instanceof F2DConsumerDealsMapsFragment);
        GoogleMap map = map();
        // Two markers for three deals: the Utrecht deal is out of range. Jeans comes first with
        // the green pin and the second marker uses the blue pin.
        assertEquals(2, map.getMarkers().size());
        Marker jeans = map.getMarkers().get(0);
        assertEquals("Jeans", jeans.getTitle());
        assertEquals(R.drawable.map_pin_merchant_green, shadowOf(jeans.getIcon().getBitmap()).getCreatedFromResId());
        assertEquals(R.drawable.map_pin_merchant_blue,
                shadowOf(map.getMarkers().get(1).getIcon().getBitmap()).getCreatedFromResId());
        assertEquals(1, map.getCircles().size());
        // Circle radius is in metres, so 10000 is a 10 km circle, centred on the consumer's
        // latitude.
        assertEquals(10000, map.getCircles().get(0).getRadius(), 0);
        assertEquals(DAM_LAT, map.getCircles().get(0).getCenter().latitude, 1e-9);

        pickMenuItem(R.id.action_search);
        F2DSearchView search = (F2DSearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        // On the map screen, search goes through the toolbar's F2DSearchView autocomplete instead
        // of the Places activity used on the list screen.
        search.mSearchAutoComplete.setText("Utrecht");
        waitFor(() -> search.mSearchAutoComplete.getAdapter().getCount() == 1);
        // The item click is fired on the listener directly with position 0, picking the single
        // suggestion.
        search.mSearchAutoComplete.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> map.getMarkers().size() == 1 && !activity.isLoadingWidgetShowing());
        assertEquals("Utrecht scarf", map.getMarkers().get(0).getTitle());
        // The circle moves to the picked place, and only the deal there remains.
        assertEquals(52.0894, map.getCircles().get(0).getCenter().latitude, 1e-9);

        // Tapping a marker's info window opens that deal's details.
        map.clickInfoWindow(map.getMarkers().get(0));
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment);
        assertEquals("Utrecht scarf", text(R.id.f2d_text_product_title));
    }

    @Test
    public void aLatePlaceReplyForEarlierTextLeavesTheSuggestionsForTheLatestText() throws Exception {
        postDeal("shop@f2d.test", "shop1234", "Jeans", "50", "40", "20", "1", 1);
        consumerAt(DAM_LAT, DAM_LNG, true);
        // Between the app and the Places stand-in: the reply for "Ams" waits until it is released.
        String places = UserAdapter.PLACES_URL;
        // asked is counted down when the request for "Ams" arrives; release holds that reply back
        // until the test lets it go.
        CountDownLatch asked = new CountDownLatch(1), release = new CountDownLatch(1);
        AtomicBoolean lateSent = new AtomicBoolean();
        // Binding to port 0 picks a free port. The cached thread pool lets the held "Ams" request
        // block one thread while later requests are still served.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.setExecutor(Executors.newCachedThreadPool());
        relay.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // Only the query ending in input=Ams is delayed; every other query is answered at
            // once.
            boolean late = query.endsWith("input=Ams");
            if (late) {
                asked.countDown();
                try {
                    // The wait is capped at 10 seconds, so a test that never releases it cannot
                    // hang the server thread for good.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            byte[] body;
            // The query is forwarded to the Places URL saved before the override, and its reply is
            // returned unchanged.
            try (InputStream in = new URL(places + "autocomplete/json?" + query).openStream()) {
                body = in.readAllBytes();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // compareAndSet(false, late) flips the flag to true only when the delayed reply has
            // been written; prompt replies pass false and leave it unchanged.
            lateSent.compareAndSet(false, late);
        });
        relay.start();
        try {
            // Points the app's Places calls at the relay for the rest of this test.
            UserAdapter.PLACES_URL = "http://127.0.0.1:" + relay.getAddress().getPort() + "/maps/api/place/";
            openDealsNearMe();
            view(R.id.f2d_fab_map).performClick();
            waitFor(() -> childScreen() instanceof F2DConsumerDealsMapsFragment);
            pickMenuItem(R.id.action_search);
            F2DSearchView search = (F2DSearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
            search.mSearchAutoComplete.setText("Ams");
            // The test goes on only once the "Ams" request is waiting in the relay, so the later
            // text is sure to be sent while that reply is still pending.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            search.mSearchAutoComplete.setText("Amsterdam C");
            // The reply for "Amsterdam C" arrives first and fills the suggestions with one entry.
            waitFor(() -> search.mSearchAutoComplete.getAdapter().getCount() == 1);
            release.countDown();
            waitFor(lateSent::get);
            // After the stale reply is sent, sleeping and idling ten times gives it time to reach
            // the adapter, so the next assertions would see it if it overwrote the newer
            // suggestions.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(1, search.mSearchAutoComplete.getAdapter().getCount());
            assertEquals("Amsterdam Centraal, Amsterdam, Netherlands", search.mSearchAutoComplete.getAdapter().getItem(0));
        } finally {
            // Releasing again here frees a handler still waiting if the test failed early; stop(0)
            // closes the relay at once.
            release.countDown();
            relay.stop(0);
        }
    }

    @Test
    public void productDetailsShowTheDealItsSiblingsImageShareAndStore() throws Exception {
        postDealWithImage("shop@f2d.test", "shop1234", "Winter coat", "200", "150", "25", "1", 3);
        postDeal("shop@f2d.test", "shop1234", "Jeans", "50", "40", "20", "1", 1);
        // The shirt's from and to prices are both 30 with 0 discount, so its details must show "-"
        // for the original price and the percentage.
        postDeal("shop@f2d.test", "shop1234", "Shirt", "30", "30", "0", "1", 1);
        consumerAt(DAM_LAT, DAM_LNG, true);
        openDealsNearMe();

        dealsList().findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment);
        assertEquals("Winter coat", text(R.id.f2d_text_product_title));
        assertEquals("Winter coat for less", text(R.id.f2d_text_product_desc));
        assertEquals("€200.00", text(R.id.f2d_field_price_original));
        assertEquals("€150.00", text(R.id.f2d_field_price_offer));
        // The coat was posted with a count of 5, the value this field is expected to show.
        assertEquals("5", text(R.id.f2d_field_price_discount));
        assertEquals("25%", text(R.id.f2d_field_price_dis_per));
        // The deal was posted with chat enabled, so the chat item is visible.
        assertTrue(toolbar().getMenu().findItem(R.id.action_chat).isVisible());

        // Tapping the product image opens a preview dialog whose big image view must load the
        // uploaded picture.
        view(R.id.f2d_image_product).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        BigImageView big = preview.findViewById(R.id.image_preview1);
        waitFor(() -> loaded(big));
        preview.dismiss();

        pickMenuItem(R.id.action_share);
        // Share goes through a chooser; the real ACTION_SEND intent rides inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Winter coat", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text has to carry the image's media path.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/media/"));

        // the store's deals, the shirt at its full price
        assertEquals("More deals from Modehuis", text(R.id.f2d_text_moredeal));
        RecyclerView matched = (RecyclerView) view(R.id.f2d_list_matched);
        // Row 1 of the same-store list is the Jeans deal and row 2 the Shirt deal.
        assertEquals(List.of("Jeans"), texts(matched.findViewHolderForAdapterPosition(1).itemView));
        // Tapping a same-store deal swaps the details in place; idle() lets the new values bind
        // before they are read.
        matched.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals("Shirt", text(R.id.f2d_text_product_title));
        assertEquals("-", text(R.id.f2d_field_price_original));
        assertEquals("-", text(R.id.f2d_field_price_dis_per));

        // This view opens the store details for the shown deal.
        view(R.id.f2d_view_camera).performClick();
        waitFor(() -> childScreen() instanceof F2DStoreDetailsFragment);
        assertEquals("Kalverstraat 10\n1012 PC Amsterdam", text(R.id.f2d_address));
    }

    @Test
    public void aDealWithoutAChatFlagOpensWithoutChatOrAcceptDeal() throws Exception {
        F2DLaunchBean shop = login("shop@f2d.test", "shop1234");
        Map<String, RequestBody> fields = new HashMap<>();
        // The is_chat and is_deal_allowed fields are left out of these fields on purpose, unlike
        // in postDealWithImage.
        String[][] values = {{"title", "Gloves"}, {"price_from", "20"}, {"price_to", "15"}, {"count", "5"}, {"discount", "25"},
                {"expiry_date", "2099-12-31T12:0Z"}, {"start_date", "2024-1-1T9:0Z"}, {"category", "1"},
                {"promotion_type", "1"}, {"store", shop.getUser().getStore().getId() + ""}, {"distance", "10"}};
        for (String[] v : values) {
            fields.put(v[0], RequestBody.create(MediaType.parse("text/plain"), v[1]));
        }
        // A null image part posts the multipart request with text fields only.
        assertTrue(api(shop).createNewDealWithImage(null, fields).execute().isSuccessful());
        consumerAt(DAM_LAT, DAM_LNG, true);
        openDealsNearMe();
        dealsList().getChildAt(0).performClick();
        // The handshake check finds no chat, so accept-deal may be offered, had the deal chat.
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment && Boolean.TRUE.equals(detailsField("isShow")));
        // One more idle lets the toolbar menu update after the flag is set, before its items are
        // checked.
        idle();
        assertEquals("Gloves", text(R.id.f2d_text_product_title));
        // With no chat flag on the deal, both the chat and the accept-deal items stay hidden.
        assertFalse(toolbar().getMenu().findItem(R.id.action_chat).isVisible());
        assertFalse(toolbar().getMenu().findItem(R.id.action_accept_deal).isVisible());
    }

    @Test
    public void aStoreWithTwoDealsShowsTheOtherFromTheListAndTheMapWhoseDealOpensItsStoreAndChat() throws Exception {
        postDeal("food@f2d.test", "food1234", "Stamppot dinner", "15", "12", "20", "4", 1);
        postDeal("food@f2d.test", "food1234", "Poffertjes", "6", "5", "16", "4", 1);
        consumerAt(DAM_LAT, DAM_LNG, true);
        openDealsNearMe();
        // The row is found by title, not by position, since both deals sit at the same store and
        // distance.
        dealsList().findViewHolderForAdapterPosition(titles().indexOf("Stamppot dinner")).itemView.performClick();
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment);
        assertEquals("More deals from Het Eethuis", text(R.id.f2d_text_moredeal));
        assertTrue(texts(view(R.id.f2d_list_matched)).contains("Poffertjes"));
        activity.onBackPressed();
        // After going back, the list is looked up again and must show rows before the map button
        // is used.
        waitFor(() -> dealsList() != null && dealsShown());

        view(R.id.f2d_fab_map).performClick();
        waitFor(() -> childScreen() instanceof F2DConsumerDealsMapsFragment);
        GoogleMap map = map();
        // Markers may arrive after the map is ready, so the test waits for the wanted title before
        // clicking.
        waitFor(() -> map.getMarkers().stream().anyMatch(marker -> marker.getTitle().equals("Stamppot dinner")));
        // Every marker is checked, and the info window is clicked for each one titled "Stamppot
        // dinner".
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals("Stamppot dinner")) {
                map.clickInfoWindow(marker);
            }
        }
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment);
        assertEquals("Stamppot dinner", text(R.id.f2d_text_product_title));
        assertTrue(texts(view(R.id.f2d_list_matched)).contains("Poffertjes"));
        view(R.id.f2d_view_camera).performClick();
        waitFor(() -> childScreen() instanceof F2DStoreDetailsFragment);
        assertEquals("Rokin 75\n1012 KL Amsterdam", text(R.id.f2d_address));
        // Back from store details has to return to the same deal's details, where the chat action
        // is then taken.
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment);
        toolbar().getMenu().performIdentifierAction(R.id.action_chat, 0);
        // The chat screen must mention the deal it was opened from, and no alert may be raised on
        // the way.
        waitFor(() -> childScreen() instanceof F2DChatScreenFragment && texts(screen().getView()).contains("Stamppot dinner"));
        assertNull(alert());
    }

    @Test
    public void aChatStartedAfterTappingAnotherOfTheStoresDealsIsAboutThatDeal() throws Exception {
        postDeal("food@f2d.test", "food1234", "Stamppot dinner", "15", "12", "20", "4", 1);
        postDeal("food@f2d.test", "food1234", "Poffertjes", "6", "5", "16", "4", 1);
        F2DLaunchBean food = login("food@f2d.test", "food1234");
        int poffertjes = 0;
        // Keeps the id of the last posted deal titled Poffertjes, or 0 if there is none.
        for (com.galderix.f2d.api.response.deals.RetailerDealsBean.Result deal : postedDeals(food)) {
            poffertjes = deal.getTitle().equals("Poffertjes") ? deal.getId() : poffertjes;
        }
        consumerAt(DAM_LAT, DAM_LNG, true);
        openDealsNearMe();
        dealsList().findViewHolderForAdapterPosition(titles().indexOf("Stamppot dinner")).itemView.performClick();
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment);
        RecyclerView matched = (RecyclerView) view(R.id.f2d_list_matched);
        // Only laid-out children are searched; the Poffertjes row is clicked wherever it sits in
        // the same-store list.
        for (int i = 0; i < matched.getChildCount(); i++) {
            if (texts(matched.getChildAt(i)).contains("Poffertjes")) {
                matched.getChildAt(i).performClick();
            }
        }
        idle();
        assertEquals("Poffertjes", text(R.id.f2d_text_product_title));
        toolbar().getMenu().performIdentifierAction(R.id.action_chat, 0);
        waitFor(() -> childScreen() instanceof F2DChatScreenFragment);
        // The chat opened after switching deals must be tied to the Poffertjes id, not to the deal
        // first opened.
        assertEquals(poffertjes + "", api(food).getDealDeatils("1").execute().body().getDeal());
    }

    @Test
    public void storeDetailsShowTheStoreAndStartCallAndDirections() throws Exception {
        postDeal("shop@f2d.test", "shop1234", "Jeans", "50", "40", "20", "1", 1);
        consumerAt(DAM_LAT, DAM_LNG, true);
        // Granting CALL_PHONE up front lets tapping the number start a direct ACTION_CALL, as
        // asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        openDealsNearMe();
        dealsList().getChildAt(0).performClick();
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment);
        view(R.id.f2d_view_camera).performClick();
        waitFor(() -> childScreen() instanceof F2DStoreDetailsFragment);

        assertEquals("Modehuis", text(R.id.f2d_store_name));
        assertEquals("Kalverstraat 10\n1012 PC Amsterdam", text(R.id.f2d_address));
        assertEquals("020-5550101", text(R.id.f2d_text_mobile));
        assertEquals("Fashion for everyone", text(R.id.f2d_text_desc));
        // Opening hours are joined by three spaces, and a closed day shows "  -  " with spaces
        // around the dash.
        assertEquals("09:00   21:00", text(R.id.f2d_text_thursday));
        assertEquals("  -  ", text(R.id.f2d_text_sunday));
        // The pager and its indicator must both show two store images, one indicator child per
        // page.
        assertEquals(2, ((ViewPager) view(R.id.f2d_viewpager_images)).getAdapter().getCount());
        assertEquals(2, ((CircleIndicator) view(R.id.indicator)).getChildCount());

        view(R.id.f2d_text_mobile).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:020-5550101", call.getDataString());

        MenuItem navigate = null;
        // The navigate item is found by its title; if more than one item matches, the last one
        // wins.
        for (int i = 0; i < toolbar().getMenu().size(); i++) {
            if ("navigate".equals(String.valueOf(toolbar().getMenu().getItem(i).getTitle()))) {
                navigate = toolbar().getMenu().getItem(i);
            }
        }
        assertNotNull(navigate);
        toolbar().getMenu().performIdentifierAction(navigate.getItemId(), 0);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The directions URI carries the store's coordinates to six decimals and its address as a
        // label, and is sent to the Maps app package.
        assertEquals("http://maps.google.com/maps?daddr=52.371200,4.892000 (Kalverstraat 10)", directions.getDataString());
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
    }

    /** Picks the drawer's scan item and hands the dashboard the code, as the scanner returns it. */
    private void scan(String code) {
        // Picks the scan entry in the navigation drawer, which starts the barcode scanner for a
        // result.
        drawer(R.id.consumer_qr_scan);
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared: a request started from a support fragment carries the
        // fragment's index in the upper bits.
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode & 0xffff);
        // Delivers the code under the extra name the ZXing scanner uses for its result.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        idle();
    }

    @Test
    public void scanningARetailersCodeAddsTheStoreToFavourites() throws Exception {
        consumerAt(DAM_LAT, DAM_LNG, true);
        launch();
        F2DLaunchBean shop = login("shop@f2d.test", "shop1234");

        // The code scanned is the retailer's user id as a number, which opens that store and adds
        // it to favourites.
        scan(shop.getUser().getId() + "");
        waitFor(() -> screen() instanceof F2DStoreDetailsFragment && alert() != null);
        assertEquals(activity.getString(R.string.store_added), alert());
        assertEquals("020-5550101", ((TextView) screen().getView().findViewById(R.id.f2d_text_mobile)).getText().toString());
        // The profile's preferred retailers must end up with exactly the one scanned store.
        waitFor(() -> F2DApplication.getUserProfile().getUser().getPreferredRetailer().size() == 1);
    }

    @Test
    public void scanningACodeThatIsNoNumberSaysTheRetailerDoesNotExist() throws Exception {
        consumerAt(DAM_LAT, DAM_LNG, true);
        launch();
        // A code that is not a number must not open a store; the user gets the does-not-exist
        // alert instead.
        scan("shop");
        assertEquals("Retailer doesn't exist", alert());
    }
}
