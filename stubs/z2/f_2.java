// Stand-in for the User Messaging Platform's entry point (obfuscated z2.f_2): consent information and a consent form that is never required.
package z2;

import android.app.Activity;
import android.content.Context;

/** Platform entry: a gives the consent information, b loads and shows the form if required. */
public final class f_2 {
    private static final c_2 consentInformation = new c_2();

    private f_2() {
    }

    /** The consent information, one per process. */
    public static c_2 a(Context context) {
        return consentInformation;
    }

    /** No form is required, so the dismissal is reported at once with no error. */
    public static void b(Activity activity, FormDismissedListener onDismissed) {
        onDismissed.onFormDismissed(null);
    }

    /** Told when the consent form is dismissed; the error is null when there was none. */
    public interface FormDismissedListener {
        void onFormDismissed(e_2 error);
    }
}
