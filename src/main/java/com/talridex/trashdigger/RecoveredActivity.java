/*
 * Lists the files in the app's save directory in a grid and monetises the screen with an adaptive
 * banner and an interstitial ad. onCreate reads the directory from preferences, sets the licensed
 * flag, builds the banner and fills the grid. onResume loads an interstitial when none is pending,
 * and onBackPressed shows it while the activity closes. The licensed flag, set from
 * PathUtils.isOwnPackage, picks the decoded or the literal ad unit ids and may end the activity.
 * The options menu opens a rating dialog, remembered through a preference, or starts an external
 * file manager at the save directory.
 */
package com.talridex.trashdigger;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

import ratingdialog.RatingDialog;
import ratingdialog.RatingDialogListener;

public class RecoveredActivity extends AppCompatActivity {
    MediaGridAdapter fileAdapter;
    GridView fileList;
    String saveDirectory;
    AdView adView;
    AdSize adSize;
    LinearLayout adContainer;
    AdRequest bannerAdRequest;

    /**
     * Converts the screen width from pixels to dp, truncating, because the adaptive banner size
     * takes a dp width. For example, 1080 px at density 2.75 gives 392.7, which becomes 392 dp.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;


        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    void setupBannerAd(){
        // finish() only asks the activity to close, so the rest of this method still runs and
        // still adds the banner either way.
        licensed = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext());
        if(!PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext())){
            finish();
        }
        // The encoded field is already set here, because field initializers run at construction
        // before onCreate calls this method.
        adUnitId = PathUtils.decodeString(encryptedBannerId);
        adContainer = findViewById(R.id.adscontainer);
        adView = new AdView(this);
        if(licensed){
            adView.setAdUnitId(adUnitId);
        }else{
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            finish();
        }
        // The banner stays hidden until the listener below reports a loaded ad, so no empty space
        // shows when loading fails.
        adView.setVisibility(View.GONE);
        adContainer.addView(adView);
        bannerAdRequest = new AdRequest.Builder().build();

        adSize = computeAdSize();

        // This cast requires the container's parent in activity_recovered to be a RelativeLayout;
        // any other parent throws ClassCastException. Giving the container the ad's pixel height
        // reserves the banner's space before the ad arrives.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        params.height = adSize.getHeightInPixels(this);
        adContainer.setLayoutParams(params);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adView.setVisibility(View.GONE);
            }
        });
        // A request is sent only when licensed; otherwise the view keeps its size but never loads.
        if(licensed){
            adView.loadAd(bannerAdRequest);
        }else{
            finish();
        }
    }
    /**
     * Uses the launch intent of one specific file manager package, then swaps its action and adds
     * a start-path extra pointing at the save directory. If that package is absent, the menu
     * action does nothing and shows no message.
     */
    void openInFileManager(){
        File dir = new File(saveDirectory);
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
        if (intent == null) {
            // the file manager app is not installed
            return;
        }
        intent.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
        intent.putExtra("samsung.myfiles.intent.extra.START_PATH", dir.getAbsolutePath());
        startActivity(intent);
    }
    /**
     * Builds and shows the rating dialog through the platform fragment manager. Every listener
     * event except a cross dismissal stores APP_RATED, which later stops the menu from offering
     * the dialog again.
     */
    void showRateDialog(){
        new RatingDialog.Builder(getPackageName(),getString(R.string.app_name))
                .setBackgroundColor(Color.parseColor("#2a2a2a")) // Background color
                .setTitleTextColor(Color.WHITE) // Title text color
                .setAccentColor(Color.BLUE) // Defines some elements as blue
                .setEmail("info@mail.example") // Info address to receive emails
                .setIcon(R.mipmap.ic_launcher) // Resource ID of the icon
                .setShowYesButton(true) // Set false to disable yes button
                .setYesButtonBackgroundColor(Color.parseColor("#2a2a2a")) // Background color of yes button
                .setYesButtonBorderColor(Color.parseColor("#7a236a")) // Border color of yes button
                .setListener(new RatingDialogListener() {
                    @Override
                    public void onEvent(RatingDialogListener.Event event, float rating) { // Event occurred
                        if(event.toString()!="DISMISSED_WITH_CROSS")
                            PrefsHelper.putBooleanPref(getBaseContext(),"APP_RATED",true); // mark app as rated
                    }

                    // The listener interface also declares these Parcelable methods; this listener
                    // carries no state, so nothing is written.
                    @Override
                    public int describeContents() {  return 0; }
                    @Override
                    public void writeToParcel(Parcel dest, int flags) {  }
                })
                .build() // Builds
                .show(getFragmentManager(), "custom-dialog"); // To view
    }
    /**
     * Both ad unit ids are kept encoded and only turned into usable ids by PathUtils.decodeString
     * at the moment of use.
     */
    String encryptedBannerId = "799:4268;91:;:3838827535396/dwr/rrc/ce";
    String adUnitId;
    String encryptedInterstitialId = ":74::454331:;:3838827535396/dwr/rrc/ce";
    AdRequest interstitialAdRequest;
    InterstitialAd interstitialAd;
    /**
     * Starts true but is overwritten in onCreate and again in setupBannerAd from the package
     * check.
     */
    Boolean licensed = true;
    /**
     * Controls whether onResume starts a new interstitial load; the licensed path clears it once
     * an ad is loaded and sets it again after the ad is used or fails.
     */
    boolean interstitialReady = true;
    @Override
    public void onBackPressed() {
        // The super call starts finishing the activity first, and the loaded interstitial is then
        // shown on top as the screen closes.
        super.onBackPressed();

        if(interstitialAd != null){
            interstitialAd.show(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before setupBannerAd, which looks up the ad container with
        // findViewById.
        setContentView(R.layout.activity_recovered);

        // Falls back to a TrashDigger folder on external storage when no directory preference has
        // been saved.
        saveDirectory = PrefsHelper.getStringPref(this, "SAVING_DIRECTORY", Environment.getExternalStorageDirectory() + "/TrashDigger/");

        licensed = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext());
        setupBannerAd();

        fileList = findViewById(R.id.file_list);
        fileAdapter = new MediaGridAdapter(this, null);
        fileAdapter.setHideChecks(true);
        fileList.setAdapter(fileAdapter);

        // listFiles returns null when the directory is missing or unreadable, and that null is
        // passed straight to the adapter.
        fileAdapter.setFiles(new File(saveDirectory).listFiles());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.recovered_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // When APP_RATED is already stored, a toast replaces the dialog, so the dialog is not
        // shown twice.
        if (id == R.id.action_item_rate_us) {
            boolean alreadyRated = PrefsHelper.getBooleanPref(
                    getBaseContext(), "APP_RATED", false);
            if (!alreadyRated) {
                showRateDialog();
            }else{
                Toast.makeText(getBaseContext(), getResources().getString(R.string.already_rated), Toast.LENGTH_LONG).show();
            }
            return true;
        }else if (id == R.id.action_item_open_folder) {
            openInFileManager();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a fresh request, but a load only starts while interstitialReady is
        // true. This stops the licensed path from reloading while an unused ad is held.
        interstitialAdRequest = new AdRequest.Builder().build();

        if(interstitialReady) {
            if (licensed) {
                InterstitialAd.load(this, PathUtils.decodeString(encryptedInterstitialId), interstitialAdRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitial_Ad) {
                                interstitialAd = interstitial_Ad;
                                // Clearing the flag keeps later resumes from loading a second ad
                                // until this one is dismissed, fails, or records a click,
                                // impression or show.
                                interstitialReady = false;

                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        Log.d("Interstitial", "Ad was clicked.");
                                        interstitialReady = true;
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        Log.d("Interstitial", "Ad dismissed fullscreen content.");
                                        // Clearing the reference stops onBackPressed from trying
                                        // to show an ad that has already been used.
                                        interstitialAd = null;
                                        interstitialReady = true;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e("Interstitial", "Ad failed to show fullscreen content.");
                                        interstitialAd = null;
                                        interstitialReady = true;
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when an impression is recorded for an ad.
                                        Log.d("Interstitial", "Ad recorded an impression.");
                                        interstitialReady = true;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d("Interstitial", "Ad showed fullscreen content.");
                                        interstitialReady = true;
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                interstitialAd = null;
                                interstitialReady = true;
                            }
                        });
            } else {
                // This path never changes interstitialReady, so it starts a new load on every
                // resume and replaces any ad it already holds.
                InterstitialAd.load(this, "ca-app-pub-3940256099942544/1033173712", interstitialAdRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitial_Ad) {
                                interstitialAd = interstitial_Ad;
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                interstitialAd = null;
                            }
                        });
            }
        }
    }
}
