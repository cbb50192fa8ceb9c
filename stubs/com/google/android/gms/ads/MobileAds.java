// Stand-in for the Google Mobile Ads SDK's MobileAds: SDK initialisation, which does nothing here.
package com.google.android.gms.ads;

import android.content.Context;

/** SDK entry point. */
public final class MobileAds {
    private MobileAds() {
    }

    /** Does nothing. */
    public static void initialize(Context context) {
    }
}
