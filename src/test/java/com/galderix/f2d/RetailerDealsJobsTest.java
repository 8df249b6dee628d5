package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.CreateNewDealRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.fragment.dashboard.deals.F2DRetailerDealsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class RetailerDealsJobsTest extends F2DTestSupport {

    /** Posts a deal through the app's own service, as set-up for the list screens. */
    private void postDeal(F2DLaunchBean bean, String title, String from, String to, String discount, LocalDate expiry) throws Exception {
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
        r.setStartDate(LocalDate.now().minusDays(30) + "T09:00:00Z");
        r.setExpiryDate(expiry + "T18:00:00Z");
        r.setDistance(5);
        assertTrue(new UserAdapter().getDataService(bean.getToken()).createNewDeal(r).execute().isSuccessful());
    }

    @Test
    public void myDealsListsActiveAndInactiveDeals() throws Exception {
        F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        postDeal(shop, "Winter coat", "80", "60", "25", LocalDate.now().plusDays(10));
        postDeal(shop, "Old scarf", "20", "20", "0", LocalDate.now().minusDays(2));
        launch();
        waitFor(() -> childScreen() instanceof F2DRetailerDealsFragment
                && ((RecyclerView) activity.findViewById(R.id.f2d_list_inactive_deals)).getChildCount() > 0);
        System.out.println(texts(activity.getWindow().getDecorView()));
    }
}
