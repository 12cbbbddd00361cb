/*
 * Drives SettingsActivity rows by clicking their layouts, then checks both the info preferences
 * and the visible controls. The controller is a field so a test can pause and resume the same
 * activity, which shows that values written behind its back are reread on resume. Dialog choices
 * go through ShadowAlertDialog, and Device.settle runs posted button work before values are read.
 */
package com.tallavia.LinkCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("info", 0);
    /**
     * One controller per test; open runs it through create, start and resume.
     */
    final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class);

    SettingsActivity open() {
        return controller.setup().get();
    }

    String volumeKeyText(SettingsActivity a) {
        return ((TextView) a.findViewById(R.id.textViewVolumeKey)).getText().toString();
    }

    @Test
    public void vibrationRowFlipsFlagAndSwitch() {
        SettingsActivity a = open();
        Switch sw = a.findViewById(R.id.switchVibration);
        // A click anywhere on the row flips the stored vibration flag and the switch together.
        a.findViewById(R.id.linearLayoutVibration).performClick();
        assertTrue(prefs.getBoolean("vibration", false));
        assertTrue(sw.isChecked());
        a.findViewById(R.id.linearLayoutVibration).performClick();
        assertFalse(prefs.getBoolean("vibration", true));
        assertFalse(sw.isChecked());
    }

    @Test
    public void volumeKeyDialogStoresChoiceAndStoredValueIsShown() {
        SettingsActivity a = open();
        // Dialog item i stores stored[i] and shows words[i]: item 0 gives 0 and None, item 1 gives
        // 2 and Zoom, item 2 gives 3 and Exposure. The loop runs from item 2 down, so each pick
        // changes the stored value.
        int[] stored = {0, 2, 3};
        String[] words = {"None", "Zoom", "Exposure"};
        for (int i = 2; i >= 0; i--) {
            a.findViewById(R.id.linearLayoutVolumeKey).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(i);
            assertFalse(dialog.isShowing());
            assertEquals(stored[i], prefs.getInt("volumeKey", -1));
            assertEquals(words[i], volumeKeyText(a));
        }
        // Value 1 is not offered in the dialog. Written directly, it must show as the shutter
        // string once resume rereads it.
        prefs.edit().putInt("volumeKey", 1).commit();
        controller.pause().resume();
        assertEquals(a.getString(R.string.shutter), volumeKeyText(a));
    }

    @Test
    public void resetConfirmedStoresDefaults() {
        // Both start at non-default values, so the reset has to change each of them.
        prefs.edit().putBoolean("vibration", true).putInt("volumeKey", 3).commit();
        SettingsActivity a = open();
        assertEquals("Exposure", volumeKeyText(a));
        a.findViewById(R.id.linearLayoutReset).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Reset posts its work, so the looper must drain before the stored defaults and refreshed
        // controls are checked.
        Device.settle();
        assertFalse(prefs.getBoolean("vibration", true));
        assertEquals(0, prefs.getInt("volumeKey", -1));
        assertFalse(((Switch) a.findViewById(R.id.switchVibration)).isChecked());
        assertEquals("None", volumeKeyText(a));
    }

    @Test
    public void newLabelShowsForMissingAppAndHidesForGoodAfterItsRowIsTapped() {
        SettingsActivity a = open();
        View label = a.findViewById(R.id.textViewNewLabelSilentCamera);
        assertEquals(View.VISIBLE, label.getVisibility());
        // The tap starts that app's store page. After resume the label is gone, and it stays gone
        // in a fresh activity, so the tap is kept in storage. The other row's label stays, so each
        // label is tracked on its own.
        a.findViewById(R.id.linearLayoutSilentCamera).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.tallavia.SilentCamera", store.getDataString());
        controller.pause().resume();
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(View.GONE, Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.textViewNewLabelSilentCamera).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewNewLabelQrCodeReader).getVisibility());
    }

    @Test
    public void arRowAndDividerAreGoneOnUnlistedDevice() {
        SettingsActivity a = open();
        // Under Robolectric's default device, the row and its divider are both hidden.
        assertEquals(View.GONE, a.findViewById(R.id.linearLayoutArMeasure).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.imageViewArMeasureDivider).getVisibility());
    }

    @Test
    public void shareGoesOnlyToAnInstalledApp() {
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Makes the package the second share button targets an installed launcher activity. The
        // first button's package is not installed, so that button must start nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(twitter, launcher);
        SettingsActivity a = open();
        a.findViewById(R.id.imageButtonFacebook).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.imageButtonTwitter).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("text/plain", share.getType());
        // The shared text is the app's store page link with hl=en.
        assertEquals("https://play.google.com/store/apps/details?id=com.tallavia.LinkCamera&hl=en", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
