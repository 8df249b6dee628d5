// Stand-in for the place picker activity of the Google Places API (PlaceAutocomplete). Its views are
// made in code: a text field and a list of the predictions that the app's Places service
// (UserAdapter.getGooglePlacesService().getPlaces) gives for the typed text. A tap on a prediction
// fetches its details (getGeoLocation) and returns RESULT_OK with the place: the name is the
// prediction's description up to its first comma, the address the whole description, and lat/lng
// come from the details. If the details cannot be had, it returns PlaceAutocomplete.RESULT_ERROR.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.deals.GeoPoint;
import com.galderix.f2d.api.response.deals.GooglePlaces;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaceAutocompleteActivity extends Activity {

    private EditText mFieldSearch;
    private ArrayAdapter<String> mAdapter;
    private final List<GooglePlaces.Prediction> mPredictions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        mFieldSearch = new EditText(this);
        mFieldSearch.setHint("Search");
        mFieldSearch.setSingleLine(true);
        layout.addView(mFieldSearch, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ListView listPredictions = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listPredictions.setAdapter(mAdapter);
        layout.addView(listPredictions, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        mFieldSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                findPredictions(s.toString());
            }
        });
        listPredictions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickPlace(mPredictions.get(position));
            }
        });
    }

    private void showPredictions(List<GooglePlaces.Prediction> predictions) {
        mPredictions.clear();
        mAdapter.clear();
        for (GooglePlaces.Prediction prediction : predictions) {
            mPredictions.add(prediction);
            mAdapter.add(prediction.getDescription());
        }
    }

    private void findPredictions(final String text) {
        if (text.trim().isEmpty()) {
            showPredictions(new ArrayList<GooglePlaces.Prediction>());
            return;
        }
        new UserAdapter().getGooglePlacesService().getPlaces(text).enqueue(new Callback<GooglePlaces>() {
            @Override
            public void onResponse(Call<GooglePlaces> call, Response<GooglePlaces> response) {
                // An answer for text that has since changed is dropped; the newer text has its own.
                if (!text.equals(mFieldSearch.getText().toString()))
                    return;
                GooglePlaces places = response.body();
                if (response.isSuccessful() && places != null && places.getPredictions() != null)
                    showPredictions(places.getPredictions());
                else
                    showPredictions(new ArrayList<GooglePlaces.Prediction>());
            }

            @Override
            public void onFailure(Call<GooglePlaces> call, Throwable t) {
            }
        });
    }

    private void pickPlace(final GooglePlaces.Prediction prediction) {
        new UserAdapter().getGooglePlacesService().getGeoLocation(prediction.getPlaceId()).enqueue(new Callback<GeoPoint>() {
            @Override
            public void onResponse(Call<GeoPoint> call, Response<GeoPoint> response) {
                GeoPoint geoPoint = response.body();
                if (response.isSuccessful() && geoPoint != null && geoPoint.getResult() != null) {
                    GeoPoint.Location location = geoPoint.getResult().getGeometry().getLocation();
                    String address = prediction.getDescription();
                    int comma = address.indexOf(',');
                    Intent data = new Intent();
                    // The name is cut from the prediction's text, unlike the Google picker, whose
                    // Place takes its name from the place's details: "Cafe Roma, Main St,
                    // Springfield" gives "Cafe Roma".
                    data.putExtra(PlaceAutocomplete.EXTRA_NAME, comma < 0 ? address : address.substring(0, comma));
                    data.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address);
                    data.putExtra(PlaceAutocomplete.EXTRA_LAT, (double) location.getLat());
                    data.putExtra(PlaceAutocomplete.EXTRA_LNG, (double) location.getLng());
                    setResult(RESULT_OK, data);
                } else {
                    // The status carries the HTTP code of the details call (404 for a not-found
                    // answer), and a call that fails outright gives a fixed 1 below, unlike the
                    // Google picker, which reports Places status codes.
                    setResult(PlaceAutocomplete.RESULT_ERROR,
                            new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, response.code()));
                }
                finish();
            }

            @Override
            public void onFailure(Call<GeoPoint> call, Throwable t) {
                setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, 1));
                finish();
            }
        });
    }
}
