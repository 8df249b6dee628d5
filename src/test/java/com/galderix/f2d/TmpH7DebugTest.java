package com.galderix.f2d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galderix.f2d.activity.F2DMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TmpH7DebugTest extends F2DTestSupport {
    @Test
    public void debug() throws Exception {
        com.galderix.f2d.api.response.F2DLaunchBean shop = signIn("shop@f2d.test", "shop1234");
        com.galderix.f2d.api.request.CreateNewDealRequest deal = new com.galderix.f2d.api.request.CreateNewDealRequest();
        deal.setUser(shop.getUser().getId() + ""); deal.setTitle("Coat"); deal.setDescription("d"); deal.setPriceFrom("200");
        deal.setPriceTo("150"); deal.setCount("5"); deal.setDiscount("25"); deal.setExpiryDate("2099-12-31T18:0Z");
        deal.setStartDate("2024-1-1T9:0Z"); deal.setCategory("1"); deal.setPromotionType("1");
        deal.setStore(shop.getUser().getStore().getId() + ""); deal.setDistance(10); deal.setChat(true); deal.setDealing(true);
        new com.galderix.f2d.api.adapter.UserAdapter().getDataService(shop.getToken()).createNewDeal(deal).execute();
        signIn("consumer@f2d.test", "user1234");
        android.location.Location loc = new android.location.Location("network");
        loc.setLatitude(52.3731); loc.setLongitude(4.8926);
        com.galderix.f2d.Utils.F2DUtils.setCurrentLocation(loc);
        final Map<String, Integer> counts = new HashMap<>();
        final int[] n = {0};
        Looper.getMainLooper().setMessageLogging(s -> {
            if (!s.startsWith(">>>>>")) return;
            String k = s.replaceAll("@[0-9a-f]+", "").replaceAll("\\{[0-9a-f]+", "{");
            counts.merge(k, 1, Integer::sum);
            if (++n[0] == 5000) {
                StringBuilder b = new StringBuilder();
                counts.forEach((key, v) -> { if (v > 50) b.append(v).append(" ").append(key).append("\n"); });
                throw new RuntimeException("LOOP\n" + b);
            }
        });
        controller = Robolectric.buildActivity(F2DMainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://x/d?id=1"))).setup();
        activity = controller.get();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            System.out.println("DBGH7 step " + System.currentTimeMillis() + " " + i + " n=" + n[0] + " " + (screen() == null ? null : childScreen()));
        }
    }
}
