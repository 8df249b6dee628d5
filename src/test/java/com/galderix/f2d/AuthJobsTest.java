package com.galderix.f2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galderix.f2d.fragment.authentication.F2DForgotPasswordFragment;
import com.galderix.f2d.fragment.authentication.F2DLoginFrgament;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;
import com.galderix.f2d.fragment.dashboard.deals.DealsNearMeFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DRetailerDealsFragment;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.F2DServerState;

@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest extends F2DTestSupport {

    @Test
    public void splashOpensLoginWhenNobodyIsSignedIn() {
        launch();
        assertTrue(screen() instanceof F2DLoginFrgament);
    }

    @Test
    public void splashOpensTheDashboardOfTheStoredRoleAndRegistersTheDevice() throws Exception {
        signIn("consumer@f2d.test", "user1234");
        launch();
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        String device = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> F2DServerState.devices(server, "consumer@f2d.test").contains(device));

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
        click(R.id.f2d_button_signin);
        waitFor(() -> childScreen() instanceof DealsNearMeFragment);
        assertEquals("consumer@f2d.test", F2DApplication.getUserProfile().getUser().getEmail());
    }

    @Test
    public void emailSignInRejectsWrongPasswordAndInvalidFields() {
        launch();
        type(R.id.f2d_field_email, "consumer@f2d.test");
        type(R.id.f2d_field_password, "wrong");
        click(R.id.f2d_button_signin);
        waitFor(() -> alert() != null);
        assertEquals(activity.getString(R.string.Login_Incorrect), alert());
        dismissAlert();

        String[][] cases = {
                {"", "user1234", activity.getString(R.string.Password_Reset_Success_Message)},
                {"consumer", "user1234", activity.getString(R.string.Password_Reset_LocalFailure_Message)},
                {"consumer@f2d.test", "", activity.getString(R.string.Password_incorrect)}};
        for (String[] c : cases) {
            type(R.id.f2d_field_email, c[0]);
            type(R.id.f2d_field_password, c[1]);
            click(R.id.f2d_button_signin);
            assertEquals(c[2], alert());
            assertFalse(activity.isLoadingWidgetShowing());
            dismissAlert();
        }
        assertNull(F2DApplication.getUserProfile());
        assertTrue(screen() instanceof F2DLoginFrgament);
    }

    @Test
    public void forgotPasswordSendsTheMailAndReturnsToLogin() {
        launch();
        click(R.id.f2d_text_forgot_pwd);
        waitFor(() -> screen() instanceof F2DForgotPasswordFragment);
        type(R.id.f2d_field_email, "consumer@f2d.test");
        click(R.id.f2d_button_signup);
        waitFor(() -> alert() != null);
        assertEquals("Email has been sent to consumer@f2d.test . Please check it.", alert());
        assertTrue(screen() instanceof F2DLoginFrgament);
    }

    @Test
    public void forgotPasswordReportsUnknownEmailAndPendingReset() {
        launch();
        click(R.id.f2d_text_forgot_pwd);
        waitFor(() -> screen() instanceof F2DForgotPasswordFragment);
        type(R.id.f2d_field_email, "nobody@f2d.test");
        click(R.id.f2d_button_signup);
        waitFor(() -> alert() != null);
        assertEquals(activity.getString(R.string.Password_Reset_AccountNot_Found), alert());
        dismissAlert();

        type(R.id.f2d_field_email, "shop@f2d.test");
        click(R.id.f2d_button_signup);
        waitFor(() -> screen() instanceof F2DLoginFrgament);
        dismissAlert();
        click(R.id.f2d_text_forgot_pwd);
        waitFor(() -> screen() instanceof F2DForgotPasswordFragment);
        type(R.id.f2d_field_email, "shop@f2d.test");
        click(R.id.f2d_button_signup);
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

        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        click(R.id.f2d_text_logout);
        waitFor(() -> screen() instanceof F2DLoginFrgament);
        assertFalse(F2DServerState.devices(server, "consumer@f2d.test").contains(device));
        assertNull(F2DApplication.getUserProfile());

        controller.pause().stop().destroy();
        launch();
        assertTrue(screen() instanceof F2DLoginFrgament);
    }

    private void type(int id, String text) {
        ((TextView) screen().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen().getView().findViewById(id).performClick();
        idle();
    }
}
