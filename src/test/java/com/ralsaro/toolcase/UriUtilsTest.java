/*
 * Checks, under Robolectric, what UriUtils.getFilePathFromUri is expected to return. A file URI
 * should give its percent-decoded path. A content URI whose authority has a registered provider
 * should give that provider's DATA value, and the cursor should be closed afterwards. A URI with
 * an unregistered authority or any other scheme should give null.
 */
package com.ralsaro.toolcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriUtilsTest {

    /** A provider with one image whose DATA column is /sdcard/DCIM/photo.jpg; it keeps the cursor it gave last. */
    public static class ImageProvider extends ContentProvider {
        /**
         * Static, so the test can read the cursor after the call and check that it was closed;
         * each query overwrites it.
         */
        static Cursor given;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The query ignores the URI, projection and selection, so any URI under this authority
            // yields the same single row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/photo.jpg"});
            given = cursor;
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void filePathComesFromTheUriOrTheDataColumnElseNull() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority "images.test" before the content URI below is
        // resolved.
        Robolectric.buildContentProvider(ImageProvider.class).create("images.test");
        // The %20 in the URI is expected back as a space.
        assertEquals("/sdcard/a b.txt", UriUtils.getFilePathFromUri(context, Uri.parse("file:///sdcard/a%20b.txt")));
        assertEquals("/sdcard/DCIM/photo.jpg", UriUtils.getFilePathFromUri(context, Uri.parse("content://images.test/1")));
        assertTrue(ImageProvider.given.isClosed());
        // No provider is registered for this authority, so null is expected.
        assertNull(UriUtils.getFilePathFromUri(context, Uri.parse("content://nobody.test/1")));
        assertNull(UriUtils.getFilePathFromUri(context, Uri.parse("https://toolcase.example/a.txt")));
    }
}
