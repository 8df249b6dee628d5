/*
 * Backs an autocomplete view with place suggestions fetched over the network. Each filter pass
 * enqueues a places request for the typed text and records it in lastCall. Only a successful reply
 * to that latest call replaces resultList and notifies the view. getCount and getItem read
 * resultList rather than the base ArrayAdapter's own items.
 */
package com.galderix.f2d.listadapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.galderix.f2d.api.adapter.UserAdapter;
import com.galderix.f2d.api.response.deals.GooglePlaces;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class F2DGooglePlacesAdapter extends ArrayAdapter implements Filterable {

    /**
     * The single list the adapter shows; it is cleared and refilled in place, so what getResults
     * returns is this same list and changes with later replies.
     */
    private List<GooglePlaces.Prediction> resultList = new ArrayList<>();
    /**
     * volatile because performFiltering writes it on the filter's worker thread while replies read
     * it on the callback thread; replies compare themselves against it by identity.
     */
    private volatile Call<GooglePlaces> lastCall;

    public F2DGooglePlacesAdapter(Context context, int resource) {
        super(context, resource);
    }

    public List<GooglePlaces.Prediction> getResults() {
        return this.resultList;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int position) {
        // Each row's item is the prediction's description as a string.
        return resultList.get(position).getDescription().toString();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id only holds until the list is refilled.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; its only state is what lastCall and resultList hold.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {

                    // The request is enqueued, not awaited, so the results set below hold
                    // resultList as it stands now. A successful reply to the latest request later
                    // clears and refills it and calls notifyDataSetChanged itself; a reply to older
                    // text is dropped. A failed reply leaves the list as it was. A null constraint
                    // gives empty results.
                    Call<GooglePlaces> places = new UserAdapter().getGooglePlacesService().getPlaces(constraint.toString());
                    lastCall = places;
                    places.enqueue(new Callback<GooglePlaces>() {
                        @Override
                        public void onResponse(Call<GooglePlaces> call, Response<GooglePlaces> response) {
                            if (response.isSuccessful() && call == lastCall) {
                                GooglePlaces googlePlaces = response.body();
                                resultList.clear();

                                resultList.addAll(googlePlaces.getPredictions());
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<GooglePlaces> call, Throwable t) {

                        }
                    });

                    // Assign the data to the FilterResults
                    filterResults.values = resultList;
                    filterResults.count = resultList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // count is the list size from before this request's reply, for example 0 on the
                // first keystroke, which invalidates the view until the reply's own
                // notifyDataSetChanged refreshes it.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
