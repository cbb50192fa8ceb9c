/*
 * Starts the app process. It turns on verbose OneSignal logging, initializes OneSignal, asks for
 * notification permission and creates the AppOpenManager. Its two static fields hold the current
 * screen name and whether the menu was launched, and screens share them.
 */
package com.talridex.trashdigger;

import android.app.Application;

import com.onesignal.Continue;
import com.onesignal.ContinueResult;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

public class ApplicationClass extends Application {

    public static String currentScreen;
    public static boolean menuLaunched;
    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
        OneSignal.initWithContext(this, "YOUR_APP_ID");

        // Request permission for notifications
        OneSignal.getNotifications().requestPermission(
            true,
            Continue.with(ApplicationClass::handlePermissionResult)
        );

        // No reference is kept, because the AppOpenManager constructor registers the instance for
        // activity and process lifecycle callbacks.
        new AppOpenManager(this);
    }

    private static void handlePermissionResult(ContinueResult<Boolean> result) {
        if (result.isSuccess()) {
            boolean permissionGranted = result.getData();
        }
    }
}
