/*
 * Shows the image files found in one folder as a grid, lets the user tick images, and copies the
 * ticked ones into a RestoredPictures folder. It also runs a banner ad, an interstitial ad and a
 * rate prompt. onCreate reads the folder path and builds the progress dialog and the adapter. The
 * save action shows the spinner and runs restoreInBackground on a single-thread executor. That
 * calls restoreImages and posts the result through a main-looper Handler. restoreImages maps
 * selected grid positions through ScanData.filesByFolder and writes each picture with
 * saveBitmapAsPng on API 29+, or with copyFile plus a MediaStore row on older versions. onResume
 * loads an interstitial, and onBackPressed shows it once enough back presses have been counted.
 */
package com.talridex.trashdigger;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ratingdialog.RatingDialog;
import ratingdialog.RatingDialogListener;

public class BasicScanResultActivity extends AppCompatActivity {

    /**
     * Folder key from the launching intent. The adapter receives it, and restoreImages uses it as
     * the key into ScanData.filesByFolder, so both must agree on the same string.
     */
    String folderPath;
    GridView imageGrid;
    FileListAdapter imageAdapter;
    /**
     * activateRate is refreshed on each menu preparation. appRated is reread from the APP_RATED
     * preference each time rateApp runs.
     */
    Boolean activateRate, appRated;
    AdView adView;
    LinearLayout adContainer;
    AdRequest bannerAdRequest, interstitialAdRequest;
    MenuItem rateUsMenuItem, startStopScanMenuItem;
    /**
     * Turned into the banner ad unit id by PathUtils.decodeString in loadBannerAd. The
     * interstitial code below is decoded the same way in onResume.
     */
    String encryptedBannerCode = "632797;::31:;:3838827535396/dwr/rrc/ce";
    String adUnitId, encryptedInterstitialCode = ":74::454331:;:3838827535396/dwr/rrc/ce";
    AdSize adSize;
    /**
     * Set from the PathUtils.isOwnPackage check in onCreate and again in loadBannerAd. When false,
     * the screen calls finish, and onResume takes the second interstitial branch.
     */
    Boolean adsEnabled=true;
    InterstitialAd interstitialAd;
    /**
     * interstitialCounter counts back presses since the last shown interstitial, across visits to
     * this screen. With interval 2 the ad shows on the third press, or on the first later press
     * that finds an ad loaded.
     */
    static int interstitialCounter = 0;
    /**
     * Number of counted back presses needed before a loaded interstitial may be shown.
     */
    int interstitialInterval=2;
    /**
     * Built once in onCreate. It is shown by the save action and dismissed either by
     * showRecoveredDialog or by the failure path of restoreInBackground.
     */
    private ProgressDialog progressDialog;

    /**
     * Gates the interstitial request in onResume. A successful load clears it, so later resumes
     * don't request a second ad while one is held. Each full-screen callback or a failed load sets
     * it again.
     */
    boolean interstitialReady=true;

    /**
     * Converts the display width from pixels to density-independent units for the adaptive banner.
     * For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392.
     */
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
     * Runs on the main thread after a restore finishes. It closes the spinner first, then shows an
     * alert whose single button only dismisses it.
     */
    private void showRecoveredDialog() {
        progressDialog.dismiss();
        AlertDialog alertDialog = new AlertDialog.Builder(BasicScanResultActivity.this).create();
        alertDialog.setTitle(getResources().getString(R.string.title_recover));
        alertDialog.setMessage(getResources().getString(R.string.msg_recover));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok_recover),
                new DismissDialogListener());

        alertDialog.show();
    }

    /**
     * Runs on the executor thread. Success posts the dialog back to the main thread; on an
     * exception the stack trace is logged and the spinner is dismissed.
     */
    private void restoreInBackground(Handler handler){
        try{
            restoreImages();

            // Dialogs must be touched on the main thread, so the result is posted rather than
            // shown here. restoreImages catches IOException per file, so this success path also
            // runs when some files failed. Only other exceptions, such as a bad index or a name
            // without a dot, reach the catch below.
            handler.post(()->{showRecoveredDialog();});
        } catch (Exception e){
            e.printStackTrace();
            handler.post(()->progressDialog.dismiss());
        }
    }

    /**
     * Writes the bitmap as PNG into Pictures/subFolder. On API 29+ a MediaStore row is inserted
     * first and the stream is opened on its URI. Below that, fileName + ".png" is written directly
     * and handed to the media scanner. Returns a content URI or a file URI, and throws IOException
     * if the picture could not be decoded, the row cannot be created or compression fails.
     */
    private Uri saveBitmapAsPng(Context context, Bitmap bitmap, String subFolder, String fileName) throws IOException {
        OutputStream fos = null;
        Uri uri = null;
        File targetFile = null;

        // BitmapFactory.decodeFile returns null for files it can't decode. Checking here fails
        // before any MediaStore row or file is created.
        if(bitmap==null){
            throw new IOException("Failed to decode bitmap.");
        }

        try{
            // restoreImages calls this method only when SDK_INT is at least 29, so from that
            // caller the MediaStore branch is the one taken.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                // API level 29+ has access to MediaStore
                final ContentResolver resolver = context.getContentResolver();
                final ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                        + File.separator + subFolder);

                // Add an empty entry to the MediaStore, we will fill in the data after we
                // have the destination file descriptor
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                // insert returns null when the row can't be created. In that case there is no
                // stream to write to, so the method stops with an IOException.
                if(uri!=null){
                    fos = resolver.openOutputStream(uri);
                }else{
                    throw new IOException("Failed to create new MediaStore record.");
                }
            }else{
                // older devices, use the traditional filesystem
                final File imageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString() + File.separator + subFolder);

                // mkdir creates only the last directory level, so the public Pictures directory
                // must already exist. If the folder can't be made, the FileOutputStream
                // constructor throws instead.
                if (!imageDir.exists())
                    imageDir.mkdir();

                targetFile = new File(imageDir, fileName + ".png");
                fos = new FileOutputStream(targetFile);
            }

            // PNG is lossless, so the quality value 100 has no effect. A false return means
            // nothing usable was written.
            if(!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos) ){
                throw new IOException("Failed to save bitmap.");
            }

            fos.flush();
        }finally {
            // Closing in finally runs even when compress or flush throws, so the stream is
            // released before the IOException propagates.
            if(fos!=null){fos.close();}
        }

        // targetFile is only set on the pre-29 branch. So only that branch triggers a media scan
        // and returns a file URI, while the MediaStore branch returns the content URI from insert.
        if(targetFile!=null) {
            // Let the media scanner index the new file
            MediaScannerConnection.scanFile(context, new String[]{targetFile.toString()},
                    null, null);
            uri = Uri.fromFile(targetFile);
        }
        return uri;
    }

    /**
     * Adds a new AdView to adscontainer, sizes the container to the adaptive banner height and
     * requests a banner. The view stays GONE until a load succeeds and returns to GONE on failure.
     * When the package check fails, finish does not end this method, so the view is still built
     * and added before the activity closes. No request is sent in that case.
     */
    void loadBannerAd(){

        adsEnabled= PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe",getBaseContext());

        if(!PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe",getBaseContext())){
            finish();
        }

        adUnitId= PathUtils.decodeString(encryptedBannerCode);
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

        bannerAdRequest = new AdRequest.Builder().build();

        adSize = createAdSize();
        // The cast requires adscontainer to sit inside a RelativeLayout. The height is set before
        // any ad arrives, so the banner space is reserved even while the view is GONE.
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
            public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError adError) {
                adView.setVisibility(View.GONE);
            }
        });

        if(adsEnabled) {
            adView.loadAd(bannerAdRequest);
        }else{
            finish();
        }
    }

    /**
     * Rereads APP_RATED at call time. On any API above Honeycomb it shows the custom rating
     * dialog, whose listener stores APP_RATED. Older devices open the store listing directly,
     * trying the market: scheme first and falling back to the web page when no app handles that
     * scheme.
     */
    void rateApp(){
        appRated=PrefsHelper.getBooleanPref(getBaseContext(), "APP_RATED", false);

        if(appRated){
            Toast.makeText(BasicScanResultActivity.this,getString(R.string.already_rated),
                    Toast.LENGTH_LONG).show();
        }else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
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

                                if (dialogAction.toString() != "DISMISSED_WITH_CROSS") {
                                    PrefsHelper.putBooleanPref(getBaseContext(), "APP_RATED", true);
                                }
                            }

                            // The listener type is Parcelable, so these two methods are required.
                            // The listener holds no state, so nothing is written.
                            @Override
                            public int describeContents() {
                                return 0;
                            }

                            @Override
                            public void writeToParcel(Parcel dest, int flags) {

                            }
                        })
                        .build().show(getFragmentManager(), "custom-dialog");
            } else {
                final String appPackageName = this.getPackageName();

                try {

                    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        }
    }

    /**
     * Handles the adapter's selected positions in list order and writes into RestoredPictures at
     * the external storage root, creating that folder if it is missing. An IOException for one
     * image is logged inside the loop, so the remaining images are still processed and the caller
     * sees no error for it.
     */
    void restoreImages(){
        ArrayList<String> imgsSel = imageAdapter.getSelected();

        String restoredPath=Environment.getExternalStorageDirectory().getPath()+
                "/RestoredPictures/";

        File restoredDestination = new File(restoredPath);
        // mkdir creates a single level, which is enough because the external storage root already
        // exists.
        if(!restoredDestination.exists()){
            restoredDestination.mkdir();
        }

        for(int i=0;i<imgsSel.size();i++){

            // The adapter keeps selected positions as strings. They are parsed back into indexes
            // for ScanData.filesByFolder under folderPath.
            File imgFile = ScanData.filesByFolder.get(folderPath).get(Integer.parseInt(
                    imgsSel.get(i)));

            // On API 29+ every picture is decoded and re-encoded as PNG through MediaStore under
            // Pictures, with the original file name as display name. Older versions copy the bytes
            // unchanged.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                try{
                    saveBitmapAsPng(BasicScanResultActivity.this, bitmap,
                            "/RestoredPictures/",
                            imgFile.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else{
                int posLastDot;
                String imgName, extImg;

                imgName = imgFile.getName();
                // Splits the name at the last dot. For example, "IMG_01.JPG" gives imgName
                // "IMG_01" and extImg ".jpg", and lowercasing lets the MIME checks below match. A
                // name with no dot gives -1, and substring then throws an unchecked exception that
                // ends the whole loop.
                posLastDot = imgName.lastIndexOf(".");
                extImg = imgName.substring(posLastDot).toLowerCase();
                imgName = imgName.substring(0,posLastDot);

                File restoredFile = new File(restoredPath, imgName + extImg);


                try {
                    copyFile(imgFile,restoredFile);

                    ContentResolver mCr = getContentResolver();
                    ContentValues cv = new ContentValues();

                    // Only .jpg and .png get a MIME type. Any other extension inserts a row
                    // without one.
                    if(extImg.equals(".jpg")){
                        cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                    }

                    if(extImg.equals(".png")){
                        cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                    }

                    cv.put(MediaStore.MediaColumns.TITLE, imgName);

                    // DATA holds the absolute path on these older versions, so the row points at
                    // the copied file, e.g. the RestoredPictures path plus "IMG_01.jpg".
                    cv.put(MediaStore.MediaColumns.DATA, restoredPath+imgName+extImg);
                    mCr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Copies the whole file through FileChannel.transferTo, then deletes the source, so on pre-29
     * devices a restore moves the image out of the scanned folder. try-with-resources closes both
     * streams before the delete. If opening or copying throws, the delete is skipped and the
     * source stays.
     */
    public void copyFile(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }

        src.delete();
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed runs first and finishes the screen, so a shown interstitial appears
        // over whatever screen comes next.
        super.onBackPressed();

        // Both a loaded ad and a counter at or above the interval are required. Without a loaded
        // ad every press is only counted, so the counter can grow past the interval and the first
        // press after a load shows the ad.
        if(interstitialAd!=null && interstitialCounter>=interstitialInterval){
            interstitialAd.show(BasicScanResultActivity.this);
            interstitialCounter=0;
        }else{
            interstitialCounter++;
        }
    }

    /**
     * Expects the folder path in the FOLDER_SELECTED_PATH extra, which keys both the adapter and
     * ScanData.filesByFolder. The progress dialog is created here because the restore flow shows
     * and dismisses it later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_scan_result);

        folderPath=getIntent().getStringExtra("FOLDER_SELECTED_PATH");

        adsEnabled= PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe",getBaseContext());
        // Must run after setContentView, because loadBannerAd looks up adscontainer in this
        // layout.
        loadBannerAd();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait_restore_msg));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the spinner stays up until restoreInBackground posts a dismiss on
        // success or failure.
        progressDialog.setCancelable(false);

        imageGrid = findViewById(R.id.images_list);
        View emptyView = this.findViewById(R.id.emptymessage);
        // When the adapter has no items, the grid hides itself and shows the emptymessage view
        // instead.
        imageGrid.setEmptyView(emptyView);

        imageAdapter = new FileListAdapter(this, folderPath);
        imageGrid.setAdapter(imageAdapter);

        // A tap toggles the row's checkbox and the adapter's selection together. The position is
        // stored as a string, which restoreImages later parses back into an index.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id){
                CheckBox checkBox = v.findViewById(R.id.select_check_box);

                if(!(checkBox.isChecked())) {
                    imageAdapter.select(Integer.toString(position));
                    checkBox.setChecked(true);
                } else {
                    imageAdapter.deselect(Integer.toString(position));
                    checkBox.setChecked(false);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_item_save:
                // Each save creates a new single-thread executor. The spinner is shown before the
                // task is queued, so it is already visible while files are written.
                Executor executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());
                progressDialog.show();
                executor.execute(()->restoreInBackground(handler));

                return true;

            case R.id.action_item_select_all:
                imageAdapter.selectAll();
                return true;

            case R.id.action_item_unselect_all:
                imageAdapter.clearSelection();
                return true;

            case R.id.action_item_rate_us:
                // APP_RATED is checked here and again inside rateApp. Both paths show the same
                // already-rated toast.
                if(!PrefsHelper.getBooleanPref(getBaseContext(),"APP_RATED",false)){
                    rateApp();
                } else{
                    Toast.makeText(getBaseContext(),getResources().getString(R.string.already_rated),
                            Toast.LENGTH_LONG).show();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clears and re-inflates the menu every time it is prepared. onResume triggers this through
     * invalidateOptionsMenu, so the rate item's visibility follows the current ActivateRate
     * setting.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.basic_scan_images_activity_menu, menu);

        rateUsMenuItem = menu.findItem(R.id.action_item_rate_us);
        startStopScanMenuItem = menu.findItem(R.id.action_start_stop_scan);

        activateRate = PrefsHelper.isRateActivated("ActivateRate", BasicScanResultActivity.this);

        if(activateRate){
            rateUsMenuItem.setVisible(true);
        } else{
            rateUsMenuItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds a fresh request on each resume but loads only while interstitialReady is set. In the
     * own-package branch, a loaded ad clears the flag until a full-screen callback or a failed
     * load sets it again. The other branch only stores or clears the ad and never changes the
     * flag.
     */
    @Override
    protected void onResume(){
        super.onResume();
        invalidateOptionsMenu();
        interstitialAdRequest = new AdRequest.Builder().build();

        // Load an ad.
        if(interstitialReady){
            if(adsEnabled) {
                InterstitialAd.load(this, PathUtils.decodeString(encryptedInterstitialCode), interstitialAdRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Stored for onBackPressed, which shows it once the counter allows.
                        interstitialAd = ad;
                        interstitialReady=false;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d("Interstitial", "Ad was clicked.");
                                interstitialReady=true;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d("Interstitial", "Ad dismissed fullscreen content.");
                                // With the reference cleared, onBackPressed only counts presses
                                // until onResume loads a new ad.
                                interstitialAd = null;
                                interstitialReady=true;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e("Interstitial", "Ad failed to show fullscreen content.");
                                interstitialAd = null;
                                interstitialReady=true;
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d("Interstitial", "Ad recorded an impression.");
                                interstitialReady=true;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d("Interstitial", "Ad showed fullscreen content.");
                                interstitialReady=true;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        interstitialReady=true;
                    }
                });
            }else{
                InterstitialAd.load(this,"ca-app-pub-3940256099942544/1033173712", interstitialAdRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                interstitialAd = null;
                            }
                        });
            }
        }
    }
}
