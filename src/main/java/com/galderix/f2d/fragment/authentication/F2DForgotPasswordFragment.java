/*
 * Password reset screen. initViews sets the back icon and finds the email field and the button,
 * and refreshLayout attaches the click listener. A click validates the email, checks connectivity,
 * shows the progress widget and queues a Retrofit request. A 2xx response pops the screen and
 * confirms by alert, a 409 reports a pending request, and any other code reports an unknown
 * account. A back press during the request cancels it, and the cancel check suppresses the failure
 * alerts.
 */
package com.galderix.f2d.fragment.authentication;

import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;

import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.ResetPasswordRequest;
import com.galderix.f2d.components.F2DButton;
import com.galderix.f2d.components.F2DEditText;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DForgotPasswordFragment extends F2DBaseFragment {

    /**
     * Separate from the base class's private field of the same name. It is set in initViews.
     */
    private F2DMainActivity activity;
    private F2DButton mButtonSignUp;
    private F2DEditText mFieldEmail;
    /**
     * Kept so that onBackPressed can cancel the request in flight. It is null until the first
     * request.
     */
    private Call<Void> restPassword;

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        activity = (F2DMainActivity) getActivity();
        // Depends on super.initViews having made the layout's toolbar the action bar.
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mFieldEmail = (F2DEditText) view.findViewById(R.id.f2d_field_email);
        mButtonSignUp = (F2DButton) view.findViewById(R.id.f2d_button_signup);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forgotpwd;
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        initScreen();
    }

    private void initScreen() {
        addListenersToViews();
    }

    private void addListenersToViews() {
        mButtonSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f2d_button_signup:
                // An invalid address gets its alert from isValidEmailAddress, and no request is
                // sent.
                if (isValidEmailAddress()) {
                    doRestPasswordAction();
                }
                break;
        }
    }

    private void doRestPasswordAction() {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
            resetPasswordRequest.setEmail(mFieldEmail.getText().toString().trim());
            restPassword = new UserAdapter().getUserService().restPassword(resetPasswordRequest);
            // The request is asynchronous. On Android, Retrofit delivers these callbacks on the
            // main thread, so they can update the UI directly.
            restPassword.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    hideProgressBar();
                    if (response.isSuccessful()) {
                        F2DController.popFragment((AppCompatActivity) getActivity());
                        // Uses the cached activity after the pop. The message shows the field's
                        // untrimmed text.
                        activity.showAlert("Email has been sent to " + mFieldEmail.getText() + " . Please check it.", "Ok", null);
                    } else if (response.code() == 409) {
                        // A reset request for this address is already pending
                        showAlert(getString(R.string.password_rest_duplicate), "Ok", null);
                    } else {
                        // Covers every other non-2xx code, such as 404 or 500.
                        if (!call.isCanceled()) {
                            showAlert(getString(R.string.Password_Reset_AccountNot_Found), "Ok", null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    hideProgressBar();
                    // Retrofit also reports a cancelled call here. The cancel check keeps a
                    // back-press cancel from showing an error.
                    if (!call.isCanceled())
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                }
            });
        } else {
            activity.showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    /**
     * An empty address and a malformed one produce the same alert. Both checks trim the text
     * first.
     */
    private boolean isValidEmailAddress() {
        if (mFieldEmail.getText().toString().trim().length() == 0) {
            showAlert(activity.getResources().getString(R.string.Password_Reset_LocalFailure_Message), "Ok", null);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mFieldEmail.getText().toString().trim()).matches()) {
            showAlert(getActivity().getResources().getString(R.string.Password_Reset_LocalFailure_Message), "Ok", null);
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                F2DController.popFragment((AppCompatActivity) getActivity());
                return true;
            default:
                // Returning false leaves other items to the activity or to other fragments.
                return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // While a request is running, back cancels it instead of leaving the screen.
        if (isLoadingWidgetShowing()) {
            hideProgressBar();
            if (restPassword != null)
                restPassword.cancel();
            return true;
        }
        // When no request is loading, this falls back to the base, which does not consume the
        // press.
        return super.onBackPressed();
    }
}
