/*
 * Robolectric tests that drive the app's settings screens the way a user would: the consumer
 * profile and its picture, preferred categories, promotions and retailers, and a retailer's store
 * settings. Each test signs in, launches, opens a screen from the drawer, and then works the views
 * through private helpers that tap, type, swipe, search and answer dialogs. Results are checked
 * twice, once on the views and once on the profile fetched fresh from the server by
 * profileOnServer. Tests that need a failing or silent server change the static
 * UserAdapter.API_URL and restore it afterwards, and one test clears MediaStoreStandIn.path, so
 * both are state shared between tests.
 */
package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.dashboard.deals.F2DStoreDetailsFragment;
import com.galderix.f2d.fragment.dashboard.settings.F2DAllCategoriesFragment;
import com.galderix.f2d.fragment.dashboard.settings.F2DAllPromotionsFragment;
import com.galderix.f2d.fragment.dashboard.settings.F2DAllRetailersFragment;
import com.galderix.f2d.fragment.dashboard.settings.F2DCategoriesFragment;
import com.galderix.f2d.fragment.dashboard.settings.F2DConsumerPromotionsFragment;
import com.galderix.f2d.fragment.dashboard.settings.F2DConsumerSettingsFragment;
import com.galderix.f2d.fragment.dashboard.settings.F2DPreferredRetailerFragment;
import com.galderix.f2d.fragment.dashboard.settings.F2DRetailerSettingsFragment;
import com.galderix.f2d.fragment.dashboard.settings.ImageFullFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Runs under Robolectric, so the activity, fragments, dialogs and started intents are simulated in
 * the JVM. The activity field and helpers such as signIn, launch, waitFor and idle come from
 * F2DTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends F2DTestSupport {

    // ---------------------------------------------------------------- 1. consumer profile

    @Test
    public void consumerProfileIsSavedAndTheDrawerHeaderFollows() throws Exception {
        // Signs in as the consumer and returns the root view of the settings fragment; lookups
        // through v stay valid only while that fragment's view is the one shown.
        View v = openConsumerSettings();
        // The stored radius starts at 10, shown as "10 KM"; the validation test below relies on
        // that same 10 still being on the server.
        assertEquals("10 KM", text(v, R.id.f2d_text_distance));
        // With no profile image, the picture view must hold the avatar drawable, read back through
        // the shadow's creating resource id.
        assertEquals(R.drawable.avatar, shadowOf(((ImageView) v.findViewById(R.id.f2d_image_profile)).getDrawable()).getCreatedFromResId());
        typeIntoShownField(v, R.id.f2d_field_name, "Anna");
        typeIntoShownField(v, R.id.f2d_field_lname, "Smit");
        typeIntoShownField(v, R.id.f2d_field_email, "anna@f2d.test");
        // A tap at the far right of the seek bar drives it to its maximum, which the label then
        // shows as "250 KM".
        tapEnd(v.findViewById(R.id.f2d_distance_seekBar));
        assertEquals("250 KM", text(v, R.id.f2d_text_distance));
        click(v.findViewById(R.id.f2d_image_save));
        // The save icon hides once the save completes, so waiting for GONE means the request is
        // finished before the server is queried.
        waitFor(() -> v.findViewById(R.id.f2d_image_save).getVisibility() == View.GONE);
        // Fetched over the API, so this checks what was stored rather than what the screen holds
        // in memory.
        F2DLaunchBean.User u = profileOnServer();
        assertEquals("Anna Smit anna@f2d.test 250", u.getFirstName() + " " + u.getLastName() + " " + u.getEmail() + " " + u.getSearchRadius());
        activity.onBackPressed();
        waitFor(() -> !(childScreen() instanceof F2DConsumerSettingsFragment));
        // Read from the activity's decor view after going back, so the drawer header must show the
        // saved first and last name.
        assertEquals("Anna Smit", text(activity.getWindow().getDecorView(), R.id.f2d_text_name));
    }

    @Test
    public void aNameEditAloneShowsSaveAndIsSaved() throws Exception {
        View v = openConsumerSettings();
        // Save starts hidden on an untouched form. Editing only the first name must bring it back,
        // since click asserts the view is shown.
        assertEquals(View.GONE, v.findViewById(R.id.f2d_image_save).getVisibility());
        typeIntoShownField(v, R.id.f2d_field_name, "Lotje");
        click(v.findViewById(R.id.f2d_image_save));
        waitFor(() -> v.findViewById(R.id.f2d_image_save).getVisibility() == View.GONE);
        assertEquals("Lotje", profileOnServer().getFirstName());
    }

    @Test
    public void consumerProfileWithAnEmptyNameOrABadEmailShowsTheFieldErrorAndSendsNothing() throws Exception {
        View v = openConsumerSettings();
        // The radius is moved to 250 first, so if any invalid form were sent the server radius
        // would no longer read 10.
        tapEnd(v.findViewById(R.id.f2d_distance_seekBar));
        // Each row holds first name, last name, email, the resource name of the field that should
        // carry the error, and the expected error text. A single space as last name must count as
        // empty.
        String[][] cases = {
                {"", "Visser", "consumer@f2d.test", "f2d_field_name", activity.getString(R.string.text_fname_error)},
                {"Lotte", " ", "consumer@f2d.test", "f2d_field_lname", activity.getString(R.string.text_lname_error)},
                {"Lotte", "Visser", "", "f2d_field_email", activity.getString(R.string.text_email_error)},
                {"Lotte", "Visser", "lotte@", "f2d_field_email", activity.getString(R.string.text_incorrect_email)}};
        for (String[] c : cases) {
            typeIntoShownField(v, R.id.f2d_field_name, c[0]);
            typeIntoShownField(v, R.id.f2d_field_lname, c[1]);
            typeIntoShownField(v, R.id.f2d_field_email, c[2]);
            click(v.findViewById(R.id.f2d_image_save));
            // The field is found by its resource name through getIdentifier, which lets the table
            // name it as a string.
            TextView field = v.findViewById(activity.getResources().getIdentifier(c[3], "id", activity.getPackageName()));
            // String.valueOf turns a missing error into "null", so a field without an error fails
            // as a readable mismatch instead of throwing.
            assertEquals(c[4], String.valueOf(field.getError()));
        }
        // The rejected address "lotte@" from the last case is expected to be cleared from the
        // email field by the screen.
        assertEquals("", text(v, R.id.f2d_field_email));
        idle();
        // After idle lets any pending request run, a radius still at 10 shows that none of the
        // four cases sent a save.
        assertEquals(10, profileOnServer().getSearchRadius());
    }

    // ---------------------------------------------------------------- 2. profile picture

    @Test
    public void profilePictureFromTheCameraAndFromTheGalleryIsUploaded() throws Exception {
        View v = openConsumerSettings();
        // Camera and storage permissions are granted up front so the picture buttons start their
        // intents directly.
        grantPictureAccess();

        click(v.findViewById(R.id.f2d_image_camera));
        // The capture intent is taken from the shadow's record of started activities. The test
        // then writes the picture to its EXTRA_OUTPUT file, as a camera app would.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Returns the bytes written, an 8 by 8 red PNG, so the upload can be compared byte for
        // byte.
        byte[] taken = writeImage(photo, 0xff0000);
        // The result carries no data because a capture given EXTRA_OUTPUT reports through that
        // file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        assertNotNull(((ImageView) v.findViewById(R.id.f2d_image_profile)).getDrawable());
        click(v.findViewById(R.id.f2d_image_save));
        waitFor(() -> v.findViewById(R.id.f2d_image_save).getVisibility() == View.GONE);
        String first = profileOnServer().getProfileImage();
        // Downloads the URL the server returned; equal bytes show the picture went up unchanged.
        assertTrue(Arrays.equals(taken, download(first)));
        // After the save, the in-memory profile in F2DApplication must hold the same URL as the
        // server.
        assertEquals(first, F2DApplication.getUserProfile().getUser().getProfileImage());

        click(v.findViewById(R.id.f2d_image_gallery));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked file lies under the app's external files directory, and galleryItem gives the
        // URI handed back as the pick result.
        File beach = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.png");
        byte[] picked = writeImage(beach, 0x00ff00);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryItem(beach)));
        idle();
        click(v.findViewById(R.id.f2d_image_save));
        waitFor(() -> v.findViewById(R.id.f2d_image_save).getVisibility() == View.GONE);
        String second = profileOnServer().getProfileImage();
        // The second upload must get a new URL rather than reuse the first one.
        assertNotEquals(first, second);
        assertTrue(Arrays.equals(picked, download(second)));
    }

    @Test
    public void aGalleryPictureWithoutAFilePathShowsTheErrorAndSaveDoesNotUploadTheEarlierPick() throws Exception {
        View v = openConsumerSettings();
        grantPictureAccess();
        File beach = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.png");
        writeImage(beach, 0x00ff00);
        click(v.findViewById(R.id.f2d_image_gallery));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri item = galleryItem(beach);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
        // This first pick succeeds and leaves a picture waiting to be uploaded.
        idle();

        click(v.findViewById(R.id.f2d_image_gallery));
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With the path cleared, the same URI can no longer be resolved to a file, so the second
        // pick must raise the generic error alert.
        MediaStoreStandIn.path = null;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
        idle();
        assertEquals(activity.getString(R.string.error), alert());
        dismissAlert();
        click(v.findViewById(R.id.f2d_image_save));
        waitFor(() -> v.findViewById(R.id.f2d_image_save).getVisibility() == View.GONE);
        // Saving after the failed pick must not upload the earlier good one, so the server still
        // has no profile image.
        assertNull(profileOnServer().getProfileImage());
    }

    @Test
    public void profilePictureOpensFullSizeAndIsReplacedFromThere() throws Exception {
        View v = openConsumerSettings();
        grantPictureAccess();
        // Tapping the picture opens the full-size image screen as a child fragment.
        click(v.findViewById(R.id.f2d_view_camera));
        waitFor(() -> childScreen() instanceof ImageFullFragment);

        action(R.id.action_edit);
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 chooses the second entry of the source dialog, which starts the camera here;
        // the next test uses position 0 for the gallery.
        sources.getListView().performItemClick(null, 1, 1);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // cameraOutput maps the URI given to the camera to a file the test can write.
        writeImage(cameraOutput(output), 0x0000ff);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        click(childScreen().getView().findViewById(R.id.f2d_image_save));
        // Saving from the full image screen must return to the consumer settings once the upload
        // is done.
        waitFor(() -> childScreen() instanceof F2DConsumerSettingsFragment);
        String uploaded = profileOnServer().getProfileImage();
        // imageBytes rebuilds the blue PNG. The test relies on the same colour always producing
        // the same bytes.
        assertTrue(Arrays.equals(imageBytes(0x0000ff), download(uploaded)));

        click(childScreen().getView().findViewById(R.id.f2d_view_camera));
        waitFor(() -> childScreen() instanceof ImageFullFragment);
        ImageView full = childScreen().getView().findViewById(R.id.profile_image_full);
        // The uploaded picture may reach the reopened full screen only after a delay, so the test
        // waits for the drawable.
        waitFor(() -> full.getDrawable() != null);
    }

    @Test
    public void fullImageIgnoresAnUnreadablePickAndStaysUntilItsUploadEnds() throws Exception {
        View v = openConsumerSettings();
        grantPictureAccess();
        click(v.findViewById(R.id.f2d_view_camera));
        waitFor(() -> childScreen() instanceof ImageFullFragment);
        View save = childScreen().getView().findViewById(R.id.f2d_image_save);

        action(R.id.action_edit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // gone.png is never written, so this pick points at a file that cannot be read and must
        // leave save hidden.
        Uri gone = galleryItem(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gone.png"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
        idle();
        assertEquals(View.GONE, save.getVisibility());

        action(R.id.action_edit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(cameraOutput(output), 0x0000ff);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // Save is pressed and back follows at once, so the screen is left while the upload still
        // runs.
        save.performClick();
        activity.onBackPressed();
        // Both conditions are needed: the image stored on the server and the settings screen on
        // top.
        waitFor(() -> profileOnServer().getProfileImage() != null && childScreen() instanceof F2DConsumerSettingsFragment);
        // Extra idle rounds let late upload callbacks run. They must neither finish the activity
        // nor pop past the settings screen.
        for (int i = 0; i < 5; i++) idle();
        assertFalse(activity.isFinishing());
        assertTrue(childScreen() instanceof F2DConsumerSettingsFragment);
    }

    // ---------------------------------------------------------------- 3. preferred categories

    @Test
    public void preferredCategoriesAreAddedAndSwipedAway() throws Exception {
        // Opens the full category list, picks these two and returns to the preferred list.
        addPreferredCategories("Cinema", "Groceries");
        assertEquals(Arrays.asList("Cinema", "Groceries"), rows(R.id.f2d_list_categories));

        // Swiping row 0 left removes Cinema from the list and, as the next wait shows, from the
        // server.
        swipeLeft(R.id.f2d_list_categories, 0);
        waitFor(() -> rows(R.id.f2d_list_categories).equals(Arrays.asList("Groceries")));
        // names joins the English names with commas, so a single remaining category reads
        // "Groceries".
        waitFor(() -> names(profileOnServer().getInterestedCategories()).equals("Groceries"));
    }

    @Test
    public void aCategorySwipedAwayWhileTheServerCannotBeReachedComesBack() throws Exception {
        addPreferredCategories("Cinema");

        // The real URL is kept so it can be restored. Port 1 on loopback is expected to refuse the
        // connection, which makes the removal request fail.
        String api = UserAdapter.API_URL;
        UserAdapter.API_URL = "http://127.0.0.1:1/api/";
        swipeLeft(R.id.f2d_list_categories, 0);
        waitFor(() -> activity.getString(R.string.error).equals(alert()));
        // Restored as soon as the failure is shown, before any further request is made.
        UserAdapter.API_URL = api;
        dismissAlert();
        // A failed removal must put the row back and leave the in-memory profile unchanged.
        assertEquals(Arrays.asList("Cinema"), rows(R.id.f2d_list_categories));
        assertEquals("Cinema", names(F2DApplication.getUserProfile().getUser().getInterestedCategories()));
    }

    @Test
    public void aQuickSecondTapOnACategoryIsIgnoredAndARowFollowsTheFingerAndComesBackFromARightSwipe() throws Exception {
        View v = openConsumerSettings();
        click(v.findViewById(R.id.f2d_pref_categories));
        waitFor(() -> childScreen() instanceof F2DCategoriesFragment);
        action(R.id.action_add);
        // The full list has 7 categories, so waiting for that count means it has loaded before a
        // row is tapped.
        waitFor(() -> childScreen() instanceof F2DAllCategoriesFragment && rows(R.id.f2d_list_categories).size() == 7);
        // Both taps land before relayout; they must count as one pick and not toggle Cinema off
        // again.
        doubleTapRow(R.id.f2d_list_categories, "Cinema");
        click(childScreen().getView().findViewById(R.id.f2d_button_done));
        waitFor(() -> childScreen() instanceof F2DCategoriesFragment);
        assertEquals("Cinema", names(profileOnServer().getInterestedCategories()));

        // A positive value shows the row moved with the finger. Afterwards the row is still listed
        // and its translation is back at 0.
        assertTrue(swipeRight(R.id.f2d_list_categories) > 0);
        assertEquals(Arrays.asList("Cinema"), rows(R.id.f2d_list_categories));
        assertEquals(0f, list(R.id.f2d_list_categories).getChildAt(0).getTranslationX(), 0f);
    }

    @Test
    public void aPickerCoveredBeforeItsAnswersFetchesItsListAndSendsItsPickAgainWhenItComesBack() throws Exception {
        View v = openConsumerSettings();
        click(v.findViewById(R.id.f2d_pref_categories));
        waitFor(() -> childScreen() instanceof F2DCategoriesFragment);
        // Opens the full list while the server is silent, covers the screen and returns; once
        // back, the list must still load its 7 rows.
        coveredWhileUnanswered(() -> action(R.id.action_add));
        waitFor(() -> childScreen() instanceof F2DAllCategoriesFragment && rows(R.id.f2d_list_categories).size() == 7);
        clickRow(R.id.f2d_list_categories, "Cinema");
        // Done is pressed while unanswered, so the pick must be sent again after the screen comes
        // back.
        coveredWhileUnanswered(() -> click(childScreen().getView().findViewById(R.id.f2d_button_done)));
        waitFor(() -> childScreen() instanceof F2DCategoriesFragment);
        assertEquals("Cinema", names(profileOnServer().getInterestedCategories()));

        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof F2DConsumerSettingsFragment);
        click(childScreen().getView().findViewById(R.id.f2d_button_pref_deal_types));
        waitFor(() -> childScreen() instanceof F2DConsumerPromotionsFragment);
        coveredWhileUnanswered(() -> action(R.id.action_add));
        waitFor(() -> childScreen() instanceof F2DAllPromotionsFragment && rows(R.id.f2d_list_categories).size() == 5);
        clickRow(R.id.f2d_list_categories, "Discount");
        coveredWhileUnanswered(() -> click(childScreen().getView().findViewById(R.id.f2d_button_done)));
        waitFor(() -> childScreen() instanceof F2DConsumerPromotionsFragment);
        // Discount is expected to carry id 1 on the server.
        assertEquals(1, profileOnServer().getInterestedPromotionType().get(0).getId());
    }

    /** Takes a step while the server answers nothing, then lays another screen over the active one and goes back to it. */
    private void coveredWhileUnanswered(Runnable step) throws Exception {
        // The real URL is saved here and put back once the step has run.
        String api = UserAdapter.API_URL;
        // Port 0 takes a free loopback port. Connections are queued by the operating system but
        // never read, so requests wait instead of failing, and closing the socket at the end of
        // the block drops them.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            UserAdapter.API_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/api/";
            step.run();
            // Restored right after the step, so requests repeated when the screen returns reach
            // the real server.
            UserAdapter.API_URL = api;
            // Lays another fragment over the current screen so the waiting screen leaves the top.
            F2DController.replaceChildFragment(screen(), new F2DPreferredRetailerFragment(), true);
            idle();
            // Back uncovers the screen that is still waiting for its answer.
            activity.onBackPressed();
            idle();
        }
    }

    /** Opens the preferred categories, picks the named ones in the full list and comes back. */
    private void addPreferredCategories(String... names) throws Exception {
        View v = openConsumerSettings();
        click(v.findViewById(R.id.f2d_pref_categories));
        waitFor(() -> childScreen() instanceof F2DCategoriesFragment);
        action(R.id.action_add);
        waitFor(() -> childScreen() instanceof F2DAllCategoriesFragment && rows(R.id.f2d_list_categories).size() == 7);
        // Each name must be among the attached rows, or row throws.
        for (String name : names) {
            clickRow(R.id.f2d_list_categories, name);
        }
        click(childScreen().getView().findViewById(R.id.f2d_button_done));
        waitFor(() -> childScreen() instanceof F2DCategoriesFragment);
    }

    // ---------------------------------------------------------------- 4. preferred promotions

    @Test
    public void preferredPromotionsAreAddedAndSwipedAway() throws Exception {
        View v = openConsumerSettings();
        click(v.findViewById(R.id.f2d_button_pref_deal_types));
        waitFor(() -> childScreen() instanceof F2DConsumerPromotionsFragment);
        action(R.id.action_add);
        // The full promotion list has 5 entries.
        waitFor(() -> childScreen() instanceof F2DAllPromotionsFragment && rows(R.id.f2d_list_categories).size() == 5);
        clickRow(R.id.f2d_list_categories, "Free gift");
        clickRow(R.id.f2d_list_categories, "Discount");
        click(childScreen().getView().findViewById(R.id.f2d_button_done));
        waitFor(() -> childScreen() instanceof F2DConsumerPromotionsFragment);
        // Discount is listed before Free gift even though Free gift was picked first, so the list
        // order does not follow the pick order.
        assertEquals(Arrays.asList("Discount", "Free gift"), rows(R.id.f2d_list_promotions));

        // Row 1 is Free gift; removing it leaves only Discount, id 1, on the server.
        swipeLeft(R.id.f2d_list_promotions, 1);
        waitFor(() -> rows(R.id.f2d_list_promotions).equals(Arrays.asList("Discount")));
        waitFor(() -> profileOnServer().getInterestedPromotionType().size() == 1
                && profileOnServer().getInterestedPromotionType().get(0).getId() == 1);
    }

    @Test
    public void aQuickSecondTapOnAPromotionIsIgnoredAndARowFollowsTheFingerAndComesBackFromARightSwipe() throws Exception {
        View v = openConsumerSettings();
        click(v.findViewById(R.id.f2d_button_pref_deal_types));
        waitFor(() -> childScreen() instanceof F2DConsumerPromotionsFragment);
        action(R.id.action_add);
        waitFor(() -> childScreen() instanceof F2DAllPromotionsFragment && rows(R.id.f2d_list_categories).size() == 5);
        doubleTapRow(R.id.f2d_list_categories, "Discount");
        click(childScreen().getView().findViewById(R.id.f2d_button_done));
        waitFor(() -> childScreen() instanceof F2DConsumerPromotionsFragment);
        // Exactly one stored entry shows that the second tap neither added the promotion again nor
        // removed it.
        assertEquals(1, profileOnServer().getInterestedPromotionType().size());

        assertTrue(swipeRight(R.id.f2d_list_promotions) > 0);
        assertEquals(Arrays.asList("Discount"), rows(R.id.f2d_list_promotions));
        assertEquals(0f, list(R.id.f2d_list_promotions).getChildAt(0).getTranslationX(), 0f);
    }

    // ---------------------------------------------------------------- 5. preferred retailers

    @Test
    public void preferredRetailersAreAddedOpenedAndSwipedAway() throws Exception {
        View v = openConsumerSettings();
        click(v.findViewById(R.id.f2d_button_pref_retailers));
        waitFor(() -> childScreen() instanceof F2DPreferredRetailerFragment);
        action(R.id.action_add);
        // The full retailer list has 2 entries.
        waitFor(() -> childScreen() instanceof F2DAllRetailersFragment && rows(R.id.f2d_list_retailers).size() == 2);
        // A retailer is picked by tapping the first shown text that contains its address.
        clickText(childScreen().getView(), "Rokin 75");
        clickText(childScreen().getView(), "Oudegracht 50");
        click(childScreen().getView().findViewById(R.id.f2d_button_done));
        waitFor(() -> childScreen() instanceof F2DPreferredRetailerFragment);
        // Rows show store names; the test further down shows that Rokin 75 on its own gives Het
        // Eethuis.
        assertEquals(Arrays.asList("Het Eethuis", "Modehuis"), rows(R.id.f2d_list_retailers));
        assertEquals(2, profileOnServer().getPreferredRetailer().size());

        // Tapping a preferred retailer's address opens its store details, which must include its
        // phone number.
        clickText(childScreen().getView(), "Rokin 75");
        waitFor(() -> childScreen() instanceof F2DStoreDetailsFragment);
        assertTrue(texts(childScreen().getView()).contains("020-5550303"));
        activity.onBackPressed();
        // Both rows are awaited again because the list is rebuilt on return.
        waitFor(() -> childScreen() instanceof F2DPreferredRetailerFragment && rows(R.id.f2d_list_retailers).size() == 2);

        // Row 1 is Modehuis; removing it leaves the Amsterdam store on the server.
        swipeLeft(R.id.f2d_list_retailers, 1);
        waitFor(() -> rows(R.id.f2d_list_retailers).equals(Arrays.asList("Het Eethuis")));
        waitFor(() -> profileOnServer().getPreferredRetailer().size() == 1
                && profileOnServer().getPreferredRetailer().get(0).getCity().equals("Amsterdam"));
    }

    @Test
    public void aRetailerRowFollowsTheFingerAndComesBackFromARightSwipe() throws Exception {
        View v = openConsumerSettings();
        click(v.findViewById(R.id.f2d_button_pref_retailers));
        waitFor(() -> childScreen() instanceof F2DPreferredRetailerFragment);
        action(R.id.action_add);
        waitFor(() -> childScreen() instanceof F2DAllRetailersFragment && rows(R.id.f2d_list_retailers).size() == 2);
        clickText(childScreen().getView(), "Rokin 75");
        click(childScreen().getView().findViewById(R.id.f2d_button_done));
        waitFor(() -> childScreen() instanceof F2DPreferredRetailerFragment);

        assertTrue(swipeRight(R.id.f2d_list_retailers) > 0);
        assertEquals(Arrays.asList("Het Eethuis"), rows(R.id.f2d_list_retailers));
        assertEquals(0f, list(R.id.f2d_list_retailers).getChildAt(0).getTranslationX(), 0f);
    }

    @Test
    public void retailerSearchFiltersByCityAndShowsAllWhenNothingMatches() throws Exception {
        View v = openConsumerSettings();
        click(v.findViewById(R.id.f2d_button_pref_retailers));
        waitFor(() -> childScreen() instanceof F2DPreferredRetailerFragment);
        action(R.id.action_add);
        waitFor(() -> childScreen() instanceof F2DAllRetailersFragment && rows(R.id.f2d_list_retailers).size() == 2);

        // Lower-case "utrecht" must match the Utrecht store's city, so the filter ignores case.
        search("utrecht");
        assertTrue(texts(childScreen().getView()).toString().contains("Oudegracht 50"));
        assertFalse(texts(childScreen().getView()).toString().contains("Kalverstraat 10"));

        search("Rotterdam");
        // A city with no store shows this alert, and the adapter keeps both retailers instead of
        // showing an empty list.
        assertEquals("No retailer found", alert());
        dismissAlert();
        assertEquals(2, ((RecyclerView) childScreen().getView().findViewById(R.id.f2d_list_retailers)).getAdapter().getItemCount());
        assertTrue(texts(childScreen().getView()).toString().contains("Kalverstraat 10"));
    }

    // ---------------------------------------------------------------- 6. retailer settings

    @Test
    public void retailerStoreSettingsAreSavedAndShownAgainOnReturn() throws Exception {
        // Signs in with the retailer account instead of the consumer one.
        signIn("shop@f2d.test", "shop1234");
        launch();
        drawer(R.id.retailer_settings);
        waitFor(() -> childScreen() instanceof F2DRetailerSettingsFragment);
        View v = childScreen().getView();
        assertEquals("Fashion for everyone", text(v, R.id.f2d_field_contact_description));
        assertEquals("020-5550101", text(v, R.id.f2d_mobile_number));
        assertEquals("09:00", text(v, R.id.f2d_text_monday_start));
        // A day with no opening time shows " - ".
        assertEquals(" - ", text(v, R.id.f2d_text_sunday_start));

        typeIntoShownField(v, R.id.f2d_field_contact_description, "Fashion and shoes");
        // Opens the time picker and confirms 8:30, which the field shows as "08:30".
        pickTime(v.findViewById(R.id.f2d_text_monday_start), 8, 30);
        pickTime(v.findViewById(R.id.f2d_text_sunday_end), 17, 5);
        assertEquals("08:30", text(v, R.id.f2d_text_monday_start));
        click(v.findViewById(R.id.f2d_image_save));
        waitFor(() -> v.findViewById(R.id.f2d_image_save).getVisibility() == View.GONE);

        drawer(R.id.retailer_deals);
        drawer(R.id.retailer_settings);
        // Switching drawer entries builds a new fragment view; requiring a different view keeps
        // the old one's values from passing the checks.
        waitFor(() -> childScreen() instanceof F2DRetailerSettingsFragment && childScreen().getView() != v);
        View back = childScreen().getView();
        assertEquals("Fashion and shoes", text(back, R.id.f2d_field_contact_description));
        assertEquals("08:30", text(back, R.id.f2d_text_monday_start));
        // Monday's closing time was not touched and must keep its stored "18:00".
        assertEquals("18:00", text(back, R.id.f2d_text_monday_end));
        assertEquals("17:05", text(back, R.id.f2d_text_sunday_end));
        F2DLaunchBean.Store store = profileOnServer().getStore();
        // The server stores times with seconds, so "08:30" comes back as "08:30:00".
        assertEquals("Fashion and shoes 08:30:00 17:05:00", store.getDescription() + " " + store.getMondayFrom() + " " + store.getSundayTill());
    }

    @Test
    public void aRetailerWithoutAStoreIsToldToContactSupportOnSave() throws Exception {
        signIn("shop@f2d.test", "shop1234");
        launch();
        // The store is cleared in memory after launch, so the settings screen opens for a retailer
        // with no store.
        F2DApplication.getUserProfile().getUser().setStore(null);
        drawer(R.id.retailer_settings);
        waitFor(() -> childScreen() instanceof F2DRetailerSettingsFragment);
        View v = childScreen().getView();
        typeIntoShownField(v, R.id.f2d_field_contact_description, "Opening soon");
        click(v.findViewById(R.id.f2d_image_save));
        // The check follows the click without waiting, so the alert must be up by the time the
        // click's idle has run.
        assertEquals("Please Contact customer support to setup the store to you", alert());
    }

    // ---------------------------------------------------------------- helpers

    private View openConsumerSettings() throws Exception {
        // Signs in as the consumer account before launching.
        signIn("consumer@f2d.test", "user1234");
        launch();
        drawer(R.id.consumer_settings);
        waitFor(() -> childScreen() instanceof F2DConsumerSettingsFragment);
        return childScreen().getView();
    }

    /** Picks an item of the toolbar's menu once the screen has settled. */
    private void action(int item) {
        // Lets the new screen rebuild its menu before the item is picked.
        idle();
        pickVisibleMenuItem(item);
    }

    /** Scrolls a view into sight, as the user does, and taps it. */
    private void click(View view) {
        idle();
        // With immediate set to true, scrolling parents bring the whole view into sight, so fields
        // below the fold can be tapped.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        // performClick would fire even on a hidden or clipped view, so this check fails the test
        // instead, naming the view.
        assertTrue("not on screen: " + view, view.isShown() && view.getGlobalVisibleRect(new Rect()));
        view.performClick();
        idle();
    }

    /** Sets the text of a field that must be shown and enabled, without the focus and the wait of the shared type. */
    private void typeIntoShownField(View root, int id, String text) {
        TextView field = root.findViewById(id);
        // Keeps the test from writing into a field the user could not reach.
        assertTrue(field.isShown() && field.isEnabled());
        field.setText(text);
    }

    /**
     * Taps the first shown TextView, in depth-first order, whose text contains part; if none
     * matches, it fails and lists every text on the screen.
     */
    private void clickText(View root, String part) {
        for (TextView t : textViews(root, new ArrayList<>())) {
            if (t.isShown() && t.getText().toString().contains(part)) {
                click(t);
                return;
            }
        }
        throw new AssertionError("no " + part + " in " + texts(root));
    }

    /**
     * Collects every TextView under view depth-first, view included. One list is passed down
     * through the recursion and returned.
     */
    private static List<TextView> textViews(View view, List<TextView> out) {
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textViews(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** The first text of each row of a list on the current screen. */
    private List<String> rows(int listId) {
        List<String> out = new ArrayList<>();
        // Returns an empty list while there is no child screen or view, so waitFor conditions can
        // call rows during transitions without throwing.
        if (childScreen() == null || childScreen().getView() == null) return out;
        RecyclerView list = childScreen().getView().findViewById(listId);
        // Only the attached row views are read, not the adapter's items, so rows scrolled out of
        // the list are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = texts(list.getChildAt(i));
            // Rows without text are skipped.
            if (!t.isEmpty()) out.add(t.get(0));
        }
        return out;
    }

    /**
     * Returns the first attached row in which one of the texts equals title exactly; throws if
     * there is none.
     */
    private View row(int listId, String title) {
        RecyclerView list = childScreen().getView().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void clickRow(int listId, String title) {
        click(row(listId, title));
    }

    /** Drags a row of a list to the left over the list's whole width and lets go. */
    private void swipeLeft(int listId, int row) {
        RecyclerView list = childScreen().getView().findViewById(listId);
        View item = list.getChildAt(row);
        // The drag starts 10 pixels inside the right edge, at the row's vertical middle.
        float y = item.getTop() + item.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of the width each, 10 ms apart. For a 1000-pixel list the finger
        // goes from 990 to -10.
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 10f, y, 0));
        // The finger lifts at 120 ms, after the last move at 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - list.getWidth(), y, 0));
        // Twenty idle rounds let the swipe animation and the removal request run.
        for (int i = 0; i < 20; i++) idle();
    }

    /** Drags the first row of a list to the right over the list's whole width, drawing a frame at each step as the device does, and lets go; returns how far the row followed the finger just before. */
    private float swipeRight(int listId) {
        RecyclerView list = childScreen().getView().findViewById(listId);
        View item = list.getChildAt(0);
        // The drag starts 10 pixels from the left edge at the row's vertical middle and moves
        // right by a tenth of the width per step.
        float y = item.getTop() + item.getHeight() / 2f, x = 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * list.getWidth() / 10f, y, 0));
            // A draw after each move applies whatever the list updates while drawing, such as the
            // dragged row's offset, before the next event.
            list.draw(new Canvas());
        }
        // Read before release, because after release the row is expected to slide back to 0.
        float followed = item.getTranslationX();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + list.getWidth(), y, 0));
        for (int i = 0; i < 20; i++) idle();
        return followed;
    }

    /** Taps a row twice in a row, the second time before the list is laid out again. */
    private void doubleTapRow(int listId, String title) {
        View row = row(listId, title);
        row.performClick();
        row.performClick();
        idle();
    }

    /** A tap at the right end of a seek bar. */
    private void tapEnd(View view) {
        // The tap lands one pixel inside the right edge, centred vertically.
        float x = view.getWidth() - 1, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after it goes down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps a time, sets the picker that opens and presses its OK button. */
    private void pickTime(View time, int hour, int minute) {
        click(time);
        confirmTimePicker(hour, minute);
    }

    /** Expands the toolbar search and submits a query. */
    private void search(String query) {
        action(R.id.action_search);
        // After expanding, the search item's action view is the SearchView. setQuery with submit
        // set to true fires its query listener.
        SearchView view = (SearchView) toolbar().getMenu().findItem(R.id.action_search).getActionView();
        view.setQuery(query, true);
        idle();
    }

    private void grantPictureAccess() {
        // The shadow application grants these permissions, so the app's permission checks report
        // them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds an 8 by 8 image filled with one RGB colour and encodes it as PNG in memory.
     */
    private static byte[] imageBytes(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Writes a picture where a camera app or the gallery keeps it. */
    private static byte[] writeImage(File file, int rgb) throws Exception {
        // Creates any missing parent directories before the write.
        file.getParentFile().mkdirs();
        byte[] b = imageBytes(rgb);
        Files.write(file.toPath(), b);
        return b;
    }

    private static byte[] download(String url) throws Exception {
        // Reads the whole body served at the URL and throws if it cannot be fetched.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String names(List<com.galderix.f2d.api.response.Category> categories) {
        StringBuilder b = new StringBuilder();
        // Joins the English names with commas and no leading separator; an empty list gives "".
        for (com.galderix.f2d.api.response.Category c : categories) b.append(b.length() == 0 ? "" : ",").append(c.getCategoryEnglish());
        return b.toString();
    }

    private F2DLaunchBean.User profileOnServer() {
        // Runs the profile request synchronously on the test thread. The IOException is wrapped so
        // that waitFor lambdas can call this method.
        try {
            return api(F2DApplication.getUserProfile()).getProfile().execute().body();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
