/*
 * Checks how the app starts: a launcher intent leads from SplashActivity to MenuActivity, an
 * app-open ad delivered while the splash starts is shown and its dismissal opens the menu exactly
 * once, and the menu's ad setup leaves one hidden banner when no ad fills. The flags of
 * AppOpenManager and ApplicationClass are static, so resetProcessState clears them before each
 * test and no test's ad or menu state decides another's.
 */
package com.talridex.trashdigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start, its ads and the app-open ad. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void resetProcessState() {
        AppOpenManager.isShowingAd = false;
        AppOpenManager.splashShown = false;
        ApplicationClass.menuLaunched = false;
    }

    @Test
    public void launcherStartOpensTheMenu() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        SplashActivity splash = AppDriver.open(SplashActivity.class, intent);

        assertTrue(AppDriver.followNext(splash, 2000) instanceof MenuActivity);
    }

    @Test
    public void appOpenAdOnTheSplashIsShownAndItsDismissalOpensTheMenuOnce() {
        AppOpenAd ad = new AppOpenAd();
        // The next ad load hands out this very instance, so the test can dismiss the ad that the
        // app shows.
        AppOpenAd.deliverOnNextLoad(ad);

        // Starting the splash brings the app to the foreground: ON_START reaches AppOpenManager,
        // whose request takes the ad and shows it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppOpenManager.isShowingAd);
        // Drains every start made so far, so the read after the dismissal sees only what the
        // dismissal started.
        while (shadowOf(splash).getNextStartedActivity() != null) { }

        ad.dismiss();
        assertEquals(MenuActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second dismissal of the same ad must start nothing, because the menu is opened only
        // once.
        ad.dismiss();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void consentReachesInitializeAdsOnceAndBannersStayHiddenOnNoFill() {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();

        // One banner from initializeAds, however often the consent callback and resumes come.
        menu.pause().resume();
        ViewGroup ads = menu.get().findViewById(R.id.adscontainer);
        assertEquals(1, ads.getChildCount());
        // No ad fills here, so the banner view is present but GONE.
        assertEquals(View.GONE, ads.getChildAt(0).getVisibility());
    }
}
