/*
 * Robolectric tests that drive the authentication screens against a test server, covering the
 * splash, email sign-in, sign-up with and without a picture, password reset and logout. Each test
 * starts the activity with launch() and acts on the views of screen() or childScreen(). It uses
 * waitFor to poll until asynchronous answers land. Server-side effects, such as registered device
 * tokens and stored profiles, are checked through F2DServerState on the shared server.
 * F2DApplication's user profile shows what the app kept. Calling signIn before launch makes the
 * splash find a signed-in user.
 */
package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.galderix.f2d.fragment.authentication.F2DForgotPasswordFragment;
import com.galderix.f2d.fragment.authentication.F2DLoginFrgament;
import com.galderix.f2d.fragment.authentication.F2DRegistrationFragment;
import com.galderix.f2d.fragment.dashboard.deals.DealsNearMeFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DRetailerDealsFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import server.F2DServerState;

@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest extends F2DTestSupport {

    @Test
    public void splashOpensLoginWhenNobodyIsSignedIn() {
        launch();
        // With no stored profile the splash lands on login within launch(), so no waitFor is
        // needed.
        assertTrue(screen() instanceof F2DLoginFrgament);
    }

    @Test
    public void splashOpensTheDashboardOfTheStoredRoleAndRegistersTheDevice() throws Exception {
        // The stored role picks the dashboard: a consumer gets DealsNearMeFragment as the child
        // screen, and a retailer later gets F2DRetailerDealsFragment.
        signIn("consumer@f2d.test", "user1234");
        launch();
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        // The app registers its Firebase token with the server asynchronously, so the test waits
        // until the server lists that token for this email.
        String device = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> F2DServerState.devices(server, "consumer@f2d.test").contains(device));

        // The activity is torn down completely so that the next launch runs the splash again, this
        // time for the retailer.
        controller.pause().stop().destroy();
        signIn("shop@f2d.test", "shop1234");
        launch();
        waitFor(() -> childScreen() instanceof F2DRetailerDealsFragment);
    }

    @Test
    public void emailSignInOpensTheDashboard() {
        launch();
        type(R.id.f2d_field_email, "consumer@f2d.test");
        type(R.id.f2d_field_password, "user1234");
        clickOnScreen(R.id.f2d_button_signin);
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        // The profile kept in F2DApplication must belong to the account that just signed in.
        assertEquals("consumer@f2d.test", F2DApplication.getUserProfile().getUser().getEmail());
    }

    @Test
    public void emailSignInRejectsWrongPasswordAndInvalidFields() {
        launch();
        type(R.id.f2d_field_email, "consumer@f2d.test");
        type(R.id.f2d_field_password, "wrong");
        clickOnScreen(R.id.f2d_button_signin);
        // A wrong password is refused by the server, so its alert arrives after a round trip and
        // needs waitFor.
        waitFor(() -> alert() != null);
        assertEquals(activity.getString(R.string.Login_Incorrect), alert());
        dismissAlert();

        // Each row holds the email, the password and the expected alert text. These inputs are
        // refused before any request, so the alert is read at once and the loading widget must not
        // be showing.
        String[][] cases = {
                {"", "user1234", activity.getString(R.string.Password_Reset_Success_Message)},
                {"consumer", "user1234", activity.getString(R.string.Password_Reset_LocalFailure_Message)},
                {"consumer@f2d.test", "", activity.getString(R.string.Password_incorrect)}};
        for (String[] c : cases) {
            type(R.id.f2d_field_email, c[0]);
            type(R.id.f2d_field_password, c[1]);
            clickOnScreen(R.id.f2d_button_signin);
            assertEquals(c[2], alert());
            assertFalse(activity.isLoadingWidgetShowing());
            dismissAlert();
        }
        // After all the refusals no profile is stored and the login screen is still on top.
        assertNull(F2DApplication.getUserProfile());
        assertTrue(screen() instanceof F2DLoginFrgament);
    }

    @Test
    public void signUpWithAPictureSignsInOnTheDashboard() throws Exception {
        launch();
        clickOnScreen(R.id.f2d_button_signup_email);
        waitFor(() -> screen() instanceof F2DRegistrationFragment);
        File picture = new File(activity.getCacheDir(), "me.png");
        // Writes an 8 by 8 RGB PNG named me.png into the cache directory for the gallery to
        // return.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The storage read permission is granted in the shadow application before the gallery
        // button is clicked, so the app goes on to start a picker for a result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        clickOnScreen(R.id.f2d_button_gallery);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's intent is answered with RESULT_OK and the file's URI, as a real gallery
        // pick would be.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        fillSignUp("Noor", "Smit", "noor@f2d.test", "noor1234");
        clickOnScreen(R.id.f2d_button_signup);
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        assertEquals("noor@f2d.test", F2DApplication.getUserProfile().getUser().getEmail());
        // The server's profile text is the first name, last name and uploaded media path separated
        // by spaces. The path must lie under media/ and end in me.png.
        assertTrue(F2DServerState.profile(server, "noor@f2d.test").matches("Noor Smit media/.*me\\.png"));
    }

    @Test
    public void signUpWithoutAPictureSignsInAndATakenEmailIsRefused() {
        launch();
        clickOnScreen(R.id.f2d_button_signup_email);
        waitFor(() -> screen() instanceof F2DRegistrationFragment);
        // Starts with a taken email: the server refuses it and its message is shown word for word.
        fillSignUp("Lotte", "Visser", "consumer@f2d.test", "pw");
        clickOnScreen(R.id.f2d_button_signup);
        waitFor(() -> alert() != null);
        assertEquals("User with this mail consumer@f2d.test already exists", alert());
        dismissAlert();

        // Only the email changes. The other fields keep what fillSignUp typed, so the retry signs
        // up the same names with the free address.
        type(R.id.f2d_field_email, "noor@f2d.test");
        clickOnScreen(R.id.f2d_button_signup);
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        // Without a picture, the server's profile text ends in null where the media path would be.
        assertEquals("Lotte Visser null", F2DServerState.profile(server, "noor@f2d.test"));
    }

    @Test
    public void forgotPasswordSendsTheMailAndReturnsToLogin() {
        launch();
        clickOnScreen(R.id.f2d_text_forgot_pwd);
        waitFor(() -> screen() instanceof F2DForgotPasswordFragment);
        type(R.id.f2d_field_email, "consumer@f2d.test");
        // The forgot-password screen's send button shares the f2d_button_signup id.
        clickOnScreen(R.id.f2d_button_signup);
        waitFor(() -> alert() != null);
        assertEquals("Email has been sent to consumer@f2d.test . Please check it.", alert());
        // The alert is shown over the login screen, which the app has already returned to.
        assertTrue(screen() instanceof F2DLoginFrgament);
    }

    @Test
    public void forgotPasswordReportsUnknownEmailAndPendingReset() {
        launch();
        clickOnScreen(R.id.f2d_text_forgot_pwd);
        waitFor(() -> screen() instanceof F2DForgotPasswordFragment);
        type(R.id.f2d_field_email, "nobody@f2d.test");
        clickOnScreen(R.id.f2d_button_signup);
        waitFor(() -> alert() != null);
        assertEquals(activity.getString(R.string.Password_Reset_AccountNot_Found), alert());
        dismissAlert();

        // The first reset for this address succeeds and goes back to login. Asking again while
        // that reset is pending gives the duplicate message.
        type(R.id.f2d_field_email, "shop@f2d.test");
        clickOnScreen(R.id.f2d_button_signup);
        // Here the wait is on the screen. The success alert is then dismissed so that the next
        // alert read is the new one.
        waitFor(() -> screen() instanceof F2DLoginFrgament);
        dismissAlert();
        clickOnScreen(R.id.f2d_text_forgot_pwd);
        waitFor(() -> screen() instanceof F2DForgotPasswordFragment);
        type(R.id.f2d_field_email, "shop@f2d.test");
        clickOnScreen(R.id.f2d_button_signup);
        waitFor(() -> alert() != null);
        assertEquals(activity.getString(R.string.password_rest_duplicate), alert());
    }

    @Test
    public void logoutUnregistersTheDeviceAndClearsTheProfile() throws Exception {
        signIn("consumer@f2d.test", "user1234");
        launch();
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        String device = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> F2DServerState.devices(server, "consumer@f2d.test").contains(device));

        // Clicks the home item, and idle() runs pending work before the logout entry is clicked.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        clickOnScreen(R.id.f2d_text_logout);
        waitFor(() -> screen() instanceof F2DLoginFrgament);
        // Logout must remove this device's token on the server and clear the stored profile, so a
        // fresh launch afterwards shows login again.
        assertFalse(F2DServerState.devices(server, "consumer@f2d.test").contains(device));
        assertNull(F2DApplication.getUserProfile());

        controller.pause().stop().destroy();
        launch();
        assertTrue(screen() instanceof F2DLoginFrgament);
    }

    /**
     * Fills the four sign-up fields on the current screen without pressing any button.
     */
    private void fillSignUp(String first, String last, String email, String password) {
        type(R.id.f2d_field_name, first);
        type(R.id.f2d_field_lname, last);
        type(R.id.f2d_field_email, email);
        type(R.id.f2d_field_password, password);
    }

    /** Sets a field's text on the active screen, without the focus and the wait of the shared type(root, id, text). */
    private void type(int id, String text) {
        ((TextView) screen().getView().findViewById(id)).setText(text);
    }
}
