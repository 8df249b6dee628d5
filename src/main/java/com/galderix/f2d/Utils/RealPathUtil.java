/*
 * Resolves a content or file URI to a readable path on disk. A file URI gives its own path, and a
 * content URI is queried for the MediaStore DATA column. When that yields no readable file, the
 * content stream is copied into the cache folder instead. queryDataColumn and copyToCache return
 * null rather than throwing, so getPath returns null for a content URI that can be neither queried
 * nor opened, and throws only for other schemes.
 */
package com.galderix.f2d.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * Turns a picked image's URI into a file path: the MediaStore DATA column of a content URI, or the
 * path of a file URI.
 */
public class RealPathUtil {

    /**
     * This is only the DATA column lookup. Unlike getPath, it makes no readable check and no cache
     * copy, so the result may be null or a path that cannot be opened.
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        return queryDataColumn(context, contentUri, null, null);
    }

    /**
     * This performs the same lookup as getRealPathFromURI_BelowAPI11, with the same null result
     * when DATA is absent.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        return queryDataColumn(context, contentUri, null, null);
    }

    /**
     * Also resolves the documents provider's image URIs. A content URI with no readable DATA path
     * is copied to a file in the cache folder. Throws for a URI that is neither content nor file.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        // Scheme checks ignore case, so "FILE" and "file" both match.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            throw new URISyntaxException(uri.toString(), "Not a content or file URI");
        }
        String path;
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // document id "image:42"
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            path = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        } else {
            path = queryDataColumn(context, uri, null, null);
        }
        // A DATA path is returned only if the file can actually be read. A null, empty or
        // unreadable path falls through to copying the stream.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Reads the first row's DATA column. No row, a missing column, or a RuntimeException from the
     * provider each give null. The cursor is closed in finally on every path, including the early
     * returns.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The millisecond timestamp keeps successive copies apart, and the .jpg extension is used
        // whatever the content type.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null; that case is treated as failure, before any output
            // file is created.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            // Closes both streams however the try block ended.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
