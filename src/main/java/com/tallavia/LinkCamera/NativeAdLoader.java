/*
 * Loads a Google Mobile Ads unified native ad and shows it inside a FrameLayout of the given
 * Activity. The two-argument constructor sizes the ad from the container's height and builds the
 * request. loadAd then fetches an ad; on success it destroys the previous one, inflates the chosen
 * layout, fills it through populateNativeAdView and makes it the container's only child. The
 * no-argument constructor builds only the request, leaving unset the activity, container, layout
 * and ad unit that loadAd and populateNativeAdView read.
 */
package com.tallavia.LinkCamera;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.VideoOptions;

class NativeAdLoader
{
    /**
     * The ad now on screen, kept so the next loaded ad or destroyNativeAd can release it.
     */
    private UnifiedNativeAd nativeAd;
    private Activity activity;
    AdRequest adRequest;
    private FrameLayout container;
    private int layoutId;
    private String adUnitId;

    NativeAdLoader(Context context, int containerId)
    {
        this.activity = (Activity) context;
        this.container = this.activity.findViewById(containerId);
        // Reads the height from the layout params, so the container needs a fixed height;
        // match_parent or wrap_content are negative and give a dp near zero, which falls to the
        // default case.
        int heightPx = this.container.getLayoutParams().height;
        // The cast truncates, hence the one-dp tolerance below: at density 2.75, 371 px gives
        // 134.9, stored as 134, which still matches 135.
        int heightDp = (int) (heightPx / this.activity.getResources().getDisplayMetrics().density);

        // Pick the ad layout and ad unit that fit the container's height in dp
        if(Math.abs(heightDp - 100) <= 1)
        {
            layoutId = R.layout.ad_unified_360x100;
            adUnitId = "YOUR_AD_UNIT_ID_360X100";
        }
        else if(Math.abs(heightDp - 135) <= 1)
        {
            layoutId = R.layout.ad_unified_360x135;
            adUnitId = "YOUR_AD_UNIT_ID_360X135";
        }
        else if(Math.abs(heightDp - 260) <= 1)
        {
            layoutId = R.layout.ad_unified_360x260;
            adUnitId = "YOUR_AD_UNIT_ID_360X260";
        }
        else
        {
            // Any other height uses the 100-dp layout and its ad unit.
            layoutId = R.layout.ad_unified_360x100;
            adUnitId = "YOUR_AD_UNIT_ID_360X100";
        }
        this.buildAdRequest();
    }

    NativeAdLoader()
    {
        this.buildAdRequest();
    }

    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView)
    {
        // Every layout chosen in the constructor must contain all these ids, since each view is
        // dereferenced below and only mediaView is checked for null.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action becomes INVISIBLE and keeps its space, whereas the
        // missing optional fields below become GONE and collapse.
        if (nativeAd.getBody() == null)
        {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null)
        {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        }
        else
        {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null)
        {
            adView.getIconView().setVisibility(View.GONE);
            // The ad unit string tells which layout is in use; in the 100-dp one an ad without an
            // icon shows its media view instead.
            if(adUnitId.equals("YOUR_AD_UNIT_ID_360X100") && mediaView != null)
            {
                mediaView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // The 135-dp layout hides the icon even when the ad provides one.
            if(adUnitId.equals("YOUR_AD_UNIT_ID_360X135"))
            {
                adView.getIconView().setVisibility(View.GONE);
            }
            else
            {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        if (nativeAd.getPrice() == null)
        {
            adView.getPriceView().setVisibility(View.GONE);
        }
        else
        {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) (adView.getPriceView())).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null)
        {
            adView.getStoreView().setVisibility(View.GONE);
        }
        else
        {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView)adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null)
        {
            adView.getStarRatingView().setVisibility(View.GONE);
        }
        else
        {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null)
        {
            adView.getAdvertiserView().setVisibility(View.GONE);
        }
        else
        {
            ((TextView) (adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // setNativeAd is called last, after every asset view is set and filled.
        adView.setNativeAd(nativeAd);

    }

    private void buildAdRequest()
    {
        this.adRequest = new AdRequest.Builder().build();
    }
    
    void destroyNativeAd()
    {
        if(nativeAd != null)
            nativeAd.destroy();
    }

    void loadAd()
    {
        AdLoader.Builder builder = new AdLoader.Builder(this.activity, this.adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The previous ad is destroyed before the new one replaces it, so at most one ad
                // is held.
                destroyNativeAd();
                nativeAd = unifiedNativeAd;
                // Inflated with no parent, so the root's layout attributes are not applied and
                // addView gives it the container's default params.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(layoutId, null);
                populateNativeAdView(unifiedNativeAd, adView);
                container.removeAllViews();
                container.addView(adView);
            }
        });
        NativeAdOptions.Builder adOptionBuilder = new NativeAdOptions.Builder();
        VideoOptions.Builder videoOptionBuilder = new VideoOptions.Builder();
        videoOptionBuilder.setStartMuted(true);
        adOptionBuilder.setVideoOptions(videoOptionBuilder.build());
        adOptionBuilder.setAdChoicesPlacement(1);
        builder.withNativeAdOptions(adOptionBuilder.build());
        AdLoader adLoader = builder.build();
        // Any Throwable from loadAd is swallowed, and with only a success listener registered, a
        // failed load leaves the container as it was.
        try {
            adLoader.loadAd(this.adRequest);
        }
        catch (Throwable th)
        {

        }
    }
}
