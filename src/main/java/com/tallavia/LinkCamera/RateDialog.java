/*
 * Decides when to ask for a rating and builds the question. shouldShowRateDialog reads two values
 * kept in the app's Preferences, and show builds a three-button dialog unless one is already
 * showing. Rating records isRate and opens the app's store page, reporting opens a mail composer,
 * and the third button resets the opened-link count.
 */
package com.tallavia.LinkCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks for a rating once five links were opened (linkCountForRateDialog, counted by
 * CameraActivity.incrementLinkCount) while the app is not rated yet.
 */
class RateDialog {
    private Activity activity;
    private AlertDialog dialog;
    private Preferences prefs;

    /**
     * dialog may be null; show only checks it to avoid opening a second dialog.
     */
    RateDialog(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        prefs = ((App) activity.getApplication()).prefs;
    }

    boolean shouldShowRateDialog() {
        // Once isRate is true the dialog never qualifies again, whatever the count.
        return !prefs.getBoolean("isRate", false) && prefs.getInt("linkCountForRateDialog", 0) >= 5;
    }

    void show() {
        if (dialog != null && dialog.isShowing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.rate_message);
        builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore();
            }
        });
        builder.setNeutralButton(R.string.report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendFeedbackEmail();
            }
        });
        // "Later" starts the count again, so the dialog returns after five more opened links.
        builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.putInt("linkCountForRateDialog", 0);
            }
        });
        // The field now holds the new dialog, so a later show while it is open returns at once.
        dialog = builder.create();
        dialog.show();
    }

    void openPlayStore() {
        // isRate is stored before the store is opened, so the question stops even when no app can
        // open the page.
        prefs.putBoolean("isRate", true);
        try {
            String url = activity.getString(R.string.play_store_url) + activity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Limits the intent to the store app; where it is missing, startActivity throws and
            // the catch swallows it.
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Throwable e) {
        }
    }

    void sendFeedbackEmail() {
        try {
            // ACTION_SENDTO with a mailto URI lets only mail apps answer.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
            // The subject string is formatted with the app name.
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name)));
            activity.startActivity(intent);
        } catch (Throwable e) {
        }
    }
}
