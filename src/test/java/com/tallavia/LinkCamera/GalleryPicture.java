package com.tallavia.LinkCamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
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
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** The gallery hands back the picture's id, as GalleryActivity does when one is tapped. */
    static void pick(CameraActivity activity, Bitmap picture) {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("imageID", 7L));
    }
}
