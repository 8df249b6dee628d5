/*
 * Runs the login screen: email and password sign-in, plus Facebook and Twitter logins that first
 * try the server login with the provider's id and token and, when the server answers 401, register
 * the user instead (Twitter after asking for an email, Facebook after reading it from a Graph "me"
 * request). Each successful login stores the response bean with F2DApplication.setUserProfile and
 * passes it to doNavigateToDealsScreenAction, which registers the device's messaging token, clears
 * the fragment stack and opens the dashboard, forwarding any "dealId" argument. refreshLayout must
 * run before provider results arrive, since it creates callbackManager, mTwitterAuthClient and the
 * email dialog and registers the callbacks that onActivityResult relies on. loginUser and
 * registerUser hold the latest server call so that onBackPressed can cancel it while the progress
 * bar is showing.
 */
package com.galderix.f2d.fragment.authentication;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.LoginUserRequest;
import com.galderix.f2d.api.request.RegisterDevice;
import com.galderix.f2d.api.request.RegisterUserRequest;
import com.galderix.f2d.api.request.UnRegisterDevice;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.components.F2DButton;
import com.galderix.f2d.components.F2DEditText;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * F2D Login Fragment
 */
public class F2DLoginFrgament extends F2DBaseFragment {

    /**
     * Collects Facebook login results; created in initScreenObjects and fed from onActivityResult,
     * so it is null until refreshLayout has run.
     */
    private CallbackManager callbackManager;
    /**
     * Used only when a Facebook login succeeds before any current Profile exists; it stops
     * tracking after the first profile change it sees.
     */
    private ProfileTracker profileTracker;
    /**
     * Facebook profile whose id and names build the login and register requests, so it must be
     * non-null before authenticateFacebookUser or registerFacebookUser run.
     */
    private Profile profile;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Set by a successful Twitter login and read later by registerTwitterUser for the first name,
     * so Twitter registration depends on twitterCallback.success having run first.
     */
    private TwitterSession session;
    private TwitterLoginButton twitterBtn;
    /**
     * Email dialog built once in initScreenObjects and shown by showEmailAlert when a Twitter
     * login returns 401.
     */
    protected Dialog mAlertDialog = null;
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Latest registration call; each new registration overwrites it, and onBackPressed cancels
     * whichever one it holds.
     */
    private Call<F2DLaunchBean> registerUser;
    /**
     * Latest login call for any of the three login paths; overwritten by each new attempt and
     * cancelled by onBackPressed.
     */
    private Call<F2DLaunchBean> loginUser;
    /**
     * Email read from the Graph "me" response; it is not reset between attempts, so if a response
     * lacks an email the previously read value is kept.
     */
    private String facebookEmail;

    // Buttons and fields
    private F2DButton mButtonSignUp = null;
    private F2DEditText mFieldUserName = null;
    private F2DEditText mFieldPassword = null;
    private F2DButton mButtonSignIn = null;
    private F2DTextView mTextForgotPwd = null;
    private RelativeLayout mButtonFacebook = null;
    private RelativeLayout mButtonTwitter = null;
    /**
     * Host activity, cast in initScreenObjects; used for network checks, alerts and fragment
     * navigation.
     */
    private F2DMainActivity activity;

    // Bundle Arguments
    private Bundle mBundleArguments = null;

    /**
     * Layout resource id this fragment gives to F2DBaseFragment.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    /**
     * This method is used to initiate views of login screen
     *
     * @param view the view
     */
    @Override
    protected void initViews(View view) {
        // The base class runs first, then the view lookups below; the fields they fill are
        // dereferenced in addListenersToViews without null checks.
        super.initViews(view);

        // Initialize the buttons
        mButtonSignUp = (F2DButton) view
                .findViewById(R.id.f2d_button_signup_email);
        mButtonSignIn = (F2DButton) view.findViewById(R.id.f2d_button_signin);
        mButtonFacebook = (RelativeLayout) view
                .findViewById(R.id.f2d_button_facebook);

        mButtonTwitter = (RelativeLayout) view
                .findViewById(R.id.f2d_button_twitter);

        // Initialize the field
        mFieldUserName = (F2DEditText) view.findViewById(R.id.f2d_field_email);
        mFieldPassword = (F2DEditText) view
                .findViewById(R.id.f2d_field_password);

        // Initialize the TextView
        mTextForgotPwd = (F2DTextView) view
                .findViewById(R.id.f2d_text_forgot_pwd);

        // Initializing the twitter login button
        twitterBtn = (TwitterLoginButton) view.findViewById(R.id.twitter_login_button);

    }

    /**
     * Each call re-runs initScreen, which replaces the callback manager, trackers, auth client and
     * dialog and re-attaches every listener.
     */
    @Override
    protected void refreshLayout() {

        super.refreshLayout();

        // Initialize the screen with the required configuration
        initScreen();

    }

    /**
     * This method is used to initiate screen with required configurations
     */
    private void initScreen() {

        // Initialize the objects required during the activity life
        initScreenObjects();

        // Add listeners to views to listen for their items click events
        addListenersToViews();

    }

    /**
     * This method is used to initiate objects that are used during the lifetime of activity
     */
    private void initScreenObjects() {
        // Throws ClassCastException if the host activity is not an F2DMainActivity.
        activity = ((F2DMainActivity) getActivity());
        mBundleArguments = getArguments();
        // A fresh manager whose registration with LoginManager happens in addListenersToViews; the
        // two steps belong together, or Facebook results reaching onActivityResult would go to no
        // callback.
        callbackManager = CallbackManager.Factory.create();

        // Whenever the Facebook access token changes, the profile for the new token is requested
        // again.
        accessTokenTracker = new AccessTokenTracker() {

            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Profile.fetchProfileForCurrentAccessToken();
            }
        };
        // Starts a profile fetch for any stored token; the fetch finishes later, so the read below
        // sees only the profile cached at this moment, possibly null.
        Profile.fetchProfileForCurrentAccessToken();

        profile = Profile.getCurrentProfile();

        // Client whose onActivityResult is forwarded from this fragment's onActivityResult.
        mTwitterAuthClient = new TwitterAuthClient();

        // The dialog's content is layout_email; showEmailAlert finds its two buttons and email
        // field by id.
        mAlertDialog = new Dialog(activity, R.style.CustomDialogTheme);
        mAlertDialog.setContentView(R.layout.layout_email);

    }

    /**
     * This method is used to add listeners to all the views of screen
     */
    private void addListenersToViews() {
        // LoginManager is a shared instance; this ties its login results to this fragment's
        // callbackManager and facebookCallback.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        // The hidden SDK button's results go to twitterCallback; the visible mButtonTwitter only
        // forwards a click to it.
        twitterBtn.setCallback(twitterCallback);
        mButtonSignUp.setOnClickListener(this);
        mButtonSignIn.setOnClickListener(this);
        mButtonFacebook.setOnClickListener(this);
        mButtonTwitter.setOnClickListener(this);
        mTextForgotPwd.setOnClickListener(this);

    }

    /**
     * this method is used to alert email input
     */
    public void showEmailAlert(final long id, final String token) {
        // Views are looked up on every show and their listeners replaced with setOnClickListener,
        // so repeated shows do not stack handlers and each press uses the latest id and token.
        F2DButton mButtonCancel = (F2DButton) mAlertDialog
                .findViewById(R.id.f2d_left_button);
        F2DButton mButtonOk = (F2DButton) mAlertDialog
                .findViewById(R.id.f2d_right_button);
        final F2DEditText mFieldEmail = (F2DEditText) mAlertDialog
                .findViewById(R.id.f2d_field_email);

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before validation, so an address that fails the pattern closes
                // it silently and no registration is sent.
                mAlertDialog.dismiss();

                String emailId = mFieldEmail.getText().toString().trim();
                // The trimmed text must match the platform email pattern; for example, text with
                // no "@" fails, and the flow then stops.
                if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailId).matches()) {
                    // The Twitter id and token from the failed login attempt are carried through
                    // to registration unchanged.
                    registerTwitterUser(id, token, emailId);
                }

            }
        });

        mAlertDialog.show();
    }

    /**
     * This callback handles twitter events
     */
    private Callback<TwitterSession> twitterCallback = new Callback<TwitterSession>() {
        // Entry point after the Twitter SDK login succeeds; it keeps the session and starts the
        // server login with the user id and OAuth token.
        @Override
        public void success(final Result<TwitterSession> result) {

            // Stored for registerTwitterUser, which reads the screen name from it.
            session = result.data;
            TwitterAuthToken authToken = session.getAuthToken();
            String token = authToken.token;

            checkTwitterUser(result.data.getUserId(), token);
        }

        private void checkTwitterUser(long id, String token) {
            // Offline, the flow stops with the Internet_Down alert and no server request is made.
            if (F2DUtils.isNetworkAvailable(activity))
                authenticateTwitterUser(id, token);
            else {

                activity.showAlert(activity.getResources().getString(
                        R.string.Internet_Down), "Ok", null);

            }
        }

        // Tries a server login with the Twitter id and token; a 401 leads to the email dialog and
        // registration, and success leads to the dashboard after fetching Twitter account details.
        private void authenticateTwitterUser(final long id, final String token) {

            // The spinner stays up until the login response, or through the credentials check that
            // follows a successful login.
            showProgressBar();
            LoginUserRequest loginUserRequest = new LoginUserRequest();
            // The numeric Twitter id is sent as its decimal string, e.g. 12345L becomes "12345".
            loginUserRequest.setTwitter_id(String.valueOf(id));
            loginUserRequest.setTwitter_token(token);
            // Stored so onBackPressed can cancel it while the spinner is visible.
            loginUser = new UserAdapter().getUserService().loginUser(loginUserRequest);
            loginUser.enqueue(new retrofit2.Callback<F2DLaunchBean>() {
                @Override
                public void onResponse(Call<F2DLaunchBean> call, final Response<F2DLaunchBean> response) {

                    if (!response.isSuccessful()) {
                        // Hidden before the status is examined, so the email dialog below appears
                        // without the spinner.
                        hideProgressBar();
                        // A call cancelled from onBackPressed ends here without any dialog.
                        if (!call.isCanceled()) {
                            // Only 401 starts registration; other error statuses end here with no
                            // message.
                            if (response.code() == 401) {

                                if (F2DUtils.isNetworkAvailable(activity))
                                    showEmailAlert(id, token);
                                else {

                                    activity.showAlert(activity.getResources().getString(
                                            R.string.Internet_Down), "Ok", null);

                                }
                            }

                        }
                    } else {

                        // After a successful login, Twitter's account details supply the email
                        // and, if needed, the avatar before the profile is stored.
                        TwitterCore.getInstance().getApiClient().getAccountService()
                                .verifyCredentials(false, false, new Callback<User>() {
                                    @Override
                                    public void success(Result<User> userResult) {

                                        // The server's response body is captured from the
                                        // enclosing callback and modified in place.
                                        F2DLaunchBean loginResponse = response.body();
                                        F2DLaunchBean.User user = loginResponse.getUser();
                                        // The server's email is always replaced with the one
                                        // Twitter reports.
                                        user.setEmail(userResult.data.email);
                                        // Twitter's avatar URL is used only when the server
                                        // returned no profile image.
                                        if (user.getProfileImage() == null) {
                                            user.setProfileImage(userResult.data.profileImageUrl);
                                            loginResponse.setUser(user);
                                        }
                                        // The profile is stored before navigation;
                                        // doNavigateToDealsScreenAction then reads the auth token
                                        // from the same bean.
                                        F2DApplication.setUserProfile(loginResponse);
                                        doNavigateToDealsScreenAction(loginResponse);
                                        hideProgressBar();

                                    }

                                    // If the credentials check fails, the successful login is not
                                    // used and the user stays on this screen.
                                    @Override
                                    public void failure(TwitterException exc) {
                                        hideProgressBar();
                                    }
                                });

                    }
                }

                @Override
                public void onFailure(Call<F2DLaunchBean> call, Throwable t) {
                    // A cancelled call was stopped by onBackPressed, which already hid the
                    // spinner, so no error alert is shown.
                    if (!call.isCanceled())
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    hideProgressBar();
                }
            });
        }

        @Override
        public void failure(TwitterException exception) {
        }
    };

    /**
     * Called only from the email dialog after a 401 login; it verifies Twitter credentials, builds
     * a registration request and on success stores the profile and navigates like a login.
     */
    private void registerTwitterUser(final long id, final String token, final String email) {

        showProgressBar();
        AccountService accountService = TwitterCore.getInstance().getApiClient().getAccountService();
        accountService.verifyCredentials(false, false, new Callback<User>() {
            @Override
            public void success(final Result<User> result) {
                RegisterUserRequest registerUserRequest = new RegisterUserRequest();
                // The first name is the Twitter screen name from the stored session, and the last
                // name is sent as a single space rather than empty.
                registerUserRequest.setFirstName(session.getUserName());
                registerUserRequest.setLastName(" ");
                registerUserRequest.setTwitter_id(String.valueOf(id));
                registerUserRequest.setTwitter_token(token);

                // Twitter's email is preferred; the address typed in the dialog is used only when
                // Twitter reports none.
                if (result.data.email != null)
                    registerUserRequest.setEmail(result.data.email);
                else
                    registerUserRequest.setEmail(email);

                Log.e("F2D", "id = " + id);
                // Overwrites registerUser so a back press during registration cancels this call.
                registerUser = new UserAdapter().getUserService().registerUser(registerUserRequest);
                registerUser.enqueue(new retrofit2.Callback<F2DLaunchBean>() {
                    @Override
                    public void onResponse(Call<F2DLaunchBean> call, Response<F2DLaunchBean> response) {
                        // The spinner is hidden as soon as the server answers, so the avatar
                        // lookup below runs without it.
                        hideProgressBar();

                        if (response.isSuccessful()) {

                            final F2DLaunchBean responseBean = response.body();
                            // Credentials are checked a second time only to fill a missing profile
                            // image.
                            TwitterCore.getInstance().getApiClient().getAccountService()
                                    .verifyCredentials(false, false, new Callback<User>() {
                                        @Override
                                        public void success(Result<User> userResult) {
                                            F2DLaunchBean.User user = responseBean.getUser();
                                            if (user.getProfileImage() == null) {
                                                // The avatar URL's size suffix is swapped for a
                                                // larger variant, e.g. "photo_normal.png" becomes
                                                // "photo_bigger.png".
                                                user.setProfileImage(userResult.data.profileImageUrl.replace("_normal", "_bigger"));
                                                responseBean.setUser(user);
                                            }

                                            F2DApplication.setUserProfile(responseBean);
                                            doNavigateToDealsScreenAction(responseBean);
                                            hideProgressBar();
                                        }

                                        @Override
                                        public void failure(TwitterException exc) {
                                            hideProgressBar();
                                        }
                                    });

                        } else {
                            // Any non-success status that was not cancelled shows the generic
                            // error alert.
                            if (!call.isCanceled()) {

                                showAlert(activity.getResources().getString(R.string.error), "Ok", null);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<F2DLaunchBean> call, Throwable t) {
                        if (!call.isCanceled())
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        hideProgressBar();

                    }
                });


            }

            // If the first credentials check fails, no registration request is sent.
            @Override
            public void failure(TwitterException exception) {
                showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                hideProgressBar();
            }
        });
    }

    /**
     * On success it makes sure a Facebook Profile exists, waiting for one through a ProfileTracker
     * if needed, then starts the server login with the access token.
     */
    private FacebookCallback facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {

            // Right after login the SDK may not have loaded a profile yet, and the id and names
            // are needed for the requests.
            if (Profile.getCurrentProfile() == null) {
                profileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(
                            Profile oldProfile,
                            Profile newProfile) {
                        // Stores the newly loaded profile globally and in the field that the
                        // request builders read.
                        Profile.setCurrentProfile(newProfile);
                        profile = newProfile;
                        // Stops after the first change so later profile updates do not start
                        // another login.
                        profileTracker.stopTracking();
                        checkFacebookUser(loginResult.getAccessToken().getToken());
                    }
                };
                profileTracker.startTracking();
            } else {
                profile = Profile.getCurrentProfile();
                checkFacebookUser(loginResult.getAccessToken().getToken());
            }
        }

        @Override
        public void onCancel() {
            // Hides the spinner that doFacebookButtonAction showed before opening the Facebook
            // login.
            hideProgressBar();
        }

        @Override
        public void onError(FacebookException e) {
            hideProgressBar();

        }
    };

    /**
     * Offline, the Facebook flow ends with the Internet_Down alert and no server request.
     */
    private void checkFacebookUser(String token) {
        if (F2DUtils.isNetworkAvailable(activity)) {
            // The spinner stays up through the server login and, for new users, the Graph request
            // and registration.
            showProgressBar();
            authenticateFacebookUser(token);
        } else {

            activity.showAlert(activity.getResources().getString(
                    R.string.Internet_Down), "Ok", null);

        }
    }

    /**
     * Asks the Graph API for the user's details and then registers the user; finally makes
     * registration run whether or not an email was read.
     */
    private void getFacebookEmail(final String fbToken) {

        // The spinner is already visible from checkFacebookUser; showing it again keeps it up
        // during the Graph request.
        showProgressBar();
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            // Throws JSONException when the response has no "email" field, leaving
                            // facebookEmail at its previous value.
                            facebookEmail = object.getString("email");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            registerFacebookUser(fbToken);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Several fields are requested, but only "email" is read from the result.
        parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Logs in with the Facebook profile id and token; success opens the dashboard, and a 401 means
     * the user is unknown, so the email is fetched and the user registered.
     */
    private void authenticateFacebookUser(final String fbToken) {
        LoginUserRequest loginUserRequest = new LoginUserRequest();
        // Dereferences profile, which facebookCallback sets before calling checkFacebookUser.
        loginUserRequest.setFacebook_id(profile.getId());
        loginUserRequest.setFacebook_token(fbToken);
        Log.e("F2D", "fb id = " + profile.getId());
        loginUser = new UserAdapter().getUserService().loginUser(loginUserRequest);
        loginUser.enqueue(new retrofit2.Callback<F2DLaunchBean>() {
            @Override
            public void onResponse(Call<F2DLaunchBean> call, Response<F2DLaunchBean> response) {

                if (!response.isSuccessful()) {
                    if (!call.isCanceled()) {
                        // Only 401 leads to registration; other error statuses end here with no
                        // message.
                        if (response.code() == 401) {
                            Log.e("F2D", "user not registered");
                            if (F2DUtils.isNetworkAvailable(activity)) {
                                getFacebookEmail(fbToken);
                            } else {

                                activity.showAlert(activity.getResources().getString(
                                        R.string.Internet_Down), "Ok", null);

                            }
                        }

                    }
                } else {

                    F2DLaunchBean loginResponse = response.body();
                    F2DLaunchBean.User user = loginResponse.getUser();
                    // When the server has no profile image, a Graph picture URL is built from the
                    // Facebook profile id with type=large.
                    if (user.getProfileImage() == null) {
                        user.setProfileImage("https://graph.facebook.com/" + profile.getId() + "/picture?type=large");
                        loginResponse.setUser(user);
                    }
                    // Stored before navigation, which reads the auth token from this same bean.
                    F2DApplication.setUserProfile(loginResponse);
                    doNavigateToDealsScreenAction(loginResponse);
                    hideProgressBar();
                }
            }

            @Override
            public void onFailure(Call<F2DLaunchBean> call, Throwable t) {
                // Hidden first; a cancelled call ends silently because onBackPressed already
                // handled it.
                hideProgressBar();
                if (!call.isCanceled())
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);

            }
        });
    }

    /**
     * Registers a new Facebook user with the profile's id and names, the access token and the
     * email read by getFacebookEmail, then stores the profile and navigates on success.
     */
    private void registerFacebookUser(final String fbToken) {
        RegisterUserRequest registerUserRequest = new RegisterUserRequest();
        registerUserRequest.setFirstName(profile.getFirstName());
        registerUserRequest.setLastName(profile.getLastName());
        registerUserRequest.setFacebook_id(profile.getId());
        registerUserRequest.setFacebook_token(fbToken);
        // Whatever facebookEmail holds is sent, including null if no email was ever read.
        registerUserRequest.setEmail(facebookEmail);
        registerUser = new UserAdapter().getUserService().registerUser(registerUserRequest);
        registerUser.enqueue(new retrofit2.Callback<F2DLaunchBean>() {
            @Override
            public void onResponse(Call<F2DLaunchBean> call, Response<F2DLaunchBean> response) {

                // Success handling matches authenticateFacebookUser, including the Graph picture
                // fallback.
                if (response.isSuccessful()) {

                    F2DLaunchBean registerResponse = response.body();
                    F2DLaunchBean.User user = registerResponse.getUser();
                    if (user.getProfileImage() == null) {
                        user.setProfileImage("https://graph.facebook.com/" + profile.getId() + "/picture?type=large");
                        registerResponse.setUser(user);
                    }
                    F2DApplication.setUserProfile(registerResponse);
                    doNavigateToDealsScreenAction(registerResponse);

                } else {

                    // When not cancelled, status 409 shows the generic error, and every other
                    // failure shows a message built from facebookEmail.
                    if (!call.isCanceled())
                        if (response.code() == 409)
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        else
                            activity.showAlert(
                                    "User with this mail "
                                            + facebookEmail, "Ok", null);

                }
                // Runs after both branches, ending the spinner that covered the whole Facebook
                // flow.
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<F2DLaunchBean> call, Throwable t) {
                if (!call.isCanceled())
                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                hideProgressBar();
            }
        });
    }

    /**
     * Dispatches by view id to one action per button; a click from any other view matches no case
     * and does nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.f2d_button_signup_email:

                doSignUpButtonAction();
                break;

            case R.id.f2d_button_signin:

                doSignInButtonAction();
                break;

            case R.id.f2d_text_forgot_pwd:

                doForgotPasswordAction();
                break;

            case R.id.f2d_button_facebook:

                doFacebookButtonAction();
                break;

            case R.id.f2d_button_twitter:

                doTwitterButtonAction();
                break;
        }

    }

    /**
     * This method is used to perform Forgot Password screen navigation Action
     */
    private void doForgotPasswordAction() {
        // Only "dealId" is copied from this fragment's arguments; with no arguments the new
        // fragment gets none.
        F2DForgotPasswordFragment fragment = new F2DForgotPasswordFragment();
        // Set the arguments to the fragment
        if (getArguments() != null) {

            Bundle bundle = new Bundle();
            bundle.putString("dealId", getArguments().getString("dealId"));
            fragment.setArguments(bundle);

        }

        F2DController.replaceFragment(activity, fragment, true, F2DForgotPasswordFragment.class.getName().toString());
    }

    /**
     * This method is used to perform SignIn button Action
     */
    private void doSignInButtonAction() {
        // Requests are sent only when online and when isValidFieldsForm passes; each failed check
        // shows its own alert.
        if (F2DUtils.isNetworkAvailable(activity)) {
            if (isValidFieldsForm()) {

                showProgressBar();
                LoginUserRequest loginUserRequest = new LoginUserRequest();
                loginUserRequest.setEmail(mFieldUserName.getText().toString().trim());
                // Both fields are trimmed before sending, so leading or trailing spaces in the
                // password are dropped.
                loginUserRequest.setPassword(mFieldPassword.getText().toString().trim());
                loginUser = new UserAdapter().getUserService().loginUser(loginUserRequest);
                loginUser.enqueue(new retrofit2.Callback<F2DLaunchBean>() {
                    @Override
                    public void onResponse(Call<F2DLaunchBean> call, Response<F2DLaunchBean> response) {
                        // Hidden on any response before its status is examined.
                        hideProgressBar();
                        if (response.isSuccessful()) {
                            F2DLaunchBean loginResponse = response.body();
                            F2DApplication.setUserProfile(loginResponse);
                            doNavigateToDealsScreenAction(loginResponse);

                        } else {

                            // Status 403 shows the verify_mail alert and is checked before
                            // cancellation; other failures show Login_Incorrect unless the call
                            // was cancelled.
                            if (response.code() == 403)
                                activity.showAlert(activity.getResources().getString(
                                        R.string.verify_mail), "Ok", null);

                            else if (!call.isCanceled()) {
                                activity.showAlert(activity.getResources().getString(
                                        R.string.Login_Incorrect), "Ok", null);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<F2DLaunchBean> call, Throwable t) {
                        // The error and the request URL are logged before deciding whether to
                        // alert.
                        Log.e("F2D", "error = " + t);
                        Log.e("F2D", "url = " + call.request().url());
                        if (!call.isCanceled())
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        hideProgressBar();
                    }
                });

            }
        } else {

            activity.showAlert(activity.getResources().getString(
                    R.string.Internet_Down), "Ok", null);

        }
    }

    /**
     * Sends the current messaging token to the unregister endpoint through a data service built
     * from the given auth token; without a token it stops after hiding the spinner.
     */
    private void doUnRegisterDeviceAction(String token) {
        if (F2DUtils.isNetworkAvailable(activity)) {
            showProgressBar();
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            // No messaging token means nothing to unregister, so the spinner is hidden and the
            // method returns.
            if (fcmToken == null) {
                hideProgressBar();
                return;
            }

            final UnRegisterDevice unRegisterDevice = new UnRegisterDevice();
            unRegisterDevice.setToken(fcmToken);
            new UserAdapter().getDataService(token).unRegisterDevice(unRegisterDevice).enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // Both outcomes only hide the spinner; the result is not checked.
                    hideProgressBar();
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    hideProgressBar();
                }
            });
        } else {

            showAlert(activity.getResources().getString(
                    R.string.Internet_Down), "Ok", null);

        }

    }

    private void doRegisterDeviceAction(String token) {
        // Offline, or before a messaging token has been issued, device registration is skipped
        // with no alert.
        if (F2DUtils.isNetworkAvailable(activity)) {
            String fcmToken = FirebaseInstanceId.getInstance().getToken();
            if (fcmToken == null)
                return;

            // The body carries the messaging token and the fixed platform "android".
            final RegisterDevice registerDeviceBody = new RegisterDevice();
            registerDeviceBody.setToken(fcmToken);
            registerDeviceBody.setPlatform("android");
            // The data service is built from the server's auth token in the login response;
            // success and failure are only logged.
            new UserAdapter().getDataService(token).registerDevice(registerDeviceBody).enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Log.e("F2D", "token registered ");
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e("F2D", "token registered failed");
                }
            });
        }

    }

    /**
     * this method calls the facebook login for user
     */
    private void doFacebookButtonAction() {

        // The spinner is shown before the Facebook login opens and is hidden in onCancel, onError
        // or at the end of the server flow.
        if (F2DUtils.isNetworkAvailable(activity)) {
            showProgressBar();
            // The result comes back through onActivityResult to callbackManager, which calls
            // facebookCallback.
            LoginManager.getInstance()
                    .logInWithReadPermissions(
                            this,
                            Arrays.asList("public_profile", "user_friends", "email"));

        } else {

            activity.showAlert(activity.getResources().getString(
                    R.string.Internet_Down), "Ok", null);

        }


    }

    private void doTwitterButtonAction() {

        // Clicking the SDK button starts its own login, whose result goes to twitterCallback.
        if (F2DUtils.isNetworkAvailable(activity))
            twitterBtn.performClick();
        else {

            activity.showAlert(activity.getResources().getString(
                    R.string.Internet_Down), "Ok", null);

        }
    }

    /**
     * This method is used to perform SignUp With Email button Action
     */
    private void doSignUpButtonAction() {
        // Like forgot password, only "dealId" is passed on to the registration screen.
        F2DRegistrationFragment fragment = new F2DRegistrationFragment();
        // Set the arguments to the fragment
        if (getArguments() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("dealId", getArguments().getString("dealId"));
            fragment.setArguments(bundle);

        }

        F2DController.replaceFragment(activity, fragment, true, F2DRegistrationFragment.class.getName().toString());
    }

    /**
     * This method is used to perform Navigation to Deals Screen
     */
    private void doNavigateToDealsScreenAction(F2DLaunchBean loginResponse) {

        // Device registration runs asynchronously and does not hold up navigation; its failure is
        // only logged.
        doRegisterDeviceAction(loginResponse.getToken());
        // Remove all the fragments from the stack
        F2DController.clearFragments(activity);

        // Goto Dashboard screen
        F2DDashBoardFragment fragment = new F2DDashBoardFragment();
        // The "dealId" argument, if any, is passed to the dashboard so it can open that deal.
        if (getArguments() != null) {

            Bundle bundle = new Bundle();
            bundle.putString("dealId", getArguments().getString("dealId"));
            fragment.setArguments(bundle);

        }
        // The dashboard is added after the stack has been cleared above.
        F2DController.replaceFragment(activity, fragment, true, F2DDashBoardFragment.class.getName().toString());
    }

    /**
     * This method is used to check the validation of form fields
     *
     * @return true if fields satisfied above conditions
     */
    private boolean isValidFieldsForm() {
        // Checks run in order (empty email, email pattern, empty password), and the first failure
        // shows its alert and returns false; for example, a username of only spaces stops at the
        // first check.
        if (mFieldUserName.getText().toString().trim().length() == 0) {
            showAlert(activity.getResources().getString(
                    R.string.Password_Reset_Success_Message), "Ok", null);

            return false;
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(
                mFieldUserName.getText()).matches()) {

            showAlert(getString(R.string.Password_Reset_LocalFailure_Message),
                    "Ok", null);
            return false;
        } else if (mFieldPassword.getText().toString().trim().length() == 0) {

            showAlert(activity.getResources().getString(
                    R.string.Password_incorrect), "Ok", null);

            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both SDKs receive every activity result, since each recognises only its own request
        // codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // While a request is in flight, back hides the spinner, cancels the stored login and
        // registration calls and consumes the press; the cancelled callbacks then see isCanceled
        // and show no alert.
        if (isLoadingWidgetShowing()) {
            hideProgressBar();

            if (registerUser != null)
                registerUser.cancel();

            if (loginUser != null)
                loginUser.cancel();

            return true;
        }

        return super.onBackPressed();
    }

}
