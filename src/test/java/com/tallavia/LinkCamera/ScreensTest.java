/*
 * Checks that each of the four activities starts under Robolectric with its key views inflated. It
 * also checks that GalleryActivity and HistoryActivity can be set up and destroyed when the App
 * reports ads disabled, and that HistoryActivity puts one native ad view in its ad frame. The
 * image-loading provider is set up before any GalleryActivity starts.
 */
package com.tallavia.LinkCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static void has(Activity a, int... ids) {
        for (int id : ids)
            assertNotNull(a.getResources().getResourceEntryName(id), a.findViewById(id));
    }

    @Test
    public void theFourScreensOpenWithTheirViews() {
        has(Device.openCamera(), R.id.imageButtonHistory, R.id.imageButtonGallery, R.id.imageButtonSettings, R.id.linearLayoutLinks);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        has(Robolectric.setupActivity(GalleryActivity.class), R.id.gridView, R.id.frameLayoutNativeAd);
        has(Robolectric.setupActivity(HistoryActivity.class), R.id.listViewHistory, R.id.imageButtonEditHistory);
        has(Robolectric.setupActivity(SettingsActivity.class), R.id.switchVibration, R.id.textViewVolumeKey);
    }

    /**
     * Makes isAdsDisabled return true for the whole application. The test using it only requires
     * setup and destroy not to throw.
     */
    public static class AdsDisabled extends App {
        @Override
        boolean isAdsDisabled() {
            return true;
        }
    }

    @Test
    @Config(application = AdsDisabled.class)
    public void screensWithoutAdsCloseWithoutAnAdToDestroy() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        Robolectric.buildActivity(GalleryActivity.class).setup().destroy();
        Robolectric.buildActivity(HistoryActivity.class).setup().destroy();
    }

    @Test
    public void nativeAdFillsTheAdFrame() {
        FrameLayout frame = Robolectric.setupActivity(HistoryActivity.class).findViewById(R.id.frameLayoutNativeAd);
        // Under the test environment the ad frame holds exactly one UnifiedNativeAdView. Only its
        // headline is shown; the body and call to action are invisible and the other parts gone.
        assertEquals(1, frame.getChildCount());
        View ad = frame.getChildAt(0);
        assertEquals(UnifiedNativeAdView.class, ad.getClass());
        assertEquals("YOUR_AD_UNIT_ID_360X135", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad_headline).getVisibility());
        for (int id : new int[] {R.id.ad_body, R.id.ad_call_to_action})
            assertEquals(View.INVISIBLE, ad.findViewById(id).getVisibility());
        for (int id : new int[] {R.id.ad_app_icon, R.id.ad_price, R.id.ad_store, R.id.ad_stars, R.id.ad_advertiser})
            assertEquals(View.GONE, ad.findViewById(id).getVisibility());
    }
}
