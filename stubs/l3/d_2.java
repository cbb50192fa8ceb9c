// Stand-in for the push SDK's entry point (obfuscated l3.d_2): debug settings, initialisation and the notification permission request.
package l3;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Push entry: a() debug settings, e(..) initialises, b() notifications. */
public final class d_2 {
    private static final Debug debug = new Debug();
    private static final Notifications notifications = new Notifications();
    private static volatile Context appContext;

    private d_2() {
    }

    public static Debug a() {
        return debug;
    }

    /** Initialises: keeps the application context. */
    public static void e(Context context, String appId) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Notifications b() {
        return notifications;
    }

    /** Debug settings. */
    public static final class Debug {
        private volatile h4.b_2 logLevel = h4.b_2.WARN;

        private Debug() {
        }

        public void setLogLevel(h4.b_2 logLevel) {
            this.logLevel = logLevel;
        }
    }

    /** Notification settings. */
    public static final class Notifications {
        private Notifications() {
        }

        /**
         * Answers at once through the continuation: success, with whether POST_NOTIFICATIONS is
         * granted to the context given to e(..) (false before e(..)).
         */
        public void requestPermission(boolean fallbackToSettings, a_2 continuation) {
            Context context = appContext;
            boolean granted = context != null
                    && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED;
            continuation.resume(new b_2(true, Boolean.valueOf(granted)));
        }
    }
}
