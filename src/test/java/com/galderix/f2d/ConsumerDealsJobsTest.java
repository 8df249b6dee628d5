package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.CreateNewDealRequest;
import com.galderix.f2d.api.request.LoginUserRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.fragment.dashboard.deals.DealsNearMeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsumerDealsJobsTest extends F2DTestSupport {

    /** Dam Square, Amsterdam: stores 1 and 3 lie within the consumer's 10 km, store 2 (Utrecht) does not. */
    private static final double DAM_LAT = 52.3731, DAM_LNG = 4.8926;

    /** Posts a deal as the retailer, through the call the retailer's new-deal screen makes. */
    private void postDeal(String email, String password, String title, String from, String to, String discount,
                          String category, int promotion) throws Exception {
        LoginUserRequest login = new LoginUserRequest();
        login.setEmail(email);
        login.setPassword(password);
        F2DLaunchBean retailer = new UserAdapter().getUserService().loginUser(login).execute().body();
        CreateNewDealRequest deal = new CreateNewDealRequest();
        deal.setUser(retailer.getUser().getId() + "");
        deal.setTitle(title);
        deal.setDescription(title + " for less");
        deal.setPriceFrom(from);
        deal.setPriceTo(to);
        deal.setCount("5");
        deal.setDiscount(discount);
        deal.setExpiryDate("2099-12-31T18:0Z");
        deal.setStartDate("2024-1-1T9:0Z");
        deal.setCategory(category);
        deal.setPromotionType(promotion + "");
        deal.setStore(retailer.getUser().getStore().getId() + "");
        deal.setDistance(10);
        deal.setChat(true);
        deal.setDealing(true);
        assertTrue(new UserAdapter().getDataService(retailer.getToken()).createNewDeal(deal).execute().isSuccessful());
    }

    /** A consumer at Dam Square with location on, as F2DMainActivity's onLocationChanged leaves it. */
    private void consumerAtDam(boolean locationOn) throws Exception {
        signIn("consumer@f2d.test", "user1234");
        LocationManager manager = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(DAM_LAT);
        location.setLongitude(DAM_LNG);
        F2DUtils.setCurrentLocation(location);
    }

    private RecyclerView dealsList() {
        return childScreen().getView().findViewById(R.id.f2d_list_deals);
    }

    /** The texts of the list's rows that are laid out. */
    private List<List<String>> rows() {
        RecyclerView list = dealsList();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private boolean dealsShown() {
        RecyclerView list = dealsList();
        return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getChildCount() > 0;
    }

    @Test
    public void dealsNearMeListsTheDealsWithinTheRadiusNearestFirst() throws Exception {
        postDeal("food@f2d.test", "food1234", "Pancakes", "10", "7.5", "25", "4", 1);
        postDeal("shop@f2d.test", "shop1234", "Winter coat", "200", "150", "25", "1", 3);
        postDeal("shop2@f2d.test", "shop1234", "Utrecht scarf", "20", "10", "50", "1", 1);
        consumerAtDam(true);
        launch();
        assertTrue(childScreen() instanceof DealsNearMeFragment);
        waitFor(this::dealsShown);

        List<List<String>> rows = rows();
        assertEquals(2, rows.size());
        System.out.println(rows);
        assertEquals("Kalverstraat 10", rows.get(0).get(0));
        assertTrue(rows.get(0).contains("Winter coat"));
        assertTrue(rows.get(0).contains("€150.00"));
        assertTrue(rows.get(0).contains("25%"));
        assertTrue(rows.get(0).contains("31 Dec 2099"));
        assertEquals("Rokin 75", rows.get(1).get(0));
    }
}
