/*
 * Shows deals near a location in a paged list sorted by store distance, fetched from the deals
 * service around a center taken from stored preferences, a live device fix or a Places search.
 * refreshLayout builds the adapter, the filter-menu spring and the click listeners once a user
 * profile exists, and makeScreenNetworkCall or the LocationCounter timer then starts the first
 * fetch through doFetchDealsData, which replaces dealsList. Scrolling near the end calls
 * doUpdateDealsData with parameters cut out of next_page, and that call appends a page. The filter
 * buttons set filterType and fetch again around the stored center. Both fetch paths read
 * launchBean's token, so refreshLayout must have set launchBean first, and the preference keys
 * "lat", "lon", "current_location" and "location_name" carry the chosen center between calls and
 * sessions.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.api.response.deals.GeoPoint;
import com.galderix.f2d.api.response.deals.GooglePlaces;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.components.SimpleDividerItemDecoration;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;
import com.galderix.f2d.listadapters.F2DGooglePlacesAdapter;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DealsNearMeFragment extends F2DBaseFragment {
    /**
     * Last response body from doFetchDealsData, doUpdateDealsData or updateData; initScreenObjects
     * reads it to choose between the empty message and the list, and onDestroy clears it.
     */
    private ConsumerDealsBean dealsResponse;
    /**
     * Backing data for DealsListAdapter, which reads this field on every bind and count.
     * doFetchDealsData and updateData point it at the response's list, while doUpdateDealsData
     * appends to whatever list it currently holds.
     */
    private List<ConsumerDealsBean.Result> dealsList = new ArrayList<>();
    private DealsListAdapter dealsListAdapter;
    private F2DMainActivity activity;
    private RecyclerView mListDeals;
    /**
     * Reused buffer that getMatchedDeals refills with every deal from the tapped row's store
     * before the details screen opens.
     */
    private ArrayList<ConsumerDealsBean.Deal> matchedDealsList = new ArrayList<>();
    private FloatingActionButton mButtonMap;
    private FloatingActionButton mButtonFilter;
    private LinearLayout mLayoutFilterMenu;
    private View maskView;
    /**
     * End value 0 means the filter menu is closed and 1 means it is open; render maps the current
     * value to each menu child's offset and scale.
     */
    private Spring mSpring;
    private LinearLayout mLayoutCamera;
    private ImageView mImageAll;
    private ImageView mImageUser;
    private ImageView mImageShopping;
    private ImageView mImageRestaurant;
    private ImageView mImageTheatre;
    private F2DDashBoardFragment parentFragment;
    /**
     * Sent as the first argument of both getDeals and updateDeals. The filter buttons set it to
     * "ALL", "USR", "SHP", "RES" or "ENT", and it persists, so later pages keep the same filter.
     */
    private String filterType = "ALL";
    private F2DTextView mTextNoDeals;
    private F2DTextView mTextLocation;
    /**
     * Tension 40 and friction 7 on the Origami scale, which rebound converts into its own spring
     * constants for the filter menu animation.
     */
    private static final SpringConfig ORIGAMI_SPRING_CONFIG =
            SpringConfig.fromOrigamiTensionAndFriction(40, 7);
    private MenuItem searchItem;
    /**
     * Passed to showAlert when location services are off, so the alert's button opens the system
     * location settings screen.
     */
    private F2DMainActivity.AlertCallBack callBack = new F2DMainActivity.AlertCallBack() {
        @Override
        public void doButtonAction() {
            Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        }
    };
    private SharedPreferences sharedpreferences;
    /**
     * Only created when no stored search location exists; onDetach cancels it and drops the
     * reference.
     */
    private LocationCounter locationCounter;
    /**
     * Holds the most recent deals call; each fetch or page request overwrites it.
     */
    private Call<ConsumerDealsBean> deals;
    private LatLng selectedLatLng;
    private F2DGooglePlacesAdapter adapter;
    /**
     * locationString comes from doFetchGeoPointData or updateData, search_location from the stored
     * "location_name", and lat/lng are the current search center reused by the filters and the
     * map.
     */
    private String locationString, lat, lng, search_location = null;
    /**
     * The part of the server's next-page URL after "api/", or "None" when no further page exists;
     * onScrolled splits it on "/" to rebuild the page request.
     */
    private String next_page;
    private LinearLayoutManager linearLayoutManager;
    /**
     * count and lastVisibleItem are refreshed on each scroll event, totalItemCount is the server's
     * total count, and with visibleThreshold 1 a page is requested once the last item is visible.
     */
    private int count, lastVisibleItem, visibleThreshold = 1, totalItemCount;
    /**
     * Guards against overlapping page requests from repeated scroll events.
     */
    private boolean loading;
    private F2DLaunchBean launchBean;
    private Place place;

    @Override
    public byte getScreenIndex() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_deals;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Both casts require this fragment to be hosted by F2DMainActivity inside an
        // F2DDashBoardFragment; anything else throws ClassCastException here.
        activity = (F2DMainActivity) getActivity();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        mButtonMap = (FloatingActionButton) view.findViewById(R.id.f2d_fab_map);
        mListDeals = (RecyclerView) view.findViewById(R.id.f2d_list_deals);
        // Kept in a field because onScrolled and the page callback read positions from it.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mListDeals.setLayoutManager(linearLayoutManager);
        mTextNoDeals = (F2DTextView) view.findViewById(R.id.f2d_text_nodeals);
        mLayoutCamera = (LinearLayout) view.findViewById(R.id.f2d_view_camera);
        mTextLocation = (F2DTextView) view.findViewById(R.id.f2d_text_deals);
        mButtonFilter = (FloatingActionButton) view.findViewById(R.id.f2d_fab_filter);
        mLayoutFilterMenu = (LinearLayout) view.findViewById(R.id.f2d_fab_menu);
        maskView = view.findViewById(R.id.f2d_layout_mask);
        mImageAll = (ImageView) view.findViewById(R.id.f2d_filter_all);
        mImageUser = (ImageView) view.findViewById(R.id.f2d_filter_user);
        mImageShopping = (ImageView) view.findViewById(R.id.f2d_filter_shopping);
        mImageRestaurant = (ImageView) view.findViewById(R.id.f2d_filter_restaurant);
        mImageTheatre = (ImageView) view.findViewById(R.id.f2d_filter_theatre);
        // The same private preferences file, named after the app_name string, is reopened in
        // onActivityResult and doFetchDealsData, so all of them share the location keys.
        sharedpreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        parentFragment.setTitle(getString(R.string.SideMenu_Deals_Title), null);
        mListDeals.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 10 items and item 9 last visible, 10 <= 9 + 1 holds, so a page is
                // requested if the server total (say 25) is at least 10, no page is loading and
                // next_page is not "None".
                count = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                Log.e("F2D", "count = " + count);
                Log.e("F2D", "lastVisibleItem = " + lastVisibleItem);
                Log.e("F2D", "lastVisibleItem + visibleThreshold = " + (lastVisibleItem + visibleThreshold));

                // Near the end of the list: request the next page, whose parameters are path segments of next_page
                if (count <= (lastVisibleItem + visibleThreshold) && totalItemCount >= count && !loading && !next_page.equalsIgnoreCase("None")) {
                    // The path segments are read by index: for "a/b/G/H/P/Q/R/page=3" this gives
                    // currentlng G, currentlat H, latitude P, longitude Q, radius R and page "3".
                    // A path with fewer than eight segments throws ArrayIndexOutOfBoundsException.
                    String[] parts = next_page.split("/");
                    String latitude = parts[4];
                    String longitude = parts[5];
                    String currentlat = parts[3];
                    String currentlng = parts[2];
                    String radius = parts[6];
                    String pageQuery = parts[7];
                    // "page=3".split("=") gives ["page", "3"], so element 1 is the page number; a
                    // segment without "=" throws here.
                    String current_page = pageQuery.split("=")[1];
                    doUpdateDealsData(latitude, longitude, currentlat, currentlng, radius, current_page);
                }
            }
        });

        // Without a stored search location, a 10000 ms timer ticks about every 1000 ms and fetches
        // as soon as a device fix appears.
        if (!sharedpreferences.getBoolean("current_location", false)) {
            locationCounter = new LocationCounter(10000, 1000);
            locationCounter.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 matches the request code used to launch Places autocomplete in
        // onOptionsItemSelected.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                place = PlaceAutocomplete.getPlace(getContext(), data);
                // The picked place becomes the search center, and the device fix, when present, is
                // sent as the user's current position.
                Location location = F2DUtils.getCurrentLocation();
                if (location != null) {
                    String currentlat2 = location.getLatitude() + "";
                    String currentlng2 = location.getLongitude() + "";
                    sharedpreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    // The device coordinates written here are overwritten once doFetchDealsData
                    // calls storeLatLongInPrefs with the place's coordinates, so the stored
                    // lat/lon end up at the place; current_location true makes later screens reuse
                    // it.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("lon", currentlng2);
                    editor.putString("lat", currentlat2);
                    editor.putBoolean("current_location", true);
                    editor.putString("location_name", locationString);
                    editor.commit();
                    doFetchDealsData(place.getLatLng().latitude + "", place.getLatLng().longitude + "", currentlat2, currentlng2, true);
                } else {
                    // Without a device fix, "0","0" is sent as the current position and the
                    // place's coordinates are stored directly.
                    sharedpreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("lon", place.getLatLng().longitude + "");
                    editor.putString("lat", place.getLatLng().latitude + "");
                    editor.putBoolean("current_location", true);
                    editor.putString("location_name", locationString);
                    editor.commit();
                    // fromSearch true makes the request use "user" mode, collapses the search view
                    // and shows the place address once the response arrives.
                    doFetchDealsData(place.getLatLng().latitude + "", place.getLatLng().longitude + "", "0", "0", true);
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(getContext(), data);
            }
        }
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // initScreen only runs when a profile exists, so the adapter, spring and listeners are
        // created only after this succeeds.
        launchBean = F2DApplication.getUserProfile();
        if (launchBean != null) {
            initScreen();
        }
    }

    @Override
    protected void makeScreenNetworkCall() {
        // A stored search location takes priority over a live fix; with neither a stored location
        // nor a fix, no request is made here.
        mTextLocation.setText(locationString);
        if (F2DUtils.isLocationEnabled(activity)) {
            if (sharedpreferences.getBoolean("current_location", false)) {
                lat = sharedpreferences.getString("lat", "0");
                lng = sharedpreferences.getString("lon", "0");
                search_location = sharedpreferences.getString("location_name", "  ");
                // The stored center is sent both as the search point and as the current position.
                doFetchDealsData(lat, lng, lat, lng, false);
            } else {
                Location location = F2DUtils.getCurrentLocation();
                if (location != null) {
                    String currentlat = location.getLatitude() + "";
                    String currentlng = location.getLongitude() + "";
                    mTextLocation.setText(search_location);
                    doFetchDealsData(currentlat, currentlng, currentlat, currentlng, false);
                }
            }
        } else {
            // Location services are off: the alert's button opens settings through callBack, and
            // the empty text and map button stay visible.
            showAlert(getString(R.string.location_disabled), "Ok", callBack);
            mTextNoDeals.setVisibility(View.VISIBLE);
            mButtonMap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * commit writes synchronously and returns a result; the annotation silences lint's advice to
     * use apply instead.
     */
    @SuppressLint("ApplySharedPref")
    private void storeLatLongInPrefs(String latitude, String longitude) {
        SharedPreferences.Editor sp = sharedpreferences.edit();
        sp.putString("lat", latitude);
        sp.putString("lon", longitude);
        sp.commit();
    }

    private void initScreen() {
        // Objects first, because the global layout listener added in addListenersToViews calls
        // render, which reads mSpring.
        initScreenObjects();
        addListenersToViews();
    }

    private void initScreenObjects() {
        mListDeals.addItemDecoration(new SimpleDividerItemDecoration(activity));
        // Animations are enabled for the new adapter; it replaces any earlier instance each time
        // the screen is initialised.
        dealsListAdapter = new DealsListAdapter(true);
        // On first display dealsResponse is null, so visibility is left to the fetch callbacks.
        if (dealsResponse != null) {
            if (dealsResponse.getResults().isEmpty()) {
                mTextNoDeals.setVisibility(View.VISIBLE);
                mTextLocation.setVisibility(View.GONE);
            } else {
                mTextNoDeals.setVisibility(View.GONE);
                mListDeals.setAdapter(dealsListAdapter);
                mTextLocation.setVisibility(View.VISIBLE);

            }
        }
        // A locationString of exactly one space selects the "your location" wording; any other
        // value, including null, selects the current-location wording and hides the location
        // label.
        if (locationString != null && locationString.equalsIgnoreCase(" ")) {
            String noDeals = F2DUtils.getString(getString(R.string.Deals_Empty_Message), "your location");
            mTextNoDeals.setText(noDeals);
            mTextLocation.setText(locationString);
        } else {
            String message = F2DUtils.getString(getString(R.string.Deals_Empty_Message), getString(R.string.cuurent_loc));
            mTextNoDeals.setText(message);
            mTextLocation.setVisibility(View.GONE);
        }

        // While the menu is heading open (end value 1) the map button is hidden, and while it is
        // heading closed it shows; every spring update frame re-renders the menu.
        mSpring = SpringSystem.create().createSpring().setSpringConfig(ORIGAMI_SPRING_CONFIG).addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                if (spring.getEndValue() == 0) {
                    mButtonMap.setVisibility(View.VISIBLE);
                } else {
                    mButtonMap.setVisibility(View.GONE);
                }
                render();
            }
        });
    }

    private void addListenersToViews() {
        mButtonMap.setOnClickListener(this);
        mButtonFilter.setOnClickListener(this);
        maskView.setOnClickListener(this);
        mImageAll.setOnClickListener(this);
        mImageUser.setOnClickListener(this);
        mImageShopping.setOnClickListener(this);
        mImageRestaurant.setOnClickListener(this);
        mImageTheatre.setOnClickListener(this);

        // Renders once after the first layout, when child heights are known, so the closed menu
        // starts in place, then removes itself so later layouts do not trigger it.
        getParentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                render();
                getParentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Moves and scales every child of the filter menu except the last one, according to the
     * spring's current value.
     */
    private void render() {
        double mappedValue = mSpring.getCurrentValue();
        int childCount = mLayoutFilterMenu.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            View child = mLayoutFilterMenu.getChildAt(i);

            // Maps spring value 0 to an offset of (childCount - i - 1) child heights and value 1
            // to 1 px; with 6 children 100 px high, child 0 sits 500 px down when closed and child
            // 4 sits 100 px down.
            child.setTranslationY((float) SpringUtil.mapValueFromRangeToRange(mappedValue, 0, 1,
                    (mLayoutFilterMenu.getChildCount() - i - 1) * child.getHeight(), 1));

            // Scale runs linearly from 0.7 at value 0 to 1 at value 1; spring overshoot below
            // about -2.33 would give a negative scale, which the max clamps to 0.
            float scale = Math.max((float) SpringUtil.mapValueFromRangeToRange(mappedValue, 0, 1, 0.7,
                    1), 0);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setVisibility(View.VISIBLE);

            // Children are made visible on each frame and hidden only once the spring rests fully
            // closed, so they stay visible during the closing animation.
            if (mSpring.isAtRest() && mSpring.getEndValue() == 0) {
                child.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.f2d_fab_map:
                // The map screen opens only when F2DUtils reports Google Play services as
                // available.
                if (F2DUtils.isGooglePlayServicesAvailable(activity)) {
                    doMapButtonAction();
                }
                break;
            case R.id.f2d_fab_filter:
                // The mask is shown while the menu is open so a tap outside it closes the menu
                // through the mask case below.
                if (mSpring.getEndValue() == 0) {
                    maskView.setVisibility(View.VISIBLE);
                    mSpring.setEndValue(1);
                } else {
                    maskView.setVisibility(View.GONE);
                    mSpring.setEndValue(0);
                }
                break;
            case R.id.f2d_layout_mask:
                maskView.setVisibility(View.GONE);
                mSpring.setEndValue(0);
                break;
            // Each filter closes the menu, sets filterType and fetches again around the stored
            // center lat/lng in "current" mode, sending the device fix as the current position or
            // "0","0" without one.
            case R.id.f2d_filter_all:
                maskView.setVisibility(View.GONE);
                mSpring.setEndValue(0);
                filterType = "ALL";
                Location location2 = F2DUtils.getCurrentLocation();
                if (location2 != null) {
                    String currentlat2 = location2.getLatitude() + "";
                    String currentlng2 = location2.getLongitude() + "";
                    doFetchDealsData(lat, lng, currentlat2, currentlng2, false);
                } else {
                    doFetchDealsData(lat, lng, "0", "0", false);
                }
                break;
            case R.id.f2d_filter_user:

                maskView.setVisibility(View.GONE);
                mSpring.setEndValue(0);
                filterType = "USR";
                Location location3 = F2DUtils.getCurrentLocation();
                if (location3 != null) {
                    String currentlat3 = location3.getLatitude() + "";
                    String currentlng3 = location3.getLongitude() + "";
                    doFetchDealsData(lat, lng, currentlat3, currentlng3, false);
                } else {
                    doFetchDealsData(lat, lng, "0", "0", false);
                }
                break;
            case R.id.f2d_filter_shopping:
                maskView.setVisibility(View.GONE);
                mSpring.setEndValue(0);
                filterType = "SHP";
                Location location4 = F2DUtils.getCurrentLocation();
                if (location4 != null) {
                    String currentlat4 = location4.getLatitude() + "";
                    String currentlng4 = location4.getLongitude() + "";
                    doFetchDealsData(lat, lng, currentlat4, currentlng4, false);
                } else {
                    doFetchDealsData(lat, lng, "0", "0", false);
                }
                break;
            case R.id.f2d_filter_restaurant:


                maskView.setVisibility(View.GONE);
                mSpring.setEndValue(0);
                filterType = "RES";
                Location location5 = F2DUtils.getCurrentLocation();
                if (location5 != null) {
                    String currentlat5 = location5.getLatitude() + "";
                    String currentlng5 = location5.getLongitude() + "";
                    doFetchDealsData(lat, lng, currentlat5, currentlng5, false);
                } else {
                    doFetchDealsData(lat, lng, "0", "0", false);
                }
                break;
            case R.id.f2d_filter_theatre:

                maskView.setVisibility(View.GONE);
                mSpring.setEndValue(0);
                filterType = "ENT";
                Location location6 = F2DUtils.getCurrentLocation();
                if (location6 != null) {
                    String currentlat6 = location6.getLatitude() + "";
                    String currentlng6 = location6.getLongitude() + "";
                    doFetchDealsData(lat, lng, currentlat6, currentlng6, false);
                } else {
                    doFetchDealsData(lat, lng, "0", "0", false);
                }
                break;
        }
    }

    private void doMapButtonAction() {
        // The map screen gets the current results and the search center as arguments.
        F2DConsumerDealsMapsFragment f = new F2DConsumerDealsMapsFragment();
        if (dealsList != null) {
            Bundle bundle = new Bundle();
            // The cast succeeds only when the list implementation is Serializable, as ArrayList
            // is.
            bundle.putSerializable("results", (Serializable) dealsList);
            bundle.putString("lat", lat);
            bundle.putString("lng", lng);
            f.setArguments(bundle);
        }
        F2DController.replaceChildFragment(getParentFragment(), f, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Shows reset and search, and removes the add action that the shared toolbar menu
        // contains.
        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        menu.findItem(R.id.action_reset).setVisible(true);
        menu.findItem(R.id.action_reset).setEnabled(true);

        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        searchItem.setEnabled(true);
        menu.removeItem(R.id.action_add);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reset returns to the device position: with a fix it stores that fix as the center
            // with an empty name and refetches through makeScreenNetworkCall, which then reads the
            // stored keys.
            case R.id.action_reset:
                mTextLocation.setText("");
                String message = F2DUtils.getString(getString(R.string.Deals_Empty_Message), getString(R.string.cuurent_loc));
                mTextNoDeals.setText(message);
                Location location = F2DUtils.getCurrentLocation();
                if (location != null) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("current_location", true);
                    editor.putString("lat", location.getLatitude() + "");
                    editor.putString("lon", location.getLongitude() + "");
                    editor.putString("location_name", "");
                    editor.commit();
                    makeScreenNetworkCall();
                } else {
                    // Without a fix the list is emptied; the try keeps a failure there, such as no
                    // adapter before initScreen has run, from skipping the no-location message,
                    // which is set again afterwards.
                    try {
                        dealsList.clear();
                        dealsListAdapter.notifyDataSetChanged();
                        mTextNoDeals.setText(activity.getResources().getString(R.string.no_location));
                    } catch (Exception e) {
                    }
                    mTextNoDeals.setText(activity.getResources().getString(R.string.no_location));
                }
                return true;
            case R.id.action_search:
                try {
                    // Opens the Places autocomplete overlay, whose result arrives in
                    // onActivityResult with request code 111; if Play services are missing or need
                    // repair, nothing happens.
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                    .build(getActivity());
                    startActivityForResult(intent, 111);
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Replaces the list with the first page around latitude/longitude, sending
     * currentlat/currentlng as the user's position and "user" or "current" mode depending on
     * fromSearch. Null coordinates make it do nothing when the network is up, and launchBean must
     * already be set for its token.
     */
    private void doFetchDealsData(String latitude, String longitude, String currentlat, String currentlng, final boolean fromSearch) {
        sharedpreferences = getActivity().getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // The label shows the stored location name, or a single space when none is stored.
        mTextLocation.setText(sharedpreferences.getString("location_name", " "));
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            if (latitude != null && longitude != null) {
                // The center is updated and stored before the request, so the filters and the map
                // reuse it even when the request fails.
                lat = latitude;
                lng = longitude;
                storeLatLongInPrefs(lat, lng);
                showProgressBar();
                if (fromSearch) {
                    deals = new UserAdapter()
                            .getDataService(launchBean.getToken())
                            .getDeals(filterType, latitude, longitude, currentlat, currentlng, "user");
                } else {
                    deals = new UserAdapter()
                            .getDataService(launchBean.getToken())
                            .getDeals(filterType, latitude, longitude, currentlat, currentlng, "current");
                }
                deals.enqueue(new Callback<ConsumerDealsBean>() {
                    @Override
                    public void onResponse(Call<ConsumerDealsBean> call, Response<ConsumerDealsBean> response) {

                        if (response.isSuccessful() && response.body() != null) {
                            totalItemCount = response.body().getCount();
                            if (response.body().getNext() != null) {
                                next_page = response.body().getNext().toString();
                                // For a next URL made of a prefix, "api/" and a rest, element 1 is
                                // the rest; if "api/" appears twice, only the text between the two
                                // occurrences remains.
                                String[] separate = next_page.split("api/");
                                next_page = separate[1];
                            } else {
                                next_page = "None";
                            }

                            if (response.body().getNext() != null) {
                                next_page = response.body().getNext().toString();
                                String[] separate = next_page.split("api/");
                                next_page = separate[1];
                            } else {
                                next_page = "None";
                            }
                            if (fromSearch) {
                                MenuItemCompat.collapseActionView(searchItem);
                            }
                            if (response.code() == 401) {
                                parentFragment.doLogoutAction();
                            } else {
                                dealsResponse = response.body();
                                if (response.isSuccessful() && dealsResponse != null) {
                                    // Empties the previous list object before the field is pointed
                                    // at the new results.
                                    dealsList.clear();
                                    dealsList = dealsResponse.getResults();

                                    // Orders deals nearest first by store distance; Double.compare
                                    // gives a stable ascending order.
                                    Collections.sort(dealsList, new Comparator<ConsumerDealsBean.Result>() {
                                        @Override
                                        public int compare(ConsumerDealsBean.Result one, ConsumerDealsBean.Result other) {
                                            return Double.compare(one.getStore().getDistance(), other.getStore().getDistance());
                                        }
                                    });

                                    // The empty message names the stored location, or "this
                                    // location" when no name is stored.
                                    if (dealsList.isEmpty()) {
                                        String noDeals = F2DUtils.getString(getString(R.string.Deals_Empty_Message), sharedpreferences.getString("location_name", "this location"));
                                        mTextNoDeals.setText(noDeals);
                                        mTextNoDeals.setVisibility(View.VISIBLE);
                                        mTextLocation.setVisibility(View.GONE);
                                        mListDeals.setVisibility(View.GONE);
                                    } else {
                                        mTextNoDeals.setVisibility(View.GONE);
                                        mTextLocation.setVisibility(View.VISIBLE);
                                        mListDeals.setVisibility(View.VISIBLE);
                                    }
                                    // For a search, the label shows the picked place's address;
                                    // this reads place, which onActivityResult sets before calling
                                    // here with fromSearch true.
                                    if (fromSearch) {
                                        mTextLocation.setVisibility(View.VISIBLE);
                                        mTextLocation.setText(place.getAddress());
                                    } else {
                                        mTextLocation.setVisibility(View.GONE);
                                    }
                                    // Re-attaching the adapter makes the list rebind from the top
                                    // with the new data.
                                    mListDeals.setAdapter(dealsListAdapter);
                                    dealsListAdapter.notifyDataSetChanged();
                                } else if (!call.isCanceled()) {
                                    showAlert(getString(R.string.error), "Ok", null);
                                }
                            }
                        } else if (!call.isCanceled()) {
                            showAlert(getString(R.string.error), "Ok", null);
                        }
                        // The progress bar is hidden on every onResponse path.
                        hideProgressBar();
                    }

                    @Override
                    public void onFailure(Call<ConsumerDealsBean> call, Throwable t) {
                        // The search view is collapsed on failure for both search and non-search
                        // requests.
                        MenuItemCompat.collapseActionView(searchItem);
                        if (!call.isCanceled() && !activity.isFinishing()) {
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        }
                        hideProgressBar();
                    }
                });
            }
        } else {
            // Without a network, no request is sent, and the alert is skipped if the activity is
            // finishing.
            hideProgressBar();
            if (!activity.isFinishing()) {
                showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
            }
        }
    }

    /**
     * Appends one page to dealsList. loading stays true until a response or failure arrives, which
     * blocks further page requests from onScrolled. Without a network it is reset at once.
     */
    private void doUpdateDealsData(String latitude, final String longitude, String currentlat, String currentlng, String radius, final String page) {
        loading = true;
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            // Unlike doFetchDealsData, this request carries radius and page, both taken from
            // next_page.
            deals = new UserAdapter()
                    .getDataService(launchBean.getToken())
                    .updateDeals(filterType, latitude, longitude, currentlat, currentlng, radius, page);
            deals.enqueue(new Callback<ConsumerDealsBean>() {
                @Override
                public void onResponse(Call<ConsumerDealsBean> call, Response<ConsumerDealsBean> response) {

                    Log.e("F2D", "url = " + call.request().url());
                    Log.e("F2D", "code = " + response.code());
                    // next_page and the total are refreshed from any response with a body; a
                    // response without a body leaves next_page unchanged, so the next scroll can
                    // request the same page again.
                    if (response.body() != null) {
                        totalItemCount = response.body().getCount();
                        if (response.body().getNext() != null) {
                            next_page = response.body().getNext().toString();
                            String[] separate = next_page.split("api/");
                            next_page = separate[1];
                        } else {
                            next_page = "None";
                        }
                    }

                    if (response.code() == 401) {
                        parentFragment.doLogoutAction();
                    } else {
                        dealsResponse = response.body();
                        if (response.isSuccessful() && dealsResponse != null) {
                            List<ConsumerDealsBean.Result> tempList = dealsResponse.getResults();

                            Collections.sort(tempList, new Comparator<ConsumerDealsBean.Result>() {
                                @Override
                                public int compare(ConsumerDealsBean.Result one, ConsumerDealsBean.Result other) {
                                    return Double.compare(one.getStore().getDistance(), other.getStore().getDistance());
                                }
                            });
                            // The check runs before addAll, so visibility reflects the list as it
                            // was before this page.
                            if (dealsList.isEmpty()) {
                                String noDeals = F2DUtils.getString(getString(R.string.Deals_Empty_Message), sharedpreferences.getString("location_name", "this location"));
                                mTextNoDeals.setText(noDeals);
                                mTextNoDeals.setVisibility(View.VISIBLE);
                                mTextLocation.setVisibility(View.GONE);
                                mListDeals.setVisibility(View.GONE);
                            } else {
                                mTextNoDeals.setVisibility(View.GONE);
                                mTextLocation.setVisibility(View.VISIBLE);
                                mListDeals.setVisibility(View.VISIBLE);
                            }
                            // Each page is sorted on its own before it is appended, so the
                            // combined list is ordered by distance within each page.
                            dealsList.addAll(tempList);
                            mListDeals.setAdapter(dealsListAdapter);
                            dealsListAdapter.notifyDataSetChanged();
                            // count still holds the item count from the last scroll, so with 10
                            // items before and a page of 10 added, position 10, the first new
                            // item, is brought into view.
                            linearLayoutManager.scrollToPosition(count);


                        }
                    }
                    loading = false;
                    hideProgressBar();
                }

                @Override
                public void onFailure(Call<ConsumerDealsBean> call, Throwable t) {
                    Log.e("F2D", "error prediction = " + t);
                    Log.e("F2D", "url = " + call.request().url());
                    MenuItemCompat.collapseActionView(searchItem);
                    if (!call.isCanceled() && !activity.isFinishing()) {
                        showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                    }
                    loading = false;
                    hideProgressBar();
                }
            });
        } else {
            loading = false;
            hideProgressBar();
            if (!activity.isFinishing()) {
                showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
            }
        }
    }

    /**
     * Takes a Places prediction, shows its description as the label and in the empty message, then
     * resolves its place id into coordinates through the Places service.
     */
    public void doFetchGeoPointData(GooglePlaces.Prediction result) {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            locationString = result.getDescription();
            String message = F2DUtils.getString(getString(R.string.Deals_Empty_Message), locationString);
            mTextNoDeals.setText(message);
            mTextLocation.setText(locationString);
            showProgressBar();
            new UserAdapter().getGooglePlacesService().getGeoLocation(result.getPlaceId())
                    .enqueue(new Callback<GeoPoint>() {
                        @Override
                        public void onResponse(Call<GeoPoint> call, Response<GeoPoint> response) {
                            Log.e("F2D", "url = " + call.request().url());
                            GeoPoint mGeoPoint = response.body();
                            if (response.isSuccessful() && mGeoPoint != null) {
                                // The resolved location is read but not used any further
                                mGeoPoint.getResult().getGeometry().getLocation();
                                F2DUtils.getCurrentLocation();
                            } else {
                                // On an unsuccessful response or a missing body, the progress bar
                                // is hidden and an error is shown unless the call was cancelled.
                                hideProgressBar();
                                if (!call.isCanceled()) {
                                    showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<GeoPoint> call, Throwable t) {

                            Log.e("F2D", "error prediction = " + t);
                            if (!call.isCanceled()) {
                                showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                            }
                            hideProgressBar();
                        }
                    });
        } else {
            showAlert(activity.getResources().getString(R.string.Internet_Down), "Ok", null);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are consumed while the loading widget shows, so the user cannot leave
        // mid-request.
        if (isLoadingWidgetShowing()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling stops further ticks and onFinish, which would otherwise touch views after the
        // fragment has left its activity.
        if (locationCounter != null) {
            locationCounter.cancel();
            locationCounter = null;
        }
    }

    /**
     * Shows a deals response fetched elsewhere, together with its place name and center; unlike
     * doFetchDealsData, the results keep the server's order and next_page is not updated.
     */
    public void updateData(Response<ConsumerDealsBean> response, String placeName, String latitude, String longitude) {
        lat = latitude;
        lng = longitude;
        locationString = placeName;
        String message = F2DUtils.getString(getString(R.string.Deals_Empty_Message), locationString);
        mTextNoDeals.setText(message);
        mTextLocation.setText(locationString);
        dealsResponse = response.body();
        MenuItemCompat.collapseActionView(searchItem);
        if (dealsResponse != null) {
            dealsList = dealsResponse.getResults();
            if (dealsList.isEmpty()) {
                mTextNoDeals.setVisibility(View.VISIBLE);
                mTextLocation.setVisibility(View.GONE);
            } else {
                mTextNoDeals.setVisibility(View.GONE);
                mTextLocation.setVisibility(View.VISIBLE);
            }
            // dealsListAdapter must exist, which means refreshLayout has already run with a
            // profile.
            mListDeals.setAdapter(dealsListAdapter);
            dealsListAdapter.notifyDataSetChanged();
        }
    }

    // Waits for a location fix and fetches deals as soon as one is available
    private class LocationCounter extends CountDownTimer {
        /**
         * The progress bar appears as soon as the timer is built; initViews starts it separately.
         */
        public LocationCounter(long startTime, long interval) {
            super(startTime, interval);
            showProgressBar();
        }

        @Override
        public void onFinish() {
            hideProgressBar();
            if (F2DUtils.isLocationEnabled(activity)) {
                Location location = F2DUtils.getCurrentLocation();
                if (location == null) {
                    mTextNoDeals.setVisibility(View.VISIBLE);
                } else {
                    String currentlat = location.getLatitude() + "";
                    String currentlng = location.getLongitude() + "";
                    doFetchDealsData(currentlat, currentlng, currentlat, currentlng, false);
                }
            } else {
                showAlert("Looks like   " + "is disabled. Please turn on to view available deals near you.", "Ok", null);
                mTextNoDeals.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onTick(long l) {
            if (F2DUtils.isLocationEnabled(activity)) {
                Location location = F2DUtils.getCurrentLocation();
                if (location != null) {
                    String currentlat = location.getLatitude() + "";
                    String currentlng = location.getLongitude() + "";
                    doFetchDealsData(currentlat, currentlng, currentlat, currentlng, false);
                    cancel();
                    hideProgressBar();
                }
            } else {
                showAlert(getString(R.string.location_disabled), "Ok", callBack);
                mTextNoDeals.setVisibility(View.VISIBLE);
                cancel();
                hideProgressBar();
            }
        }
    }

    /**
     * Reads the fragment's dealsList field directly, so reassigning that field takes effect on the
     * next notifyDataSetChanged.
     */
    public class DealsListAdapter extends RecyclerView.Adapter<DealsListAdapter.CustomViewHolder> {

        /**
         * Highest position that has already played the enter animation.
         */
        private int lastAnimatedPosition;

        private boolean isAnimationAllow;

        public DealsListAdapter(boolean isAnimationAllow) {

            this.isAnimationAllow = isAnimationAllow;
            // Ids come from getItemId, which returns the position.
            setHasStableIds(true);
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_deals_near_me_deal, null);
            CustomViewHolder customViewHolder = new CustomViewHolder(view);
            return customViewHolder;
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            // Each bind reads the row's deal and store from dealsList at this position.
            ConsumerDealsBean.Deal deal = dealsList.get(position).getDeal();

            // df gives two decimals (12.5 becomes "12.50") and df2 none (25.4 becomes "25"), both
            // rounding half-even as DecimalFormat does by default.
            DecimalFormat df = new DecimalFormat("#0.00");
            DecimalFormat df2 = new DecimalFormat("#0");
            holder.mTextBrand.setText(dealsList.get(position).getStore().getAddress());
            holder.mTextViewTitle.setText(deal.getTitle());
            // "#0.00" always gives two decimals, so prices up to 99.99 fit in 5 characters. From
            // 100.00 ("100.00", 6 characters) the text shrinks to 8sp, else it has the layout's 14sp.
            if (df.format(deal.getPriceTo()).length() > 5) {

                holder.mTextViewOffer.setText("€" + df.format(deal.getPriceTo()));
                holder.mTextViewOffer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            } else {
                holder.mTextViewOffer.setText("€" + df.format(deal.getPriceTo()));
                holder.mTextViewOffer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            // Equal from and to prices, compared with compareTo, show "-" instead of a percentage;
            // a null discount leaves the view's text as it was.
            if (deal.getDiscount() != null) {
                if (deal.getPriceFrom().compareTo(deal.getPriceTo()) == 0) {
                    holder.mTextViewDiscount.setText("-");
                } else {
                    holder.mTextViewDiscount.setText(df2.format(deal.getDiscount()) + "%");
                }
            }
            // An empty label makes the text just the day of month, the short month name in the
            // default locale, and the year.
            updateDealDate(deal.getExpiryDate(), holder.mTextEnd, "");
            String img_url = dealsList.get(position).getDeal().getProductImage();
            // An image is loaded only for a non-null URL; the loading logo shows while it loads
            // and if the load fails.
            if (dealsList.get(position).getDeal().getProductImage() != null) {
                Glide.with(activity).load(dealsList.get(position).getDeal().getProductImage())
                        .placeholder(R.drawable.ab_logo_loading)
                        .error(R.drawable.ab_logo_loading)
                        .centerCrop()
                        .into(holder.mImageDeal);
            }

            try {
                // Distance is shown with two decimals and " KM"; a NumberFormatException hides the
                // field instead.
                Double dist = dealsList.get(position).getStore().getDistance();
                holder.mTextViewDistance.setVisibility(View.VISIBLE);
                holder.mTextViewDistance.setText(df.format(dist) + " " + "KM");

            } catch (NumberFormatException num) {
                holder.mTextViewDistance.setVisibility(View.GONE);

            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int pos) {
            // Returning the position gives every row its own view type, so RecyclerView never
            // rebinds a holder from one position to another.
            return pos;
        }

        @Override
        public void onViewRecycled(CustomViewHolder holder) {
            // Clears any pending or shown Glide load so a recycled view cannot receive another
            // row's image.
            Glide.clear(holder.mImageDeal);
        }

        /**
         * Null leaves the text unchanged; otherwise F2DUtils.getDate parses the string and the
         * day, month and year are formatted with the label in front.
         */
        private void updateDealDate(String expiryDateString, F2DTextView textDateEnd, String label) {
            if (expiryDateString == null) {
                return;
            }
            Date expiryDate = F2DUtils.getDate(expiryDateString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(expiryDate);
            int year = calendar.get(Calendar.YEAR);
            String date = label + calendar.get(Calendar.DAY_OF_MONTH) + " " + new SimpleDateFormat("MMM").format(calendar.getTime()) + " " + year;
            textDateEnd.setText(date);
        }

        @Override
        public int getItemCount() {
            return dealsList.size();
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            F2DTextView mTextViewTitle = null;
            F2DTextView mTextViewOffer = null;
            F2DTextView mTextViewDiscount = null;
            ImageView mImageDeal = null;
            F2DTextView mTextViewDistance = null, mTextBrand;
            private F2DTextView mTextEnd;


            public CustomViewHolder(View itemView) {
                super(itemView);
                mTextViewTitle = (F2DTextView) itemView.findViewById(R.id.f2d_deal_title);
                mImageDeal = (ImageView) itemView.findViewById(R.id.f2d_image_deal);
                mTextViewOffer = (F2DTextView) itemView.findViewById(R.id.f2d_field_price_offer);
                mTextBrand = (F2DTextView) itemView.findViewById(R.id.f2d_deal_brand);
                mTextViewDiscount = (F2DTextView) itemView.findViewById(R.id.f2d_field_price_discount);
                mTextViewDistance = (F2DTextView) itemView.findViewById(R.id.f2d_deal_distance);
                // The deal-limits area of the shared row layout is always shown in this list.
                itemView.findViewById(R.id.f2d_lyout_deal_limits).setVisibility(View.VISIBLE);
                mTextEnd = (F2DTextView) itemView.findViewById(R.id.f2d_deal_end);

                // Tapping the distance opens navigation in the Google Maps app toward the store's
                // coordinates, with the deal title in parentheses; Locale.ENGLISH keeps "." as the
                // decimal separator in each %f, which prints six decimals.
                itemView.findViewById(R.id.f2d_deal_distance).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConsumerDealsBean.Deal deal = dealsList.get(getAdapterPosition()).getDeal();
                        String result = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)",
                                deal.getUser().getStore().getLat(), deal.getUser().getStore().getLon(), deal.getTitle());
                        Intent navigation = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(result));
                        navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(navigation);
                    }
                });

                // Tapping a row opens the product details with the store-deal id, the deal, its
                // store and every listed deal from the same store.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        F2DProductDetailsFragment f = new F2DProductDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("store_deal", dealsList.get(getAdapterPosition()).getId());
                        bundle.putParcelable("result", dealsList.get(getAdapterPosition()).getDeal());
                        bundle.putParcelable("store", dealsList.get(getAdapterPosition()).getStore());
                        // The buffer must be filled before it is put into the bundle.
                        getMatchedDeals(dealsList.get(getAdapterPosition()).getStore());
                        bundle.putParcelableArrayList("matchedDeals", matchedDealsList);
                        f.setArguments(bundle);
                        F2DController.replaceChildFragment(getParentFragment(), f, true);
                    }
                });

            }

        }

        /**
         * Store ids are compared with equals, so the tapped deal itself is always included among
         * the matches.
         */
        private void getMatchedDeals(ConsumerDealsBean.Store store) {
            matchedDealsList.clear();
            for (ConsumerDealsBean.Result result : dealsList) {
                if (store.getId().equals(result.getStore().getId())) {
                    matchedDealsList.add(result.getDeal());
                }
            }
        }

        /**
         * Slides a row up from 700 px below over 700 ms with a factor-3 decelerate interpolator,
         * once per position beyond the highest position animated so far, and only when animations
         * are allowed.
         */
        private void runEnterAnimation(View view, int position) {
            if (!isAnimationAllow) {
                return;
            }

            if (position > lastAnimatedPosition) {
                lastAnimatedPosition = position;
                view.setTranslationY(700);
                view.animate()
                        .translationY(0)
                        .setInterpolator(new DecelerateInterpolator(3.f))
                        .setDuration(700)
                        .start();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the response keeps a new instance of the screen from picking up stale results.
        dealsResponse = null;
    }


}
