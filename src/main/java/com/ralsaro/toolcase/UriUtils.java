/*
 * Turns a Uri into a file path. Content URIs are looked up through the media DATA column, file
 * URIs use their path, and any other scheme returns null.
 */
package com.ralsaro.toolcase;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {


    public static String getFilePathFromUri(Context context, Uri uri) {

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { MediaStore.Images.ImageColumns.DATA };
            // The cursor is closed automatically. A null cursor or a missing column throws, which
            // is caught, and an empty result falls through to null.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
            } catch (Exception e) {
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }
}
