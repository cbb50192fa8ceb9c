// Stand-in for the Google Mobile Ads SDK's AppOpenAd: loads answer no fill unless a test hands in an ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.concurrent.atomic.AtomicReference;

/** An app open ad. */
public class AppOpenAd {
    /** The ad the next load hands over; set only by deliverOnNextLoad. */
    private static final AtomicReference<AppOpenAd> nextAd = new AtomicReference<>();

    private FullScreenContentCallback callback;

    public AppOpenAd() {
    }

    /** Test hook: the next load hands this ad to onAdLoaded, once. */
    public static void deliverOnNextLoad(AppOpenAd ad) {
        nextAd.set(ad);
    }

    /** Hands over the ad given to deliverOnNextLoad, if any; otherwise answers no fill. */
    public static void load(Context context, String adUnitId, AdRequest request,
            AppOpenAdLoadCallback loadCallback) {
        AppOpenAd ad = nextAd.getAndSet(null);
        if (ad != null) {
            loadCallback.onAdLoaded(ad);
        } else {
            loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        }
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports the ad as shown to the callback, if one is set. */
    public void show(Activity activity) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }

    /** The user closes the ad: reports the dismissal to the callback, if one is set. */
    public void dismiss() {
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }

    /** Receives the result of AppOpenAd.load. */
    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError error) {
        }
    }
}
