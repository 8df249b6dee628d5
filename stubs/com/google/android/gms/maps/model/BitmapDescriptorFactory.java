// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Google Maps API: a
// marker image from a bitmap (kept, so a marker's icon can be told from another's).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
