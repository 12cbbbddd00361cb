/*
 * Follows one pick from start to end. The camera's gallery button starts GalleryActivity for
 * result, and the gallery lists rows from the fake Images provider. A tap on a row finishes the
 * gallery with RESULT_OK, and that result intent is fed back to the camera. The camera controller
 * is paused while the gallery runs and resumed after the result is received, in the order a real
 * hand-off takes.
 */
package com.tallavia.LinkCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.GridView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryPicture.class)
public class GalleryActivityTest {
    @Test
    public void tappedPictureIsHandedBackAndItsLinksFramedWhereItShows() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Rows are {_id, date_added}: id 7 is older (100) and id 3 newer (200), yet the grid must
        // list 3 first. Id 7 gets a blank picture, so only id 3 can yield links.
        Robolectric.setupContentProvider(GalleryPicture.Images.class, "media").rows = new Object[][] {{7L, 100L}, {3L, 200L}};
        ActivityController<CameraActivity> controller = Device.startCamera(null);
        CameraActivity camera = controller.get();
        Bitmap picture = Device.picture("Order at shop.example.com", "or call 555-0142-887");
        GalleryPicture.put(camera, 3, picture);
        GalleryPicture.put(camera, 7, Device.picture());
        // The storage permission is granted before the click, so the button goes straight to
        // starting the gallery.
        shadowOf(camera.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        camera.galleryButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(GalleryActivity.class.getName(), request.intent.getComponent().getClassName());

        controller.pause();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
        GridView grid = gallery.findViewById(R.id.gridView);
        assertEquals(2, grid.getCount());
        assertEquals(3, grid.getItemIdAtPosition(0));
        assertEquals(7, grid.getItemIdAtPosition(1));
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

        // The result arrives before resume, so by the time resume returns the picture is shown and
        // its two links are found.
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        controller.resume();
        assertEquals(2, camera.preview.frameState);
        assertEquals(2, camera.items.size());
        ViewGroup.LayoutParams shown = camera.galleryImage.getLayoutParams();
        // The test takes the shown picture to span the view's width and sit at its bottom: top =
        // height - width * 280 / 900. For example, a 1080 px width makes the picture 336 px tall,
        // so in a 1500 px view each box must lie between 1164 and 1500.
        float top = shown.height - shown.width * picture.getHeight() / (float) picture.getWidth();
        assertEquals(2, Device.frames(camera).size());
        for (RectF box : Device.frames(camera))
            assertTrue(box + " below " + top, box.top >= top && box.bottom <= shown.height && box.right <= shown.width);
    }
}
