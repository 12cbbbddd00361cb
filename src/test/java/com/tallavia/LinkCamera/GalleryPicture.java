/*
 * Stands in for the device's media store in the tests. put stores a picture as PNG bytes under an
 * image id. The getBitmap shadow decodes the stream registered for a uri. Images answers the
 * gallery's query with fixed rows. pick sends id 7 to CameraActivity as if the gallery had
 * returned it, so a picture must be put under an id before anything loads that id.
 */
package com.tallavia.LinkCamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The device's MediaStore in the tests: Robolectric's own getBitmap gives a blank picture, so this
 * shadow decodes the stream that the test registers for the picture's uri.
 */
@Implements(MediaStore.Images.Media.class)
public class GalleryPicture {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // The stream is closed after decoding; a stream that does not decode gives null.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The images query's rows, {_id, date_added}, oldest first as the query asks. */
    public static class Images extends ContentProvider {
        /**
         * Set by the test after setupContentProvider. Left empty, the query returns a cursor with
         * no rows.
         */
        Object[][] rows = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored, and rows come back in array order,
            // so the test must list them the way the real query would sort them.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_ADDED});
            for (Object[] row : rows)
                cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as started. The remaining overrides answer only
            // with null or 0.
            return true;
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

    static void put(Context context, long id, Bitmap picture) {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier makes a fresh stream from the same bytes on each open, so one picture can
        // be read any number of times.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    /** The gallery hands back the picture's id, as GalleryActivity does when one is tapped. */
    static void pick(CameraActivity activity, Bitmap picture) {
        put(activity, 7, picture);
        // Request code 1 is the one GalleryActivityTest sees the gallery button use, and the id
        // goes as a long extra under imageID. Each call re-registers id 7, so the latest picture
        // wins.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("imageID", 7L));
    }
}
