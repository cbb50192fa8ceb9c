/*
 * Shows the files of one recovered folder, taken from the FOLDER_SELECTED_PATH extra, in a
 * selectable grid, and moves the chosen files to a folder picked in a file chooser.
 * MediaGridAdapter holds the selection as position strings that index the files array.
 * onActivityResult copies each selected file on a background thread using copyFile, which deletes
 * the source afterward, then relists the folder on the main thread. A banner is set up in
 * setupAds, and an interstitial is loaded in onResume and shown when going back.
 */
package com.talridex.trashdigger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aditya.filebrowser.Constants;
import com.aditya.filebrowser.FileChooser;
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
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class SearchingImagesActivity extends AppCompatActivity {
    GridView filesGrid;
    MediaGridAdapter adapter;
    /**
     * Array positions match the adapter's grid positions, which are also the indices stored in the
     * selection.
     */
    File [] files;
    File folder;
    
    private ProgressDialog progressDialog;

    /**
     * Request code for the file chooser, matched in onActivityResult.
     */
    int pickFolderRequestCode = 31;

    AdView adView;
    LinearLayout adsContainer;
    AdRequest adRequest, interstitialRequest;
    AdSize adSize;
    /**
     * These ids are used only after PathUtils.decodeString is applied.
     */
    String adUnitId, encodedAdUnitId = "25373728361:;:3838827535396/dwr/rrc/ce", encodedInterstitialId = ":74::454331:;:3838827535396/dwr/rrc/ce" ;
    Boolean adsEnabled = true;
    InterstitialAd interstitialAd;
    /**
     * True means onResume may start a new interstitial load. A successful load with ads enabled
     * sets it false, and every later callback sets it true again, so a loaded ad that has not been
     * shown is not replaced.
     */
    boolean interstitialReady = true;
    
    String targetPath, folderPath;

    /**
     * Divides the pixel width by density to get the dp width, for example 1440 px at density 4.0
     * gives 360. It then asks for an anchored adaptive banner of that width.
     */
    private AdSize computeAdSize(){

        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    /**
     * Finishes the activity when PathUtils.isOwnPackage returns false. Otherwise it adds a hidden
     * banner whose container is sized to the adaptive height and becomes visible only once an ad
     * loads.
     */
    void setupAds(){
        
        adsEnabled = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext());
        
        if (!PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext())){ 
            finish();
        }
        
        adUnitId = PathUtils.decodeString(encodedAdUnitId);

        adsContainer = findViewById(R.id.adscontainer);
        adView = new AdView(this);
        if (adsEnabled)
        adView.setAdUnitId(adUnitId);
        else {
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");                
            finish();
        }
        adView.setVisibility(View.GONE);
        adsContainer.addView(adView);
        adRequest = new AdRequest.Builder()
            .build();

        adSize = computeAdSize();
        // The container must use RelativeLayout parameters, or this cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)adsContainer.getLayoutParams();
        params.height = adSize.getHeightInPixels(this);
        adsContainer.setLayoutParams(params);

        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adView.setVisibility(View.GONE);
            }

        });

        if (adsEnabled) adView.loadAd(adRequest); else {
            finish();
           
        }
        
        
    }

    /**
     * Gets the launch intent of one specific file manager package. If that package is not
     * installed, the intent is null and the menu item does nothing. Otherwise the action is
     * changed and the current folder is passed as the start path.
     */
    void openInFileManager(){
        Intent myFilesIntent = getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
        if (myFilesIntent == null) return;
        myFilesIntent.setAction("samsung.myfiles.intent.action.LAUNCH_MY_FILES");
        myFilesIntent.putExtra("samsung.myfiles.intent.extra.START_PATH",folder.getAbsolutePath());
        startActivity(myFilesIntent);
    }
    
    /**
     * Shows a cancelable spinner naming the app's external files directory plus "/TrashDigger/".
     * The dialog is not stored in a field, so only the user cancelling it closes it.
     */
    void showSaveDialog (){
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.msg_location)+getExternalFilesDir(null)+"/TrashDigger/");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(true);
        progress.show();
    }

    /**
     * try-with-resources closes both streams before the source is deleted. If opening or
     * transferring throws, the exception propagates and the source is kept. FileOutputStream
     * truncates any existing target, and the boolean returned by delete is ignored.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        
        Handler handler = new Handler();
        
        if (requestCode == pickFolderRequestCode) {
            // A chooser that returns no data leaves the selection and files untouched.
            if (null == data) return;
            if (resultCode == Activity.RESULT_OK) {
                // The uri path gets a trailing slash here, and another one is added when the
                // target is built, so "/sdcard/out" becomes "/sdcard/out//photo.jpg".
                targetPath = data.getData().getPath()+"/";
                ArrayList<String> selectedIndices = adapter.getSelected();
                // A one-element array lets the worker thread set the flag from inside the
                // anonymous class. A failed file does not stop the loop over the rest.
                boolean[] failed = {false};
                Thread thread = new Thread(new Runnable() {
                    public void run(){
                        for (int i = 0; i < selectedIndices.size (); i ++){
                            try {
                                // Each selection entry is a position string such as "3", parsed
                                // back into an index into files.
                                String fileName = files [Integer.parseInt(selectedIndices.get(i))].getAbsolutePath();
                                fileName = fileName.substring(fileName.lastIndexOf("/")+1);
                                File target = new File (targetPath + "/" + fileName);
              
                                copyFile(files [Integer.parseInt(selectedIndices.get(i))], target);
                            } catch (IOException ex){
                                ex.printStackTrace();
                                failed[0] = true;
              
                            }
                        }
                        
                        // The handler was created on the main thread in onActivityResult, so this
                        // toast and grid refresh run there.
                        handler.post(new Runnable() {
                            public void run(){
                                // One toast covers the whole batch: it reports failure if any file
                                // failed.
                                Toast.makeText(SearchingImagesActivity.this, getResources().getString(failed[0] ? R.string.copy_failed_message : R.string.copy_done_message), Toast.LENGTH_LONG).show();
                                
                                // The moved files have left this folder, so it is listed again and the
                                // old positions are unticked.
                                adapter.clearSelection();
                                files = folder.listFiles();
                                adapter.setFiles(files);
                            }
                        });
                    }
                });
                
                thread.start();
            }
        }
        
       
    }
    
    @Override
    public void onBackPressed(){
        // Shows a loaded interstitial and then goes straight on with the normal back action.
        if (interstitialAd != null){
            interstitialAd.show(this);
        }
        
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_images);
        
        // Prepared as non-cancelable, but this file never shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait_restore_msg));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        
        
        adsEnabled = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext());
        
        setupAds();
        
        Intent intent = getIntent();
        folderPath = intent.getStringExtra("FOLDER_SELECTED_PATH");
        filesGrid = findViewById (R.id.folders_list);
        adapter = new MediaGridAdapter(this, null);
        filesGrid.setAdapter(adapter);
        folder = new File (folderPath);
        files = folder.listFiles();
        adapter.setFiles(files);
        filesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checkbox in the tapped cell decides whether to select or deselect. The
                // adapter stores the position as a string, which matches what onActivityResult
                // parses.
                CheckBox c = view.findViewById(R.id.select_check_box);
                if (!c.isChecked()){
                    adapter.select(Integer.toString(position));
                    c.setChecked(true);
                } else {
                    adapter.deselect (Integer.toString(position));
                    c.setChecked(false);
                }
            }
        });
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searching_images_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The save dialog opens before the chooser, which allows picking a single destination
        // folder and reports back through onActivityResult with pickFolderRequestCode.
        if (id == R.id.action_item_save) {
            showSaveDialog ();
            Intent intent = new Intent(getApplicationContext(), FileChooser.class);
            intent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
            startActivityForResult(intent, pickFolderRequestCode);
            return true;
        }
        
        if (id == R.id.action_item_open_folder){
            openInFileManager ();
            return true;
        }
        
        if (id == R.id.action_item_select_all){
            adapter.selectAll ();
            return true;
        }
        
        if (id == R.id.action_item_unselect_all){
            adapter.clearSelection ();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Up navigation goes through onBackPressed, so the interstitial is offered there as well.
     */
    @Override
    public boolean onSupportNavigateUp (){
        onBackPressed ();
        return true;
    }
    
    @Override
    protected void onResume (){
        super.onResume();
        
        // A new request is built on every resume. A load starts only while interstitialReady is
        // true.
        interstitialRequest = new AdRequest.Builder().build();
    
        if (interstitialReady){
        if (adsEnabled)
            InterstitialAd.load(this, PathUtils.decodeString(encodedInterstitialId), interstitialRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitial_Ad) {
                        // The interstitial ad loaded.
                        interstitialAd = interstitial_Ad;
                        interstitialReady = false;
                        // Set a FullScreenContentCallback.
                        interstitialAd.setFullScreenContentCallback(
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d("Interstitial", "Ad dismissed fullscreen content.");
                                    interstitialAd = null;
                                    interstitialReady = true;
                                }
                                
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.e("Interstitial", "Ad failed to show fullscreen content.");
                                    interstitialAd = null;
                                    interstitialReady = true;
                                }
                                
                                @Override
                                public void onAdImpression() {
                                    Log.d("Interstitial", "Ad recorded an impression.");
                                    // Impression, show and click reset the flag so the next
                                    // onResume can load another ad. Only dismissal and failure
                                    // also clear interstitialAd, so onBackPressed no longer shows
                                    // that ad.
                                    interstitialReady = true;
                                }
                                
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Log.d("Interstitial", "Ad showed fullscreen content.");
                                    interstitialReady = true;
                                }
                                
                                @Override
                                public void onAdClicked() {
                                    Log.d("Interstitial", "Ad was clicked.");
                                    interstitialReady = true;
                                }
                            });
                        }
                    
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                        interstitialAd = null;
                        interstitialReady = true;
                    }
                });
                else
                    InterstitialAd.load(this, "ca-app-pub-3940256099942544/1033173712", interstitialRequest,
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
