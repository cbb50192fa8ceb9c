/*
 * Main menu screen. Its buttons open the help, scan and recovered screens, close the menu, or show
 * the rate or more-apps dialog, and the options menu opens the privacy policy. Each onResume runs
 * a consent update through the User Messaging Platform and, on a new thread, copies the app folder
 * to /data/local with shell commands. The banner is meant to start once: requestConsentUpdate and
 * onConsentUpdated both go through initializeAds, whose AtomicBoolean lets only the first caller
 * initialize MobileAds and load the banner. A failed consent request loads the banner directly.
 */
package com.talridex.trashdigger;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import ratingdialog.RatingDialog;
import ratingdialog.RatingDialogListener;
import shell.CommandRunner;

public class MenuActivity extends AppCompatActivity {
    ImageButton helpButton, scanButton, recoveredButton;
    ImageButton exitButton, rateUsButton, moreAppsButton;
    LinearLayout adContainer;

    AdView adView;
    AdRequest adRequest;
    AdSize adSize;
    String adUnitId;
    /**
     * Set in onCreate to the app's external files directory with a trailing slash. It is static so
     * it can be read without an instance of this screen.
     */
    public static String appFilesPath;
    /**
     * Folder under the external files directory that copyDataToSystem copies.
     */
    public static String appFolderName="trashdigger";
    Boolean adsEnabled=true;
    /**
     * Turned into the banner ad unit id by PathUtils.decodeString in loadBannerAd.
     */
    String encryptedBannerCode="98298;62751:;:3838827535396/dwr/rrc/ce";

    private ConsentInformation consentInformation;

    private AdSize createAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive banner for the orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * getAndSet in initializeAds lets only the first call through, even when requestConsentUpdate
     * and the consent callbacks both reach it across resumes.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    private void initializeAds() {
        if (initialized.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(this);
        loadBannerAd();
    }

    /**
     * Called after the consent form flow. A form error is only logged, and the banner is loaded
     * through initializeAds only when ads may be requested.
     */
    private void onConsentUpdated(FormError formError) {
        // Consent has been gathered.
        if (formError != null) {
            Log.w("GDPR", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        if (consentInformation.canRequestAds()) {
            initializeAds();
        }
    }

    private void loadConsentForm() {

        // Shows the form only when consent is required. Either way, onConsentUpdated runs
        // afterwards.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentUpdated);
    }

    private void onConsentUpdateFailed(FormError requestError) {

        // Loads the banner directly, without MobileAds.initialize and without the once-only flag.
        loadBannerAd();

        Log.w("GDPR", String.format("%s: %s", requestError.getErrorCode(), requestError.getMessage()));
    }

    /**
     * Runs on every resume. The canRequestAds check right after the request uses consent stored
     * from an earlier session, so a returning user's banner can start before the update completes.
     * If a later callback reaches initializeAds again, the flag absorbs it.
     */
    private void requestConsentUpdate() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                this::loadConsentForm,
                this::onConsentUpdateFailed);

        if (consentInformation.canRequestAds()) {
            initializeAds();
        }
    }

    /**
     * Runs two shell commands through CommandRunner, called from a background thread. It copies the app
     * folder under /data/local/ and sets that copy to mode 755, meaning owner rwx and others rx.
     */
    void copyDataToSystem(){
        CommandRunner.cmd("cp -r "+
                getExternalFilesDir(null)+"/"+appFolderName+" /data/local/").exec();

        // The chmod target is written out in full and matches the current appFolderName, so
        // renaming the folder means changing both commands.
        CommandRunner.cmd("chmod 755 /data/local/trashdigger").exec();
    }

    /**
     * Same banner setup as on the result screen. The AdView is added to adscontainer and stays
     * GONE until a load succeeds, and a failed package check calls finish without sending a
     * request.
     */
    void loadBannerAd(){

        adsEnabled= PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe",getBaseContext());

        if(!PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe",getBaseContext())){
            finish();
        }

        adUnitId=PathUtils.decodeString(encryptedBannerCode);
        adContainer =  findViewById(R.id.adscontainer);
        adView = new AdView(this);

        if(adsEnabled){
            adView.setAdUnitId(adUnitId);
        } else{
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            finish();
        }

        adView.setVisibility(View.GONE);
        adContainer.addView(adView);

        adRequest = new AdRequest.Builder().build();

        adSize = createAdSize();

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
            public void onAdFailedToLoad(LoadAdError adError) {
                adView.setVisibility(View.GONE);
            }
        });

        if(adsEnabled) {
            adView.loadAd(adRequest);
        }else{
            finish();
        }
    }

    /**
     * The rate button checks APP_RATED before calling this. The dialog's listener then stores
     * APP_RATED for later checks.
     */
    void showRateDialog(){
        new RatingDialog.Builder(getPackageName(), getString(R.string.app_name))
                .setBackgroundColor(Color.parseColor("#2a2a2a"))
                .setTitleTextColor(Color.WHITE)
                .setAccentColor(Color.BLUE)
                .setEmail("feedback@apps.example")
                .setIcon(R.mipmap.ic_launcher)
                .setShowYesButton(true)
                .setYesButtonBackgroundColor(Color.parseColor("#2a2a2a"))
                .setYesButtonBorderColor(Color.parseColor("#7a236a"))
                .setListener(new RatingDialogListener() {
                    @Override
                    public void onEvent(RatingDialogListener.Event dialogAction, float rating) {

                        if(dialogAction.toString() != "DISMISSED_WITH_CROSS"){
                            PrefsHelper.putBooleanPref(getBaseContext(), "APP_RATED",true);
                        }
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {

                    }
                })
                .build().show(getFragmentManager(), "custom-dialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Records this screen's simple class name in ApplicationClass.currentScreen and resets
        // menuLaunched to false.
        ApplicationClass.currentScreen=this.getClass().getSimpleName();
        ApplicationClass.menuLaunched=false;

        // getExternalFilesDir(null) returns null when shared storage is unavailable, and this line
        // would then throw.
        appFilesPath=getExternalFilesDir(null).getAbsolutePath()+"/";

        helpButton = findViewById(R.id.help_button);
        scanButton = findViewById(R.id.scan_button);
        recoveredButton = findViewById(R.id.recovered_button);
        exitButton = findViewById(R.id.exit_button);
        rateUsButton = findViewById(R.id.rate_us_button);
        moreAppsButton = findViewById(R.id.more_apps_button);

        helpButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(MenuActivity.this, HelpActivity.class);
                MenuActivity.this.startActivity(intent);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(MenuActivity.this, ScanActivity.class);
                MenuActivity.this.startActivity(intent);
            }
        });

        recoveredButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Intent intent = new Intent(MenuActivity.this, RecoveredActivity.class);
                MenuActivity.this.startActivity(intent);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });

        rateUsButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(!(PrefsHelper.getBooleanPref(getBaseContext(),"APP_RATED",false))) {
                    showRateDialog();
                } else{
                    Toast.makeText(getBaseContext(),getResources().getString(R.string.already_rated),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        moreAppsButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                new MoreAppsDialog(MenuActivity.this).show();
            }
        });


        // The package check runs after all listeners are set. When it fails, finish closes the
        // screen.
        adsEnabled= PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe",getBaseContext());
        if(!PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe",getBaseContext())){
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_privacy_policy) {
            Intent intent = new Intent(MenuActivity.this, PrivacyPolicyActivity.class);
            MenuActivity.this.startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Consent is requested first, then a new thread is started on every resume. So the copy
     * repeats each time the menu returns to the foreground and doesn't wait for the consent flow.
     */
    @Override
    protected void onResume(){
        super.onResume();
        requestConsentUpdate();

        // The shell commands block while they run, so they are kept off the main thread.
        Thread t=new Thread(new Runnable() {
            @Override
            public void run() {
                copyDataToSystem();
            }
        });

        t.start();
    }
}
