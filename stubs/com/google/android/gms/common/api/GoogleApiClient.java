// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Builder,
// OnConnectionFailedListener) of Google Play services: a client holding the APIs it was built
// with. It needs no Play services app, so its connection never fails and the listener given to
// enableAutoManage is never called.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private final List<Api> apis;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public boolean hasApi(Api api) {
        return apis.contains(api);
    }

    public static class Builder {

        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
