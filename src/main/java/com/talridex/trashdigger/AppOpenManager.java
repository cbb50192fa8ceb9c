package com.talridex.trashdigger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Tracks a single app open ad for the whole process. It watches activity callbacks to know the
 * foreground activity and watches the process lifecycle to try showing an ad each time the app
 * returns to the foreground.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Activity currentActivity;
    private Activity launchingActivity;

    private final ApplicationClass application;
    private long loadTime = 0;
    /**
     * Static so other screens can read them. isShowingAd changes only in the ad's full-screen
     * callbacks, and splashShown keeps the splash-time path to one run per process.
     */
    public static boolean isShowingAd;
    public static boolean splashShown;

    /**
     * Constructor.
     */
    public AppOpenManager(ApplicationClass application) {
        // Both registrations keep this instance reachable, and this class never unregisters them,
        // so it is created once per process, in ApplicationClass.onCreate.
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Check if the ad was loaded within the given number of hours.
     */
    private boolean isLoadedWithin(long numHours) {
        // Example: an ad loaded 5 hours ago gives 18,000,000 ms, which is not below 4 × 3,600,000
        // = 14,400,000, so it counts as expired. While loadTime is still 0 the difference is huge,
        // so this is false.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }


    /**
     * Request an ad.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            // Returning here keeps a still-fresh ad instead of replacing it with a new request.
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        // currentScreen must be set before any ad finishes loading, because equals
                        // is called on it. launchingActivity is captured now because the dismiss
                        // callback later needs the splash activity, even after currentActivity has
                        // moved on.
                        if (ApplicationClass.currentScreen.equals("SplashActivity") && !splashShown) {
                            launchingActivity = currentActivity;
                            showAdIfAvailable();
                            // Set even if showAdIfAvailable declined to show, so this splash path
                            // runs at most once.
                            splashShown = true;
                        }

                    }

                    // Nothing is retried here. appOpenAd stays unchanged, so the next
                    // showAdIfAvailable call requests again once no fresh ad is held.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(
                application, "YOUR_APP_OPEN_AD_UNIT_ID", request,
                loadCallback);
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // An ad counts only within 4 hours of loading.
        return appOpenAd != null && isLoadedWithin(4);
    }

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        Log.d("AppOpenManager", "isShowingAd: " + isShowingAd + " isAdAvailable: " + isAdAvailable());
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                    // menuLaunched is set first so a later dismissal or show failure cannot start
                    // MenuActivity twice. launchingActivity is the SplashActivity captured during
                    // the splash path.
                    if(ApplicationClass.currentScreen.equals("SplashActivity") && !ApplicationClass.menuLaunched) {
                        ApplicationClass.menuLaunched = true;
                        Intent intent =
                                new Intent(launchingActivity, MenuActivity.class);
                        launchingActivity.startActivity(intent);
                        launchingActivity.finish();
                    }
                            loadAd();


                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The ad that failed is dropped, and a fresh one is requested below.
                            appOpenAd = null;

                    // Same splash-to-menu handoff as on dismissal, so the splash screen is left
                    // even when the ad cannot be shown.
                    if((ApplicationClass.currentScreen.equals("SplashActivity") && !ApplicationClass.menuLaunched) ){
                        ApplicationClass.menuLaunched = true;
                        Intent intent =
                                new Intent(launchingActivity, MenuActivity.class);
                        launchingActivity.startActivity(intent);
                        launchingActivity.finish();
                    }
                            loadAd();

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Stays true until dismissal and blocks a second show meanwhile.
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // With no usable ad, a request starts now so a later foreground return can show one.
            loadAd();
        }
    }

    /**
     * LifecycleObserver methods
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs on the process-wide ON_START, which is each return of the app to the foreground,
        // not each activity start.
        showAdIfAvailable();
        Log.d("AppOpenManager", "onStart");

    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any activity's destruction clears it, even if another activity is in front. The next
        // start or resume fills it again.
        currentActivity = null;
    }
}
