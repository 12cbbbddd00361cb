/*
 * Checks the history list. Each test seeds the info preferences with a Gson list of LinkItems
 * under json, opens HistoryActivity, and reads rows through the shadow ListView. The helpers
 * repopulate the list before every read, so rows reflect deletes. tap returns the next started
 * intent, so opening an entry can be checked by its action and data. The rate tests first click
 * five LinkViews on a CameraActivity, and the test expects those clicks to make the next
 * HistoryActivity show the rate dialog.
 */
package com.tallavia.LinkCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * The prefix is 23 characters and the letters add 40, making 63 characters. That is over the
     * 50 the list shows before it appends five dots.
     */
    static final String LONG = "http://www.example.com/" + "abcdefghij".repeat(4);
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("info", 0);
    HistoryActivity a;
    ListView list;

    void open(LinkItem... items) {
        // commit rather than apply, so the json is on disk before setup reads it.
        prefs.edit().putString("json", new Gson().toJson(Arrays.asList(items))).commit();
        a = Robolectric.setupActivity(HistoryActivity.class);
        list = a.findViewById(R.id.listViewHistory);
        shadowOf(list).populateItems();
    }

    View row(int i) {
        // populateItems lays out the rows so getChildAt returns a view.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    int count() {
        shadowOf(list).populateItems();
        return list.getCount();
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    Intent tap(int i) {
        // Returns null when the click started nothing.
        list.performItemClick(row(i), i, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    void option(int item) {
        a.findViewById(R.id.imageButtonEditHistory).performClick();
        // Opens the edit menu, where item 0 clears everything and item 1 enters edit mode, as the
        // tests below use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    int noneVisibility() {
        return a.findViewById(R.id.textViewNoneHistory).getVisibility();
    }

    @Test
    public void storedEntriesAreListedCutAndOpenedByType() {
        // Types 2, 1 and 3 lead to view, sendto with mailto:, and dial with tel: respectively.
        open(new LinkItem(2, LONG, "d1"), new LinkItem(1, "info@example.org", "d2"), new LinkItem(3, "0123456789", "d3"));
        assertEquals(3, count());
        assertEquals(View.INVISIBLE, noneVisibility());
        assertEquals(LONG.substring(0, 50) + ".....", text(row(0), R.id.textViewHistoryContent));
        assertEquals("d1", text(row(0), R.id.textViewHistoryDate));
        assertEquals("info@example.org", text(row(1), R.id.textViewHistoryContent));
        Intent web = tap(0), mail = tap(1), phone = tap(2);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(LONG, web.getDataString());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@example.org", mail.getDataString());
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:0123456789", phone.getDataString());
        // With checkActivities on, starting an intent no app resolves fails, so the web entry must
        // now start nothing.
        shadowOf(a.getApplication()).checkActivities(true);
        assertNull(tap(0));
    }

    @Test
    public void editModeDeletesEntriesAndLeavesWhenTheLastIsGone() {
        LinkItem web = new LinkItem(2, "http://www.example.com", "d1"), mail = new LinkItem(1, "info@example.org", "d2");
        open(web, mail);
        // Delete buttons stay gone until edit mode starts.
        assertEquals(View.GONE, row(0).findViewById(R.id.ImageButtonDelete).getVisibility());
        option(1);
        assertTrue(a.editMode);
        // In edit mode, tapping a row opens nothing.
        assertNull(tap(0));
        row(0).findViewById(R.id.ImageButtonDelete).performClick();
        assertEquals(new Gson().toJson(Arrays.asList(mail)), prefs.getString("json", null));
        assertEquals(1, count());
        assertEquals("info@example.org", text(row(0), R.id.textViewHistoryContent));
        row(0).findViewById(R.id.ImageButtonDelete).performClick();
        // Deleting the last entry stores [] rather than removing the key, as clear all does below.
        // It also ends edit mode and shows the empty label.
        assertEquals("[]", prefs.getString("json", null));
        assertEquals(false, a.editMode);
        assertEquals(View.VISIBLE, noneVisibility());
        assertEquals(0, count());
    }

    @Test
    public void clearAllConfirmedEmptiesListAndStoredJson() {
        open(new LinkItem(2, "http://www.example.com", "d1"), new LinkItem(3, "0123", "d2"));
        option(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(0, count());
        assertNull(prefs.getString("json", null));
        assertEquals(View.VISIBLE, noneVisibility());
    }

    AlertDialog rateDialogAfterFiveLinks() {
        CameraActivity camera = Device.openCamera();
        for (int i = 0; i < 5; i++)
            new LinkView(camera, 2, "http://www.example.com").performClick();
        // Opening with no items stores [] before HistoryActivity starts.
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void rateDialogAfterFiveLinksLaterRestartsCountRateOpensStore() {
        rateDialogAfterFiveLinks().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.settle();
        // Later resets the stored count to 0. The reopen then shows no new dialog, which the test
        // checks by seeing that the latest dialog is still the same object.
        assertEquals(0, prefs.getInt("linkCountForRateDialog", -1));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        open();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());

        rateDialogAfterFiveLinks().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        // Rate sets isRate and starts the store page limited to the store package. After that, a
        // reopen shows no dialog either.
        assertTrue(prefs.getBoolean("isRate", false));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.tallavia.LinkCamera", store.getDataString());
        shown = ShadowAlertDialog.getLatestAlertDialog();
        open();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }
}
