// Stand-in for the push SDK's entry point: debug settings, initialisation and the notification permission request.
package com.onesignal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.onesignal.debug.LogLevel;

/** Push entry: debug settings, initialisation and notifications. */
public final class OneSignal {
    private static final Debug debug = new Debug();
    private static final Notifications notifications = new Notifications();
    private static volatile Context appContext;

    private OneSignal() {
    }

    public static Debug getDebug() {
        return debug;
    }

    /** Initialises: keeps the application context. */
    public static void initWithContext(Context context, String appId) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Notifications getNotifications() {
        return notifications;
    }

    /** Debug settings. */
    public static final class Debug {
        private volatile LogLevel logLevel = LogLevel.WARN;

        private Debug() {
        }

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }
    }

    /** Notification settings. */
    public static final class Notifications {
        private Notifications() {
        }

        /**
         * Answers at once through the continuation: success, with whether POST_NOTIFICATIONS is
         * granted to the context given to initWithContext (false before it).
         */
        public void requestPermission(boolean fallbackToSettings, Continue<Boolean> continuation) {
            Context context = appContext;
            boolean granted = context != null
                    && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED;
            continuation.resume(new ContinueResult<>(true, granted));
        }
    }
}
