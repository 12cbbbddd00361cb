/*
 * Drives the camera screen under Robolectric and checks the links it finds. Gallery pictures come
 * in through GalleryPicture.pick, and live frames come in as synthetic NV21 byte arrays through
 * the shadow camera's preview callback. Each test opens the activity with Device.openCamera. It
 * then checks activity.items, the LinkView rows under linearLayoutLinks, the stored json setting
 * and preview.frameState. The tests expect frameState 2 while a picked picture shows, 1 right
 * after a frame is handed over, and 0 once reading ends, so the order of state writes and looper
 * idling matters.
 */
package com.tallavia.LinkCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;


/**
 * The GalleryPicture shadow makes MediaStore bitmap calls decode the pictures the tests register,
 * instead of giving blank ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleryPicture.class)
public class CameraPreviewTest {
    @Test
    public void galleryPictureLinksAreListedShownAndSaved() {
        CameraActivity activity = Device.openCamera();
        GalleryPicture.pick(activity, Device.picture("Visit www.example.com", "Mail info@example.org"));

        assertEquals(2, activity.preview.frameState);
        assertEquals(2, activity.items.size());
        LinearLayout links = activity.findViewById(R.id.linearLayoutLinks);
        assertEquals(2, links.getChildCount());
        LinkView web = (LinkView) links.getChildAt(0), mail = (LinkView) links.getChildAt(1);
        assertEquals("http://www.example.com", web.url);
        assertEquals(2, web.type);
        assertEquals("info@example.org", mail.url);
        assertEquals(1, mail.type);
        String json = activity.settings.getString("json", null);
        assertTrue(json, json.contains("info@example.org") && json.contains("http://www.example.com"));
        // One picked picture counts once here, even though it yielded two links.
        assertEquals(1, activity.preview.successCount);
    }

    @Test
    public void blankPictureShowsNoTextDialogWhoseOkClearsThePicture() {
        CameraActivity activity = Device.openCamera();
        GalleryPicture.pick(activity, Device.picture());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_message_no_text), shadowOf(dialog).getMessage().toString());
        View image = activity.findViewById(R.id.imageViewGallery);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(2, activity.preview.frameState);

        // Pressing OK posts work to the main looper, so settle must run before the cleared picture
        // and empty items can be checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(View.GONE, image.getVisibility());
        assertNull(activity.preview.bitmap);
        assertEquals(0, activity.preview.frameState);
        assertTrue(activity.items.isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void liveFrameLinkIsListedFramedAndNoFrameIsReadWhileAPictureShows() throws Exception {
        CameraActivity activity = Device.openCamera();
        byte[] frame = frame("www.example.com");
        // With frameState forced to 2, the preview acts as if a picture shows, so this callback
        // must skip the frame and leave the state and items unchanged.
        activity.preview.frameState = 2;
        shadowOf(activity.camera).invokePreviewCallback(frame);
        Device.settle();
        assertEquals(2, activity.preview.frameState);
        assertTrue(activity.items.isEmpty());

        activity.preview.frameState = 0;
        shadowOf(activity.camera).invokePreviewCallback(frame);
        // The callback sets state 1 at once, but reading ends elsewhere, so the loop idles the
        // main looper and sleeps up to 400 times 50 ms (about 20 s) until the state is back to 0.
        assertEquals(1, activity.preview.frameState);
        for (int i = 0; i < 400 && activity.preview.frameState != 0; i++) {
            Device.settle();
            Thread.sleep(50);
        }
        assertEquals(0, activity.preview.frameState);
        assertEquals(1, activity.items.size());
        assertEquals("http://www.example.com", activity.items.get(0).getText());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.linearLayoutLinks)).getChildCount());
        // The text stands on rows 264 to 312 of the upright 480x640 frame, which the surface stretches over itself.
        View surface = activity.preview.surfaceView;
        // Frame rows map to surface pixels by height over 640. For example, a 1280 px tall surface
        // gives a scale of 2, so the allowed band of 250..330 becomes 500..660 px below the
        // surface top, with slack around the text rows.
        float scale = surface.getHeight() / 640f;
        RectF box = Device.frames(activity).get(0);
        assertTrue(box.toString(), box.top >= surface.getTop() + 250 * scale && box.bottom <= surface.getTop() + 330 * scale);
    }

    @Test
    public void frameReadBeforeAPictureIsPickedLeavesThePictureShown() throws Exception {
        CameraActivity activity = Device.openCamera();
        shadowOf(activity.camera).invokePreviewCallback(frame("www.example.com"));
        GalleryPicture.pick(activity, Device.picture());
        // Joins, for up to 20 s each, every thread whose stack shows a CameraPreview inner class,
        // so the reader started before the pick finishes before the assertions run.
        for (Map.Entry<Thread, StackTraceElement[]> reader : Thread.getAllStackTraces().entrySet())
            if (Arrays.toString(reader.getValue()).contains("LinkCamera.CameraPreview$"))
                reader.getKey().join(20000);
        Device.settle();
        // The late frame result must not replace the picked picture: the state stays 2 and no link
        // is added.
        assertEquals(2, activity.preview.frameState);
        assertTrue(activity.items.isEmpty());
    }

    // The NV21 frame a portrait back camera sends: the upright text turned 90 degrees counter-clockwise.
    static byte[] frame(String text) {
        Bitmap upright = Device.picture(text);
        // NV21 holds 640x480 luma bytes followed by half as many interleaved chroma bytes: 307200
        // + 153600 = 460800. Chroma 128 leaves the image grey.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                // Sensor column x reads upright row x-200 and sensor row y reads upright column
                // 479-y, which turns the picture. A one-line picture is 190 rows tall, so it fills
                // columns 200..389, and all other luma is white 255. The red channel serves as
                // luma because the text is black on white.
                int row = x - 200;
                nv21[y * 640 + x] = (byte) (row >= 0 && row < upright.getHeight() ? Color.red(upright.getPixel(479 - y, row)) : 255);
            }
        return nv21;
    }
}
