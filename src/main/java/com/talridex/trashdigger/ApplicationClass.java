package com.talridex.trashdigger;

import android.app.Application;

import l3.a_2;
import l3.d_2;

/**
 * Holds process-wide state read by AppOpenManager and the screens.
 */
public class ApplicationClass extends Application {

    /**
     * AppOpenManager calls equals on this, so it must be assigned before an app open ad loads.
     */
    public static String currentScreen;
    public static boolean menuLaunched;
    @Override
    public void onCreate() {
        super.onCreate();

        d_2.a().setLogLevel(h4.b_2.VERBOSE);
        d_2.e(this, "YOUR_APP_ID");

        // Request permission for notifications
        d_2.b().requestPermission(
            true,
            a_2.a(ApplicationClass::handlePermissionResult)
        );

        // Not stored. The manager registers itself for lifecycle callbacks, which keeps it alive.
        new AppOpenManager(this);
    }

    private static void handlePermissionResult(l3.b_2 result) {
        if (result.b()) {
            boolean permissionGranted = (Boolean) result.a();
        }
    }
}
