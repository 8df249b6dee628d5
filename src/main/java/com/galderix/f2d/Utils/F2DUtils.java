package com.galderix.f2d.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Static helpers shared by the screens.
 */
public final class F2DUtils {

    /** Request code of checkRuntimePermissions; the activity passes it on to nobody. */
    private static final int PERMISSIONS_REQUEST = 100;
    /** Largest side of a bitmap decoded by getRotatedBitmap. */
    private static final int MAX_BITMAP_SIDE = 1024;

    /** Server date: date, "T" or a space, time with optional seconds and fraction, optional zone. */
    private static final Pattern SERVER_DATE = Pattern.compile(
            "(\\d{4}-\\d{1,2}-\\d{1,2})[T ](\\d{1,2}:\\d{1,2})(:\\d{1,2})?(\\.\\d+)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");
    private static final Pattern TIME_WITH_SECONDS = Pattern.compile("(\\d{1,2}:\\d{2}):\\d{2}");

    private static Location currentLocation;

    private F2DUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /** The request body as text, for logging; "" when there is none. */
    public static String bodyToString(RequestBody request) {
        if (request == null) {
            return "";
        }
        try {
            Buffer buffer = new Buffer();
            request.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "";
        }
    }

    /** The last location fix, or null before the first one. */
    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Parses a server date such as 2026-12-17T10:00:00Z, 2026-12-17T10:00:00.123456+01:00 or
     * 2026-3-7T9:5:00Z. Without a zone the time is taken as UTC. Returns null when it can't parse.
     */
    public static Date getDate(String date) {
        if (date == null) {
            return null;
        }
        Matcher m = SERVER_DATE.matcher(date.trim());
        if (!m.matches()) {
            return null;
        }
        String seconds = m.group(3) != null ? m.group(3) : ":00";
        String zone = m.group(5) == null || m.group(5).equals("Z") ? "+0000" : m.group(5).replace(":", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            Date parsed = format.parse(m.group(1) + "T" + m.group(2) + seconds + zone);
            if (m.group(4) != null) {
                String millis = (m.group(4).substring(1) + "00").substring(0, 3);
                parsed = new Date(parsed.getTime() + Integer.parseInt(millis));
            }
            return parsed;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Turns a date and time in the device's zone, as the deal form joins its tags
     * ("2026-3-7T9:5:00"), into the server's UTC form ("2026-03-07T08:05:00Z" in UTC+1). Returns
     * null when it can't parse.
     */
    public static String getUtcDate(String localDate) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utc.format(new SimpleDateFormat("yyyy-M-d'T'H:m:s", Locale.US).parse(localDate));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Drops the seconds of every "HH:mm:ss" in the text ("10:00:00   18:30:00" gives
     * "10:00   18:30"); text without seconds stays as it is, null stays null.
     */
    public static String getTimeWithoutSecs(String time) {
        if (time == null) {
            return null;
        }
        return TIME_WITH_SECONDS.matcher(time).replaceAll("$1");
    }

    /** Decodes the image file turned upright by its EXIF orientation; null when it can't. */
    public static Bitmap getRotatedBitmap(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_BITMAP_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** True on Android 6.0 and later, where permissions are granted at runtime. */
    public static boolean checkIfAndroidMarshMellow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Requests the permissions not yet granted; when the user has refused them before, the message
     * is shown first.
     */
    public static void checkRuntimePermissions(Activity activity, String[] permissions, String message) {
        List<String> missing = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        if (showRationale) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
    }

    public static String getString(String format, String arg) {
        return String.format(format, arg);
    }

    /**
     * Sizes the list to the height of all its rows, so it shows them all inside a scrolling
     * parent. Call it after setting the adapter.
     */
    public static void setListViewHeightBasedOnChildren(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = recyclerView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = recyclerView.getPaddingTop() + recyclerView.getPaddingBottom();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View item = holder.itemView;
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
            if (item.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
                totalHeight += margins.topMargin + margins.bottomMargin;
            }
        }
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = totalHeight;
        recyclerView.setLayoutParams(params);
    }

    /** Releases the view tree's drawables and children (on a fragment's detach). */
    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }
}
