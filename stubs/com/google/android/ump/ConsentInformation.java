// Stand-in for the User Messaging Platform's consent information: updates succeed at once and ads may be requested.
package com.google.android.ump;

import android.app.Activity;

/** Consent information; one per process, given by UserMessagingPlatform.getConsentInformation. */
public class ConsentInformation {
    ConsentInformation() {
    }

    /** Refreshes consent: answers success at once. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /** Ads may always be requested. */
    public boolean canRequestAds() {
        return true;
    }

    /** Told when a consent update has succeeded. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Told when a consent update has failed. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
