/*
 * Robolectric tests of CameraActivity and the preview inside it. Most tests start the screen
 * through Device, act through the small helpers at the top (a tap on a link view, a touch, a key
 * press, a system broadcast, a permission answer) and then check the camera's parameters, the
 * intents the activity started, the latest dialog or toast, and the counters in the "info"
 * preferences file. Started intents queue up in the activity's shadow, so lastStarted drains the
 * queue when only the newest one matters.
 */
package com.tallavia.LinkCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * Returns null when the click started nothing.
     */
    static Intent openLink(CameraActivity activity, int type, String link) {
        new LinkView(activity, type, link).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void touch(View view, float x, float y) {
        // A down and an up at the same point, 50 ms apart, make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void press(CameraActivity activity, int keyCode) {
        // The assertion also requires that the activity consumed the key.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    static void broadcast(String action) {
        // Sent through the application so receivers registered by the activity get it;
        // Device.settle runs before any check.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        Device.settle();
    }

    /** The last activity started, past the permission requests queued before it. */
    static Intent lastStarted(Activity activity) {
        Intent last = null;
        // Each call removes one intent from the queue; the loop stops at the first null.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; )
            last = next;
        return last;
    }

    static void answer(CameraActivity activity, int code, String permission, boolean granted, boolean askAgain) {
        // askAgain becomes shouldShowRequestPermissionRationale, which decides between asking
        // again and showing the settings dialog in the tests below.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        activity.onRequestPermissionsResult(code, new String[] {permission},
                new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    static String permissionMessage(Activity activity, int message) {
        // Builds the expected dialog text the same way the screen does: the message resource
        // formatted with the app name.
        return String.format(activity.getString(message), activity.getString(R.string.app_name));
    }

    static SharedPreferences info() {
        // The same file Preferences writes, so commits made by the activity are visible at once.
        return RuntimeEnvironment.getApplication().getSharedPreferences("info", 0);
    }

    @Test
    public void linkTapsOpenTheLinkAndAreCounted() {
        CameraActivity activity = Device.openCamera();
        // Web links open with ACTION_VIEW, mail links with ACTION_SENDTO and a mailto URI, phone
        // links with ACTION_DIAL and a tel URI.
        Intent web = openLink(activity, 2, "http://www.example.com");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com", web.getDataString());
        Intent mail = openLink(activity, 1, "info@example.org");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.org", mail.getDataString());
        Intent phone = openLink(activity, 3, "+15550100");
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:+15550100", phone.getDataString());
        // Each open raises both counters, so three opens give 3 and 3.
        assertEquals(3, info().getInt("linkCount", 0));
        assertEquals(3, info().getInt("linkCountForRateDialog", 0));

        // Once rated, opens still raise linkCount (to 4) but leave linkCountForRateDialog at 3.
        activity.settings.putBoolean("isRate", true);
        openLink(activity, 2, "http://www.example.com");
        assertEquals(4, info().getInt("linkCount", 0));
        assertEquals(3, info().getInt("linkCountForRateDialog", 0));

        // Robolectric now fails any start that no activity could handle; the test passes only if
        // the link tap and the list item click both get through that without an exception.
        shadowOf(activity.getApplication()).checkActivities(true);
        openLink(activity, 2, "http://www.example.com");
        activity.items.add(new LinkItem(2, "http://www.example.com", "d"));
        activity.listView.performItemClick(null, 0, 0);
    }

    @Test
    public void tapOnPreviewFocusesThereAndStartsAutofocus() {
        CameraActivity activity = Device.openCamera();
        Camera.Parameters params = activity.camera.getParameters();
        View surface = activity.preview.surfaceView;
        int w = surface.getWidth(), h = surface.getHeight();
        // A tap at a quarter of the width and half the height maps to focus point (0, 500) in the
        // camera's -1000..1000 space, with a 100 by 100 area around it; the screen's vertical axis
        // becomes the camera's x axis because the display is turned 90 degrees.
        touch(surface, w / 4, h / 2);
        assertEquals(Collections.singletonList(new Camera.Area(new Rect(-50, 450, 50, 550), 1)), params.getFocusAreas());
        assertEquals("auto", params.getFocusMode());
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());
        assertTrue(activity.preview.focusing);

        // The camera's callback clears focusing, so the next tap can focus again.
        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        assertFalse(activity.preview.focusing);
        // A tap in the corner maps to (-1000, 1000); the area is pushed back inside the range
        // rather than cut off.
        touch(surface, 0, 0);
        assertEquals(Collections.singletonList(new Camera.Area(new Rect(-1000, 900, -900, 1000), 1)), params.getFocusAreas());
        assertTrue(shadowOf(activity.camera).hasRequestedAutoFocus());

        shadowOf(activity.camera).invokeAutoFocusCallback(true, activity.camera);
        // With no focus areas supported, a tap leaves the last area in place and starts no
        // autofocus.
        params.set("max-num-focus-areas", 0);
        touch(surface, w / 2, h / 2);
        assertEquals(new Rect(-1000, 900, -900, 1000), params.getFocusAreas().get(0).rect);
        assertFalse(shadowOf(activity.camera).hasRequestedAutoFocus());
    }

    @Test
    public void zoomBarAndVolumeKeysSetZoomAndExposure() {
        CameraActivity activity = Device.openCamera();
        Camera.Parameters params = activity.camera.getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", 30);
        // Progress 50 of 100 on a camera with max zoom 30 gives zoom 15.
        activity.zoomBar.setProgress(50);
        assertEquals(15, params.getZoom());

        // With the stored default, volume up is consumed but does not zoom.
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(15, params.getZoom());
        // volumeKey 2 makes each volume press move the zoom bar by 10, here from 50 to 60 and zoom
        // from 15 to 18.
        activity.settings.putInt("volumeKey", 2);
        activity.loadSettings();
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(18, params.getZoom());
        assertEquals(60, activity.zoomBar.getProgress());
        activity.zoomBar.setProgress(100);
        // At the top of the bar volume up stays at max zoom 30, and volume down steps back to 27.
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(30, params.getZoom());
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(27, params.getZoom());

        // volumeKey 3 moves exposure compensation instead: one step up from 0, clearing the
        // exposure lock and leaving zoom at 27.
        activity.settings.putInt("volumeKey", 3);
        activity.loadSettings();
        params.set("auto-exposure-lock-supported", "true");
        params.setAutoExposureLock(true);
        assertEquals(0, params.getExposureCompensation());
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(1, params.getExposureCompensation());
        assertFalse(params.getAutoExposureLock());
        assertEquals(27, params.getZoom());
        activity.exposureBar.setProgress(100);
        // At the top of the exposure bar volume up stays at 6, and volume down gives 5.
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, params.getExposureCompensation());
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(5, params.getExposureCompensation());
    }

    @Test
    public void flashButtonTogglesTorchOnlyWhereTorchIsSupported() {
        CameraActivity activity = Device.openCamera();
        Camera.Parameters params = activity.camera.getParameters();
        // Without flash-mode-values the camera lists no torch, so a click only shows the
        // not-applicable toast.
        activity.flashButton.performClick();
        assertEquals(activity.getString(R.string.not_applicable), ShadowToast.getTextOfLatestToast());
        assertEquals(CameraActivity.FLASH_OFF, activity.flashState);

        ShadowToast.reset();
        // Once torch is listed, clicks switch between torch and off with no toast.
        params.set("flash-mode-values", "off,torch");
        activity.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params.getFlashMode());
        assertEquals(CameraActivity.FLASH_ON, activity.flashState);
        activity.flashButton.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, params.getFlashMode());
        assertEquals(CameraActivity.FLASH_OFF, activity.flashState);
        assertEquals(0, ShadowToast.shownToastCount());

        // The torch is turned on and support then removed; the next click shows the toast and
        // leaves the state off.
        activity.flashButton.performClick();
        params.remove("flash-mode-values");
        activity.flashButton.performClick();
        assertEquals(activity.getString(R.string.not_applicable), ShadowToast.getTextOfLatestToast());
        assertEquals(CameraActivity.FLASH_OFF, activity.flashState);
    }

    @Test
    public void rollPicksTheTargetRotationAndSteepPitchIsIgnored() {
        CameraActivity activity = Device.openCamera();
        // {pitch, roll, target}: roll bands with their edges, gaps and pitch 75..104 keep the last target
        int[][] turns = {{0, 150, 180}, {0, 30, 0}, {0, -150, 180}, {0, -30, 0}, {0, -60, 90}, {0, 60, 270},
                {0, -120, 90}, {0, 120, 270}, {0, 45, 270}, {0, -140, 270}, {75, 0, 270}, {104, 0, 270},
                {105, 0, 0}, {0, 90, 270}, {74, 0, 0}};
        // Rows run in order, so a row in a gap expects whatever the row before left. {0, 45, 270}
        // follows {0, 120, 270}: roll 45 lies between the 30 and 60 edges, so 270 stays; pitch 75
        // and 104 likewise keep 270, while pitch 105 and 74 let roll 0 set 0.
        for (int[] turn : turns) {
            activity.pitch = turn[0];
            activity.roll = turn[1];
            activity.updateRotation();
            assertEquals("pitch " + turn[0] + " roll " + turn[1], turn[2], activity.targetRotation);
        }
    }

    @Test
    public void screenOffReleasesTheCameraScreenOnReopensItAndCameraErrorsShowTheStopDialog() {
        ActivityController<CameraActivity> controller = Device.startCamera(null);
        CameraActivity activity = controller.get();
        Camera first = activity.camera;
        // Screen-off releases the camera and clears the activity's reference; screen-on opens a
        // new, unreleased one.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(activity.camera);
        assertTrue(shadowOf(first).isReleased());
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNotNull(activity.camera);
        assertFalse(shadowOf(activity.camera).isReleased());

        // Camera has no getter for its error callback, so the test reads the private field.
        Camera.ErrorCallback errors = ReflectionHelpers.getField(activity.camera, "mErrorCallback");
        // A server-died error shows the stop dialog with the general message.
        errors.onError(Camera.CAMERA_ERROR_SERVER_DIED, activity.camera);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.camera_stop_error_message), shadowOf(dialog).getMessage().toString());
        // While that dialog shows, a further error opens no second one.
        errors.onError(102, activity.camera);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        dialog.dismiss();
        // After the dismiss, error 102 opens a new dialog with the overheat message.
        errors.onError(102, activity.camera);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.camera_stop_error_message_overheat), shadowOf(dialog).getMessage().toString());

        // After the user-leaving hint, screen-off no longer releases the camera.
        controller.userLeaving();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNotNull(activity.camera);
    }

    @Test
    public void newLabelFollowsPromotedAppsAndFocusGainsAreCounted() {
        long start = System.currentTimeMillis();
        ActivityController<CameraActivity> controller = Device.startCamera(null);
        CameraActivity activity = controller.get();
        View label = activity.findViewById(R.id.textViewNewLabelSettings);
        // On the first start the settings label shows, activeCount is 1 and both dates are set.
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(1, info().getInt("activeCount", 0));
        long first = info().getLong("firstActiveDate", 0);
        assertTrue(first >= start);
        assertTrue(info().getLong("lastActiveDate", 0) >= first);

        String[] apps = {"SilentCamera", "QrCodeReader", "ArtFilter", "SilentVideo"};
        // With any one of the four apps at version 12 and the rest at 13, the label stays visible.
        for (String missing : apps) {
            for (String app : apps)
                activity.settings.putInt("versionCodeOfOpen" + app, app.equals(missing) ? 12 : 13);
            activity.refreshControls();
            assertEquals(missing, View.VISIBLE, label.getVisibility());
        }
        // With all four at 13 it hides.
        activity.settings.putInt("versionCodeOfOpenSilentVideo", 13);
        activity.refreshControls();
        assertEquals(View.GONE, label.getVisibility());
        activity.settings.putInt("versionCodeOfOpenSilentVideo", 12);
        // An app at 12 that is installed with a launcher activity also keeps the label hidden.
        ComponentName silentVideo = new ComponentName("com.tallavia.SilentVideo", "com.tallavia.SilentVideo.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(silentVideo);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(silentVideo, launcher);
        activity.refreshControls();
        assertEquals(View.GONE, label.getVisibility());

        // Regaining focus without a pause does not count; a pause and resume followed by focus
        // does, and firstActiveDate keeps its first value.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(1, info().getInt("activeCount", 0));
        controller.pause().resume().windowFocusChanged(true);
        assertEquals(2, info().getInt("activeCount", 0));
        assertEquals(first, info().getLong("firstActiveDate", 0));
        assertTrue(info().getLong("lastActiveDate", 0) >= first);
    }

    @Test
    public void uncaughtExceptionIsCountedBeforeThePreviousHandlerRuns() {
        App app = (App) RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        int[] seen = {-1};
        try {
            // The handler installed first records the counter at the moment it is called.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen[0] = info().getInt("uncaughtException", 0));
            // initCrashHandler wraps the handler in place, so the call below goes through the
            // app's handler first.
            app.initCrashHandler();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
            // Seeing 1 shows the counter was committed before the earlier handler ran.
            assertEquals(1, seen[0]);
        } finally {
            // Restores the runtime's handler so later tests run with it.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void updateNotificationOpensTheStore() {
        // The extras action "update" with from "notification" make the activity open its store
        // page at start.
        CameraActivity activity = Device.startCamera(new Intent().putExtra("action", "update").putExtra("from", "notification")).get();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.tallavia.LinkCamera", store.getDataString());
        // The action extra is removed after use.
        assertNull(activity.getIntent().getStringExtra("action"));

        // Without the action extra nothing is started.
        activity = Device.startCamera(new Intent().putExtra("from", "notification")).get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void cameraPermissionIsAskedAgainOrSentToSettingsAndAGrantRestartsTheScreen() {
        // A plain start asks for the camera permission with request code 0.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // A denial while the rationale may still be shown asks again at once, with no dialog.
        answer(activity, 0, Manifest.permission.CAMERA, false, true);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A denial with no further asking allowed shows the dialog with the camera message.
        answer(activity, 0, Manifest.permission.CAMERA, false, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(permissionMessage(activity, R.string.permission_message_camera), shadowOf(dialog).getMessage().toString());
        // Drains the intents started so far so the next lastStarted sees only the button's.
        lastStarted(activity);
        // The positive button opens this app's details page in system settings and keeps the
        // activity open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        Intent settings = lastStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.tallavia.LinkCamera", settings.getDataString());
        assertFalse(activity.isFinishing());
        // The neutral button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Device.settle();
        assertTrue(activity.isFinishing());

        activity = Device.openCamera();
        // A grant starts CameraActivity afresh and finishes the current one.
        answer(activity, 0, Manifest.permission.CAMERA, true, false);
        assertEquals(CameraActivity.class.getName(), lastStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageDenialOpensNothingUnlessForGoodAndAGrantOpensTheGallery() {
        CameraActivity activity = Device.openCamera();
        // The gallery button asks for storage with request code 1.
        activity.galleryButton.performClick();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        lastStarted(activity);
        // A denial that may be asked again starts nothing and shows no dialog.
        answer(activity, 1, Manifest.permission.READ_EXTERNAL_STORAGE, false, true);
        assertNull(lastStarted(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A denial for good shows the storage dialog.
        answer(activity, 1, Manifest.permission.READ_EXTERNAL_STORAGE, false, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(permissionMessage(activity, R.string.permission_message_storage), shadowOf(dialog).getMessage().toString());

        // A grant opens GalleryActivity for a result with request code 1.
        answer(activity, 1, Manifest.permission.READ_EXTERNAL_STORAGE, true, false);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, gallery.requestCode);
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
    }
}
