// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: full-screen ad events, no-op by default.
package com.google.android.gms.ads;

/** Receives the events of a full-screen ad; callers override what they need. */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
