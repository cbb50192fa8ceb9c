// Stand-in for the User Messaging Platform's consent information (obfuscated z2.c_2): updates succeed at once and ads may be requested.
package z2;

import android.app.Activity;

/** Consent information; one per process, given by f_2.a. */
public class c_2 {
    c_2() {
    }

    /** Refreshes consent: answers success at once. */
    public void requestConsentInfoUpdate(Activity activity, d_2 params,
            UpdateSuccessListener onSuccess, UpdateFailureListener onFailure) {
        onSuccess.onUpdateSuccess();
    }

    /** Ads may always be requested. */
    public boolean canRequestAds() {
        return true;
    }

    /** Told when a consent update has succeeded. */
    public interface UpdateSuccessListener {
        void onUpdateSuccess();
    }

    /** Told when a consent update has failed. */
    public interface UpdateFailureListener {
        void onUpdateFailure(e_2 error);
    }
}
