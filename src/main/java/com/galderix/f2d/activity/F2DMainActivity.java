/*
 * Runs the app's single host screen: it shows a splash, looks up an app-invite deep link for a
 * deal id, and then places the dashboard for a user whose stored profile has a token, or the login
 * screen otherwise. The deep-link callback writes dealId and posts splashRunnable, which reads
 * dealId, so the splash decision waits for that lookup. Location permission and updates feed the
 * current position into F2DUtils and F2DApplication. Fragments share this activity's loading
 * overlay and reusable alert dialog, and receive activity results, permission results and back
 * presses from it. Pausing with a signed-in profile starts the chat service's offline action.
 */
package com.galderix.f2d.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galderix.f2d.ChatIntentService;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.RegisterDevice;
import com.galderix.f2d.api.request.RegisterUserRequest;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.authentication.F2DLoginFrgament;
import com.galderix.f2d.fragment.authentication.F2DRegistrationFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the LocationListener, so every requestLocationUpdates call below passes this
 * and onLocationChanged receives the fixes.
 */
public class F2DMainActivity extends AppCompatActivity implements LocationListener {

    /**
     * Created in initPage before checkFromDeepLink runs, because the deep-link callbacks post
     * splashRunnable on it; onBackPressed also removes the pending runnable from it.
     */
    private Handler mHandler;
    /**
     * Full-screen loading overlay that fragments toggle through showProgressBar and
     * hideProgressBar.
     */
    private RelativeLayout mLayoutProgress;
    /**
     * Splash content; it is hidden as soon as a first fragment replaces it.
     */
    private PercentRelativeLayout contentlayout;
    /**
     * Profile snapshot copied from F2DApplication; its token authorizes every UserAdapter call in
     * this class.
     */
    private F2DLaunchBean launchBean;
    /**
     * Assigned only by doFetchProfileData, and cancelled by onBackPressed while no fragment is
     * active.
     */
    private Call<F2DLaunchBean.User> userCall;
    protected LocationManager locationManager;
    /**
     * Stays null unless the deep link or the launch intent's extras supply a deal id; it is then
     * handed to whichever fragment opens first.
     */
    private String dealId = null;
    /**
     * Posted once, one second after the invitation lookup finishes or its client fails to connect,
     * and decides between the dashboard and the login screen.
     */
    private Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            launchBean = F2DApplication.getUserProfile();
            if(launchBean != null && launchBean.getToken() != null) {
                contentlayout.setVisibility(View.GONE);
                // Resets the saved place to a single space and turns off current_location in the
                // preferences file named after the app; commit writes synchronously, so the
                // dashboard reads the reset values.
                SharedPreferences preferences =  getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("location_name",  " ");
                editor.putBoolean("current_location",  false);
                editor.commit();
                // The Firebase token is registered for the signed-in user before the dashboard is
                // shown; the call is asynchronous and does not delay the transaction.
                doRegisterDeviceAction(launchBean.getToken());
                F2DDashBoardFragment f2DDashBoardFragment = new F2DDashBoardFragment();
                Bundle b= new Bundle();
                // Whenever the intent has extras, dealId is replaced by its dealid entry, which is
                // null when that entry is absent, so a deal id from the deep link does not survive
                // in that case.
                if(getIntent().getExtras() != null) {
                    dealId = getIntent().getExtras().getString("dealid");
                    String roomId = getIntent().getExtras().getString("roomid");
                    String room = getIntent().getExtras().getString("room");
                    String otherUserId = getIntent().getExtras().getString("senderid");
                    // Extras are renamed for the dashboard: roomid becomes roomId and senderid
                    // becomes otherUserID.
                    b.putString("roomId", roomId);
                    b.putString("room", room);
                    b.putString("otherUserID", otherUserId);
                }
                b.putString("dealId", dealId);
                f2DDashBoardFragment.setArguments(b);
                // The fragment's class name is its tag, the same scheme onActivityResult uses to
                // find the registration fragment.
                F2DController.replaceFragment(F2DMainActivity.this, f2DDashBoardFragment, true, F2DDashBoardFragment.class.getName().toString());
            } else {
                contentlayout.setVisibility(View.GONE);
                F2DLoginFrgament f2DLoginFrgament = new F2DLoginFrgament();
                Bundle bundle = new Bundle();
                bundle.putString("dealId", dealId);
                // The login screen also receives dealId, so a deal opened from a link can be
                // reached after signing in.
                f2DLoginFrgament.setArguments(bundle);
                F2DController.replaceFragment(F2DMainActivity.this,f2DLoginFrgament, true, F2DLoginFrgament.class.getName().toString());
            }
        }
    };

    protected Dialog mAlertDialog;

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // On API 26 and above, notifications posted on the f2dchannel id require this channel
            // to exist first.
            NotificationChannel channel = new NotificationChannel("f2dchannel", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * Run after the alert's button dismisses the dialog; a null callback only closes it.
     */
    public interface AlertCallBack {
        void doButtonAction();
    }

    /**
     * Sends the Firebase messaging token with the user's auth token. Nothing is sent when the
     * network is unavailable or no token has been issued yet, and the result is only logged.
     */
    private void doRegisterDeviceAction(final String token) {
        // The token parameter is the user's auth token for the request header, while the Firebase
        // token is the body that gets registered.
        if (F2DUtils.isNetworkAvailable(this)) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshedToken == null) {
                return;
            }
            RegisterDevice registerDevice = new RegisterDevice();
            registerDevice.setToken(refreshedToken);
            registerDevice.setPlatform("android");
            new UserAdapter().getDataService(token).registerDevice(registerDevice)
                    .enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            // onResponse runs for any HTTP status, so this log also appears when
                            // the server rejects the registration.
                            Log.e("F2D", "token registered ");
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            Log.e("F2D", "token registered failed");
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The layout must be set before initPage looks up views, and the dialog must exist before
        // anything can call showAlert.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        createNotificationChannel();
        createAlert();
        initPage();
    }

    private void initPage() {
        // These casts depend on the view types declared in activity_main.
        mLayoutProgress = (RelativeLayout) findViewById(R.id.widget_loading);
        contentlayout = (PercentRelativeLayout) findViewById(R.id.content_layout);
        // Raising the overlay keeps it drawn above the content and any fragment container.
        mLayoutProgress.bringToFront();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Permission is requested only when both coarse and fine are denied; if either is granted,
        // updates start at once.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // Both branches send the same request with code 0, whose answer is handled in
            // onRequestPermissionsResult case 0.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        } else {
            // prefer the network provider, fall back to GPS
            if (isNetworkEnabled) {
                // Request location updates
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0, this);
            } else if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        0, 0, this);
            }
        }

        // Built on the UI thread, so posted runnables run on the main looper where fragment
        // transactions are allowed.
        mHandler  = new Handler();
        // Any exception from setting up the invitation lookup is discarded so the activity
        // continues to start.
        try {
            checkFromDeepLink();
        } catch (Exception e) {

        }
        addListenersToViews();
    }

    private void addListenersToViews() {
        if(null != mLayoutProgress) {
            // Returning true consumes every touch, so the content under a visible overlay cannot
            // be tapped.
            mLayoutProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }
    private void createAlert() {
        // One dialog is built once and reused by every showAlert call; being non-cancelable, it
        // closes only through its button.
        mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);
        mAlertDialog.setCancelable(false);
        mAlertDialog.setContentView(R.layout.layout_custom_alert);
    }

    /**
     * Each call rebinds the message, the button text and the click listener, so only the most
     * recent callback runs.
     */
    public void showAlert(String message, String button, final AlertCallBack callBack)
    {
        F2DTextView alertMessage = (F2DTextView) mAlertDialog.findViewById(R.id.alert_message);
        TextView alertButton = (TextView) mAlertDialog.findViewById(R.id.f2d_button);
        alertMessage.setText(message);
        alertButton.setText(button);
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first lets the callback call showAlert again on the same dialog.
                mAlertDialog.dismiss();
                if(callBack != null) {
                    callBack.doButtonAction();
                }
            }
        });
        // A dialog shown for a finishing activity can fail to attach to its window, so it is
        // skipped then.
        if(!isFinishing())
            mAlertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request codes 10 and 11 belong to the registration screen
        if(requestCode == 10 || requestCode == 11) {
            // Found by tag rather than as the active fragment, so the result reaches the
            // registration screen even when it is not on top.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(F2DRegistrationFragment.class.getName().toString());
            if (null != fragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // Any other request code is forwarded only when the active fragment is the login
            // screen; otherwise it is dropped.
            F2DBaseFragment baseFragment = F2DController.getActiveFragment(this);
            if (null != baseFragment) {
                if(baseFragment instanceof F2DLoginFrgament) {
                    baseFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Codes 1 and 2 are routed the same way: to the active child fragment when the active
        // fragment has a child back stack, otherwise to a registration fragment, and to nothing in
        // any other case.
        switch (requestCode) {
            // location permission
            case 0: {
                // Updates start when coarse or fine location is granted, as in initPage.
                // grantResults is not read.
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // prefer the network provider, fall back to GPS
                    if (isNetworkEnabled) {
                        // Request location updates
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    } else if (isGPSEnabled) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                0, 0, this);
                    }

                }
                // Returning ends this case the same way the break does in the cases below.
                return;
            }
            case 1: {
                F2DBaseFragment baseFragment = F2DController.getActiveFragment(this);
                if (null != baseFragment) {
                    if(baseFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        F2DBaseFragment childActiveFrgament = F2DController.getActiveChildFragment(baseFragment);
                        childActiveFrgament.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    else if (baseFragment instanceof F2DRegistrationFragment) {
                            baseFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
            }
            break;
            case 2: {
                F2DBaseFragment baseFragment = F2DController.getActiveFragment(this);
                if (null != baseFragment) {
                    if(baseFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        F2DBaseFragment childActiveFrgament = F2DController.getActiveChildFragment(baseFragment);
                        childActiveFrgament.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    else if (baseFragment instanceof F2DRegistrationFragment) {
                            baseFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
            }
            break;
        }
    }


    @Override
    protected void onPause() {
        // Paired with activityResumed in onResume, so F2DApplication can tell whether this screen
        // is in the foreground.
        F2DApplication.activityPaused();
        // The profile that F2DApplication holds is set by the splash and by every sign-in screen and
        // cleared by logout, so the offline service is started only for a signed-in user.
        launchBean = F2DApplication.getUserProfile();
        if(launchBean != null && launchBean.getToken() != null) {
            callChatService();
        }
        super.onPause();

    }

    /**
     * Needs launchBean with a token, which onPause checks before calling; the service gets the
     * offline action and that token as an extra.
     */
    private void callChatService() {
        Intent intent = new Intent(this, ChatIntentService.class);
        intent.setAction("com.galderix.f2d.action.offline");
        intent.putExtra("com.galderix.f2d.extra.token", launchBean.getToken());
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this listener from whichever provider was registered; the static profile is then
        // cleared, so a new launch must read it again.
        locationManager.removeUpdates(this);
        F2DApplication.launchBean = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        F2DApplication.activityResumed();
    }


    @Override
    public void onBackPressed() {
        // With a child back stack of 1 and a fragment that does not consume the press, the
        // activity finishes; with 3, one child entry is popped. At the top level a count of 1 also
        // finishes instead of emptying the container.
        F2DBaseFragment baseFragment = F2DController.getActiveFragment(this);
        if (null != baseFragment) {
            int backStackCount = baseFragment.getChildFragmentManager().getBackStackEntryCount();
            if(backStackCount > 0) {
                if(baseFragment.onBackPressed()) {

                } else {
                    if(backStackCount == 1) {
                        finish();
                    } else {
                        baseFragment.getChildFragmentManager().popBackStack();
                    }
                }
            } else {
               if (!baseFragment.onBackPressed()) {
                   if(getSupportFragmentManager().getBackStackEntryCount() == 1) {
                       finish();
                   } else {
                       super.onBackPressed();
                   }
               }
            }
        } else {
            // No active fragment means the splash is still showing, so a pending profile request
            // and the delayed splash runnable are cancelled before finishing, keeping them from
            // placing a fragment later.
            if (userCall != null) {
                userCall.cancel();
                userCall = null;
            }
            mHandler.removeCallbacks(splashRunnable);
            finish();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored as an object in F2DUtils and as strings in F2DApplication, where a
        // latitude of 12.5 becomes "12.5".
        F2DUtils.setCurrentLocation(location);
        F2DApplication.setLattitude(location.getLatitude()+"");
        F2DApplication.setLongitude(location.getLongitude()+"");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Read once in initPage and reused when location permission is granted later.
     */
    boolean isGPSEnabled;

    // flag for network status
    boolean isNetworkEnabled;

    /**
     * Needs launchBean with a token. On success the returned profile replaces the stored user but
     * keeps the old profile image when the new one has none; on failure the dashboard opens with
     * only dealId; when offline, the alert's button closes the activity.
     */
    private void doFetchProfileData() {
        if(F2DUtils.isNetworkAvailable(this)) {
            userCall = new UserAdapter().
                    getDataService(launchBean.getToken()).getProfile();
            userCall.enqueue(new Callback<F2DLaunchBean.User>() {
                @Override
                public void onResponse(Call<F2DLaunchBean.User> call, Response<F2DLaunchBean.User> response) {
                    // The splash is hidden whether or not the response succeeded, because a
                    // dashboard follows either way.
                    contentlayout.setVisibility(View.GONE);
                    if (response.isSuccessful() && response.body() != null) {
                        F2DLaunchBean.User updatedUser = response.body();
                        if(updatedUser.getProfileImage() == null) {
                            updatedUser.setProfileImage(launchBean.getUser().getProfileImage());
                        }
                        launchBean.setUser(updatedUser);
                        F2DApplication.setUserProfile(launchBean);
                    }
                    F2DDashBoardFragment f2DDashBoardFragment = new F2DDashBoardFragment();
                    Bundle b= new Bundle();
                    // This path passes roomId and dealId only, without room or otherUserID.
                    if(getIntent().getExtras() != null) {
                        dealId = getIntent().getExtras().getString("dealid");
                        b.putString("roomId", getIntent().getExtras().getString("roomid"));
                    }
                    b.putString("dealId", dealId);
                    f2DDashBoardFragment.setArguments(b);
                    F2DController.replaceFragment(F2DMainActivity.this, f2DDashBoardFragment, true, F2DDashBoardFragment.class.getName().toString());
                }

                @Override
                public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {
                    //handle failure
                    F2DDashBoardFragment f2DDashBoardFragment = new F2DDashBoardFragment();
                    Bundle b= new Bundle();
                    b.putString("dealId", dealId);
                    f2DDashBoardFragment.setArguments(b);
                    F2DController.replaceFragment(F2DMainActivity.this, f2DDashBoardFragment, true, F2DDashBoardFragment.class.getName().toString());
                }
            });
        } else {
            showAlert("Please check your network connection", "Ok", new AlertCallBack() {
                @Override
                public void doButtonAction() {
                    finish();
                }
            });
        }
    }

    public void showProgressBar() {
        // The keyboard is hidden even when the overlay is already showing.
        hideKeyboard();

        // isShown also requires every ancestor to be visible and the view to be attached, so the
        // early return happens only when the overlay is really on screen.
        if (isLoadingWidgetShowing()) {
            return;
        }
        mLayoutProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {

        if (!isLoadingWidgetShowing()) {
            return;
        }
        mLayoutProgress.setVisibility(View.GONE);
    }

    public boolean isLoadingWidgetShowing() {
        return mLayoutProgress != null && mLayoutProgress.isShown();
    }


    public void hideKeyboard() {
        // Without a focused view there is no window token, and the keyboard is left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void checkFromDeepLink()
    {
        // enableAutoManage ties the client's connection to this activity's lifecycle; a failed
        // connection still posts the splash so the app moves past it.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.e("F2D", "connection failed");
                        mHandler.postDelayed(splashRunnable, 1000);
                    }
                })
                .addApi(AppInvite.API)
                .build();

        // Passing false stops the invitation intent from being launched automatically; the result
        // is only read in the callback.
        AppInvite.AppInviteApi.getInvitation(googleApiClient, this, false)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(@NonNull AppInviteInvitationResult result) {
                                if (result.getStatus().isSuccess()) {
                                    Intent intent = result.getInvitationIntent();
                                    String deepLink = AppInviteReferral.getDeepLink(intent);
                                    // The deal id is the text after the last '=', so a link ending
                                    // in deal=42 yields 42; with no '=', lastIndexOf returns -1
                                    // and the whole link is kept.
                                    String dealId = deepLink.substring(deepLink.lastIndexOf('=') + 1);
                                    F2DMainActivity.this.dealId = dealId;
                                    Log.e("F2D", "dealId = " + dealId );
                                    // Both outcomes post the splash after 1000 ms, so it stays
                                    // visible for at least a second after the lookup.
                                    mHandler.postDelayed(splashRunnable, 1000);
                                } else {
                                    mHandler.postDelayed(splashRunnable, 1000);
                                    Log.e("F2D", "getInvitation: no deep link found.");
                                }
                            }
                        }
                );

    }
    /**
     * Sends the online flag through updateUser with the stored token; both callbacks ignore the
     * outcome, and launchBean must be non-null before calling.
     */
    private void userOnlineStatus(boolean isOnline) {
        RegisterUserRequest request = new RegisterUserRequest();
        request.setOnline_status(isOnline);
        new UserAdapter().getDataService(launchBean.getToken()).updateUser(request)
                .enqueue(new Callback<F2DLaunchBean.User>() {
                    @Override
                    public void onResponse(Call<F2DLaunchBean.User> call, Response<F2DLaunchBean.User> response) {

                    }

                    @Override
                    public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {

                    }
                });
    }
}
