// Stand-in for the Google Mobile Ads SDK's AdView: a banner view whose loads answer no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner view. It shows nothing; every load reports no fill to the listener. */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Releases the banner; the stand-in holds nothing to release. */
    public void destroy() {
    }

    /** Answers at once with a no-fill error. */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        }
    }
}
