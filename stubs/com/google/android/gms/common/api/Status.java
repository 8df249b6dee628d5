// Stand-in for com.google.android.gms.common.api.Status of Google Play services: the outcome of a
// call; status code 0 is success.
package com.google.android.gms.common.api;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
