// Stand-in for the User Messaging Platform's entry point: consent information and a consent form that is never required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/** Platform entry. */
public final class UserMessagingPlatform {
    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    /** The consent information, one per process. */
    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /** No form is required, so the dismissal is reported at once with no error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener onDismissed) {
        onDismissed.onConsentFormDismissed(null);
    }
}
