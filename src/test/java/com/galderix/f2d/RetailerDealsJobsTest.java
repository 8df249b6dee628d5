/*
 * Exercises the retailer's deal screens end to end: the active and expired lists, search,
 * swipe-to-delete with confirmation, the new-deal form with its pickers, switches, pictures and
 * validation alerts, and editing a deal from its details. Deals are seeded straight through the
 * data service by postDeal, the dashboard is launched as the signed-in retailer, and the form is
 * driven with taps, typed text and dialog buttons. Each test then reads both the screen and the
 * server's stored copy of the deal. Times are compared in UTC, so the device zone is switched
 * before every test and restored after.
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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galderix.f2d.api.request.CreateNewDealRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.api.response.deals.RetailerDealsBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.fragment.dashboard.deals.F2DRetailerDealsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DRetailerProductDetailsFragment;
import com.galderix.f2d.fragment.dashboard.newdeal.F2DCombineCategoriesFragment;
import com.galderix.f2d.fragment.dashboard.newdeal.F2DPromotionsFragment;
import com.galderix.f2d.fragment.dashboard.newdeal.F2DRetailerNewDealFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

/**
 * Runs under Robolectric, with the base class starting a new server before every test; each test
 * posts the deals it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class RetailerDealsJobsTest extends F2DTestSupport {

    /**
     * Fixed once when the class loads, in UTC to match the server's times; every expected date in
     * these tests is derived from it.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneOffset.UTC);
    /**
     * The device's default zone as it was before the test, for restoreZone.
     */
    private TimeZone zone;

    /** The checks read the server's UTC times, so they run on a device set to UTC unless a test sets its zone. */
    @Before
    public void deviceInUtc() {
        // Saved before the switch so the zone can be put back however the test changes it.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restoreZone() {
        // The default zone is shared across the whole JVM, and the Amsterdam test changes it, so
        // skipping this would leak into later tests.
        TimeZone.setDefault(zone);
    }

    // ------------------------------------------------------------------ my deals

    @Test
    public void myDealsListsActiveAndExpiredDealsAndOpensADeal() throws Exception {
        // One deal expires in ten days and one expired two days ago, so each list gets exactly one
        // row.
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        postDeal(shop, "Winter coat", "80", "60", "25", TODAY.plusDays(10));
        postDeal(shop, "Old scarf", "20", "20", "0", TODAY.minusDays(2));
        openMyDeals();

        // Row texts in layout order: title, offer price in euros with two decimals, discount with
        // a percent sign, expiry as day, short month and year; the offer 60 shows as €60.00 and
        // the discount 25 as 25%.
        assertEquals(List.of("Winter coat", "€60.00", "25%", date(TODAY.plusDays(10))), rowTexts(R.id.f2d_list_active_deals, 0));
        // A discount of 0 shows as a dash instead of 0%.
        assertEquals(List.of("Old scarf", "€20.00", "-", date(TODAY.minusDays(2))), rowTexts(R.id.f2d_list_inactive_deals, 0));

        tap(row(R.id.f2d_list_active_deals, 0));
        waitFor(() -> childScreen() instanceof F2DRetailerProductDetailsFragment);
        View details = childScreen().getView();
        assertEquals("Winter coat", text(details, R.id.f2d_text_product_title));
        assertEquals("€80.00", text(details, R.id.f2d_field_price_original));
        assertEquals("€60.00", text(details, R.id.f2d_field_price_offer));
        assertEquals("25%", text(details, R.id.f2d_field_price_dis_per));
        // The count of 5 sent by postDeal shows in this field.
        assertEquals("5", text(details, R.id.f2d_field_price_discount));
    }

    @Test
    public void searchFindsMyDealsByText() throws Exception {
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        postDeal(shop, "Winter coat", "80", "60", "25", TODAY.plusDays(10));
        postDeal(shop, "Summer dress", "50", "40", "20", TODAY.plusDays(10));
        openMyDeals();
        // Waits for both seeded rows so the filter is checked against a loaded list.
        waitFor(() -> list(R.id.f2d_list_active_deals).getAdapter().getItemCount() == 2);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Expanding the search action first creates its SearchView; setQuery with submit true acts
        // as the user pressing search.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        idle();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("dress", true);

        // Only the dress deal's text contains the query.
        waitFor(() -> list(R.id.f2d_list_active_deals).getAdapter().getItemCount() == 1);
        assertEquals("Summer dress", rowTexts(R.id.f2d_list_active_deals, 0).get(0));
        // After submitting, the search action view must be collapsed again.
        assertFalse(toolbar.getMenu().findItem(R.id.action_search).isActionViewExpanded());
    }

    @Test
    public void swipeAndConfirmedDeleteRemovesTheDeal() throws Exception {
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        postDeal(shop, "Winter coat", "80", "60", "25", TODAY.plusDays(10));
        postDeal(shop, "Summer dress", "50", "40", "20", TODAY.plusDays(10));
        openMyDeals();
        waitFor(() -> list(R.id.f2d_list_active_deals).getAdapter().getItemCount() == 2);

        // Row 0 holds the second deal posted, which the next assertion pins down before the swipe.
        View row = row(R.id.f2d_list_active_deals, 0);
        assertEquals("Summer dress", rowTexts(R.id.f2d_list_active_deals, 0).get(0));
        // The swipe must slide the row's second child left, uncovering the delete button; a
        // negative translationX shows it moved.
        swipeLeft(row);
        assertTrue(((ViewGroup) row).getChildAt(1).getTranslationX() < 0);
        tap(row.findViewById(R.id.delete_button));
        // Delete asks for confirmation in an AlertDialog, and the positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> list(R.id.f2d_list_active_deals).getAdapter().getItemCount() == 1);
        assertEquals("Winter coat", rowTexts(R.id.f2d_list_active_deals, 0).get(0));
        // The server must hold one deal as well.
        assertEquals(1, postedDeals(shop).size());
    }

    /**
     * Two confirmation dialogs are opened before either is confirmed, in the active list and then
     * in the expired list; confirming them in turn must delete each dialog's own deal, which the
     * empty server list at the end shows.
     */
    @Test
    public void aSecondDeleteConfirmedAfterTheFirstRemovesItsOwnDeal() throws Exception {
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        postDeal(shop, "Winter coat", "80", "60", "25", TODAY.plusDays(10));
        postDeal(shop, "Summer dress", "50", "40", "20", TODAY.plusDays(10));
        postDeal(shop, "Old scarf", "20", "20", "0", TODAY.minusDays(2));
        postDeal(shop, "Old hat", "15", "10", "33", TODAY.minusDays(3));
        openMyDeals();
        for (int listId : new int[]{R.id.f2d_list_active_deals, R.id.f2d_list_inactive_deals}) {
            // listId is effectively final within each pass, so the lambdas can read it.
            waitFor(() -> rowCount(listId) == 2);
            AlertDialog[] confirms = new AlertDialog[2];
            for (int i = 0; i < 2; i++) {
                View row = row(listId, i);
                swipeLeft(row);
                tap(row.findViewById(R.id.delete_button));
                // ShadowDialog only gives the latest dialog, so each is kept as soon as it opens.
                confirms[i] = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            // Confirming the first dialog must drop one row; the second, opened before that
            // delete, must still remove its own deal.
            confirms[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> rowCount(listId) == 1);
            confirms[1].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> rowCount(listId) == 0);
        }
        assertTrue(postedDeals(shop).isEmpty());
    }

    // ------------------------------------------------------------------ post a deal

    @Test
    public void postDealWithGalleryPictureShowsInMyDealsAndNearbyConsumersDeals() throws Exception {
        // The consumer is signed in only to get its token for the nearby query; signing in the
        // shop afterwards makes the shop the profile the app launches with.
        F2DLaunchBean consumer = signIn("consumer@f2d.test", "user1234");
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        openMyDeals();
        openNewDeal();
        View form = childScreen().getView();

        type(form, R.id.f2d_field_product_title, "Leather boots");
        type(form, R.id.f2d_field_product_desc, "Brown, all sizes");
        // Original 120 and offer 90 fill the discount field: (120 - 90) / 120 = 25%.
        type(form, R.id.f2d_field_price_original, "120");
        type(form, R.id.f2d_field_price_offer, "90");
        assertEquals("25", text(form, R.id.f2d_field_price_dis_per));
        type(form, R.id.f2d_field_product_count, "7");
        pickDate(form, R.id.f2d_layout_start_cal, TODAY);
        pickTime(form, R.id.f2d_layout_start_time, 9, 5);
        pickDate(form, R.id.f2d_layout_end_cal, TODAY.plusDays(7));
        pickTime(form, R.id.f2d_layout_end_time, 18, 30);
        // The end time label echoes the picked time.
        assertEquals("18:30", text(form, R.id.f2d_text_end_time));

        pickCategories("Clothing", "Electronics");
        // Picked categories are joined with a comma and a space on the button.
        assertEquals("Clothing, Electronics", text(form, R.id.f2d_button_categories));
        pickPromotion("Two for one");
        assertEquals("Two for one", text(form, R.id.f2d_button_promotion));

        SeekBar distance = form.findViewById(R.id.f2d_distance_seekBar);
        // The distance bar has a maximum of 50 and labels its progress in km, so 20 shows as 20
        // KM.
        assertEquals(50, distance.getMax());
        distance.setProgress(20);
        assertEquals("20 KM", text(form, R.id.f2d_text_distance));
        // Turning on brand level raises an alert that it cannot be undone, which must be dismissed
        // before the next tap.
        tap(form.findViewById(R.id.f2d_switch_brand));
        assertEquals("Deal created as Brand level can't be reverted", alert());
        dismissAlert();
        tap(form.findViewById(R.id.f2d_switch_dealing_allowed));
        tap(form.findViewById(R.id.f2d_switch_chatting_allowed));

        pickGalleryPicture(form);
        tap(form.findViewById(R.id.f2d_button_done));

        // After Done the app returns to My Deals, which must list the new deal with the offer 90
        // as €90.00 and its 25%.
        waitFor(() -> childScreen() instanceof F2DRetailerDealsFragment && rowCount(R.id.f2d_list_active_deals) == 1);
        assertEquals(List.of("Leather boots", "€90.00", "25%", date(TODAY.plusDays(7))), rowTexts(R.id.f2d_list_active_deals, 0));

        RetailerDealsBean.Result posted = postedDeals(shop).get(0);
        // Picked times reach the server as UTC strings with seconds; with the device in UTC, 9:05
        // becomes T09:05:00Z and 18:30 becomes T18:30:00Z.
        assertEquals(TODAY.plusDays(7) + "T18:30:00Z", posted.getExpiryDate());
        assertEquals(TODAY + "T09:05:00Z", posted.getStartDate());
        assertEquals(Integer.valueOf(7), posted.getCount());
        assertEquals(2, posted.getCategory().size());
        // The server stores the picked promotion with id 2.
        assertEquals(Integer.valueOf(2), posted.getPromotionType().getId());
        // Brand level, chat and dealing were all switched on.
        assertTrue(posted.getIs_brand_level() && posted.getIs_chat() && posted.getIs_deal_allowed());
        assertNotNull(posted.getProductImage());

        // The consumer's nearby query from the Dam Square coordinates must return exactly this
        // deal.
        List<ConsumerDealsBean.Result> near = api(consumer)
                .getDeals("ALL", "52.3731", "4.8926", "52.3731", "4.8926", "10").execute().body().getResults();
        assertEquals(1, near.size());
        assertEquals("Leather boots", near.get(0).getDeal().getTitle());
    }

    /**
     * After two deals, New Deal from the drawer gets the plan-renewal alert and stays on My Deals;
     * with no store in the profile, the store-setup alert shows instead.
     */
    @Test
    public void newDealNeedsAStoreAndAContractThatAllowsPosting() throws Exception {
        F2DLaunchBean shop2 = signIn("shop2@f2d.test", "shop1234");
        postDeal(shop2, "Deal one", "10", "8", "20", TODAY.plusDays(3));
        postDeal(shop2, "Deal two", "10", "8", "20", TODAY.plusDays(3));
        openMyDeals();
        drawerAndWaitForLoading(R.id.retailer_new_deal);
        // The alert appears only after the app hears from the server, so the test waits for it.
        waitFor(() -> alert() != null);
        assertEquals("Sorry. You cannot post a deal now. Please renewal your plan", alert());
        assertTrue(childScreen() instanceof F2DRetailerDealsFragment);
        dismissAlert();

        // Clearing the store in the saved profile and relaunching makes the app read a profile
        // without a store; the old activity is destroyed first because openMyDeals launches a new
        // one.
        shop2.getUser().setStore(null);
        F2DApplication.setUserProfile(shop2);
        controller.pause().stop().destroy();
        openMyDeals();
        drawerAndWaitForLoading(R.id.retailer_new_deal);
        assertEquals("Please Contact customer support to setup the store to you", alert());
        assertTrue(childScreen() instanceof F2DRetailerDealsFragment);
    }

    /**
     * Done on an empty form reports one missing item at a time and sends nothing until every item
     * is filled.
     */
    @Test
    public void missingFieldsShowTheirAlertsAndSendNothingUntilTheFormIsComplete() throws Exception {
        F2DLaunchBean shop = signIn("food@f2d.test", "food1234");
        openMyDeals();
        openNewDeal();
        View form = childScreen().getView();
        View done = form.findViewById(R.id.f2d_button_done);
        // For this account the brand-level row is hidden and the expiry date row starts disabled.
        assertEquals(View.GONE, form.findViewById(R.id.f2d_layout_brandlevel).getVisibility());
        assertFalse(form.findViewById(R.id.f2d_layout_end_cal).isEnabled());

        // The alerts come in a fixed order: category, promotion, start date, start time, expiry
        // date, expiry time; filling each one moves the alert on to the next.
        tap(done);
        assertEquals("Please select category", alert());
        dismissAlert();
        pickCategories("Restaurant");
        tap(done);
        assertEquals("Please select promotion type", alert());
        dismissAlert();
        pickPromotion("Discount");
        tap(done);
        assertEquals("Please set deal start date", alert());
        dismissAlert();
        pickDate(form, R.id.f2d_layout_start_cal, TODAY);
        tap(done);
        assertEquals("Please set deal start time", alert());
        dismissAlert();
        pickTime(form, R.id.f2d_layout_start_time, 12, 0);
        tap(done);
        assertEquals("Please set deal expiry date", alert());
        dismissAlert();
        pickDate(form, R.id.f2d_layout_end_cal, TODAY.plusDays(1));
        tap(done);
        assertEquals("Please set deal expiry time", alert());
        dismissAlert();
        pickTime(form, R.id.f2d_layout_end_time, 22, 0);

        // After the pickers the text fields are checked in this order: each tap flags the first
        // blank field with an error and keeps the form open, then that field's value is typed.
        int[] fields = {R.id.f2d_field_product_title, R.id.f2d_field_product_desc, R.id.f2d_field_price_original,
                R.id.f2d_field_price_offer, R.id.f2d_field_product_count};
        String[] values = {"Lunch menu", "Soup and bread", "15", "12", "30"};
        for (int i = 0; i < fields.length; i++) {
            tap(done);
            EditText field = form.findViewById(fields[i]);
            assertEquals("This filed cannot be left blank", String.valueOf(field.getError()));
            assertTrue(childScreen() instanceof F2DRetailerNewDealFragment);
            type(form, fields[i], values[i]);
        }
        // No deal reaches the server while any check fails.
        assertEquals(0, postedDeals(shop).size());

        tap(done);
        waitFor(() -> childScreen() instanceof F2DRetailerDealsFragment && rowCount(R.id.f2d_list_active_deals) == 1);
        RetailerDealsBean.Result posted = postedDeals(shop).get(0);
        assertEquals("Lunch menu", posted.getTitle());
        // The discount is derived from the prices: 15 to 12 gives (15 - 12) / 15 = 20%.
        assertEquals(Double.valueOf(20), posted.getDiscount());
        // No picture was picked and brand level was never switched on.
        assertNull(posted.getProductImage());
        assertFalse(posted.getIs_brand_level());
    }

    /**
     * Done in the category picker with nothing ticked returns an empty pick, and prices written
     * with a decimal comma are still read without closing the form.
     */
    @Test
    public void anEmptyCategoryPickAndPricesWithADecimalCommaKeepTheFormOpen() throws Exception {
        signIn("food@f2d.test", "food1234");
        openMyDeals();
        openNewDeal();
        View form = childScreen().getView();
        tap(form.findViewById(R.id.f2d_button_categories));
        waitFor(() -> childScreen() instanceof F2DCombineCategoriesFragment && !isLoading()
                && findText(childScreen().getView(), "Restaurant") != null);
        tap(childScreen().getView().findViewById(R.id.f2d_button_done));
        waitFor(() -> childScreen() instanceof F2DRetailerNewDealFragment);
        // The button keeps its Categories label, and Done on the form still asks for a category.
        assertEquals("Categories", text(form, R.id.f2d_button_categories));
        tap(form.findViewById(R.id.f2d_button_done));
        assertEquals("Please select category", alert());
        dismissAlert();

        type(form, R.id.f2d_field_price_original, "15");
        // A decimal comma is read as a point: 15 to 12,5 gives (15 - 12.5) / 15 = 16.67%, shown to
        // one decimal as 16.7.
        type(form, R.id.f2d_field_price_offer, "12,5");
        assertEquals("16.7", text(form, R.id.f2d_field_price_dis_per));
        // A lone point is not a number, so the discount keeps its last value and the form stays
        // open.
        type(form, R.id.f2d_field_price_offer, ".");
        assertEquals("16.7", text(form, R.id.f2d_field_price_dis_per));
        assertTrue(childScreen() instanceof F2DRetailerNewDealFragment);
    }

    // ------------------------------------------------------------------ edit a deal

    @Test
    public void editDealFromItsDetailsUpdatesMyDeals() throws Exception {
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        postDeal(shop, "Winter coat", "80", "60", "25", TODAY.plusDays(10));
        // Opens My Deals, the first deal's details and then Edit from the toolbar.
        View form = openEditorOfFirstDeal();
        // The editor is filled from the deal as postDeal sent it, and its button reads Update
        // instead of the new-deal label.
        assertEquals("Winter coat", text(form, R.id.f2d_field_product_title));
        assertEquals("Winter coat description", text(form, R.id.f2d_field_product_desc));
        assertEquals("80", text(form, R.id.f2d_field_price_original));
        assertEquals("60", text(form, R.id.f2d_field_price_offer));
        assertEquals("5", text(form, R.id.f2d_field_product_count));
        assertEquals(date(TODAY.plusDays(10)), text(form, R.id.f2d_text_end_date));
        assertEquals("Update", text(form, R.id.f2d_button_done));

        type(form, R.id.f2d_field_product_title, "Warm winter coat");
        // Offer 40 against the original 80 recomputes the discount to 50.
        type(form, R.id.f2d_field_price_offer, "40");
        assertEquals("50", text(form, R.id.f2d_field_price_dis_per));
        tap(form.findViewById(R.id.f2d_button_done));

        // Update returns to the details screen, which must show the new title.
        waitFor(() -> childScreen() instanceof F2DRetailerProductDetailsFragment
                && "Warm winter coat".equals(text(childScreen().getView(), R.id.f2d_text_product_title)));
        // Back from details must show the list with the updated row.
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof F2DRetailerDealsFragment && rowCount(R.id.f2d_list_active_deals) == 1);
        assertEquals(List.of("Warm winter coat", "€40.00", "50%", date(TODAY.plusDays(10))), rowTexts(R.id.f2d_list_active_deals, 0));
        RetailerDealsBean.Result edited = postedDeals(shop).get(0);
        // The dates were not touched, so the server keeps postDeal's expiry at 18:00Z and start
        // thirty days back at 09:00Z.
        assertEquals(TODAY.plusDays(10) + "T18:00:00Z", edited.getExpiryDate());
        assertEquals(TODAY.minusDays(30) + "T09:00:00Z", edited.getStartDate());
        // No picture was picked, so none is sent.
        assertNull(edited.getProductImage());
    }

    @Test
    public void timesPickedOnADeviceInAmsterdamAreSentInUtcAndKeptByAnEdit() throws Exception {
        ZoneId amsterdam = ZoneId.of("Europe/Amsterdam");
        // The device zone becomes Amsterdam; restoreZone puts back the zone saved before
        // deviceInUtc.
        TimeZone.setDefault(TimeZone.getTimeZone(amsterdam));
        // Tomorrow is counted on Amsterdam's calendar, as the device's pickers see it.
        LocalDate tomorrow = LocalDate.now(amsterdam).plusDays(1);
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        postDeal(shop, "Winter coat", "80", "60", "25", TODAY.plusDays(10));
        View form = openEditorOfFirstDeal();
        pickDate(form, R.id.f2d_layout_start_cal, tomorrow);
        pickTime(form, R.id.f2d_layout_start_time, 8, 5);
        pickDate(form, R.id.f2d_layout_end_cal, tomorrow);
        pickTime(form, R.id.f2d_layout_end_time, 20, 40);
        tap(form.findViewById(R.id.f2d_button_done));
        waitFor(() -> childScreen() instanceof F2DRetailerProductDetailsFragment);
        DateTimeFormatter server = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // Expected server strings are the picked wall-clock times in Amsterdam moved to UTC: 08:05
        // becomes 07:05Z in winter (UTC+1) or 06:05Z in summer (UTC+2).
        String start = tomorrow.atTime(8, 5).atZone(amsterdam).withZoneSameInstant(ZoneOffset.UTC).format(server);
        String expiry = tomorrow.atTime(20, 40).atZone(amsterdam).withZoneSameInstant(ZoneOffset.UTC).format(server);
        RetailerDealsBean.Result picked = postedDeals(shop).get(0);
        assertEquals(start + " " + expiry, picked.getStartDate() + " " + picked.getExpiryDate());

        // the edit form shows the picked times again; changing only the count keeps them
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
        waitFor(() -> childScreen() instanceof F2DRetailerNewDealFragment);
        View again = childScreen().getView();
        // The editor shows the stored times in 12-hour form in the device's zone, so 20:40 reads
        // 08:40 PM.
        assertEquals("08:05 AM 08:40 PM", text(again, R.id.f2d_text_start_time) + " " + text(again, R.id.f2d_text_end_time));
        type(again, R.id.f2d_field_product_count, "9");
        tap(again.findViewById(R.id.f2d_button_done));
        waitFor(() -> childScreen() instanceof F2DRetailerProductDetailsFragment);
        RetailerDealsBean.Result edited = postedDeals(shop).get(0);
        assertEquals(Integer.valueOf(9), edited.getCount());
        // Only the count changed; the times must match the first update exactly.
        assertEquals(start + " " + expiry, edited.getStartDate() + " " + edited.getExpiryDate());
    }

    /**
     * A picture captured in the editor must reach the server with the update while the other
     * fields stay as they were.
     */
    @Test
    public void aCameraPictureTakenWhileEditingIsSentWithTheUpdate() throws Exception {
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        postDeal(shop, "Winter coat", "80", "60", "25", TODAY.plusDays(10));
        View form = openEditorOfFirstDeal();
        takeCameraPicture(form);
        tap(form.findViewById(R.id.f2d_button_done));

        // Waits until the details screen's product image view is shown.
        waitFor(() -> childScreen() instanceof F2DRetailerProductDetailsFragment
                && childScreen().getView().findViewById(R.id.f2d_image_product).getVisibility() == View.VISIBLE);
        assertNotNull(postedDeals(shop).get(0).getProductImage());
        // The title is unchanged, so the update kept the deal's other fields.
        assertEquals("Winter coat", postedDeals(shop).get(0).getTitle());
    }

    /**
     * The gallery picture is picked first, then the camera is started and cancelled; the cancelled
     * result must not clear the earlier picture.
     */
    @Test
    public void aCancelledCameraKeepsTheGalleryPicturePickedBefore() throws Exception {
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        postDeal(shop, "Winter coat", "80", "60", "25", TODAY.plusDays(10));
        View form = openEditorOfFirstDeal();
        pickGalleryPicture(form);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(form.findViewById(R.id.f2d_view_camera));
        tap(form.findViewById(R.id.f2d_image_camera));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The capture request is answered with RESULT_CANCELED and no data, as a camera app closed
        // without a shot.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        idle();
        tap(form.findViewById(R.id.f2d_button_done));

        waitFor(() -> childScreen() instanceof F2DRetailerProductDetailsFragment);
        assertNotNull(postedDeals(shop).get(0).getProductImage());
    }

    // ------------------------------------------------------------------ helpers

    /** Posts a deal through the app's own service, as set-up for the list screens. */
    private void postDeal(F2DLaunchBean bean, String title, String from, String to, String discount, LocalDate expiry) throws Exception {
        // Start is always thirty days back at 09:00Z and expiry is the given day at 18:00Z, so
        // only the expiry date differs between seeded deals; count is always 5 and distance 5.
        CreateNewDealRequest r = new CreateNewDealRequest();
        r.setUser("" + bean.getUser().getId());
        r.setStore("" + bean.getUser().getStore().getId());
        r.setTitle(title);
        r.setDescription(title + " description");
        r.setPriceFrom(from);
        r.setPriceTo(to);
        r.setDiscount(discount);
        r.setCount("5");
        r.setCategory("1");
        r.setPromotionType("1");
        r.setStartDate(TODAY.minusDays(30) + "T09:00:00Z");
        r.setExpiryDate(expiry + "T18:00:00Z");
        r.setDistance(5);
        // A refused post fails the set-up here instead of a later check on the screen.
        assertTrue(api(bean).createNewDeal(r).execute().isSuccessful());
    }

    /**
     * Launches as the signed-in retailer and waits for the deal list to be the child screen with
     * its loading widget hidden, so the lists have their rows.
     */
    private void openMyDeals() {
        launch();
        waitFor(() -> childScreen() instanceof F2DRetailerDealsFragment && !isLoading());
    }

    private boolean isLoading() {
        // The loading widget belongs to the activity, so it is looked up there and not on the
        // fragment.
        return activity.findViewById(R.id.widget_loading).getVisibility() == View.VISIBLE;
    }

    /** Picks a drawer item and waits until the loading widget is gone (the shared drawer only idles). */
    private void drawerAndWaitForLoading(int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction goes through the same selection listener as a tap on the drawer
        // item.
        nav.getMenu().performIdentifierAction(item, 0);
        waitFor(() -> !isLoading());
    }

    private void openNewDeal() {
        drawerAndWaitForLoading(R.id.retailer_new_deal);
        // The form opens only after the drawer's loading ends, so both waits are needed.
        waitFor(() -> childScreen() instanceof F2DRetailerNewDealFragment);
    }

    private View openEditorOfFirstDeal() {
        openMyDeals();
        tap(row(R.id.f2d_list_active_deals, 0));
        waitFor(() -> childScreen() instanceof F2DRetailerProductDetailsFragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Edit must be visible on the details screen's toolbar before it is picked.
        assertTrue(toolbar.getMenu().findItem(R.id.action_edit).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        waitFor(() -> childScreen() instanceof F2DRetailerNewDealFragment);
        return childScreen().getView();
    }

    private int rowCount(int listId) {
        RecyclerView list = list(listId);
        // A list with no adapter yet counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private View row(int listId, int position) {
        // Waits until the RecyclerView has laid out the row; getChildAt counts laid-out children,
        // which match adapter positions only while the list is scrolled to its top.
        waitFor(() -> list(listId).getChildCount() > position);
        return list(listId).getChildAt(position);
    }

    private List<String> rowTexts(int listId, int position) {
        List<String> all = texts(row(listId, position));
        // Each row also carries the Delete label behind the swipe; dropping it leaves the row's
        // shown fields.
        all.remove("Delete");
        return all;
    }

    private static String date(LocalDate d) {
        // Builds the expiry as the lists show it: day number without padding, the default locale's
        // short month name and the year, separated by spaces.
        return d.getDayOfMonth() + " " + new java.text.SimpleDateFormat("MMM").format(java.sql.Date.valueOf(d)) + " " + d.getYear();
    }

    /** A tap as the user makes it: only on a shown, enabled view. */
    private void tap(View v) {
        // Checking shown and enabled first makes a tap on a hidden or disabled view fail the test,
        // where performClick alone would still run the listener.
        assertTrue("not shown", v.isShown());
        assertTrue("disabled", v.isEnabled());
        v.performClick();
        idle();
    }

    private void pickDate(View form, int row, LocalDate d) {
        tap(form.findViewById(row));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so one is taken off LocalDate's month: March, month 3,
        // is set as 2.
        dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pickTime(View form, int row, int hour, int minute) {
        tap(form.findViewById(row));
        // The time dialog is opened by tapping its row and then set and confirmed through the base
        // class.
        confirmTimePicker(hour, minute);
    }

    /** Opens the category picker from the form, ticks the named rows and presses Done. */
    private void pickCategories(String... names) {
        // Waits for the first name to be shown, which means the categories have loaded; Done then
        // returns the ticked rows to the form.
        tap(childScreen().getView().findViewById(R.id.f2d_button_categories));
        waitFor(() -> childScreen() instanceof F2DCombineCategoriesFragment && !isLoading()
                && findText(childScreen().getView(), names[0]) != null);
        for (String name : names) {
            tapRow(childScreen().getView(), name);
        }
        tap(childScreen().getView().findViewById(R.id.f2d_button_done));
        waitFor(() -> childScreen() instanceof F2DRetailerNewDealFragment);
    }

    private void pickPromotion(String name) {
        tap(childScreen().getView().findViewById(R.id.f2d_button_promotion));
        // A promotion row's tap returns to the form by itself, with no Done button.
        waitFor(() -> childScreen() instanceof F2DPromotionsFragment && findText(childScreen().getView(), name) != null);
        tapRow(childScreen().getView(), name);
        waitFor(() -> childScreen() instanceof F2DRetailerNewDealFragment);
    }

    private void tapRow(View root, String name) {
        View v = findText(root, name);
        // Climbs from the matching text to the RecyclerView's direct child, so the tap lands on
        // the whole row as a user's would.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        tap(v);
    }

    private static View findText(View root, String value) {
        // Only shown views match, so a hidden copy of the same text is passed over.
        if (root instanceof TextView && value.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), value);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private File picture() throws Exception {
        // A real 40 by 30 PNG is written so the app can decode the chosen file; it is deleted when
        // the JVM exits.
        File f = File.createTempFile("shoe", ".png");
        f.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The gallery: the bottom sheet's gallery button, the picker app answering with a picture. */
    private void pickGalleryPicture(View form) throws Exception {
        // Read permission is granted first so the gallery button goes straight to the picker; the
        // result carries a media store uri whose provider answers with this file's path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(form.findViewById(R.id.f2d_view_camera));
        tap(form.findViewById(R.id.f2d_image_gallery));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri chosen = galleryItem(picture());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        idle();
        // Once loaded, the picture is shown as a CircularImage in the camera view's first child.
        assertTrue(((ViewGroup) form.findViewById(R.id.f2d_view_camera)).getChildAt(0) instanceof CircularImage);
    }

    /** The camera: the bottom sheet's camera button, the camera app writing the picture where asked. */
    private void takeCameraPicture(View form) throws Exception {
        // Both permissions are granted first so the camera button goes straight to the capture
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(form.findViewById(R.id.f2d_view_camera));
        tap(form.findViewById(R.id.f2d_image_camera));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app names where the camera should write through EXTRA_OUTPUT; the test copies a
        // picture to that file before answering RESULT_OK with no data, as a camera app does.
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture().toPath(), cameraOutput(out).toPath());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(((ViewGroup) form.findViewById(R.id.f2d_view_camera)).getChildAt(0) instanceof CircularImage);
    }

    /**
     * Starts 10 px inside the right edge at y 20 and moves left in 10 px steps, lifting at x 0; a
     * 300 px row gives moves at 280, 270 and so on down to 10. All events share the down time, so
     * they form one gesture, and the row must already have a laid-out width.
     */
    private void swipeLeft(View row) {
        int w = row.getWidth();
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 20, 0));
        for (int x = w - 20; x > 0; x -= 10) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 20, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 20, 0));
        idle();
    }
}
