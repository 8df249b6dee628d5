/*
 * Robolectric tests of the deal chat. They cover opening a chat from deal details, from a
 * retailer's requests and from either tab of My Deal Chats, exchanging messages, and proposing,
 * countering, accepting and refusing a deal price. Setup calls the test server's REST API directly
 * through api(...) with beans from login or signIn, while the app itself is driven through its
 * views. A Peer WebSocket client plays the other user on the chat socket, and cleanUp closes it
 * after each test. Private fields of F2DChatScreenFragment and F2DChatsFragment are read by
 * reflection to tell when the chat socket is open and the room's deal state has arrived. Most
 * checks poll with waitFor because socket and REST answers arrive on other threads.
 */
package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.AskNewDealRequest;
import com.galderix.f2d.api.request.DealRequest;
import com.galderix.f2d.api.request.InitiateChatRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.DealChatDeatilsBean;
import com.galderix.f2d.api.response.deals.OfflineChatResponse;
import com.galderix.f2d.fragment.dashboard.deals.CustomomerdealRequestsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DChatScreenFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DChatsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DConsumerMyDealChatsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DDealRequestDetailsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DProductDetailsFragment;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.F2DServerState;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends F2DTestSupport {

    /**
     * Set only by tests that need the other side on the socket, and null otherwise, which cleanUp
     * checks.
     */
    private Peer peer;

    @After
    public void cleanUp() throws Exception {
        if (peer != null) {
            // closeBlocking waits for the close handshake, so no peer socket outlives its test.
            peer.closeBlocking();
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void consumerStartsAChatFromADealsDetails() throws Exception {
        F2DLaunchBean shop = login("shop@f2d.test", "shop1234");
        postChatDeal(shop, "Winter coat");
        openChatFromDealDetails();

        assertTrue(texts(screen().getView()).contains("Winter coat"));
        // Before any agreement the price text holds only the original price, with two spaces after
        // the label. An agreement adds a second line, as the counter-offer test shows.
        assertEquals("Original Price  \u20ac150.0", text(R.id.f2d_text_dealprice));
        DealChatDeatilsBean room = api(shop).getDealDeatils("1").execute().body();
        assertEquals("4", room.getUser());
        assertEquals(150.0, room.getDealPrice(), 0.001);
    }

    @Test
    public void retailerChatsWithTheCustomerWhoAskedOverTheSocket() throws Exception {
        F2DLaunchBean consumer = login("consumer@f2d.test", "user1234");
        ask(consumer, "Winter coat");
        // The retailer initiates the chat on deal id 1, the request that ask created, so the room
        // exists before the peer speaks in it.
        initiate(login("shop@f2d.test", "shop1234"), 1);
        peer = new Peer(consumer);
        peer.say(1, "Is size M in stock?");
        // Waits until the server broadcasts the line back to its own sender, so the message is
        // stored before the retailer opens the chat.
        waitFor(() -> peer.contents().contains("Is size M in stock?"));

        signIn("shop@f2d.test", "shop1234");
        launch();
        drawer(R.id.retailer_availability);
        waitFor(() -> childScreen() instanceof CustomomerdealRequestsFragment && list(R.id.f2d_list_chats).getChildCount() == 1);
        ((com.daimajia.swipe.SwipeLayout) list(R.id.f2d_list_chats).getChildAt(0).findViewById(R.id.swipe)).getSurfaceView().performClick();
        waitFor(() -> childScreen() instanceof F2DDealRequestDetailsFragment);
        assertTrue(toolbarItem(R.id.action_chat).isVisible());
        toolbar().getMenu().performIdentifierAction(R.id.action_chat, 0);
        waitFor(() -> childScreen() instanceof F2DChatScreenFragment && chatRows().size() == 1);
        // The screen shows the deal title and the other user's name after a " - " prefix.
        assertTrue(texts(screen().getView()).containsAll(Arrays.asList("Winter coat", " - Lotte Visser")));
        assertEquals("Is size M in stock?", bubble(0, false));

        ((EditText) view(R.id.f2d_field_chat)).setText("Yes, we have it");
        view(R.id.f2d_image_send).performClick();
        // The sent line must both appear as a second row and reach the peer through the server.
        waitFor(() -> chatRows().size() == 2 && peer.contents().contains("Yes, we have it"));
        assertEquals("Yes, we have it", bubble(1, true));

        peer.say(1, "Great, I'll come by");
        waitFor(() -> chatRows().size() == 3);
        assertEquals("Great, I'll come by", bubble(2, false));
    }

    @Test
    public void theDraftStaysThroughTheOthersMessagesAndADroppedConnection() throws Exception {
        F2DLaunchBean shop = login("shop@f2d.test", "shop1234");
        postChatDeal(shop, "Winter coat");
        openChatFromDealDetails();
        peer = new Peer(shop);
        EditText field = (EditText) view(R.id.f2d_field_chat);
        field.setText("Is it");
        peer.say(1, "Hello, can I help?");
        waitFor(() -> shownMessages().contains("Hello, can I help?"));
        // An incoming message adds a row without touching the draft in the field.
        assertEquals("Is it", field.getText().toString());

        field.setText("Is it warm?");
        view(R.id.f2d_image_send).performClick();
        // A successful send both shows the message and empties the field.
        waitFor(() -> shownMessages().contains("Is it warm?") && field.getText().toString().isEmpty());

        // The connection drops: sending does nothing and the text stays to be sent again.
        ((WebSocketClient) chatField("mWebSocketClient")).closeBlocking();
        field.setText("Still there?");
        view(R.id.f2d_image_send).performClick();
        // idle() lets any posted work run before the field is checked, so a late clear would still
        // be seen.
        idle();
        assertEquals("Still there?", field.getText().toString());
    }

    @Test
    public void consumerProposesAPriceAndAcceptsTheRetailersCounterOffer() throws Exception {
        F2DLaunchBean shop = login("shop@f2d.test", "shop1234");
        postChatDeal(shop, "Winter coat");
        openChatFromDealDetails();
        peer = new Peer(shop);

        // propose first checks the dialog's default price. It then waits until the message has
        // reached both the peer and the screen and the OK button is hidden.
        propose("120", "Lotte Visser");
        DealChatDeatilsBean room = api(shop).getDealDeatils("1").execute().body();
        // After a consumer's proposal only the user side has agreed, and the room's price is the
        // proposed one.
        assertTrue(room.getUserAgreed());
        assertFalse(room.getRetailerAgreed());
        assertEquals(120.0, room.getDealPrice(), 0.001);
        // The offline note is its own REST call, sent next to the chat message the peer already has.
        waitFor(() -> F2DServerState.pendingNotes(server, "shop@f2d.test") > 0);
        List<OfflineChatResponse.OfflineChat> notes = api(shop).getOfflineChat().execute().body().getResults();
        assertEquals("Lotte Visser proposes a deal price of 120.0 \u20ac", notes.get(0).getMessage());

        // The shop counters with 130 through the API and the peer, and counterOffer returns once
        // the refreshed room state brings the buttons back.
        counterOffer(shop, 130, "Sanne");
        view(R.id.f2d_layout_deal_ok).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText price = dialog.findViewById(R.id.f2d_field_price);
        // With a counter-offer pending, the dialog shows the other side's price with the field
        // disabled, so it can only be accepted or rejected.
        assertEquals("130.0", price.getText().toString());
        assertFalse(price.isEnabled());
        assertEquals("Please accept or reject final deal price",
                ((TextView) dialog.findViewById(R.id.alert_message1)).getText().toString());
        // The right button accepts the counter price here.
        dialog.findViewById(R.id.f2d_right_button).performClick();
        // The confirm answer and the refreshed room state arrive in either order; wait for both.
        waitFor(() -> text(R.id.f2d_text_dealprice).equals("Original Price  \u20ac150.0\nAgreed Price \u20ac130.0")
                && view(R.id.f2d_layout_deal_ok).getVisibility() == View.INVISIBLE
                && view(R.id.f2d_layout_deal_cancel).getVisibility() == View.INVISIBLE);
        // The server now holds both agreements and the counter price.
        room = api(shop).getDealDeatils("1").execute().body();
        assertTrue(room.getUserAgreed() && room.getRetailerAgreed());
        assertEquals(130.0, room.getDealPrice(), 0.001);
    }

    @Test
    public void aPriceWithADecimalCommaIsProposedAsThatPrice() throws Exception {
        F2DLaunchBean shop = login("shop@f2d.test", "shop1234");
        postChatDeal(shop, "Winter coat");
        openChatFromDealDetails();
        peer = new Peer(shop);
        view(R.id.f2d_layout_deal_ok).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.f2d_field_price)).setText("120,50");
        dialog.findViewById(R.id.f2d_right_button).performClick();
        waitFor(() -> peer.contents().contains("Lotte Visser proposes a deal price of 120.5 \u20ac"));
        assertEquals(120.5, api(shop).getDealDeatils("1").execute().body().getDealPrice(), 0.001);
    }

    @Test
    public void consumerOpensAChatFromMyDealChats() throws Exception {
        F2DLaunchBean shop = login("shop@f2d.test", "shop1234");
        F2DLaunchBean consumer = login("consumer@f2d.test", "user1234");
        // The consumer opens a chat on the shop's deal, using the id postChatDeal returns. The
        // shop then initiates on deal 2, the consumer's own request from ask.
        initiate(consumer, postChatDeal(shop, "Winter coat"));
        ask(consumer, "Rain boots");
        initiate(shop, 2);
        consumerAt(DAM_LAT, DAM_LNG, true);
        launch();
        drawer(R.id.consumer_deal_chats);
        waitFor(() -> childScreen() instanceof F2DConsumerMyDealChatsFragment && chatList(0).getChildCount() == 1);
        TabLayout tabs = (TabLayout) view(R.id.f2d_tabs_mychats);
        assertEquals("Retailer chats", tabs.getTabAt(0).getText().toString());
        assertEquals("My chats", tabs.getTabAt(1).getText().toString());
        // For a consumer, tab 0 lists the shop's deal and tab 1 the consumer's own request. Each
        // row's texts are the deal title followed by the other user's name.
        assertEquals(Arrays.asList("Winter coat", "Sanne de Vries"), texts(chatList(0).getChildAt(0)));

        tabs.getTabAt(1).select();
        // The second page's rows come from its own socket answer, so they are awaited after the
        // tab switch.
        waitFor(() -> chatList(1).getChildCount() == 1);
        assertEquals(Arrays.asList("Rain boots", "Sanne de Vries"), texts(chatList(1).getChildAt(0)));

        chatList(1).getChildAt(0).performClick();
        waitFor(this::chatReady);
        assertTrue(texts(screen().getView()).containsAll(Arrays.asList("Rain boots", " - Sanne de Vries")));
        assertEquals("Original Price  \u20ac90.0", text(R.id.f2d_text_dealprice));

        // back on the tab it was left on; switching tabs refreshes the other
        activity.onBackPressed();
        // chatList(1) is null while the pager rebuilds its pages, so it is checked before its rows
        // are counted.
        waitFor(() -> childScreen() instanceof F2DConsumerMyDealChatsFragment && chatList(1) != null
                && chatList(1).getChildCount() == 1 && !activity.isLoadingWidgetShowing());
        assertEquals(Arrays.asList("Rain boots", "Sanne de Vries"), texts(chatList(1).getChildAt(0)));
        ((TabLayout) view(R.id.f2d_tabs_mychats)).getTabAt(0).select();
        // The loading widget shows as soon as the tab switches and hides when the list answer
        // arrives.
        assertTrue(activity.isLoadingWidgetShowing());
        waitFor(() -> chatList(0).getChildCount() == 1 && !activity.isLoadingWidgetShowing());
        assertEquals(Arrays.asList("Winter coat", "Sanne de Vries"), texts(chatList(0).getChildAt(0)));
    }

    @Test
    public void eachTabOfMyDealChatsListensOnItsOwnPage() throws Exception {
        // Only the selected page holds a socket, so switching tabs moves it. listens reads each
        // page's private field to check this.
        initiate(login("consumer@f2d.test", "user1234"), postChatDeal(login("shop@f2d.test", "shop1234"), "Winter coat"));
        consumerAt(DAM_LAT, DAM_LNG, true);
        launch();
        drawer(R.id.consumer_deal_chats);
        waitFor(() -> childScreen() instanceof F2DConsumerMyDealChatsFragment && chatList(0).getChildCount() == 1
                && listens(0) && !listens(1));
        TabLayout tabs = (TabLayout) view(R.id.f2d_tabs_mychats);
        tabs.getTabAt(1).select();
        waitFor(() -> listens(1) && !listens(0));
        tabs.getTabAt(0).select();
        waitFor(() -> listens(0) && !listens(1));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void refusingACounterOfferResetsBothAgreementsToTheOriginalPrice() throws Exception {
        F2DLaunchBean consumer = login("consumer@f2d.test", "user1234");
        // signIn makes the shop the user the app starts as, while the consumer only gets a bean
        // for API calls and the peer.
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        initiate(consumer, postChatDeal(shop, "Winter coat"));
        launch();
        // For a retailer the requests entry opens My Deal Chats, where tab 0 holds the chats on
        // the retailer's own deals.
        drawer(R.id.retailer_requests);
        waitFor(() -> childScreen() instanceof F2DConsumerMyDealChatsFragment && chatList(0).getChildCount() == 1);
        chatList(0).getChildAt(0).performClick();
        waitFor(this::chatReady);
        peer = new Peer(consumer);
        propose("120", "Sanne");
        // The shop proposes 120 in the app, then the consumer counters with 110 through the API
        // and the peer.
        counterOffer(consumer, 110, "Lotte Visser");

        view(R.id.f2d_layout_deal_cancel).performClick();
        waitFor(() -> peer.contents().contains("Sanne rejected the deal price of 110.0 \u20ac"));
        DealChatDeatilsBean room = api(shop).getDealDeatils("1").execute().body();
        assertFalse(room.getUserAgreed());
        assertFalse(room.getRetailerAgreed());
        // Refusing resets both agreement flags and returns the room price to the original 150.0.
        // The peer receives the rejection text with the refused price.
        assertEquals(150.0, room.getDealPrice(), 0.001);
    }

    @Test
    public void aDeletedDealsChatCannotBeWrittenIn() throws Exception {
        F2DLaunchBean shop = login("shop@f2d.test", "shop1234");
        initiate(login("consumer@f2d.test", "user1234"), postChatDeal(shop, "Winter coat"));
        // The deal is deleted through the API before launch, yet its chat is still listed and can
        // be opened.
        assertTrue(api(shop).DeleteMyDeal("1").execute().isSuccessful());
        consumerAt(DAM_LAT, DAM_LNG, true);
        launch();
        drawer(R.id.consumer_deal_chats);
        waitFor(() -> childScreen() instanceof F2DConsumerMyDealChatsFragment && chatList(0).getChildCount() == 1);
        chatList(0).getChildAt(0).performClick();
        waitFor(this::chatReady);

        // A deleted deal's chat disables the field and the send button, puts the notice into the
        // field's text and hides both deal buttons.
        assertFalse(view(R.id.f2d_field_chat).isEnabled());
        assertFalse(view(R.id.f2d_image_send).isEnabled());
        assertEquals("This deal has been deleted.", text(R.id.f2d_field_chat));
        assertEquals(View.INVISIBLE, view(R.id.f2d_layout_deal_ok).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.f2d_layout_deal_cancel).getVisibility());
    }

    @Test
    public void offlineTheDealButtonsWaitForTheRoomsDealState() throws Exception {
        initiate(login("consumer@f2d.test", "user1234"), postChatDeal(login("shop@f2d.test", "shop1234"), "Winter coat"));
        consumerAt(DAM_LAT, DAM_LNG, true);
        launch();
        drawer(R.id.consumer_deal_chats);
        waitFor(() -> childScreen() instanceof F2DConsumerMyDealChatsFragment && chatList(0).getChildCount() == 1);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info makes the app see no connection, so opening the chat shows the
        // Internet_Down alert.
        shadowOf(network).setActiveNetworkInfo(null);
        chatList(0).getChildAt(0).performClick();
        waitFor(() -> childScreen() instanceof F2DChatScreenFragment && alert() != null);
        assertEquals(activity.getString(R.string.Internet_Down), alert());
        dismissAlert();

        view(R.id.f2d_layout_deal_cancel).performClick();
        view(R.id.f2d_layout_deal_ok).performClick();
        idle();
        // Without the room's deal state both deal buttons do nothing: no dialog is left showing
        // and the chat screen stays.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(childScreen() instanceof F2DChatScreenFragment);
    }

    @Test
    public void aRetailersRequestsOpenOnlyWithAStoreAndAContractThatHasChat() throws Exception {
        signIn("shop2@f2d.test", "shop1234");
        launch();
        drawer(R.id.retailer_requests);
        // This retailer has no contract with chat, so the requests entry only shows
        // no_contract_alert.
        waitFor(() -> activity.getString(R.string.no_contract_alert).equals(alert()));
        dismissAlert();
        controller.pause().stop().destroy();

        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        initiate(login("consumer@f2d.test", "user1234"), postChatDeal(shop, "Winter coat"));
        launch();
        drawer(R.id.retailer_requests);
        waitFor(() -> childScreen() instanceof F2DConsumerMyDealChatsFragment && chatList(0).getChildCount() == 1);
        TabLayout tabs = (TabLayout) view(R.id.f2d_tabs_mychats);
        // For a retailer the tab order is reversed from a consumer's: My chats comes first and
        // Customer chats second. The row names the consumer.
        assertEquals("My chats", tabs.getTabAt(0).getText().toString());
        assertEquals("Customer chats", tabs.getTabAt(1).getText().toString());
        assertEquals(Arrays.asList("Winter coat", "Lotte Visser"), texts(chatList(0).getChildAt(0)));
        controller.pause().stop().destroy();

        // Clearing the store in the stored profile makes the same entry answer with the
        // store-setup alert instead.
        shop.getUser().setStore(null);
        F2DApplication.setUserProfile(shop);
        launch();
        drawer(R.id.retailer_requests);
        waitFor(() -> alert() != null);
        assertEquals("Please Contact customer support to setup the store to you", alert());
    }

    // ------------------------------------------------------------------ helpers

    /** The consumer at Dam Square opens the first deal near them and taps the chat action. */
    private void openChatFromDealDetails() throws Exception {
        consumerAt(DAM_LAT, DAM_LNG, true);
        launch();
        // list(...) is null until the deals screen is shown, hence the null check before counting
        // rows.
        waitFor(() -> list(R.id.f2d_list_deals) != null && list(R.id.f2d_list_deals).getChildCount() > 0);
        list(R.id.f2d_list_deals).getChildAt(0).performClick();
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment);
        assertTrue(toolbarItem(R.id.action_chat).isVisible());
        toolbar().getMenu().performIdentifierAction(R.id.action_chat, 0);
        // The OK button is awaited too, since the deal buttons only appear once the room's deal
        // state has arrived.
        waitFor(() -> chatReady() && view(R.id.f2d_layout_deal_ok).getVisibility() == View.VISIBLE);
    }

    /**
     * The chat screen is shown and both of its opening answers are in: the room's deal state
     * (which the price dialog and the refuse button read) and the open chat socket (which sends).
     */
    private boolean chatReady() {
        if (!(childScreen() instanceof F2DChatScreenFragment) || roomShown() == null) {
            return false;
        }
        // The socket comes from the screen's current private field, so a client that is closed or
        // not yet created counts as not ready.
        WebSocketClient socket = (WebSocketClient) chatField("mWebSocketClient");
        return socket != null && socket.isOpen();
    }

    /** The room's deal state as the chat screen last got it from the server (null before the answer). */
    private DealChatDeatilsBean roomShown() {
        return (DealChatDeatilsBean) chatField("dealChatDeatilsBean");
    }

    /**
     * Reads a private field by name from the chat screen shown as the child screen. A missing
     * field fails the test as an AssertionError instead of a checked exception.
     */
    private Object chatField(String name) {
        try {
            Field field = F2DChatScreenFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(childScreen());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Proposes a price in the OK button's dialog; the user's buttons go once the server has it. */
    private void propose(String amount, String name) {
        view(R.id.f2d_layout_deal_ok).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText price = dialog.findViewById(R.id.f2d_field_price);
        // The dialog starts at the original price 150.0 while no counter-offer is pending.
        assertEquals("150.0", price.getText().toString());
        price.setText(amount);
        dialog.findViewById(R.id.f2d_right_button).performClick();
        // The app prints the price as a double, so the expected text adds ".0": "120" gives "120.0
        // €". This only works for whole amounts.
        String message = name + " proposes a deal price of " + amount + ".0 \u20ac";
        waitFor(() -> peer.contents().contains(message) && shownMessages().contains(message)
                && view(R.id.f2d_layout_deal_ok).getVisibility() == View.INVISIBLE);
    }

    /** The other side proposes another price in their app: the confirm_deal call and the chat message it sends. */
    private void counterOffer(F2DLaunchBean other, double amount, String name) throws Exception {
        DealRequest request = new DealRequest();
        // The other side's role sets the flags. A consumer sends is_user and user_agreed as true,
        // while a retailer sends only retailer_agreed as true.
        request.setIs_user(other.getUser().isConsumer());
        request.setUser_agreed(other.getUser().isConsumer());
        request.setRetailer_agreed(!other.getUser().isConsumer());
        request.setDeal_price(amount);
        assertTrue(api(other).postDeal("1", request).execute().isSuccessful());
        // amount is a double, so 130 prints as "130.0" in the message, the same form the app
        // writes.
        String message = name + " proposes a deal price of " + amount + " \u20ac";
        peer.say(1, message);
        // The buttons come back with the refreshed room state, which the dialog and refuse then read.
        waitFor(() -> shownMessages().contains(message) && view(R.id.f2d_layout_deal_ok).getVisibility() == View.VISIBLE
                && Math.abs(roomShown().getDealPrice() - amount) < 0.001);
    }

    /** A consumer's deal request at Dam Square, as the request screen posts it. */
    private void ask(F2DLaunchBean consumer, String title) throws Exception {
        AskNewDealRequest request = new AskNewDealRequest();
        request.setTitle(title);
        request.setDescription(title + ", size M");
        request.setPriceFrom("40");
        request.setPriceTo("90");
        request.setCategory("1");
        request.setIsAvailable(true);
        assertTrue(api(consumer).askNewDeal("52.3731", "4.8926", request).execute().isSuccessful());
    }

    /** Starts the chat about a deal as the given user, as the chat buttons do. */
    private void initiate(F2DLaunchBean who, int deal) throws Exception {
        InitiateChatRequest request = new InitiateChatRequest();
        request.setDeal(deal);
        // user_deal is 0 when a consumer initiates and 1 when a retailer does.
        request.setUser_deal(who.getUser().isConsumer() ? 0 : 1);
        assertTrue(api(who).initiateChat(request).execute().isSuccessful());
    }

    /** The list of the given page of My Deal Chats, as the pager shows it (found by the pager's tag). */
    private RecyclerView chatList(int page) {
        // Pages are found by the tag FragmentPagerAdapter gives them: "android:switcher:", the
        // pager id and the position. A page not created yet, or one without a view, yields null.
        android.support.v4.app.Fragment shown = childScreen().getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.f2d_viewpager_mychats + ":" + page);
        View pageView = shown == null ? null : shown.getView();
        return pageView == null ? null : (RecyclerView) pageView.findViewById(R.id.f2d_list_chats);
    }

    /** Whether the given page of My Deal Chats, as the pager shows it, holds the chat-list socket. */
    private boolean listens(int page) {
        try {
            Field socket = F2DChatsFragment.class.getDeclaredField("mWebSocketClient");
            socket.setAccessible(true);
            // True while that page's mWebSocketClient is set, that is, from connectWebSocket until
            // disconnectWebSocket.
            return socket.get(childScreen().getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.f2d_viewpager_mychats + ":" + page)) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The rows of the chat screen's message list that are laid out. */
    private List<View> chatRows() {
        // The chat screen's message list reuses the f2d_list_deals id.
        RecyclerView rows = list(R.id.f2d_list_deals);
        List<View> out = new ArrayList<>();
        // Returns only the children that are laid out, so with more messages than fit on screen,
        // index 0 may not be the first message.
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(rows.getChildAt(i));
        }
        return out;
    }

    /** The texts of the chat screen's message rows that are laid out, either side. */
    private List<String> shownMessages() {
        List<String> out = new ArrayList<>();
        for (View row : chatRows()) {
            // Each row holds both sides. A visible consumer side marks one's own message, and
            // otherwise the retailer side holds the text.
            boolean mine = row.findViewById(R.id.f2d_layout_consumer).getVisibility() == View.VISIBLE;
            out.add(((TextView) row.findViewById(mine ? R.id.f2d_text_consumer_chat : R.id.f2d_text_retailer_chat)).getText().toString());
        }
        return out;
    }

    /** The text of a message row: one's own messages show on the "consumer" side, the other's on the "retailer" side. */
    private String bubble(int row, boolean mine) {
        View shown = chatRows().get(row).findViewById(mine ? R.id.f2d_layout_consumer : R.id.f2d_layout_retailer);
        // Asserts that the requested side is the visible one, so a message shown on the wrong side
        // fails here.
        assertEquals(View.VISIBLE, shown.getVisibility());
        return ((TextView) shown.findViewById(mine ? R.id.f2d_text_consumer_chat : R.id.f2d_text_retailer_chat)).getText().toString();
    }

    private android.view.MenuItem toolbarItem(int id) {
        return toolbar().getMenu().findItem(id);
    }

    /** A second chat client, speaking the app's JSON on the chat socket for the other user. */
    static class Peer extends WebSocketClient {
        /**
         * Written on the client's socket thread and read by waitFor on the test thread, hence the
         * copy-on-write list.
         */
        final List<JsonObject> received = new CopyOnWriteArrayList<>();

        Peer(F2DLaunchBean who) throws Exception {
            super(new URI(UserAdapter.CHAT_URL + "?token=" + who.getToken()));
            // Connects during construction and fails the test if the handshake does not finish
            // within five seconds.
            assertTrue(connectBlocking(5, TimeUnit.SECONDS));
        }

        /** The contents of the messages the server broadcast to this client. */
        List<String> contents() {
            List<String> out = new ArrayList<>();
            for (JsonObject o : received) {
                // Only "message" frames count, and answers to any other command are skipped.
                if (o.get("command").getAsString().equals("message")) {
                    out.add(o.getAsJsonObject("response").get("content").getAsString());
                }
            }
            return out;
        }

        void say(int room, String text) {
            // The content is sent as base64 of its UTF-8 bytes, so quotes or newlines in the text
            // cannot break the hand-built JSON. The channel id is sent as a string.
            send("{\"command\": \"message\", \"channel\": \"" + room + "\", \"content\": \""
                    + BaseEncoding.base64().encode(text.getBytes(StandardCharsets.UTF_8)) + "\"}");
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            received.add(JsonParser.parseString(message).getAsJsonObject());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
