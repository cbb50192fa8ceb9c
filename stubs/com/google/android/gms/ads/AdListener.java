// Stand-in for the Google Mobile Ads SDK's AdListener: banner load events, no-op by default.
package com.google.android.gms.ads;

/** Receives a banner's load result; callers override what they need. */
public abstract class AdListener {
    /** A banner has loaded. */
    public void onAdLoaded() {
    }

    /** A banner failed to load. */
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
