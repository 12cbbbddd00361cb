/*
 * Sets up the device state that the camera tests share and gives them helpers. startCamera
 * registers a back camera and grants the camera permission before the activity is built. picture
 * draws text images for picks and synthetic frames. frames reads back the boxes the overlay drew.
 * settle drains the main looper.
 */
package com.tallavia.LinkCamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The device's part in the tests: a back camera, the camera permission granted, pictures with
 * text on them.
 */
class Device {
    static CameraActivity openCamera() {
        return startCamera(null).get();
    }

    /**
     * Camera info under id 0 and the permission must exist before setup creates the activity,
     * which looks for both while starting. windowFocusChanged(true) then gives it window focus.
     */
    static ActivityController<CameraActivity> startCamera(Intent intent) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().windowFocusChanged(true);
    }

    /** Black lines of text on white. */
    static Bitmap picture(String... lines) {
        // Each line adds 90 px of height on top of a 100 px margin: two lines give 900x280, and no
        // lines give a blank 900x100 picture, the no-text case. Line i has its baseline at y
        // 100+90i.
        Bitmap picture = Bitmap.createBitmap(900, 100 + 90 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], 40, 100 + 90 * i, paint);
        return picture;
    }

    /** Where the overlay frames the links found, in screen pixels. */
    static List<RectF> frames(CameraActivity activity) {
        List<RectF> boxes = new ArrayList<>();
        // Reads the overlay's private graphics set and each graphic's box field by reflection, so
        // renaming either field breaks this at run time. The order follows the set's iteration.
        for (Object graphic : (Set<?>) ReflectionHelpers.getField(activity.graphicOverlay, "graphics"))
            boxes.add(ReflectionHelpers.getField(graphic, "box"));
        return boxes;
    }

    static void settle() {
        // Runs every task queued on the main looper, such as posted dialog clicks and view
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
