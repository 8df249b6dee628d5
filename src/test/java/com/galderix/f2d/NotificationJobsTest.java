/*
 * Opens F2DMainActivity from outside in each way the app supports: a VIEW intent carrying a deal
 * link, launch extras naming a deal and its chat room, the intent saved in a posted notification,
 * and location callbacks after a permission answer. Each test first sets up deals, rooms or
 * messages on the in-process server through the app's own API calls, then launches and waits on
 * the active child screen. Some tests destroy one activity and launch another mid-test, which
 * replaces the shared controller and activity fields, so the base class's teardown acts on the
 * last one.
 */
package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.TextView;

import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.api.request.InitiateChatRequest;
import com.galderix.f2d.api.request.SendNotification;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.authentication.F2DLoginFrgament;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;
import com.galderix.f2d.fragment.dashboard.deals.DealsNearMeFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DChatScreenFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DProductDetailsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DRetailerDealsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Opening the app from a deep link or a chat notification, the offline-message service, location updates. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends F2DTestSupport {

    @Test
    public void deepLinkOpensTheDealForASignedInConsumer() throws Exception {
        // The retailer's login is not kept, so the consumer signed in next is the profile the app
        // starts with.
        int deal = postChatDeal(login("shop@f2d.test", "shop1234"), "Winter coat");
        signIn("consumer@f2d.test", "user1234");
        // The link's id query parameter carries the deal id that the app must route to the product
        // details screen.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://f2d.test/deal?id=" + deal)));
        // Matching the shown title as well as the screen type proves the details were loaded for
        // this deal, not just opened.
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment && shownTitle().equals("Winter coat"));
    }

    /**
     * The link must be consumed once: after going back and leaving through the drawer, choosing
     * deals again shows the list instead of reopening the linked deal; the second half checks the
     * same for a retailer opened from notification extras.
     */
    @Test
    public void aDealLinkOpensItsDealOnceSoDealsFromTheDrawerShowTheList() throws Exception {
        int deal = postChatDeal(login("shop@f2d.test", "shop1234"), "Winter coat");
        signIn("consumer@f2d.test", "user1234");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://f2d.test/deal?id=" + deal)));
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment);
        // Back from the linked deal has to land on the consumer's deal list.
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        drawer(R.id.consumer_settings);
        drawer(R.id.consumer_deals);
        assertTrue(childScreen() instanceof DealsNearMeFragment);

        // A separate login, not kept, gives the consumer's token and id for the room while the
        // consumer's activity is still running.
        F2DLaunchBean consumer = login("consumer@f2d.test", "user1234");
        String room = openRoom(consumer, deal);
        // The consumer's activity is torn down here because the next launch overwrites the
        // controller and the teardown would never reach it.
        controller.pause().stop().destroy();
        signIn("shop@f2d.test", "shop1234");
        // dealid, roomid, room and senderid are the extras the notification path reads; senderid
        // is the consumer who wrote.
        launch(new Intent().putExtra("dealid", deal + "").putExtra("roomid", room).putExtra("room", room)
                .putExtra("senderid", consumer.getUser().getId() + ""));
        waitFor(() -> childScreen() instanceof F2DChatScreenFragment);
        activity.onBackPressed();
        waitFor(() -> childScreen() instanceof F2DRetailerDealsFragment);
        drawer(R.id.retailer_settings);
        drawer(R.id.retailer_deals);
        // The retailer's list loads from the server behind the loading widget; waiting for it to
        // hide and idling once more lets the screen settle before the check.
        waitFor(() -> !activity.isLoadingWidgetShowing());
        idle();
        assertTrue(childScreen() instanceof F2DRetailerDealsFragment);
    }

    /**
     * No one is signed in, so the link arrives while the login screen shows, and the deal must
     * open once the login completes.
     */
    @Test
    public void deepLinkWhileSignedOutOpensTheDealAfterSignIn() throws Exception {
        int deal = postChatDeal(login("shop@f2d.test", "shop1234"), "Winter coat");
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://f2d.test/deal?id=" + deal)));
        signInOnTheLoginScreen();
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment && shownTitle().equals("Winter coat"));
    }

    @Test
    public void notificationExtrasOpenTheDealAndItsChatRoom() throws Exception {
        int deal = postChatDeal(login("shop@f2d.test", "shop1234"), "Winter coat");
        F2DLaunchBean consumer = signIn("consumer@f2d.test", "user1234");
        String room = openRoom(consumer, deal);
        Intent intent = new Intent()
                .putExtra("dealid", deal + "").putExtra("roomid", room).putExtra("room", room)
                .putExtra("senderid", login("shop@f2d.test", "shop1234").getUser().getId() + "");
        // The consumer is the kept profile here, and senderid names the retailer.
        launch(intent);
        assertOnDealChat(deal, room);
    }

    @Test
    public void aRetailersNotificationExtrasOpenTheChatRoomWithTheCustomersMessages() throws Exception {
        int deal = postChatDeal(login("shop@f2d.test", "shop1234"), "Winter coat");
        F2DLaunchBean consumer = login("consumer@f2d.test", "user1234");
        String room = openRoom(consumer, deal);
        // ChatJobsTest.Peer writes into the room as the consumer; waiting until its contents
        // include the text makes sure the server holds the message before the retailer's app
        // starts.
        ChatJobsTest.Peer peer = new ChatJobsTest.Peer(consumer);
        try {
            peer.say(Integer.parseInt(room), "Is size M in stock?");
            waitFor(() -> peer.contents().contains("Is size M in stock?"));
        } finally {
            // Closed in finally so the peer's connection ends even if the wait times out.
            peer.closeBlocking();
        }
        signIn("shop@f2d.test", "shop1234");
        launch(new Intent().putExtra("dealid", deal + "").putExtra("roomid", room).putExtra("room", room)
                .putExtra("senderid", consumer.getUser().getId() + ""));
        // The chat screen must show both the deal's title and the customer's earlier message.
        waitFor(() -> childScreen() instanceof F2DChatScreenFragment
                && texts(screen().getView()).containsAll(Arrays.asList("Winter coat", "Is size M in stock?")));
        // The room id from initiateChat must reach the chat fragment's arguments unchanged.
        assertEquals(room, childScreen().getArguments().getString("roomId"));
    }

    /**
     * The message is sent while the consumer is away; the consumer's sign-in then starts a service
     * whose handling posts one notification, and tapping it must open the deal's chat.
     */
    @Test
    public void offlineMessagesArePostedAsNotificationsThatOpenTheChat() throws Exception {
        int deal = postChatDeal(login("shop@f2d.test", "shop1234"), "Winter coat");
        F2DLaunchBean consumer = login("consumer@f2d.test", "user1234");
        String room = openRoom(consumer, deal);
        F2DLaunchBean retailer = login("shop@f2d.test", "shop1234");
        SendNotification note = new SendNotification();
        note.setMessage("Still interested?");
        note.setDeal(deal + "");
        note.setUser(consumer.getUser().getId() + "");
        note.setRoomid(room);
        note.setRoom(room);
        // The retailer addresses the offline message by deal, user and room; nothing is shown on
        // the device at this point.
        api(retailer).sendOfflineNotification(note).execute();

        // The fresh launch has no saved profile, so the login screen shows and sign-in goes
        // through the app's own form.
        launch();
        signInOnTheLoginScreen();
        waitFor(() -> screen() instanceof F2DDashBoardFragment);
        // Pausing puts the activity in the background before the recorded service intent is run.
        controller.pause();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The started service intent must carry the signed-in consumer's token in this extra.
        assertEquals(consumer.getToken(), service.getStringExtra("com.galderix.f2d.extra.token"));
        // Robolectric only records started services, so the IntentService is built from the
        // recorded intent and handleIntent runs its work on the test thread.
        Robolectric.buildIntentService(ChatIntentService.class, service).handleIntent();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification, for the one offline message, with the message as its content
        // text.
        assertEquals(1, posted.size());
        assertEquals("Still interested?", shadowOf(posted.get(0)).getContentText());

        controller.stop().destroy();
        // The notification's content intent is a PendingIntent; its saved intent is relaunched as
        // a tap on the notification would.
        launch(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        assertOnDealChat(deal, room);
    }

    /**
     * A fix delivered by the location manager after permissions are granted must become the app's
     * current location.
     */
    @Test
    public void aLocationUpdateBecomesTheCurrentLocation() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is on, so any update has to come through it.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Clearing the fix first means the asserted coordinates can only come from the simulated
        // update.
        F2DUtils.setCurrentLocation(null);
        launch();
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Granting in the shadow application and then calling onRequestPermissionsResult by hand
        // reproduces the user's answer to the permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity.onRequestPermissionsResult(0, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location utrecht = new Location(LocationManager.NETWORK_PROVIDER);
        utrecht.setLatitude(52.0894);
        utrecht.setLongitude(5.1101);
        // simulateLocation hands the fix to listeners registered with the manager; idling the main
        // looper lets the app process it.
        shadowOf(manager).simulateLocation(utrecht);
        idle();
        // A tolerance of 1e-9 demands the same coordinates, not merely a nearby point.
        assertEquals(52.0894, F2DUtils.getCurrentLocation().getLatitude(), 1e-9);
        assertEquals(5.1101, F2DUtils.getCurrentLocation().getLongitude(), 1e-9);
    }

    @Test
    public void approximateLocationAloneStartsUpdatesThatEndWithTheActivity() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        launch();
        // Coarse is granted and fine reported denied, so updates have to start on approximate
        // location alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(0,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Location utrecht = new Location(LocationManager.NETWORK_PROVIDER);
        utrecht.setLatitude(52.0894);
        utrecht.setLongitude(5.1101);
        shadowOf(manager).simulateLocation(utrecht);
        idle();
        assertEquals(52.0894, F2DUtils.getCurrentLocation().getLatitude(), 1e-9);

        // Destroying the activity must remove it from the manager's update listeners; controller
        // is nulled so the base class's teardown does not destroy it a second time.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(activity));
    }

    /**
     * Fills the login form's email and password and taps sign-in without idling; callers wait on
     * the screen that follows.
     */
    private void signInOnTheLoginScreen() {
        assertTrue(screen() instanceof F2DLoginFrgament);
        ((TextView) screen().getView().findViewById(R.id.f2d_field_email)).setText("consumer@f2d.test");
        ((TextView) screen().getView().findViewById(R.id.f2d_field_password)).setText("user1234");
        screen().getView().findViewById(R.id.f2d_button_signin).performClick();
    }

    /**
     * The chat fragment's arguments must carry this deal and room, and the product details screen
     * must also be present among the dashboard's child fragments, looked up by its class-name tag.
     */
    private void assertOnDealChat(int deal, String room) {
        waitFor(() -> childScreen() instanceof F2DChatScreenFragment);
        F2DBaseFragment chat = childScreen();
        assertEquals(deal + "", chat.getArguments().getString("dealId"));
        assertEquals(room, chat.getArguments().getString("roomId"));
        assertTrue(screen().getChildFragmentManager().findFragmentByTag(F2DProductDetailsFragment.class.getName()) != null);
    }

    /**
     * Throws if the child screen has no title view, so callers use it only after an instanceof
     * check that short-circuits.
     */
    private String shownTitle() {
        return ((TextView) childScreen().getView().findViewById(R.id.f2d_text_product_title)).getText().toString();
    }

    /** The consumer's chat room for the deal, as the product details screen's chat button opens it. */
    private String openRoom(F2DLaunchBean consumer, int deal) throws Exception {
        // Calls initiateChat as the consumer for the deal with user_deal 0 and returns the room id
        // the server answers with, used later for launch extras and chat messages.
        InitiateChatRequest request = new InitiateChatRequest();
        request.setDeal(deal);
        request.setUser_deal(0);
        return api(consumer).initiateChat(request).execute().body().getRoomId();
    }
}
