package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for AndroidX Core's ContextCompat, handing on to the platform call.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
