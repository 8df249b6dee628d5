/*
 * Robolectric tests of the Facebook and Twitter sign-in buttons on the login screen, driving each
 * provider's account through system properties. Each test sets the account properties and launches
 * the app, then clicks a provider button, waits for the deals screen and checks both the signed-in
 * user and the server's stored profile. Some tests register an account through the user service
 * first, so the sign-in finds an existing match. The after-method clears every property and the
 * SDK statics so no account carries over into the next test.
 */
package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.RegisterUserRequest;
import com.galderix.f2d.fragment.authentication.F2DLoginFrgament;
import com.galderix.f2d.fragment.dashboard.deals.DealsNearMeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.F2DServerState;

/** Sign-in through the Facebook and Twitter stand-ins, whose account comes from system properties. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInJobsTest extends F2DTestSupport {

    @After
    public void forgetAccounts() {
        // All eight keys are cleared, including optional ones such as the Twitter email, which a
        // test may not set; a leftover email would skip the email dialog in a later test.
        for (String key : new String[]{"f2d.facebook.id", "f2d.facebook.first_name", "f2d.facebook.last_name",
                "f2d.facebook.email", "f2d.twitter.id", "f2d.twitter.name", "f2d.twitter.email", "f2d.twitter.image"}) {
            System.clearProperty(key);
        }
        // The SDKs' signed-in state lives in statics, which outlast a test; the next test is a fresh install.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @Test
    public void facebookSignInRegistersAnUnknownAccount() {
        facebookAccount("10001", "Daan", "Mulder", "daan@f2d.test");
        // The account properties are set before launch, so the provider reads them on the first
        // click.
        launch();
        clickOnScreen(R.id.f2d_button_facebook);
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        assertEquals("daan@f2d.test", F2DApplication.getUserProfile().getUser().getEmail());
        // The expected profile carries the Facebook first and last name under the Facebook email.
        assertEquals("Daan Mulder null", F2DServerState.profile(server, "daan@f2d.test"));
    }

    @Test
    public void facebookSignInSignsInAKnownAccountAndACancelStaysOnLogin() throws Exception {
        // The first click happens with no Facebook properties set, so the sign-in does not
        // complete and the app must stay on login with no spinner and no user.
        launch();
        clickOnScreen(R.id.f2d_button_facebook);
        assertTrue(screen() instanceof F2DLoginFrgament);
        assertFalse(activity.isLoadingWidgetShowing());
        assertNull(F2DApplication.getUserProfile());

        RegisterUserRequest known = new RegisterUserRequest();
        known.setFirstName("Daan");
        known.setLastName("Mulder");
        known.setEmail("daan@f2d.test");
        known.setFacebook_id("10001");
        new UserAdapter().getUserService().registerUser(known).execute();
        // The same Facebook id but a different name and email: the sign-in must resolve to the
        // account registered above, not register a new one.
        facebookAccount("10001", "Other", "Name", "other@f2d.test");
        clickOnScreen(R.id.f2d_button_facebook);
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        assertEquals("daan@f2d.test", F2DApplication.getUserProfile().getUser().getEmail());
        // No profile under the new email proves the known account was reused.
        assertNull(F2DServerState.profile(server, "other@f2d.test"));
    }

    @Test
    public void twitterSignInAsksAnUnknownAccountForItsEmailAndRegistersIt() {
        // With no email given, the app must ask for one in a dialog before registering.
        twitterAccount("777", "fleur_nl", null);
        launch();
        clickOnScreen(R.id.f2d_button_twitter);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.f2d_field_email)).setText("fleur@f2d.test");
        // The right button confirms the dialog and continues registration with the typed email.
        dialog.findViewById(R.id.f2d_right_button).performClick();
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        // The account image was set with the normal suffix, so the stored image shows the app
        // swapping it for the bigger variant.
        assertEquals("https://pbs.twimg.com/fleur_bigger.jpg", F2DApplication.getUserProfile().getUser().getProfileImage());
        // The expected profile matches the shape the next test registers by hand, with the Twitter
        // name as first name and a single space as last name.
        assertEquals("fleur_nl   null", F2DServerState.profile(server, "fleur@f2d.test"));
    }

    @Test
    public void twitterSignInSignsInAKnownAccount() throws Exception {
        RegisterUserRequest known = new RegisterUserRequest();
        known.setFirstName("fleur_nl");
        known.setLastName(" ");
        known.setEmail("fleur@f2d.test");
        known.setTwitter_id("777");
        // The account is registered before launch, so the first Twitter click finds it by its
        // Twitter id.
        new UserAdapter().getUserService().registerUser(known).execute();
        twitterAccount("777", "fleur_nl", "fleur@f2d.test");
        launch();
        clickOnScreen(R.id.f2d_button_twitter);
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        assertEquals("fleur@f2d.test", F2DApplication.getUserProfile().getUser().getEmail());
    }

    private void facebookAccount(String id, String first, String last, String email) {
        System.setProperty("f2d.facebook.id", id);
        System.setProperty("f2d.facebook.first_name", first);
        System.setProperty("f2d.facebook.last_name", last);
        System.setProperty("f2d.facebook.email", email);
    }

    private void twitterAccount(String id, String name, String email) {
        System.setProperty("f2d.twitter.id", id);
        System.setProperty("f2d.twitter.name", name);
        // Skipping the property when the email is null is what makes the sign-in fall back to the
        // email dialog.
        if (email != null) {
            System.setProperty("f2d.twitter.email", email);
        }
        System.setProperty("f2d.twitter.image", "https://pbs.twimg.com/fleur_normal.jpg");
    }
}
