// Stand-in for Google Mobile Ads' AdListener: receives ad lifecycle callbacks from the stand-in AdView.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
