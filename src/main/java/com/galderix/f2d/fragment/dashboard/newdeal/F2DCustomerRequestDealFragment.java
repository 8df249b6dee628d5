/*
 * Collects a customer's request for a new deal and sends it to the server with the user's token.
 * The request holds a title, a description, an optional price range, categories, a stock switch
 * and a location. Views are found in initViews, and refreshLayout then loads the profile and wires
 * the listeners. The category picker returns its result through updatedataListener and the place
 * picker through onActivityResult, each into shared fields. Pressing done checks the title, then
 * the prices, then the categories before the request is built; the location comes from the picked
 * place first, then from the device. The latest request is kept in a field so onDestroyView can
 * cancel it.
 */
package com.galderix.f2d.fragment.dashboard.newdeal;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Switch;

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
import com.galderix.f2d.api.request.AskNewDealRequest;
import com.galderix.f2d.api.response.Category;
import com.galderix.f2d.api.response.F2DLaunchBean;
import com.galderix.f2d.components.F2DButton;
import com.galderix.f2d.components.F2DEditText;
import com.galderix.f2d.components.F2DTextView;
import com.galderix.f2d.controllers.F2DController;
import com.galderix.f2d.fragment.F2DBaseFragment;
import com.galderix.f2d.fragment.dashboard.F2DDashBoardFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Customer NewDealFragment will have the capability to initiate a new deal
 * by filling the necessary details.
 * <p/>
 */
public class F2DCustomerRequestDealFragment extends F2DBaseFragment {

    private F2DMainActivity activity;
    private F2DEditText mFieldProdDesc;
    private F2DEditText mFieldProdTitle;
    private F2DEditText mFieldMin;
    private F2DEditText mFieldMax;
    private F2DButton mButtonCategory;
    private Switch mSwitchStock;
    private F2DButton mButtonInitiate;

    private F2DDashBoardFragment parentFragment;
    private F2DLaunchBean launchBean;
    /**
     * Filled only by the category picker's listener and null until the picker reports back, which
     * doInitiateDealAction treats as no selection; it holds every category the picker returned,
     * with the chosen ones flagged by isSelected.
     */
    private List<Category> categories;
    /**
     * Latest deal request, kept so onDestroyView can cancel it.
     */
    private Call<Object> newDealCall;

    /**
     * Currency symbol from resources, shown as a suffix in the price fields and stripped before
     * parsing or sending.
     */
    private String currency;
    private View currentLocationView;
    private F2DTextView locationTextView;
    /**
     * Coordinates of the place the user picked; while null, the device location is used instead.
     */
    private LatLng selectedLatLng;
    private Place place;

    /**
     * Replaces the whole categories field with the picker's list, so earlier choices survive only
     * if the picker returns them again.
     */
    private F2DCombineCategoriesFragment.OnUpdatedataListener updatedataListener = new F2DCombineCategoriesFragment.OnUpdatedataListener() {
        @Override
        public void updateData(List<Category> selected) {
            categories = selected;
            Log.e("F2D", "data received size = " + categories.size());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_deal;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Both casts need this fragment to sit under F2DMainActivity and inside
        // F2DDashBoardFragment; any other host throws ClassCastException here.
        activity = (F2DMainActivity) getActivity();
        parentFragment = (F2DDashBoardFragment) getParentFragment();
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_menu);
        mFieldProdDesc = (F2DEditText) view.findViewById(R.id.f2d_product_desc);
        mFieldProdTitle = (F2DEditText) view.findViewById(R.id.f2d_product_title);
        mFieldMin = (F2DEditText) view.findViewById(R.id.f2d_price_min);
        mFieldMax = (F2DEditText) view.findViewById(R.id.f2d_price_max);
        mButtonCategory = (F2DButton) view.findViewById(R.id.f2d_button_category);
        mSwitchStock = (Switch) view.findViewById(R.id.f2d_switch_stock);
        mButtonInitiate = (F2DButton) view.findViewById(R.id.f2d_button_done);

        currentLocationView = view.findViewById(R.id.current_location_view);
        locationTextView = (F2DTextView) view.findViewById(R.id.location_textview);
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        // The profile supplies the token that makeAPICall needs, so it is loaded before any send
        // can happen; initScreen also uses the views found in initViews, so those must be set
        // first.
        launchBean = F2DApplication.getUserProfile();
        initScreen();
    }

    @Override
    public byte getScreenIndex() {
        return 3;
    }

    private void initScreen() {
        initScreenObjects();
        updateScreenComponents();
        addListenersToViews();
    }

    private void initScreenObjects() {
        // Resize mode shrinks the window when the keyboard opens, so the lower fields stay
        // reachable.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        currency = getString(R.string.currency);
    }

    private void updateScreenComponents() {
        parentFragment.setTitle(getString(R.string.SideMenu_Initiate_NewDeal), null);
    }

    private void addListenersToViews() {
        mButtonCategory.setOnClickListener(this);
        mButtonInitiate.setOnClickListener(this);
        // The currency shows as a suffix only while the field is not being edited. On focus loss,
        // "25" becomes "25" plus the symbol, with the cursor placed one character before the end.
        // On focus gain, the symbol is removed so the user edits the bare number. The contains
        // check stops the symbol from being added twice.
        mFieldMin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String minPrice = mFieldMin.getText().toString();
                if (!hasFocus) {
                    if (minPrice.length() > 0 && !minPrice.contains(currency)) {
                        mFieldMin.setText(minPrice + currency);
                        mFieldMin.setSelection(mFieldMin.getText().length() - 1);

                    }
                } else {
                    if (minPrice.contains(currency)) {
                        String change = minPrice.replace(currency, "");
                        mFieldMin.setText(change);
                        mFieldMin.setSelection(mFieldMin.getText().length());
                    }
                }

            }
        });

        // Same suffix handling as the minimum field.
        mFieldMax.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String maxPrice = mFieldMax.getText().toString();
                if (!hasFocus) {
                    if (maxPrice.length() > 0 && !maxPrice.contains(currency)) {
                        mFieldMax.setText(maxPrice + currency);
                        mFieldMax.setSelection(mFieldMax.getText().length() - 1);
                    }
                } else {
                    if (maxPrice.contains(currency)) {
                        String change = maxPrice.replace(currency, "");
                        mFieldMax.setText(change);
                        mFieldMax.setSelection(mFieldMax.getText().length());
                    }
                }
            }
        });

        // Adds the suffix to any text already in the fields at setup, since no focus change has
        // fired for it yet.
        String minPrice = mFieldMin.getText().toString();
        if (minPrice.length() > 0 && !minPrice.contains(currency)) {
            mFieldMin.setText(minPrice + currency);
            mFieldMin.setSelection(mFieldMin.getText().length() - 1);

        }

        String maxPrice = mFieldMax.getText().toString();
        if (maxPrice.length() > 0 && !maxPrice.contains(currency)) {
            mFieldMax.setText(maxPrice + currency);
            mFieldMax.setSelection(mFieldMax.getText().length() - 1);
        }

        currentLocationView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPlace(v);
            }
        });

    }

    /**
     * Opens the full-screen place search, whose result comes back to onActivityResult under
     * request code 111, so both places must use the same code. If Play services is missing or
     * needs repair, nothing opens.
     */
    public void findPlace(View v) {
        try {
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(getActivity());
            startActivityForResult(intent, 111);
        } catch (GooglePlayServicesRepairableException e) {

        } catch (GooglePlayServicesNotAvailableException e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked place's name is shown and its coordinates are stored; these take
                // priority over the device location when sending.
                place = PlaceAutocomplete.getPlace(getContext(), data);
                locationTextView.setText("" + place.getName());
                selectedLatLng = place.getLatLng();
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(getContext(), data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f2d_button_category:
                mButtonCategory.setFocusable(true);
                doCategoryButtonAction();
                break;
            case R.id.f2d_button_done:
                doInitiateDealAction();
                mButtonInitiate.setFocusable(true);
                break;
        }
    }

    private void doCategoryButtonAction() {
        F2DCombineCategoriesFragment categoriesFragment = new F2DCombineCategoriesFragment();
        categoriesFragment.setOnUpdateDataListenr(updatedataListener);
        Bundle args = new Bundle();
        // Hands the current list to the picker under the key "selected"; on the first visit this
        // is null.
        args.putParcelableArrayList("selected", (ArrayList<? extends Parcelable>) categories);
        categoriesFragment.setArguments(args);
        // The picker reports back through updatedataListener rather than through a fragment
        // result.
        F2DController.replaceChildFragment(getParentFragment(), categoriesFragment, true);
    }

    private void doInitiateDealAction() {
        // The checks stop at the first failure: title, then price parsing and range, then
        // categories. Those helpers set the field errors and show the alerts themselves.
        if (!isValidFieldsForm() || !isValidPriceRange()) {
            return;
        }
        // The null check must come first because getSelectedcategories reads categories directly.
        // An empty string means the list exists but nothing in it is selected. Confirming the
        // alert opens the picker.
        if (categories == null || getSelectedcategories().isEmpty()) {
            activity.showAlert("Please select atleast one category", "Ok", new F2DMainActivity.AlertCallBack() {
                @Override
                public void doButtonAction() {
                    doCategoryButtonAction();
                }
            });

        } else {
            doUpdateNewDealAction();
        }

    }

    private void doUpdateNewDealAction() {
        if (F2DUtils.isNetworkAvailable(getActivity())) {
            AskNewDealRequest askNewDealRequest = new AskNewDealRequest();
            askNewDealRequest.setTitle(mFieldProdTitle.getText().toString());
            askNewDealRequest.setDescription(mFieldProdDesc.getText().toString());
            // Both prices are optional: a blank field leaves that bound unset, and a filled one is
            // sent without the currency suffix, so "25" plus the symbol goes out as "25".
            if (!mFieldMin.getText().toString().trim().isEmpty()) {
                askNewDealRequest.setPriceFrom(mFieldMin.getText().toString().replace(currency, ""));
            }
            if (!mFieldMax.getText().toString().trim().isEmpty()) {
                askNewDealRequest.setPriceTo(mFieldMax.getText().toString().replace(currency, ""));
            }
            askNewDealRequest.setCategory(getSelectedcategories());
            askNewDealRequest.setIsAvailable(mSwitchStock.isChecked());
            // A picked place wins. Otherwise the device's current location is used if location
            // services are on. If they are on but no location is known, no request goes out and
            // nothing is shown.
            if (selectedLatLng != null) {
                makeAPICall(askNewDealRequest, selectedLatLng.latitude + "", selectedLatLng.longitude + "");
            } else {
                if (F2DUtils.isLocationEnabled(activity)) {
                    Location location = F2DUtils.getCurrentLocation();
                    if (location != null) {
                        makeAPICall(askNewDealRequest,location.getLatitude() + "", location.getLongitude() + "");
                    }
                } else {
                    // callBack opens the system location settings when the alert is confirmed.
                    activity.showAlert(getString(R.string.location_disabled), "Ok", callBack);
                }
            }
        } else {
            showAlert(getString(R.string.Internet_Down), "Ok", null);
        }
    }

    private F2DMainActivity.AlertCallBack callBack = new F2DMainActivity.AlertCallBack() {
        @Override
        public void doButtonAction() {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
        }
    };

    /**
     * Coordinates travel as strings built by concatenation, so 52.37 becomes "52.37". On success,
     * the user sees a message and this screen is popped off the dashboard's child stack.
     */
    private void makeAPICall(AskNewDealRequest askNewDealRequest, String lat, String lng){
        showProgressBar();
        newDealCall = new UserAdapter().getDataService(launchBean.getToken()).askNewDeal(lat, lng, askNewDealRequest);
        newDealCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Log.e("F2D", "url = " + call.request().url());
                Log.e("F2D", "code = " + response.code());
                Log.e("F2D", "body = " + F2DUtils.bodyToString(call.request().body()));
                hideProgressBar();
                if (response.isSuccessful()) {
                    showAlert(getString(R.string.Initiate_success_msg), "Ok", null);
                    F2DController.popChildFragment(parentFragment);
                } else {
                    // A cancelled call, such as one cancelled in onDestroyView, shows no error.
                    if (!call.isCanceled()) {
                        showAlert(getString(R.string.error), "Ok", null);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e("F2D", "url = " + call.request().url());
                Log.e("F2D", "body = " + F2DUtils.bodyToString(call.request().body()));
                Log.e("F2D", "error =" + t);
                hideProgressBar();
                if (!call.isCanceled()) {
                    showAlert(getString(R.string.error), "Ok", null);
                }
            }
        });
    }

    /**
     * A request still under way when the screen goes is cancelled, so its answer never reaches the
     * detached screen.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (newDealCall != null)
            newDealCall.cancel();
    }

    /**
     * Builds a comma-separated list of the selected category ids in list order, so ids 3 and 7
     * give "3,7" and no selection gives "". Callers must make sure categories is not null.
     */
    private String getSelectedcategories() {
        String categoryList = "";
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category.isSelected()) {
                if (!categoryList.isEmpty()) {
                    categoryList += ",";
                }
                categoryList += category.getId();
            }
        }
        return categoryList;
    }

    private boolean isValidFieldsForm() {
        if (mFieldProdTitle.getText().toString().trim().length() == 0) {
            mFieldProdTitle.setError("This field cannot be left blank");
            return false;
        }
        return true;
    }

    /**
     * -1 marks a price that is empty. The currency suffix is stripped before parsing. A value that
     * does not parse clears the field, flags it, and stops the send.
     */
    private boolean isValidPriceRange() {
        float minPrice = -1;
        if (!mFieldMin.getText().toString().trim().isEmpty()) {
            try {
                minPrice = Float.parseFloat(mFieldMin.getText().toString().trim().replace(currency, ""));
            } catch (NumberFormatException e) {
                mFieldMin.setText("");
                mFieldMin.setError("Enter valid value");
                return false;
            }
        }
        float maxPrice = -1;
        if (!mFieldMax.getText().toString().trim().isEmpty()) {
            try {
                maxPrice = Float.parseFloat(mFieldMax.getText().toString().trim().replace(currency, ""));
            } catch (NumberFormatException e) {
                mFieldMax.setText("");
                mFieldMax.setError("Enter valid value");
                return false;
            }
        }
        // The order check runs only when both bounds are above zero, so a 0 or a blank field skips
        // it: min 50 with max 20 fails, while min 0 with max 20 passes.
        if (minPrice > 0 && maxPrice > 0) {
            if (minPrice > maxPrice) {
                showAlert(getString(R.string.Initiate_Local_Range_Alert), "Ok", null);
                return false;
            }
        }
        // Errors left from an earlier failed attempt are cleared once both prices pass.
        mFieldMax.setError(null);
        mFieldMin.setError(null);
        return true;
    }

}
