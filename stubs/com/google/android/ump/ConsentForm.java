// Stand-in for the User Messaging Platform's consent form: only its dismissal listener.
package com.google.android.ump;

/** A consent form. */
public interface ConsentForm {

    /** Told when the consent form is dismissed; the error is null when there was none. */
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
