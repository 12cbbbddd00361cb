/*
 * Runs the camera app's settings screen. It builds the layout and wires each row to one of four
 * things: a preference write, a confirmation or choice dialog, a share intent, or a launch of
 * another app (falling back to its Play Store page). onCreate gets the App object and its shared
 * prefs before initViews, because the click handlers and updateViews read both. The single dialog
 * field is shared by the reset and volume-key dialogs, so only one of them can be open at a time.
 * onResume calls updateViews to redraw the switch, the volume-key text and the "new" labels from
 * stored preferences, so the screen reflects changes made elsewhere.
 */
package com.tallavia.LinkCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

public class SettingsActivity extends Activity {
    /**
     * The Application object cast to App in onCreate; it is used for event logging and for the
     * ads-disabled check.
     */
    App app;
    /**
     * Holds the most recently created AlertDialog; both show methods check it so a second dialog
     * is not stacked over one that is still showing.
     */
    AlertDialog dialog;
    /**
     * Stays null when ads are disabled, which is why onDestroy checks it before releasing the ad.
     */
    NativeAdLoader nativeAdLoader;
    /**
     * The App's prefs; keys used here are "vibration" (boolean), "volumeKey" (int code 0 to 3) and
     * four "versionCodeOfOpen..." ints that control the new labels.
     */
    Preferences settings;
    RateDialog rateDialog;
    /**
     * Assigned in initViews and read by updateViews, so updateViews must not run before initViews;
     * onCreate always runs before onResume, which keeps that order.
     */
    Switch vibrationSwitch;
    TextView volumeKeyText;
    TextView newLabelArtFilter;
    /**
     * Label views are kept as fields so updateViews can switch their visibility on every resume.
     */
    TextView newLabelQrCodeReader;
    TextView newLabelSilentCamera;
    TextView newLabelSilentVideo;
    static final String nullString = null;
    // Devices (Build.DEVICE) on which the AR Measure entry is shown
    static final String[] arSupportedDevices = new String[] {
        "scarlet_cheets",
        "ASUS_I01WD",
        "ASUS_A002",
        "ASUS_Z01QD_1",
        "ASUS_A002_2",
        "ASUS_A002_1",
        "ASUS_I001_1",
        "bullhead",
        "blueline",
        "sailfish",
        "crosshatch",
        "sargo",
        "bonito",
        "walleye",
        "marlin",
        "generic_x86",
        "generic_x86_64",
        "taimen",
        "HWEML",
        "HWCLT",
        "HW-01K",
        "HWCOL",
        "HWEVR",
        "HWELE",
        "HWJKM-H",
        "HWVOG",
        "HW-02L",
        "HWHMA",
        "HWINE",
        "HWANE",
        "angler",
        "HWVCE",
        "HWJSN-H",
        "HWLYA",
        "HWPAR",
        "HWPCT",
        "HWNEO",
        "HWTNY",
        "HWSNE",
        "Infinix-X610",
        "cv7an",
        "anna",
        "L-02K",
        "alphalm",
        "alphaplus",
        "mhn",
        "mh",
        "bullhead",
        "falcon",
        "lucye",
        "cv7as",
        "L-01L",
        "judyln",
        "L-01K",
        "judyp",
        "phoenix_sprout",
        "betalm",
        "judypn",
        "tf10",
        "flashlm",
        "flashlmdd",
        "joan",
        "ocean",
        "ocean_n",
        "kane_sprout",
        "lake_n",
        "troika_sprout",
        "foles",
        "river",
        "river_n",
        "sanders_n",
        "sanders",
        "sanders_nt",
        "beckham",
        "payton",
        "payton_sprout",
        "deen_sprout",
        "channel",
        "nash",
        "messi",
        "parker",
        "ali_n",
        "ali",
        "chef_sprout",
        "evert_n",
        "evert_nt",
        "evert",
        "PL2_sprout",
        "A1N_sprout",
        "A1N",
        "CTL_sprout",
        "B2N_sprout",
        "B2N",
        "NB1",
        "DRG_sprout",
        "PNX_sprout",
        "PNXN",
        "OnePlus7ProNR",
        "OnePlus7Pro",
        "OP7ProNRSpr",
        "OnePlus7ProTMO",
        "OnePlus5T",
        "OnePlus7",
        "OnePlus3T",
        "OnePlus5",
        "OnePlus6T",
        "OnePlus6TSingle",
        "OnePlus6",
        "3658MB",
        "OP4847",
        "OP4847L1",
        "RMX1853",
        "RMX1851",
        "OP4845",
        "OP4845L1",
        "RMX1901CN",
        "OP48A1",
        "OP48A1L1",
        "OP47CFL1",
        "5624MB",
        "5535MB",
        "CPH1877",
        "PBDM00",
        "PBDT00",
        "raphael",
        "lavender",
        "davinci",
        "davinciin",
        "dreamlteks",
        "dreamqltecmcc",
        "dreamqltechn",
        "SC-02J",
        "dreamqltecan",
        "dreamqltesq",
        "dreamqlteue",
        "dreamlte",
        "SCV36",
        "gts3llte",
        "gts3lltekx",
        "gts3lltevzw",
        "gts3lltechn",
        "gts3lwifi",
        "gts3lwifichn",
        "gts3llteusc",
        "SCV37",
        "greatqlteue",
        "greatqlte",
        "greatlteks",
        "greatqltecs",
        "greatqltechn",
        "greatlte",
        "SC-01K",
        "greatqltecmcc",
        "d1x",
        "jackpotltecan",
        "jackpotlteks",
        "jackpotlte",
        "a5y17lte",
        "a5y17ltecan",
        "a5y17ltelgt",
        "a5y17ltektt",
        "a5y17lteskt",
        "beyond1q",
        "SCV41",
        "beyond1",
        "SC-03L",
        "beyond0q",
        "beyond0",
        "d2q",
        "d2s",
        "jackpot2lte",
        "j7poplteusc",
        "j7popelteue",
        "j75ltektt",
        "j7toplteue",
        "j7y17lte",
        "j7ltechn",
        "j7elte",
        "j7toplteatt",
        "j7e3g",
        "j7y17ltektt",
        "d1",
        "d1q",
        "a60q",
        "hero2qltecctvzw",
        "hero2lte",
        "hero2lteskt",
        "SCV33",
        "hero2qlteatt",
        "hero2qlteue",
        "hero2ltelgt",
        "hero2qltevzw",
        "hero2ltektt",
        "hero2qltetmo",
        "hero2ltebmc",
        "SC-02H",
        "hero2qltechn",
        "hero2qltespr",
        "hero2qlteusc",
        "j5y17lte",
        "j5y17ltextc",
        "j5y17ltedx",
        "SCV43-j",
        "a30",
        "SCV43-u",
        "SCV43",
        "a3y17lte",
        "d2x",
        "d2xq",
        "a6elteatt",
        "a6eltemtr",
        "a6elteaio",
        "a6lte",
        "a6eltetmo",
        "a6elteue",
        "a6eltespr",
        "a6lteks",
        "a7y17lteskt",
        "a7y17lte",
        "star2lte",
        "star2qltecs",
        "star2qltesq",
        "SCV39",
        "star2lteks",
        "star2qltechn",
        "SC-03K",
        "star2qlteue",
        "SC-01L",
        "crownqltechn",
        "crownlteks",
        "crownqltecs",
        "crownlte",
        "crownqltesq",
        "crownqlteue",
        "SCV40",
        "gts4lltespr",
        "gts4llteatt",
        "gts4lwifi",
        "gts4llte",
        "gts4lltechn",
        "gts4llteusc",
        "gts4lltetmo",
        "gts4lltekx",
        "gts4lltevzw",
        "gts4lwifichn",
        "SC-02K",
        "starqltechn",
        "starqltecs",
        "SCV38",
        "starqltecmcc",
        "starlte",
        "starqlteue",
        "starqltesq",
        "starlteks",
        "heroqltemtr",
        "heroltebmc",
        "heroltelgt",
        "heroqltespr",
        "heroqltechn",
        "heroqltevzw",
        "heroqlteue",
        "heroqlteaio",
        "heroltektt",
        "heroqlteatt",
        "heroqltelra",
        "herolteskt",
        "heroqlteusc",
        "heroqlteacg",
        "heroqltetfnvzw",
        "heroqltetmo",
        "heroqltecctvzw",
        "herolte",
        "r3q",
        "beyondx",
        "beyondxq",
        "r1q",
        "gts6l",
        "gts6lwifi",
        "SC-05L",
        "beyond2q",
        "beyond2",
        "SC-04L",
        "SCV42",
        "winner",
        "a40",
        "a7y18lte",
        "a7y18lteks",
        "SCV35",
        "dream2lteks",
        "dream2lte",
        "dream2qltecan",
        "dream2qlteue",
        "dream2qltechn",
        "dream2qltesq",
        "SC-03J",
        "a50s",
        "a50",
        "a70q",
        "gts4lv",
        "gts4lvwifi",
        "gts4lvwifichn",
        "NAX",
        "SH-04L",
        "SG808SH",
        "SH-R10",
        "H8216",
        "H8266",
        "H8276",
        "H8296",
        "SO-03K",
        "SOV37",
        "702SO",
        "SO-04J",
        "G8142",
        "G8141",
        "G8188",
        "701SO",
        "G8342",
        "G8343",
        "SOV36",
        "G8341",
        "SO-01K",
        "SO-04K",
        "H8166",
        "H8116",
        "SOV38",
        "801SO",
        "H9493",
        "H9436",
        "SOV39",
        "SO-01L",
        "H8416",
        "H8314",
        "H8324",
        "SO-05K",
        "SO-03L",
        "J8110",
        "J9110",
        "J8170",
        "802SO",
        "SOV40",
        "G8441",
        "SO-02K",
        "channel",
        "lake_n",
        "TECNO-CC9",
        "TECNO-AB7",
        "PD1824",
        "PD1805",
        "1805",
        "1813",
        "polaris",
        "sirius",
        "perseus",
        "dipper",
        "raphael",
        "grus",
        "beryllium",
        "violet",
        "cepheus",
        "laurel_sprout",
        "TC72",
        "TC77",
        "TC52",
        "TC57",
    };
    /**
     * Returns true only when Build.DEVICE exactly matches (case-sensitive) an entry of
     * arSupportedDevices, and the caller shows the AR Measure entry only then. Duplicate entries
     * in the list do not change the result. Any Throwable gives false, which hides the entry.
     */
    boolean isArMeasureSupported() {
        try {
            String deviceName = Build.DEVICE;
            if (deviceName != null) {
                // A linear scan over the list, run once each time initViews builds the screen.
                for (String s : arSupportedDevices) {
                    if (deviceName.equals(s))
                        return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
    /**
     * Starts the installed app when the package has a launch intent. Otherwise it logs a
     * "link_app" event and opens the Play Store details page. Any exception, such as no activity
     * being able to handle the intent, is swallowed, so the tap does nothing.
     */
    void openAppOrStore(final String packageName) {
        try {
            Intent intent;
            PackageManager packageManager = getPackageManager();
            intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent == null) {
                app.logEvent("link_app", "app", packageName);
                // For example, packageName "a.b" gives ".../store/apps/details?id=a.b".
                String url = "https://play.google.com/store/apps/details?id=" + packageName;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Pins the view intent to the Play Store package so the store app handles the URL
                // instead of a browser.
                intent.setPackage("com.android.vending");
            }
            startActivity(intent);
        } catch (Throwable ignored) {
        }
    }
    void openPrivacyPolicy() {
        try {
            // The URL comes from a string resource, and any app that handles ACTION_VIEW for it
            // may open it; failures are swallowed.
            Uri uri = Uri.parse(this.getString(R.string.privacy_policy_url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Throwable ignored) {
        }
    }
    /**
     * Restores the defaults: vibration off and volume key code 0 (none). It then redraws the
     * screen. setChecked fires the switch listener, which writes the same false value again.
     */
    void resetSettings() {
        settings.putBoolean("vibration", false);
        settings.putInt("volumeKey", 0);
        updateViews();
    }
    /**
     * Needs app and settings already assigned, since the handlers and the ad check at the end use
     * them. It finishes by replacing the rateDialog built in onCreate.
     */
    void initViews() {
        setContentView(R.layout.activity_settings);
        ImageButton imageButtonReturn = this.findViewById(R.id.imageButtonReturn);
        imageButtonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();
            }
        });
        // The three social buttons go through shareToAppPackage, which does nothing when the
        // target app is not installed.
        findViewById(R.id.imageButtonLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToAppPackage("jp.naver.line.android");
            }
        });
        findViewById(R.id.imageButtonFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToAppPackage("com.facebook.katana");
            }
        });
        findViewById(R.id.imageButtonTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToAppPackage("com.twitter.android");
            }
        });
        // Composes a recommendation for the Gmail package: the subject is the recommend text and
        // the body is the store URL plus this package plus "&hl=" and the language code. For
        // example, language "ja" ends the body with "&hl=ja". If Gmail is missing, startActivity
        // throws and the catch ignores it.
        findViewById(R.id.imageButtonGmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommend_text));
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.play_store_url)+getPackageName()+"&hl="+Locale.getDefault().getLanguage());
                    intent.setType("text/Gmail");                    // Set package name as "com.google.android.gm"
                    intent.setPackage("com.google.android.gm");
                    SettingsActivity.this.startActivity(intent);
                } catch (Throwable e) {}
            }
        });
        vibrationSwitch = findViewById(R.id.switchVibration);
        // Persists every change of the switch, including the programmatic setChecked calls from
        // updateViews and from the row click below.
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.putBoolean("vibration", isChecked);
            }
        });
        LinearLayout linearLayoutVibration = findViewById(R.id.linearLayoutVibration);
        linearLayoutVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the stored value, not the switch state. setChecked then fires the
                // listener above, which stores the same new value a second time.
                boolean isChecked = settings.getBoolean("vibration", false);
                settings.putBoolean("vibration", !isChecked);
                vibrationSwitch.setChecked(!isChecked);
            }
        });
        volumeKeyText = findViewById(R.id.textViewVolumeKey);
        LinearLayout linearLayoutVolumeKey = findViewById(R.id.linearLayoutVolumeKey);
        linearLayoutVolumeKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVolumeKeyDialog();
            }
        });
        LinearLayout linearLayoutReset = findViewById(R.id.linearLayoutReset);
        linearLayoutReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });
        // The rate and report rows delegate to rateDialog, which must be non-null here; onCreate
        // assigns it before calling initViews.
        LinearLayout linearLayoutRate = findViewById(R.id.linearLayoutRate);
        linearLayoutRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.openPlayStore();
            }
        });
        LinearLayout linearLayoutReport = findViewById(R.id.linearLayoutReport);
        linearLayoutReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.sendFeedbackEmail();
            }
        });
        LinearLayout linearLayoutShare = findViewById(R.id.linearLayoutShare);
        linearLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        LinearLayout linearLayoutPrivacyPolicy = findViewById(R.id.linearLayoutPrivacyPolicy);
        linearLayoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
        newLabelSilentCamera = findViewById(R.id.textViewNewLabelSilentCamera);
        LinearLayout linearLayoutSilentCamera = findViewById(R.id.linearLayoutSilentCamera);
        linearLayoutSilentCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing 13 under this row's key hides its new label from the next updateViews
                // onward, whether or not the app was installed.
                openAppOrStore("com.tallavia.SilentCamera");
                settings.putInt("versionCodeOfOpenSilentCamera", 13);
            }
        });
        // This row has no new label and stores no key; it only launches the app or its store page.
        LinearLayout linearLayoutTextScanner = findViewById(R.id.linearLayoutTextScanner);
        linearLayoutTextScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppOrStore("com.tallavia.TextScanner");
            }
        });
        newLabelQrCodeReader = findViewById(R.id.textViewNewLabelQrCodeReader);
        LinearLayout linearLayoutQrCodeReader = findViewById(R.id.linearLayoutQrCodeReader);
        linearLayoutQrCodeReader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppOrStore("com.tallavia.QRcodeReader");
                settings.putInt("versionCodeOfOpenQrCodeReader", 13);
            }
        });
        newLabelSilentVideo = findViewById(R.id.textViewNewLabelSilentVideo);
        LinearLayout linearLayoutSilentVideo = findViewById(R.id.linearLayoutSilentVideo);
        linearLayoutSilentVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the key is written before the launch, while the other rows write it after;
                // both steps run either way, because openAppOrStore never throws.
                settings.putInt("versionCodeOfOpenSilentVideo", 13);
                openAppOrStore("com.tallavia.SilentVideo");
            }
        });
        newLabelArtFilter = findViewById(R.id.textViewNewLabelArtFilter);
        LinearLayout linearLayoutArtFilter = findViewById(R.id.linearLayoutArtFilter);
        linearLayoutArtFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppOrStore("com.tallavia.ArtFilter");
                settings.putInt("versionCodeOfOpenArtFilter", 13);
            }
        });
        LinearLayout linearLayoutArMeasure = findViewById(R.id.linearLayoutArMeasure);
        // On unsupported devices both the row and its divider are set to GONE, so they take no
        // space, and no listener is attached.
        if(isArMeasureSupported()) {
            linearLayoutArMeasure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppOrStore("com.tallavia.ArMeasure");
                }
            });
        } else {
            linearLayoutArMeasure.setVisibility(View.GONE);
            findViewById(R.id.imageViewArMeasureDivider).setVisibility(View.GONE);
        }
        //Ads
        if(!app.isAdsDisabled()) {
            nativeAdLoader = new NativeAdLoader(this, R.id.frameLayoutNativeAd);
            nativeAdLoader.loadAd();
        } else {
            findViewById(R.id.frameLayoutNativeAd).setVisibility(View.GONE);
        }
        //RateDialog
        rateDialog = new RateDialog(this, dialog);
        if(rateDialog.shouldShowRateDialog())
            rateDialog.show();
    }
    /**
     * Sends the store link as plain text without naming a package, so the system picks the
     * receiving app. The link ends with "&hl=" and the current language code.
     */
    void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.play_store_url) + this.getPackageName() + "&hl=" + Locale.getDefault().getLanguage());
        startActivity(intent);
    }
    /**
     * The launch intent serves only as an installed check and is then replaced. An uninstalled
     * package means no intent is started and no "share" event is logged. The event is logged only
     * after startActivity returns, so an exception skips it.
     */
    void shareToAppPackage(String packageName) {
        try {
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                String shareUrl = this.getString(R.string.play_store_url) + this.getPackageName() + "&hl=" + Locale.getDefault().getLanguage();
                intent = new Intent();
                if (packageName.equals("jp.naver.line.android")) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("line://msg/text/" + this.getString(R.string.recommend_text) + "    " + shareUrl));
                } else {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage(packageName);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                }
                startActivity(intent);
                app.logEvent("share", "app", packageName);
            }
        } catch (Throwable ignored) {
        }
    }
    void showResetDialog() {
        // Returns without doing anything while any dialog stored in the shared field is still
        // showing.
        if (dialog != null && dialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.reset));
        builder.setMessage(this.getString(R.string.reset_alert));
        builder.setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetSettings();
            }
        });
        // A null listener on the negative button just dismisses the dialog without changing
        // settings.
        builder.setNegativeButton(this.getString(R.string.no), null);
        dialog = builder.create();
        dialog.show();
    }
    void showVolumeKeyDialog() {
        if (dialog != null && dialog.isShowing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The order of this array fixes the index passed as which: 0 is none, 1 is zoom, 2 is
        // exposure.
        String[] volumeKeyOptions = {
                this.getString(R.string.none),
                this.getString(R.string.zoom),
                this.getString(R.string.exposure)
        };
        builder.setItems(volumeKeyOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the list index to the stored code: 0 to 0, 1 to 2 and 2 to 3. For example,
                // tapping the third item, exposure, stores 3. Code 1 is not offered here, but
                // updateViews shows it as shutter.
                if (which == 0) {
                    settings.putInt("volumeKey", 0);
                    volumeKeyText.setText(getString(R.string.none));
                } else if (which == 1) {
                    settings.putInt("volumeKey", 2);
                    volumeKeyText.setText(getString(R.string.zoom));
                } else if (which == 2) {
                    settings.putInt("volumeKey", 3);
                    volumeKeyText.setText(getString(R.string.exposure));
                }
                // The dialog parameter shadows the field; this dismisses the volume-key dialog
                // that was tapped.
                dialog.dismiss();
            }
        });
        builder.setTitle(R.string.volumekey);
        dialog = builder.create();
        dialog.show();
    }
    /**
     * Called from onResume and after a reset. It redraws the vibration switch and the volume-key
     * text from prefs; a stored code outside 0 to 3 leaves the text unchanged.
     */
    void updateViews() {
        vibrationSwitch.setChecked(settings.getBoolean("vibration", false));
        int volumeKey = settings.getInt("volumeKey", 0);
        if (volumeKey == 0) {
            volumeKeyText.setText(this.getString(R.string.none));
        } else if (volumeKey == 1) {
            volumeKeyText.setText(this.getString(R.string.shutter));
        } else if (volumeKey == 2) {
            volumeKeyText.setText(this.getString(R.string.zoom));
        } else if (volumeKey == 3) {
            volumeKeyText.setText(this.getString(R.string.exposure));
        }
        //NewLabel
        boolean notInstalledSilentCamera = false;
        boolean notInstalledSilentVideo = false;
        boolean notInstalledQrCodeReader = false;
        boolean notInstalledArtFilter = false;
        PackageManager packageManager = getPackageManager();
        if (packageManager.getLaunchIntentForPackage("com.tallavia.SilentCamera") == null)
            notInstalledSilentCamera = true;
        if(settings.getInt("versionCodeOfOpenSilentCamera", 0) < 13 && notInstalledSilentCamera) {
            newLabelSilentCamera.setVisibility(View.VISIBLE);
        } else {
            newLabelSilentCamera.setVisibility(View.GONE);
        }
        if (packageManager.getLaunchIntentForPackage("com.tallavia.QRcodeReader") == null)
            notInstalledQrCodeReader = true;
        if(settings.getInt("versionCodeOfOpenQrCodeReader", 0) < 13 && notInstalledQrCodeReader) {
            newLabelQrCodeReader.setVisibility(View.VISIBLE);
        } else {
            newLabelQrCodeReader.setVisibility(View.GONE);
        }
        if (packageManager.getLaunchIntentForPackage("com.tallavia.SilentVideo") == null)
            notInstalledSilentVideo = true;
        if(settings.getInt("versionCodeOfOpenSilentVideo", 0) < 13 && notInstalledSilentVideo) {
            newLabelSilentVideo.setVisibility(View.VISIBLE);
        } else {
            newLabelSilentVideo.setVisibility(View.GONE);
        }
        if (packageManager.getLaunchIntentForPackage("com.tallavia.ArtFilter") == null)
            notInstalledArtFilter = true;
        if(settings.getInt("versionCodeOfOpenArtFilter", 0) < 13 && notInstalledArtFilter) {
            newLabelArtFilter.setVisibility(View.VISIBLE);
        } else {
            newLabelArtFilter.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting assumes the application class is App; the prefs object taken from it is shared
        // with the rest of the app.
        app = (App) this.getApplication();
        settings = app.prefs;
        // Created here so the rate and report handlers have an object before initViews ends and
        // replaces it.
        rateDialog = new RateDialog(this, dialog);
        initViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ad only if one was loaded, which happens only when ads are enabled.
        if (nativeAdLoader != null) {
            nativeAdLoader.destroyNativeAd();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume updates the labels after the user returns from another app or
        // the store.
        updateViews();
    }
}
