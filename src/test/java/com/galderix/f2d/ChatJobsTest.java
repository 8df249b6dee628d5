package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.AskNewDealRequest;
import com.galderix.f2d.api.request.CreateNewDealRequest;
import com.galderix.f2d.api.request.DealRequest;
import com.galderix.f2d.api.request.InitiateChatRequest;
import com.galderix.f2d.api.request.LoginUserRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.DealChatDeatilsBean;
import com.galderix.f2d.api.response.deals.OfflineChatResponse;
import com.galderix.f2d.api.service.UserService;
import com.galderix.f2d.fragment.dashboard.deals.CustomomerdealRequestsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DChatScreenFragment;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends F2DTestSupport {

    private Peer peer;

    @After
    public void closePeer() throws Exception {
        if (peer != null) {
            peer.closeBlocking();
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void consumerStartsAChatFromADealsDetails() throws Exception {
        F2DLaunchBean shop = login("shop@f2d.test", "shop1234");
        postDeal(shop, "Winter coat");
        openChatFromDealDetails();

        assertTrue(texts(screen().getView()).contains("Winter coat"));
        assertEquals("Original Price  \u20ac150.0", text(R.id.f2d_text_dealprice));
        DealChatDeatilsBean room = api(shop).getDealDeatils("1").execute().body();
        assertEquals("4", room.getUser());
        assertEquals(150.0, room.getDealPrice(), 0.001);
    }

    // ------------------------------------------------------------------ helpers

    /** The consumer at Dam Square opens the first deal near them and taps the chat action. */
    private void openChatFromDealDetails() throws Exception {
        consumerAtDam();
        launch();
        waitFor(() -> list(R.id.f2d_list_deals) != null && list(R.id.f2d_list_deals).getChildCount() > 0);
        list(R.id.f2d_list_deals).getChildAt(0).performClick();
        waitFor(() -> childScreen() instanceof F2DProductDetailsFragment);
        System.out.println("DBG details " + System.currentTimeMillis() + " chat=" + toolbarItem(R.id.action_chat).isVisible());
        idle();
        System.out.println("DBG idle " + System.currentTimeMillis() + " chat=" + toolbarItem(R.id.action_chat).isVisible());
        toolbar().getMenu().performIdentifierAction(R.id.action_chat, 0);
        waitFor(() -> childScreen() instanceof F2DChatScreenFragment
                && view(R.id.f2d_layout_deal_ok).getVisibility() == View.VISIBLE);
    }

    private F2DLaunchBean login(String email, String password) throws Exception {
        LoginUserRequest request = new LoginUserRequest();
        request.setEmail(email);
        request.setPassword(password);
        return new UserAdapter().getUserService().loginUser(request).execute().body();
    }

    private UserService api(F2DLaunchBean who) {
        return new UserAdapter().getDataService(who.getToken());
    }

    /** Posts a chat-enabled deal that allows dealing (150, was 200), as the retailer's new-deal screen does. */
    private int postDeal(F2DLaunchBean retailer, String title) throws Exception {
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

    /** The signed-in consumer at Dam Square with location on, as F2DMainActivity's onLocationChanged leaves it. */
    private void consumerAtDam() throws Exception {
        signIn("consumer@f2d.test", "user1234");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.3731);
        location.setLongitude(4.8926);
        F2DUtils.setCurrentLocation(location);
    }

    private Toolbar toolbar() {
        return screen().getView().findViewById(R.id.toolbar);
    }

    private android.view.MenuItem toolbarItem(int id) {
        return toolbar().getMenu().findItem(id);
    }

    private View view(int id) {
        return childScreen().getView().findViewById(id);
    }

    private RecyclerView list(int id) {
        return childScreen() == null || childScreen().getView() == null ? null : (RecyclerView) view(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A second chat client, speaking the app's JSON on the chat socket for the other user. */
    static class Peer extends WebSocketClient {
        final List<JsonObject> received = new CopyOnWriteArrayList<>();

        Peer(F2DLaunchBean who) throws Exception {
            super(new URI(UserAdapter.CHAT_URL + "?token=" + who.getToken()));
            assertTrue(connectBlocking(5, TimeUnit.SECONDS));
        }

        void say(int room, String text) {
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
