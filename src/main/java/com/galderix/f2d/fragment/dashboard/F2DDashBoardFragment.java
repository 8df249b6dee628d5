/*
 * Runs the signed-in home screen: a navigation drawer whose menu and screens depend on whether the
 * stored user is a consumer or a retailer, with every screen shown as a child fragment beneath it.
 * refreshLayout loads the profile from F2DApplication into launchBean and f2DUser, builds the
 * drawer, shows the deals list and wires the listeners. Later menu taps swap the child fragments.
 * Network actions go through UserAdapter with the session token and report back through progress
 * bars and alerts. A child back-stack listener keeps the drawer's lock state in step with the
 * active child, and a QR scan result comes back through onActivityResult to add a favourite
 * retailer.
 */
package com.galderix.f2d.fragment.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.request.AddFavoriteRetailerRequest;
import com.galderix.f2d.api.request.RegisterDevice;
import com.galderix.f2d.api.request.UnRegisterDevice;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.api.response.deals.RetailerContractBean;
import com.galderix.f2d.components.CircularImage;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.authentication.F2DLoginFrgament;
import com.galderix.f2d.fragment.dashboard.deals.CustomomerdealRequestsFragment;
import com.galderix.f2d.fragment.dashboard.deals.DealsNearMeFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DChatScreenFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DConsumerMyDealChatsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DConsumerReuestFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DProductDetailsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DRetailerDealsFragment;
import com.galderix.f2d.fragment.dashboard.deals.F2DStoreDetailsFragment;
import com.galderix.f2d.fragment.dashboard.newdeal.F2DCustomerRequestDealFragment;
import com.galderix.f2d.fragment.dashboard.newdeal.F2DRetailerNewDealFragment;
import com.galderix.f2d.fragment.dashboard.settings.F2DConsumerSettingsFragment;
import com.galderix.f2d.fragment.dashboard.settings.F2DRetailerSettingsFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DDashBoardFragment extends F2DBaseFragment {

    /**
     * Current user, read in updateScreenMenuUI. Its isConsumer flag selects the menu group, the
     * menu handler and the deals screen, so it must be set before any of those run.
     */
    private F2DLaunchBean.User f2DUser;

    private DrawerLayout mDrawerLayout = null;

    private NavigationView navigationView = null;

    private F2DTextView mTextTitle, mTextSubTitle, mTextName, mTextLogout;

    private CircularImage mImageProfilePic;

    /**
     * Pending request for a single deal from doFetchDealData; its callbacks check isCanceled
     * before showing an alert.
     */
    private Call<ConsumerDealsBean.Deal> getDealCall;
    /**
     * Holds the add-favourite-retailer request only while it is in flight. Both callbacks set it
     * back to null, and onBackPressed cancels it while the progress bar is showing.
     */
    private Call<ConsumerDealsBean.Store> addRetailerCall;


    /**
     * Session profile from F2DApplication. Its token authorises every request made here, and
     * doFetchProfileData writes a refreshed user back into it.
     */
    private F2DLaunchBean launchBean;

    private F2DMainActivity activity;

    /**
     * Ids copied from this fragment's arguments when it is opened for a specific deal; roomId also
     * decides whether doFetchDealData opens a chat.
     */
    private String dealId;
    private String roomId;


    /**
     * Runs on every child back-stack change, so pushing or popping a child re-reads the profile
     * and locks or unlocks the drawer.
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            updateNavigationViewer();
        }
    };

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        setHasOptionsMenu(true);
        // The cast requires this fragment to be hosted by F2DMainActivity; activity is used later
        // for alerts, resources and network checks.
        activity = (F2DMainActivity) getActivity();
        // The up button shows a menu icon; onOptionsItemSelected decides whether tapping it goes
        // back or toggles the drawer.
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.root_layout);
        navigationView = (NavigationView) rootView.findViewById(R.id.nav_view);
        mTextLogout = (F2DTextView) rootView.findViewById(R.id.f2d_text_logout);
        mTextName = (F2DTextView) rootView.findViewById(R.id.f2d_text_name);
        mImageProfilePic = (CircularImage) rootView.findViewById(R.id.f2d_image_userImage);
        mTextTitle = (F2DTextView) rootView.findViewById(R.id.f2d_text_title);
        mTextSubTitle = (F2DTextView) rootView.findViewById(R.id.f2d_text_sub_title);

        // Any exception thrown while starting registration is caught and ignored, so view setup
        // always completes. launchBean is assigned in updateScreenMenuUI, which runs from
        // refreshLayout.
        try {
            doRegisterDeviceAction(launchBean.getToken());
        } catch (Exception ex) {

        }

    }

    /**
     * Sends this device's Firebase token to the server, authorised by the given session token. It
     * does nothing when offline or when no token has been issued yet. The result is only logged,
     * so the screen never waits on it or reports a failure.
     */
    private void doRegisterDeviceAction(String token) {
        if (F2DUtils.isNetworkAvailable(activity)) {
            String refereshedToken = FirebaseInstanceId.getInstance().getToken();
            // Without a messaging token there is nothing to register, so the method returns before
            // building a request.
            if (refereshedToken == null) {
                return;
            }
            RegisterDevice registerDevice = new RegisterDevice();
            registerDevice.setToken(refereshedToken);
            registerDevice.setPlatform("android");
            // The session token configures the data service, while the Firebase token travels in
            // the request body.
            new UserAdapter().getDataService(token).registerDevice(registerDevice).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                   Log.e("F2D","token registered ");
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e("F2D","token registered failed");
                }
            });
        }
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // Rebuilds the drawer, deals screen and listeners each time the base class refreshes the
        // layout, so addDealsFragment runs again on every refresh.
        initScreen();
    }

    private void initScreen() {
        // Order matters: updateScreenMenuUI sets launchBean and f2DUser, which addDealsFragment
        // and the menu listener read to pick the user's role.
        updateScreenMenuUI();
        addDealsFragment();
        addListenersToViews();
    }

    private void updateScreenMenuUI() {
        // The profile is re-read on each call, so a user saved by doFetchProfileData appears the
        // next time the child back stack changes.
        launchBean = F2DApplication.getUserProfile();
        // With no stored profile the drawer is left as it was and f2DUser keeps its previous
        // value.
        if (launchBean != null) {
            f2DUser = launchBean.getUser();
            setupDrawerContent(navigationView);
            mTextName.setText(f2DUser.getFirstName() + " " + f2DUser.getLastName());
            String imagePath = f2DUser.getProfileImage();
            // A missing path is replaced by a single space so Glide always receives a path; when
            // loading fails, the avatar error image is shown.
            if (imagePath == null) {
                imagePath = " ";
            }
            Glide.with(this)
                    .load(imagePath)
                    .dontAnimate()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(mImageProfilePic);

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dashboard;
    }

    /**
     * Shows a title and an optional subtitle in the header. A non-null title hides the subtitle
     * first, and a non-null subtitle is then shown with a dash prefix. setTitle("Deals", "Nearby")
     * shows "Deals" and " - Nearby". setTitle("Deals", null) hides the subtitle. setTitle(null,
     * "Nearby") keeps the old title and shows the subtitle.
     */
    public void setTitle(String title, String subtitle) {
        if (title != null) {
            mTextTitle.setText(title);
            mTextSubTitle.setVisibility(View.GONE);
        }
        if (subtitle != null) {
            mTextSubTitle.setVisibility(View.VISIBLE);
            mTextSubTitle.setText(" - " + subtitle);
        }
    }

    private void addListenersToViews() {
        // Clicks go to onClick, which handles logout.
        mTextLogout.setOnClickListener(this);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Tapping the item that is already checked only closes the drawer, so the
                        // current screen is not rebuilt.
                        if (menuItem.isChecked()) {
                            mDrawerLayout.closeDrawers();
                            return true;
                        }
                        menuItem.setChecked(true);
                        mDrawerLayout.closeDrawers();
                        // The role picks the handler; setupDrawerContent has already removed the
                        // other role's group, so only matching ids arrive.
                        if (f2DUser.isConsumer()) {
                            handleConsumerMenu(menuItem);
                        } else {
                            handleRetailerMenu(menuItem);
                        }
                        return true;
                    }
                });
        // Registered here so the drawer lock follows whichever child is active.
        getChildFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
    }

    /**
     * Each consumer item opens one screen. consumer_qr_scan instead starts the barcode scanner,
     * whose result returns through onActivityResult.
     */
    private void handleConsumerMenu(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.consumer_deals:
                addDealsFragment();
                break;
            case R.id.consumer_deal_chats:
                addMyDealChatsFragment();
                break;
            case R.id.consumer_new_deal:
                addNewDealFragment();
                break;
            case R.id.consumer_availability:
                addDealReuestAction();
                break;
            case R.id.consumer_settings:
                addSettingsFragment();
                break;
            case R.id.consumer_qr_scan:
                doQrScanAction();
                break;

        }
    }

    /**
     * retailer_new_deal and retailer_requests first fetch the store's contract and open a screen
     * only when the contract allows it; the other items open their screen directly.
     */
    private void handleRetailerMenu(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.retailer_deals:
                addDealsFragment();
                break;

            case R.id.retailer_availability:
                showCustomerDeals();
                break;

            case R.id.retailer_requests:
                doRetailerDealReuestFragment();
                break;

            case R.id.retailer_new_deal:
                doFetchRetailerContractData();
                break;

            case R.id.retailer_settings:
                doRetailerSettingsAction();
                break;
        }
    }

    /**
     * Keeps one role's group in the menu: a consumer loses the retailer group and a retailer loses
     * the consumer group. The scrim colour and shadow style the open drawer.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        if (f2DUser.isConsumer()) {
            navigationView.getMenu().removeGroup(R.id.retailer_menu);
        } else {
            navigationView.getMenu().removeGroup(R.id.consumer_menu);
        }
        mDrawerLayout.setScrimColor(ContextCompat.getColor(getActivity(), R.color.semi_blur));
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);
    }

    /**
     * Clears every child fragment, then makes the role's deals list the base screen. When this
     * fragment was opened with a "dealId" argument, a consumer also gets the product details
     * pushed on top, so back returns to the deals list. A retailer gets the ids stored in dealId
     * and roomId, and doFetchDealData opens the chat for that deal on top of its deals. The
     * "dealId" argument is then removed, so picking Deals again shows only the deals list.
     */
    private void addDealsFragment() {
        F2DController.clearChildFragments(this);
        if (f2DUser.isConsumer()) {
            F2DController.replaceChildFragment(F2DDashBoardFragment.this, new DealsNearMeFragment(), true);
            if (getArguments() != null && getArguments().getString("dealId") != null) {
                F2DProductDetailsFragment f2DProductDetailsFragment = new F2DProductDetailsFragment();
                Bundle consumerBundle = new Bundle();
                consumerBundle.putSerializable("result", null);
                dealId = getArguments().getString("dealId");
                roomId = getArguments().getString("roomId");
                consumerBundle.putString("dealId", getArguments().getString("dealId"));
                consumerBundle.putString("roomId", getArguments().getString("roomId"));
                consumerBundle.putString("otherUserID", getArguments().getString("otherUserID"));
                consumerBundle.putString("room", getArguments().getString("room"));
                f2DProductDetailsFragment.setArguments(consumerBundle);
                F2DController.replaceChildFragment(F2DDashBoardFragment.this, f2DProductDetailsFragment, true);
                getArguments().remove("dealId");
            }
        } else {
            F2DController.replaceChildFragment(F2DDashBoardFragment.this, new F2DRetailerDealsFragment(), true);
            if (getArguments() != null && getArguments().getString("dealId") != null) {
                dealId = getArguments().getString("dealId");
                roomId = getArguments().getString("roomId");
                doFetchDealData(dealId);
                getArguments().remove("dealId");
            }
        }
    }

    /**
     * Loads a deal and, when roomId is set, opens the chat for it with the deal's title, active
     * flag, price and dealing flag. The chat gets the given deal id; its other ids are read again
     * from this fragment's arguments.
     * Alerts are suppressed when the call was cancelled.
     */
    private void doFetchDealData(String dealId) {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            getDealCall = new UserAdapter().getDataService(launchBean.getToken()).getDeal(dealId);
            getDealCall.enqueue(new Callback<ConsumerDealsBean.Deal>() {
                @Override
                public void onResponse(Call<ConsumerDealsBean.Deal> call, Response<ConsumerDealsBean.Deal> response) {
                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "code = " + response.code());
                    if (response.isSuccessful()) {
                        // With no roomId, a successful load adds nothing beyond the deals list
                        // already shown.
                        if (roomId != null) {
                            F2DChatScreenFragment f2DChatScreenFragment = new F2DChatScreenFragment();
                            Bundle chatBundle = new Bundle();
                            chatBundle.putString("uid", "uid");
                            chatBundle.putString("roomId", roomId);
                            chatBundle.putString("title", response.body().getTitle());
                            chatBundle.putBoolean("deal_active", response.body().getIsActive());
                            // Concatenating with an empty string turns the price into text for the
                            // bundle.
                            chatBundle.putString("originalPrice", "" + response.body().getPriceTo());
                            chatBundle.putString("dealId", dealId);
                            // This put replaces the roomId stored above with the value from the
                            // arguments.
                            chatBundle.putString("roomId", getArguments().getString("roomId"));
                            chatBundle.putString("otherUserID", getArguments().getString("otherUserID"));
                            chatBundle.putString("room", getArguments().getString("room"));
                            chatBundle.putBoolean("is_dealing", response.body().getIs_deal_allowed());
                            f2DChatScreenFragment.setArguments(chatBundle);
                            F2DController.replaceChildFragment(F2DDashBoardFragment.this, f2DChatScreenFragment, true);
                        }
                    } else {
                        if (!call.isCanceled()) {
                            showAlert("Deal not found", "Ok", null);
                        }
                    }
                    // The progress bar is hidden after both successful and error responses.
                    hideProgressBar();
                }

                @Override
                public void onFailure(Call<ConsumerDealsBean.Deal> call, Throwable t) {
                    Log.e("F2D", "error prediction = " + t);
                    Log.e("F2D", "url = " + call.request().url());
                    if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                    hideProgressBar();
                }
            });
        } else {
            hideProgressBar();
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    /**
     * First step of logout. The device token is unregistered on the server, and the local session
     * is cleared only after a successful response. On an error response or failure the progress
     * bar is hidden and the user stays logged in without an alert. Without a messaging token the
     * device was never registered, so the session is cleared at once.
     */
    private void doUnRegisterDeviceAction() {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            String refereshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refereshedToken == null) {
                hideProgressBar();
                doLogoutAction();
                return;
            }
            UnRegisterDevice unRegisterDevice = new UnRegisterDevice();
            unRegisterDevice.setToken(refereshedToken);
            new UserAdapter().getDataService(launchBean.getToken()).unRegisterDevice(unRegisterDevice).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Log.e("f2d", "url = " + call.request().url());
                    Log.e("f2d", "reuest body = " + F2DUtils.bodyToString(call.request().body()));
                    Log.e("f2d", "code = " + response.code());
                    hideProgressBar();
                    if (response.isSuccessful()) {
                        doLogoutAction();
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.e("f2d", "url = " + call.request().url());
                    Log.e("f2d", "reuest body = " + F2DUtils.bodyToString(call.request().body()));
                    Log.e("f2d", "error = " + t);
                    hideProgressBar();
                }
            });
        } else {
            // Offline, logout is not attempted and the user stays signed in.
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    private void doQrScanAction() {
        // forSupportFragment sends the scan result back to this fragment's onActivityResult.
        IntentIntegrator.forSupportFragment(this).initiateScan();
    }

    private void addNewDealFragment() {
        // Like the other single-screen menu targets, this calls clearOtherChildFragments before
        // pushing, while addDealsFragment calls clearChildFragments.
        F2DController.clearOtherChildFragments(this);
        F2DController.replaceChildFragment(F2DDashBoardFragment.this, new F2DCustomerRequestDealFragment(), true);
    }

    private void addMyDealChatsFragment() {
        F2DController.clearOtherChildFragments(this);
        F2DController.replaceChildFragment(F2DDashBoardFragment.this, new F2DConsumerMyDealChatsFragment(), true);
    }

    private void doRetailerNewDealAction() {
        F2DController.clearOtherChildFragments(this);
        F2DController.replaceChildFragment(F2DDashBoardFragment.this, new F2DRetailerNewDealFragment(), true);
    }

    private void addDealReuestAction() {
        F2DController.clearOtherChildFragments(this);
        F2DController.replaceChildFragment(F2DDashBoardFragment.this, new F2DConsumerReuestFragment(), true);
    }

    private void addSettingsFragment() {
        F2DController.clearOtherChildFragments(this);
        F2DController.replaceChildFragment(F2DDashBoardFragment.this, new F2DConsumerSettingsFragment(), true);
    }

    private void showCustomerDeals(){
        F2DController.clearOtherChildFragments(this);
        F2DController.replaceChildFragment(F2DDashBoardFragment.this, new CustomomerdealRequestsFragment(), true);
    }

    private void doRetailerSettingsAction() {
        F2DController.clearOtherChildFragments(this);
        F2DController.replaceChildFragment(F2DDashBoardFragment.this, new F2DRetailerSettingsFragment(), true);
    }

    /**
     * The retailer_requests item goes through the contract check in getContractData.
     */
    private void doRetailerDealReuestFragment() {
        getContractData();
    }

    private void getContractData() {
        if (F2DUtils.isNetworkAvailable(activity)) {
            // A retailer without a store gets an alert, and no request is sent.
            if (launchBean.getUser().getStore() == null) {
                showAlert("Please Contact customer support to setup the store to you", "Ok", null);
                return;
            }
            showProgressBar();
            UserAdapter userAdapter = new UserAdapter();
            // The contract is looked up by the retailer's store id.
            userAdapter.getDataService(launchBean.getToken()).getRetailerContract(launchBean.getUser().getStore().getId()).enqueue(new Callback<RetailerContractBean>() {
                @Override
                public void onResponse(Call<RetailerContractBean> call, Response<RetailerContractBean> response) {
                    hideProgressBar();
                    // A null body counts as a failed response and shows the plan-renewal alert.
                    if (response.isSuccessful() && response.body() != null) {
                        // isChatAvailable decides whether the chats list opens; it is pushed
                        // without clearing other child fragments.
                        if (response.body().getContractType().getIsChatAvailable()) {
                            F2DConsumerMyDealChatsFragment f2DConsumerMyDealChatsFragment = new F2DConsumerMyDealChatsFragment();
                            F2DController.replaceChildFragment(F2DDashBoardFragment.this, f2DConsumerMyDealChatsFragment, true);
                        } else {
                            showAlert(getString(R.string.no_contract_alert), "OK", null);
                        }

                    } else {
                        showAlert("Sorry. You cannot update your deal now. Please renewal your plan", "Ok", null);
                    }
                }

                @Override
                public void onFailure(Call<RetailerContractBean> call, Throwable t) {
                    hideProgressBar();
                    showAlert("Sorry. You cannot update your deal now. Please renewal your plan", "Ok", null);
                }
            });
        } else {
            hideProgressBar();
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // When the active child allows back, the up button pops it instead of toggling the
                // drawer, matching updateNavigationViewer locking the drawer closed for such
                // children.
                F2DBaseFragment activeFragment = F2DController.getActiveChildFragment(this);
                if (activeFragment != null && activeFragment instanceof F2DBaseFragment && activeFragment.isBackEnabled()) {
                    F2DController.popChildFragment(this);
                    return true;
                }
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
            // Home is always consumed here, whether it popped a child or toggled the drawer.
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The drawer can be swiped open only while the active child does not allow back; otherwise it
     * is locked closed, so the up button acts as back.
     */
    private void updateNavigationViewer() {
        updateScreenMenuUI();
        if (!isBackEnabledForFragment()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Returns the active child's screen index, or 0 when no child is active.
     */
    private byte getCurrentFragmentIndex() {
        F2DBaseFragment activeFragment = F2DController.getActiveChildFragment(this);
        if (activeFragment != null) {
            return activeFragment.getScreenIndex();
        }
        return 0;
    }

    /**
     * Having no active child counts as not back-enabled, which leaves the drawer unlocked.
     */
    private boolean isBackEnabledForFragment() {
        F2DBaseFragment activeFragment = F2DController.getActiveChildFragment(this);
        if (activeFragment != null) {
            return activeFragment.isBackEnabled();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the logout view is handled. Logout starts by unregistering the device, and
        // doLogoutAction runs from there.
        int id = v.getId();
        switch (id) {
            case R.id.f2d_text_logout:
                doUnRegisterDeviceAction();
                break;

            default:
                break;
        }
    }

    /**
     * Clears the stored session and replaces the activity's fragments with the login screen,
     * tagged with the login class name. It requires the network even though these steps are local;
     * offline it only shows an alert.
     */
    public void doLogoutAction() {
        if (F2DUtils.isNetworkAvailable(activity)) {
            F2DApplication.clearPreferences();
            // The listener is detached before the fragments are cleared, so later child back-stack
            // changes no longer reach updateNavigationViewer.
            getChildFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
            F2DController.clearFragments((AppCompatActivity) getActivity());
            F2DLoginFrgament f2DLoginFrgament = new F2DLoginFrgament();
            F2DController.replaceFragment(activity, f2DLoginFrgament, true, F2DLoginFrgament.class.getName().toString());
        } else {
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open drawer.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
            return true;
        } else if (isLoadingWidgetShowing() && addRetailerCall != null) {
            addRetailerCall.cancel();
            addRetailerCall = null;
        } else {
            // Otherwise the active child decides; with no child, the base class handles back.
            F2DBaseFragment activeFragment = F2DController.getActiveChildFragment(this);
            if (activeFragment != null) {
                if (activeFragment instanceof F2DBaseFragment) {
                    return activeFragment.onBackPressed();
                }
                return false;
            }
        }

        return super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes 1 and 2 are forwarded to the active child, which must exist for these
        // codes; any other code goes to the base class.
        if (requestCode == 1 || requestCode == 2) {
            F2DBaseFragment baseFragment = F2DController.getActiveChildFragment(this);
            baseFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every activity result, scan or not, and checks the first drawer item.
        resetNavigation();
        // ZXing returns null when the request code is not its scan code, so other results go to
        // the base class.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            updateNavigationViewer();
            // Contents are null when scanning was cancelled; otherwise they must parse as an
            // integer retailer id. "42" adds retailer 42, while "abc", "12a" or a number beyond
            // int range throws NumberFormatException and shows the not-found alert.
            if (result.getContents() != null) {
                try {
                    doAddRetailer(Integer.parseInt(result.getContents()));
                } catch (NumberFormatException ex) {
                    showAlert("Retailer doesn't exist", "Ok", null);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void resetNavigation() {
        navigationView.getMenu().getItem(0).setChecked(true);
    }

    private void doAddRetailer(int retailerId) {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            AddFavoriteRetailerRequest request = new AddFavoriteRetailerRequest();
            request.setRetailer(retailerId);
            // Kept in the field so onBackPressed can cancel it while it loads.
            addRetailerCall = new UserAdapter().getDataService(launchBean.getToken()).addFavReatailer(request);
            addRetailerCall.enqueue(new Callback<ConsumerDealsBean.Store>() {
                @Override
                public void onResponse(Call<ConsumerDealsBean.Store> call, Response<ConsumerDealsBean.Store> response) {
                    hideProgressBar();
                    // Cleared first so back no longer tries to cancel a finished call.
                    addRetailerCall = null;
                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "code = " + response.code());
                    Log.e("F2D", "body = " + F2DUtils.bodyToString(call.request().body()));
                    if (response.isSuccessful()) {
                        ConsumerDealsBean.Store store = response.body();
                        F2DStoreDetailsFragment f2dStoreDetailsFragment = new F2DStoreDetailsFragment();
                        Bundle storeBundle = new Bundle();
                        storeBundle.putParcelable("store", store);
                        f2dStoreDetailsFragment.setArguments(storeBundle);
                        // The store details replace fragments in the activity, not a child of this
                        // dashboard, under the tag "tag".
                        F2DController.replaceFragment((AppCompatActivity) getActivity(), f2dStoreDetailsFragment, true, "tag");
                        activity.showAlert(activity.getResources().getString(R.string.store_added), "Ok", null);
                        // The profile is then re-fetched and stored, so the next
                        // updateScreenMenuUI reads the server's latest copy.
                        doFetchProfileData();
                    } else {
                        if (!call.isCanceled()) {
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        }

                    }
                }

                @Override
                public void onFailure(Call<ConsumerDealsBean.Store> call, Throwable t) {
                    hideProgressBar();
                    addRetailerCall = null;
                    if (!call.isCanceled()) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                }
            });
        } else {
            activity.showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    private void doFetchProfileData() {
        if (F2DUtils.isNetworkAvailable(activity)) {
            showProgressBar();
            new UserAdapter().getDataService(launchBean.getToken()).getProfile().enqueue(new Callback<F2DLaunchBean.User>() {
                @Override
                public void onResponse(Call<F2DLaunchBean.User> call, Response<F2DLaunchBean.User> response) {
                    hideProgressBar();
                    if (response.isSuccessful() && response.body() != null) {
                        F2DLaunchBean.User user = response.body();
                        // A response without a profile image keeps the current one, so the drawer
                        // avatar does not fall back to the placeholder.
                        if (user.getProfileImage() == null) {
                            user.setProfileImage(launchBean.getUser().getProfileImage());
                        }
                        launchBean.setUser(user);
                        // Saved in F2DApplication, where updateScreenMenuUI reads it.
                        F2DApplication.setUserProfile(launchBean);
                    }
                }

                // A failed refresh only hides the progress bar; the stored profile stays
                // unchanged.
                @Override
                public void onFailure(Call<F2DLaunchBean.User> call, Throwable t) {
                    hideProgressBar();
                }
            });
        } else {
            hideProgressBar();
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    private void doFetchRetailerContractData() {
        if (F2DUtils.isNetworkAvailable(activity)) {
            // Both the store and its id must be present; otherwise an alert asks the user to
            // contact support and nothing is sent.
            if (f2DUser.getStore() != null && f2DUser.getStore().getId() != null) {
                showProgressBar();
                UserAdapter userAdapter = new UserAdapter();
                userAdapter.getDataService(launchBean.getToken()).getRetailerContract(f2DUser.getStore().getId()).enqueue(new Callback<RetailerContractBean>() {
                    @Override
                    public void onResponse(Call<RetailerContractBean> call, Response<RetailerContractBean> response) {
                        hideProgressBar();
                        if (response.isSuccessful() && response.body() != null) {
                            RetailerContractBean contractBean = response.body();
                            // canPost decides whether posting is allowed. When it is true, the
                            // contract goes serialised to the new-deal screen under "contract".
                            // When it is false, or on any error response or failure, the same
                            // plan-renewal alert is shown.
                            if (contractBean.getCanPost()) {

                                // Other child fragments are cleared before pushing, as with the
                                // other menu screens.
                                F2DController.clearOtherChildFragments(F2DDashBoardFragment.this);
                                F2DRetailerNewDealFragment f2DRetailerNewDealFragment = new F2DRetailerNewDealFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("contract", contractBean);
                                f2DRetailerNewDealFragment.setArguments(bundle);
                                F2DController.replaceChildFragment(F2DDashBoardFragment.this, f2DRetailerNewDealFragment, true);


                            } else {
                                showAlert("Sorry. You cannot post a deal now. Please renewal your plan", "Ok", null);
                            }
                        } else {
                            showAlert("Sorry. You cannot post a deal now. Please renewal your plan", "Ok", null);
                        }
                    }

                    @Override
                    public void onFailure(Call<RetailerContractBean> call, Throwable t) {
                        hideProgressBar();
                        showAlert("Sorry. You cannot post a deal now. Please renewal your plan", "Ok", null);
                    }
                });
            } else {
                showAlert("Please Contact customer support to setup the store to you", "Ok", null);
            }

        } else {
            hideProgressBar();
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }
}
