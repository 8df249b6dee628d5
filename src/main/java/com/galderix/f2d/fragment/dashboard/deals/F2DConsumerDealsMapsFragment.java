/*
 * Shows deals on a Google map as pins around a search circle, and lets the user fetch deals for
 * the current location, for a place picked from a search dropdown, or for the map centre. The
 * first deals and centre come from the fragment arguments and are drawn once the map is ready.
 * After that, each fetch stores the new centre in lat and lng, sorts the results by distance,
 * passes them to a sibling DealsNearMeFragment if one is attached, and redraws the map. A place
 * search first resolves the place id to coordinates and then runs the same deals fetch. Tapping a
 * pin's info window opens that deal's details along with every listed deal of the same brand.
 */
package com.galderix.f2d.fragment.dashboard.deals;

import android.Manifest;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galderix.f2d.F2DApplication;
import com.galderix.f2d.R;
import com.galderix.f2d.Utils.F2DUtils;
import com.galderix.f2d.activity.F2DMainActivity;
import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.api.response.deals.ConsumerDealsBean;
import com.galderix.f2d.api.response.deals.GeoPoint;
import com.galderix.f2d.api.response.deals.GooglePlaces;
import com.galderix.f2d.components.F2DSearchView;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;
import com.galderix.f2d.listadapters.F2DGooglePlacesAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This fragment is used to represent the maps of deals
 */
public class F2DConsumerDealsMapsFragment extends F2DBaseFragment implements OnMapReadyCallback {
    private GoogleMap mGoogleMap;
    private F2DMainActivity activity;
    private F2DDashBoardFragment parentFragment;
    private F2DLaunchBean launchBean;
    private F2DLaunchBean.User f2dUser;
    private MenuItem searchItem;
    private F2DGooglePlacesAdapter adapter;
    private MapView mapView;
    /**
     * Deals currently drawn. Marker indexes in mMarkers point into this list, and it is only
     * replaced right before setUpMap redraws it, so the two stay in step.
     */
    private List<ConsumerDealsBean.Result> deals;
    /**
     * Centre of the last search as decimal strings. They are parsed when the circle is drawn and
     * handed to the sibling list after each fetch.
     */
    private String lat, lng;
    /**
     * Maps a marker id to the index of its deal in deals. A deal without a store gets no marker
     * but keeps its position, so the lookup still lands on the right entry.
     */
    private HashMap<String, Integer> mMarkers = new HashMap<>();
    private List<Marker> markers=new ArrayList<>();
    /**
     * Label of the last search, either a place description or the current-location string, passed
     * to the sibling list with each result.
     */
    private String placeName;
    /**
     * Reused buffer of deals that share the tapped deal's brand. It is cleared and refilled on
     * each info window tap.
     */
    private ArrayList<ConsumerDealsBean.Deal> matchedDealsList=new ArrayList<>();

    /**
     * Sets up the toolbar and starts loading the map asynchronously. The map is only usable in
     * onMapReady, which this fragment receives as the callback.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        MapsInitializer.initialize(getActivity());
        activity = ((F2DMainActivity) getActivity());
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        parentFragment.setTitle(activity.getResources().getString(R.string.Maps), null);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        mapView = (MapView) view.findViewById(R.id.f2d_maps_dealsmap);
        // MapView needs the lifecycle forwarded to it. The saved state goes to onCreate here, and
        // onResume, onPause, onLowMemory and, with the view, onDestroy are forwarded below.
        mapView.onCreate(getSavedInstanceState());
        mapView.getMapAsync(this);
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        initScreen();
    }

    private void initScreen() {
        initScreenObjects();
        addListenerToViews();
        updateUiComponents();

    }

    private void initScreenObjects() {
        launchBean = F2DApplication.getUserProfile();
        // The user is kept for its search radius, which sizes both the circle and the zoom level.
        f2dUser = launchBean.getUser();
        Bundle extras = getArguments();
        // Arguments are read only while deals is null. A refresh after a fetch therefore keeps the
        // fetched deals and centre instead of going back to the ones the fragment was opened with.
        if (deals == null) {
            if (extras != null) {
                deals = (List<ConsumerDealsBean.Result>) extras.get("results");
                lat = extras.getString("lat");
                lng = extras.getString("lng");
            }
        }
    }

    /**
     * Method is used to update UI components
     */
    private void updateUiComponents() {
        parentFragment.setTitle(getString(R.string.SideMenu_Deals_Title), null);
    }

    /**
     * Refetches deals around the screen centre when a camera move starts. Only moves with reason
     * REASON_DEVELOPER_ANIMATION trigger the fetch; gestures and other reasons are only logged.
     */
    GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener=
            new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    Log.e("F2D","camera position = "+reason);
                    if(reason== GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION){
                       getDealsOfcenter();
                    }
                }
            };

    /**
     * Redraws the map from scratch. Clearing the map removes the old pins and circle, so both
     * marker collections are cleared with it and the circle is drawn again before the pins. Each
     * deal with a store gets a flat pin chosen by its promotion type.
     */
    private void setUpMap(List<ConsumerDealsBean.Result> deals,boolean moveCamera) {
        mGoogleMap.clear();
        mMarkers.clear();
        markers.clear();
        drawCircle();
            if(deals!=null && !deals.isEmpty()) {
                for (int i = 0; i < deals.size(); i++) {
                    // The icon is decoded before the store check, so every result, with or without
                    // a store, must carry a deal with a promotion type.
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            getResourceId(deals.get(i).getDeal().getPromotionType().getId()));
                    if (deals.get(i).getStore() != null) {
                        Double lat = deals.get(i).getStore().getLat();
                        Double lng = deals.get(i).getStore().getLon();
                        Marker mMarker = mGoogleMap.addMarker(new MarkerOptions().position(
                                new LatLng(lat, lng))
                                .title(deals.get(i).getDeal().getTitle())
                                .flat(true)
                                .snippet(deals.get(i).getDeal().getDescription())
                                .rotation(0)
                                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
                        // With moveCamera set, the camera is moved to every marker in turn. It ends
                        // on the last deal that has a store, which is the farthest one once the
                        // list is sorted by distance.
                        if (moveCamera) {
                                float zoom = getZoomLevel();
                                mGoogleMap.moveCamera(
                                        CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
                                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), 2000, null);
                        }

                        // The key is the marker's own id and the value is position i in the list
                        // passed in, which at both call sites is the deals field.
                        mMarkers.put(mMarker.getId(), Integer.valueOf(i));
                        markers.add(mMarker);
                    }
                }
            }

    }

    private void drawCircle() {
        // Nothing is drawn or moved until a centre is known. When location services are off, the
        // user is offered the settings screen instead and the circle is skipped.
        if (lat != null && lng != null) {
            if (F2DUtils.isLocationEnabled(activity)) {
                int searchRadius = f2dUser.getSearchRadius();
                // Values below 5 are raised to 5, as in getZoomLevel, so the circle and zoom
                // agree. The radius is in kilometres and the circle takes metres: a setting of 3
                // becomes 5 and draws a 5000 m circle.
                searchRadius = searchRadius < 5 ? 5 : searchRadius;
                mGoogleMap.addCircle(new CircleOptions()
                        .center(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)))
                        .radius(searchRadius * 1000)
                        .strokeWidth(2f)
                        .fillColor(0x401B73CC));
                // The camera jumps to the centre at the fitting zoom, then animates to that same
                // zoom over two seconds.
                float zoom = getZoomLevel();
                mGoogleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat),
                                Double.parseDouble(lng)), zoom));
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom), 2000, null);
            } else {
                activity.showAlert(getString(R.string.location_disabled),
                        "Ok", callBack);
            }
        }
    }

    /**
     * Requests deals around the given point. lat and lng are stored only when the network is
     * available, so an offline attempt keeps the previous centre. Every outcome, including the
     * offline branch, hides the progress bar, whether or not the caller showed it.
     */
    private void doFetchDealsData(String lat, String lng) {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            this.lat = lat;
            this.lng = lng;
            // The default request sends zeros for the user position with mode "user". When the
            // device position is known, a request carrying that position with mode "current"
            // replaces it. Only one of the two is enqueued.
            Call<ConsumerDealsBean> call = new UserAdapter().getDataService(launchBean.getToken())
                    .getDeals("ALL", lat, lng,"0","0","user");
            Location location = F2DUtils.getCurrentLocation();
            if (location != null) {
                System.out.println("c_location==>" + location.getLatitude()+"=="+location.getLongitude());
                call = new UserAdapter().getDataService(launchBean.getToken())
                        .getDeals("ALL", lat, lng,location.getLatitude()+"",location.getLongitude()+"","current");
            }
                call.enqueue(new Callback<ConsumerDealsBean>() {
                    @Override
                    public void onResponse(Call<ConsumerDealsBean> call,
                                           Response<ConsumerDealsBean> response) {
                        ConsumerDealsBean responseObj = response.body();
                        if (response.isSuccessful() && responseObj != null) {
                            // The search view is collapsed only on success, so a failed request
                            // leaves the typed text in place.
                            MenuItemCompat.collapseActionView(searchItem);
                            deals = responseObj.getResults();
                            // Results are sorted in place, nearest first by each deal's distance,
                            // before setUpMap assigns marker indexes.
                            Collections.sort(deals,
                                    new Comparator<ConsumerDealsBean.Result>() {
                                        public int compare(
                                                ConsumerDealsBean.Result result,
                                                ConsumerDealsBean.Result result1) {
                                            return Double.compare(
                                                    result.getDeal().getDistance(),
                                                    result1.getDeal().getDistance());
                                        }
                                    });
                            // The list view is a sibling among the parent's child fragments, found
                            // by using its class name as the tag. When it is not attached, only
                            // the map is updated.
                            DealsNearMeFragment fragment=(DealsNearMeFragment)parentFragment.getChildFragmentManager().
                                    findFragmentByTag(DealsNearMeFragment.class.getName());
                            if(fragment!=null) {
                                fragment.updateData(response, placeName,
                                        F2DConsumerDealsMapsFragment.this.lat, F2DConsumerDealsMapsFragment.this.lng);
                            }
                            setUpMap(deals,true);
                        } else {
                            // A cancelled call ends quietly, without an alert.
                            if (!call.isCanceled()) {
                                showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                            }
                        }
                        hideProgressBar();
                    }

                    @Override
                    public void onFailure(Call<ConsumerDealsBean> call, Throwable t) {
                        hideProgressBar();
                        if (!call.isCanceled()) {
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        }
                    }
                });

        } else {
            hideProgressBar();
            showAlert(activity.getResources().getString(R.string.Internet_Down),"Ok",null);
        }
    }

   /**
    * Resolves a chosen place suggestion to coordinates through the places service, then fetches
    * deals there. The progress bar shown here stays up across both requests. doFetchDealsData
    * hides it, or this method does when the lookup fails. placeName changes before the lookup, so
    * it is updated even when the lookup fails.
    */
   public void doFetchGeoPointData(GooglePlaces.Prediction prediction) {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            showProgressBar();
            this.placeName=prediction.getDescription();
            System.out.println("place name==>"+placeName);
            System.out.println("placeId==>"+prediction.getPlaceId());
            Call<GeoPoint> call = new UserAdapter().getGooglePlacesService()
                    .getGeoLocation(prediction.getPlaceId());
            call.enqueue(new Callback<GeoPoint>() {
                @Override
                public void onResponse(Call<GeoPoint> call,
                                       Response<GeoPoint> response) {
                    GeoPoint responseObj = response.body();
                    System.out.println("response==>"+response.isSuccessful());
                    if (responseObj != null) {
                        System.out.println("geo location==>"+responseObj.getResult()
                                .getGeometry().toString());
                    }
                    if (response.isSuccessful() && responseObj != null) {
                        GeoPoint.Location location=responseObj.
                                getResult().getGeometry().getLocation();
                        // The coordinates are turned into strings by concatenation, the form that
                        // doFetchDealsData and the deals service take.
                        doFetchDealsData(location.getLat()+"",location.getLng()+"");
                    } else {
                        hideProgressBar();
                        if (!call.isCanceled()) {
                            showAlert(activity.getResources().getString(R.string.error), "Ok", null);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GeoPoint> call, Throwable t) {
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

    private void addListenerToViews() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        MenuItem item = menu.findItem(R.id.action_reset);
        item.setVisible(true);
        item.setEnabled(true);
        // searchItem is kept because the place click listener and the deals callback reach the
        // search view through it.
        searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        searchItem.setEnabled(true);
        menu.removeItem(R.id.action_add);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two items handled here, so the event stops here; any other item
        // returns false and is passed on.
        switch (item.getItemId()) {
            case R.id.action_reset:
                makeNetworkCall();
                return true;

            case R.id.action_search:
                // The search view is styled and given a fresh places adapter each time the search
                // item is selected. The adapter field therefore belongs to the view currently
                // shown, which the click listener relies on.
                SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
                final F2DSearchView searchView = (F2DSearchView) searchItem.getActionView();
                if (searchItem != null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10, 10, 10, 10);
                    searchView.setLayoutParams(params);
                    searchView.setBackground(
                            ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg));
                    final SearchView.SearchAutoComplete searchAutoCompleteTextView =
                            (SearchView.SearchAutoComplete) searchView.
                                    findViewById(R.id.search_src_text);
                    searchAutoCompleteTextView.setHintTextColor(Color.GRAY);
                    searchAutoCompleteTextView.setTextColor(Color.BLACK);
                    searchAutoCompleteTextView.setTextSize(12.0f);
                    searchAutoCompleteTextView.setHint(getString(R.string.search));
                    // Once the anchor is laid out, the listener below widens the dropdown to twice
                    // the display width.
                    searchAutoCompleteTextView.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    searchAutoCompleteTextView.setOnItemClickListener(itemClickListener);
                    ImageView closeButtonImageView = (ImageView) searchView.findViewById(R.id.search_close_btn);
                    closeButtonImageView.setImageResource(R.drawable.icon_clear);
                    adapter = new F2DGooglePlacesAdapter(activity, R.layout.layout_list);
                    searchView.setAdapter(adapter);
                    // The anchor view id comes from the text view. Without an anchor, the
                    // MATCH_PARENT width set above stays in effect.
                    final View dropDownAnchor = searchView.findViewById(searchAutoCompleteTextView.getDropDownAnchor());
                    if (dropDownAnchor != null) {
                        dropDownAnchor.addOnLayoutChangeListener(
                                new View.OnLayoutChangeListener() {
                                    @Override
                                    public void onLayoutChange(
                                            View v,
                                            int left,
                                            int top,
                                            int right,
                                            int bottom,
                                            int oldLeft,
                                            int oldTop,
                                            int oldRight,
                                            int oldBottom) {
                                        int[] location = new int[2];
                                        dropDownAnchor.getLocationOnScreen(location);
                                        Rect rect = new Rect();
                                        // Uses the full display size, not the anchor's. For
                                        // example, a 1080-pixel-wide display gives a 2160-pixel
                                        // dropdown.
                                        activity.getWindowManager().getDefaultDisplay().getRectSize(rect);
                                        int width = rect.width();
                                        searchAutoCompleteTextView.setDropDownWidth(width*2);
                                        // Removed after its first layout, as each tap on search adds a new one.
                                        dropDownAnchor.removeOnLayoutChangeListener(this);
                                    }
                                });
                    }

                    ComponentName componentName = activity.getComponentName();
                    // Ties the search view to the activity's searchable configuration from the
                    // system search service.
                    searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));
                }
                return true;
            default:
                return false;
        }

    }

    /**
     * Handles the selection of a place suggestion from the search dropdown
     */
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        // position indexes both the adapter's display items and its results list, so the two must
        // stay in the same order.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ((F2DSearchView)searchItem.getActionView()).mSearchAutoComplete.setText(adapter.getItem(position));
            GooglePlaces.Prediction prediction=adapter.getResults().get(position);
            doFetchGeoPointData(prediction);
        }
    };

    /**
     * Fetches the deals around the current location, or asks to enable location services
     */
    protected void makeNetworkCall() {
        // When location is on but no current fix is available, nothing happens and no message is
        // shown. placeName is assigned after the request is queued but before its response
        // callback runs on the main thread, so the sibling list receives the current-location
        // label.
        if (F2DUtils.isLocationEnabled(activity)) {
            Location location = F2DUtils.getCurrentLocation();
            if (location != null) {
                doFetchDealsData(location.getLatitude() + "", location.getLongitude() + "");
                parentFragment.setTitle(getString(R.string.SideMenu_Deals_Title), null);
                placeName=getString(R.string.cuurent_loc);
            }
        } else {
            if (!activity.isFinishing()) {
                activity.showAlert(getString(R.string.location_disabled), "Ok", callBack);
            }
        }

    }

    /**
     * Shared by drawCircle and makeNetworkCall. It opens the system location settings and then
     * finishes the activity.
     */
    private F2DMainActivity.AlertCallBack callBack = new F2DMainActivity.AlertCallBack() {
        @Override
        public void doButtonAction() {
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(settings);
            activity.finish();
        }
    };


    @Override
    public void onClick(View view) {

    }


    /**
     * Keeps the map and draws the initial deals without moving the camera to each pin; drawCircle
     * still centres on the search point. It then wires info window taps to the deal details
     * screen.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // setMyLocationEnabled needs this permission, so it is only called after the check. No
        // permission is requested here.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        setUpMap(deals,false);
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
             // setUpMap records an index for every pin it adds, so any marker on the map resolves
             // to a valid position in deals.
             int index = mMarkers.get(marker.getId());
             ConsumerDealsBean.Deal deal=deals.get(index).getDeal();
                F2DProductDetailsFragment f2DProductDetailsFragment=new F2DProductDetailsFragment();
                // Fills matchedDealsList before it is put into the bundle.
                getMatchedDeals(deal);
                Bundle bundle=new Bundle();
                bundle.putParcelableArrayList("matchedDeals",matchedDealsList);
                bundle.putParcelable("result", deal);
                // The result's own id travels as store_deal, separately from the deal and its
                // store.
                bundle.putInt("store_deal", deals.get(index).getId());
                bundle.putParcelable("store", deals.get(index).getStore());
                f2DProductDetailsFragment.setArguments(bundle);
                F2DController.replaceChildFragment(getParentFragment(), f2DProductDetailsFragment, true);
            }
        });
    }

    /**
     * Zoom level that fits the search radius (at least 5 km) on the map
     */
    private float getZoomLevel() {
        // Worked example: a radius of 5 gives 5000 / 500 = 10, and log2(10) ≈ 3.32, so 16 − 3.32 =
        // 12.68. The cast truncates this to 12, and adding 0.5 gives 12.5. A radius of 20 gives
        // 40, ≈ 5.32, 10.68 and finally 10.5, so a larger radius zooms further out.
        int searchRadius = f2dUser.getSearchRadius();
        searchRadius = searchRadius < 5 ? 5 : searchRadius;
        return (int) (16 - Math.log(searchRadius * 1000 / 500) / Math.log(2)) + 0.5f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consumer_deals_map;
    }

    @Override
    public byte getScreenIndex() {
        return 0;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * Each lifecycle call is forwarded to the MapView after the fragment's own handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // Each view has its own MapView, made in initViews, so it is destroyed with the view.
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Method helps us to get the resourceid to load markers on map
     */
    private int getResourceId(int pID) {
        // Promotion types 1, 3, 4 and 5 get their own pin drawables. Type 2 and any other id,
        // including zero or negative ones, share the plain merchant pin, so an unknown type still
        // gets a valid drawable.
        int resource = 0;
        switch (pID) {
            case 1:
                resource = R.drawable.map_pin_merchant_green;
                break;
            case 2:
                resource = R.drawable.map_pin_merchant;
                break;
            case 3:
                resource = R.drawable.map_pin_merchant_orange;
                break;
            case 4:
                resource = R.drawable.map_pin_merchant_blue;
                break;
            case 5:
                resource = R.drawable.map_pin_merchant_yellow;
                break;
            default:
                resource = R.drawable.map_pin_merchant;
                break;
        }
        return resource;
    }

    /**
     * Info window adapter that inflates its layout once, in the constructor, and returns that same
     * view for every marker. It reads activity, so it can only be built after initViews. Because
     * getInfoWindow returns a view, the map does not ask getInfoContents for one.
     */
    class F2DInfowindowAdpater implements GoogleMap.InfoWindowAdapter {
        private final View mymarkerview;

        F2DInfowindowAdpater() {
            mymarkerview = activity.getLayoutInflater().inflate(R.layout.layout_info_window, null);
        }


        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mymarkerview);
            return mymarkerview;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        private void render(Marker marker, View view) {
            F2DTextView title_text = (F2DTextView) view.findViewById(R.id.text_title);
            F2DTextView desc_text = (F2DTextView) view.findViewById(R.id.text_desc);
        }
    }

    /**
     * Finds the map point under the middle of the display and fetches deals there. The midpoint
     * comes from the display's pixel size: for example, 1080 by 1920 gives (540, 960). The map
     * projection turns that pixel into a LatLng. doFetchDealsData hides the progress bar shown
     * here.
     */
    private void getDealsOfcenter(){
        showProgressBar();
        Projection projection = mGoogleMap.getProjection();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Point point = new Point(dm.widthPixels/2, dm.heightPixels/2);
        LatLng curLatLng= projection.fromScreenLocation(point);
        doFetchDealsData(curLatLng.latitude+"", curLatLng.longitude+"");
    }

    /**
     * Collects every listed deal whose user's store brand id equals the tapped deal's, compared
     * with equals, so the tapped deal itself is included. Each deal's user, store and brand must
     * be non-null for the chain of getters.
     */
    private void getMatchedDeals(ConsumerDealsBean.Deal deal){
        matchedDealsList.clear();
        for(ConsumerDealsBean.Result result:deals){
             if(deal.getUser().getStore().getBrand().getId().equals(result.
                     getDeal().getUser().getStore().getBrand().getId())){
                 matchedDealsList.add(result.getDeal());
             }
        }
    }

}
