/*
 * Lets the user choose which file formats to recover and where recovered files are saved, then
 * opens SearchingFoldersActivity with those choices. On create, the format list is filled from the
 * output of an external tool run through CommandRunner on a worker thread, and the resulting
 * FormatAdapter is attached back on the main thread through a Handler. The default recovery folder
 * under the app's external files directory is prepared first, and the user can replace it through
 * a FileChooser folder pick that returns in onActivityResult. A banner ad is set up in onCreate
 * and an interstitial is loaded in onResume, and the start button shows that interstitial once
 * before leaving.
 */
package com.talridex.trashdigger;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import shell.CommandRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanOptionsActivty extends AppCompatActivity {

    ListView formatsList;
    Button startRecoveryButton, setLocationButton;
    FormatAdapter formatAdapter;
    TextView recoveryLocationHolder;

    /**
     * Both stay at -1 when the launching intent lacks the extras, and the start button forwards
     * them as strings, so a missing disk arrives downstream as "-1".
     */
    long selectedDisk = -1;
    long selectedPartition = -1;
    String recoveryDirectory;
    /**
     * Request code that onActivityResult matches to know the result came from the folder chooser
     * started by setLocationButton.
     */
    int directoryPickRequestCode = 31;
    /**
     * Created in onCreate on the main thread, so runnables posted to it from the worker thread run
     * where views may be touched.
     */
    Handler handler;

    /**
     * One map per parsed tool line, with keys FORMAT_ORDER, FORMAT_EXTENTION_NAME,
     * FORMAT_EXTENTION_HINT and FORMAT_ENABLED, shared with FormatAdapter.
     */
    ArrayList<HashMap<String, String>> formats;

    //ADS
    AdView bannerAdView;
    LinearLayout adContainer;
    AdRequest bannerAdRequest;
    AdRequest interstitialAdRequest;
    InterstitialAd interstitialAd;
    AdSize adSize;
    /**
     * Ad unit ids are stored encoded and only become usable after PathUtils.decodeString, in
     * setupBannerAd and onResume.
     */
    String encryptedBannerAdUnitId = "3374;;299;1:;:3838827535396/dwr/rrc/ce";
    String encryptedInterstitialAdUnitId = ":74::454331:;:3838827535396/dwr/rrc/ce";
    String bannerAdUnitId;
    Boolean adsEnabled = true;
    /**
     * Limits the interstitial to one showing per activity instance, checked by the start button.
     */
    Boolean interstitialShown = false;
    /**
     * Gate for loading an interstitial in onResume: set false once one loads and back to true by
     * the load failure or the full-screen callbacks.
     */
    boolean canShowInterstitial = true;

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to density-independent units, truncating, e.g.
        // 1080 px at density 2.75 gives 392.7, cast to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs synchronously and blocks on the tool's output, so onCreate calls it only from its
     * worker thread; each call replaces formats with a new list.
     */
    public void loadFormats() {
        formats = new ArrayList<>();
        String command = ScanActivity.basePath + " vwdpuribzrkv2";
        List<String> lines = CommandRunner.cmd(command).exec().getOut();
        String line;

        for (int primaryIndex = 0; primaryIndex < lines.size(); primaryIndex++) {
             line = lines.get(primaryIndex);

            HashMap<String, String> format = new HashMap<>();

            // Lines without "--" are skipped. For a line like "3-jpg -- JPEG image", parts[0] is
            // "3-jpg " and parts[1] is " JPEG image".
            String parts[] = line.split("--");
            if(parts.length<2){
               continue;
            }

            // The part before "--" must contain a "-" so index 1 exists; the extension name is
            // upper-cased, so "3-jpg" yields "JPEG" only in the hint and "JPG" as the name.
            String metaNameList[] = parts[0].split("-");
            String extensionName = metaNameList[1].trim().toUpperCase();
            // The order is the digits of the first "-"-separated piece, so "12-mp4" gives "12".
            String order = metaNameList[0].replaceAll("[^0-9]", "");
            String extensionHint = parts[1].trim();

            format.put("FORMAT_ORDER", order);
            format.put("FORMAT_EXTENTION_NAME", extensionName);
            format.put("FORMAT_EXTENTION_HINT", extensionHint);
            // Every format starts out not selected; the start button refuses to continue until the
            // adapter's joined selection is non-empty.
            format.put("FORMAT_ENABLED", "FORMAT_ENABLED_NON");

            formats.add(format);
        }
    }

    Thread deleteRecursively(File file) {
        // Deletion runs off the UI thread. Each recursive call starts its own thread, which is
        // returned, and a directory waits for its children's threads before it is deleted.
        Thread thread = new Thread() {
            public void run() {
                if (file.isDirectory()) {
                    File[] child = file.listFiles();
                    // listFiles returns null when the directory cannot be read, in which case
                    // neither its children nor the directory itself are deleted.
                    if (child == null)
                        return;
                    for (File f : child)
                        try {
                            // Joining makes this thread wait until the child subtree is gone; if
                            // interrupted, the rest of the children and this directory are left in
                            // place.
                            deleteRecursively(f).join();
                        } catch (InterruptedException e) {
                            return;
                        }
                }

                // Runs after the children are removed because File.delete fails on a non-empty
                // directory.
                file.delete();
            }
        };
        thread.start();
        return thread;
    }

    /**
     * Returns the path of external SD card.
     *
     * @return null if external sd card doesn't exist otherwise
     * returns the path of external sd card
     */
    public String findExternalSdCardPath() {
        // store external storage path
        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Keeps only the first non-empty path segment, e.g. "/storage/emulated/0" splits into "",
        // "storage", "emulated", "0" and gives "/storage".
        String[] split = externalStoragePath.split("/");
        String mainPath = "/";
        for (String s : split) {
            if (s.trim().length() > 0) {
                mainPath = "/" + s;
                break;
            }
        }
        File mainFile = new File(mainPath);
        if (mainFile.exists()) {
            File[] paths = mainFile.listFiles();
            if (paths == null)
                return null;
            // Returns the first sibling under that top folder, other than the external storage
            // path itself, whose path contains "sdcard" in any case or, from Lollipop on, that
            // Environment reports as removable; listing order decides which wins.
            for (File f : paths) {
                String path = f.getAbsolutePath();
                if (!path.equals(externalStoragePath)) {
                    if (path.toLowerCase().contains("sdcard")) {
                        return path;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            if (Environment.isExternalStorageRemovable(f)) {
                                return path;
                            }
                        } catch (RuntimeException ignored) {
                            Log.e("ERROR", "RuntimeException: " + ignored);
                        }
                    }
                }
            }
        }
        return null;

    }

    void setupBannerAd() {
        // Result of the same package check also decides the interstitial unit id in onResume; when
        // the check fails the activity finishes here and again at the end of this method.
        adsEnabled = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext());
        if (!PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext())) {
            ScanOptionsActivty.this.finish();
        }
        bannerAdUnitId = PathUtils.decodeString(encryptedBannerAdUnitId);

        adContainer = findViewById(R.id.adscontainer);
        bannerAdView = new AdView(this);
        if (adsEnabled) {
            bannerAdView.setAdUnitId(bannerAdUnitId);
        } else {
            bannerAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");     //Test ad
        }

        // Kept hidden until onAdLoaded, so a failed load never leaves an empty banner slot
        // visible.
        bannerAdView.setVisibility(View.GONE);
        adContainer.addView(bannerAdView);

        bannerAdRequest = new AdRequest.Builder().build();
        adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = adSize.getHeightInPixels(this);

        adContainer.setLayoutParams(layoutParams);

        bannerAdView.setAdSize(adSize);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                bannerAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
        if (adsEnabled)
            bannerAdView.loadAd(bannerAdRequest);
        else
            finish();       //Close when ads are disabled
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == directoryPickRequestCode) {
            if (data != null && resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // The chooser's returned Uri path is used directly as a file path and only
                // accepted if it is an existing directory; a trailing "/" is appended so later
                // code can concatenate file names.
                String checkingFolder = uri.getPath();
                File selectedFolder = new File(checkingFolder);
                if (selectedFolder.isDirectory()) {
                    recoveryDirectory = uri.getPath() + "/";
                    recoveryLocationHolder.setText(recoveryDirectory);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.invalid_directory_message), Toast.LENGTH_LONG).show();

                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_options_activty);

        //ADS
        adsEnabled=PathUtils.isOwnPackage( "tgiikfjuctv0urrchhwvuvcgti0oqe",getBaseContext());

        //ADS
        setupBannerAd();
        //Read extras
        Intent sourceIntent = getIntent();
        // Read as longs here but forwarded as strings by the start button.
        selectedDisk = sourceIntent.getLongExtra("SELECTED_DISK", -1);
        selectedPartition = sourceIntent.getLongExtra("SELECTED_PARTITION", -1);

        formatsList = findViewById(R.id.formats_list);
        setLocationButton = findViewById(R.id.set_recovery_location_button);
        recoveryLocationHolder = findViewById(R.id.recovery_location_holder);
        startRecoveryButton = findViewById(R.id.start_recovery_button);

        // A fresh session always starts from this default folder: if it exists it is deleted in
        // the background with all its contents, and if it does not it is created.
        recoveryDirectory = getExternalFilesDir(null).getAbsolutePath() + "/TrashDiggerRecovered/";
        File rootDirectory = new File(recoveryDirectory);
        if (!rootDirectory.exists())
            rootDirectory.mkdir();
        else {
            deleteRecursively(rootDirectory);
        }
        recoveryLocationHolder.setText(recoveryDirectory);

        setLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FileChooser.class);
                intent.putExtra("SELECTION_MODE", Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal());
                // The chooser library's storage root is set from findExternalSdCardPath with an
                // extra leading "/" before the chooser is started.
                Constants.externalStorageRoot = new File("/" + findExternalSdCardPath());

                startActivityForResult(intent, directoryPickRequestCode);
                Toast.makeText(ScanOptionsActivty.this, getString(R.string.folder_selection_hint), Toast.LENGTH_LONG).show();
            }
        });

        startRecoveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formats still loading, or an empty joined string, mean no format is selected, so
                // recovery does not start.
                if (formatAdapter == null || formatAdapter.joinSelectedOrders().length() == 0)
                    Toast.makeText(ScanOptionsActivty.this, getString(R.string.select_format_msg), Toast.LENGTH_LONG).show();
                else {
                    Intent intent = new Intent(ScanOptionsActivty.this, SearchingFoldersActivity.class);
                    intent.putExtra("SELECTED_DISK", Long.toString(selectedDisk));
                    intent.putExtra("SELECTED_PARTITION", Long.toString(selectedPartition));
                    intent.putExtra("SELECTED_FORMATS", formatAdapter.joinSelectedOrders());
                    intent.putExtra("SELECTED_DIRECTORY", recoveryDirectory);
                    // The chosen folder is also saved to preferences under SAVING_DIRECTORY,
                    // separate from the intent extra.
                    PrefsHelper.putStringPref(ScanOptionsActivty.this, "SAVING_DIRECTORY", recoveryDirectory);

                    //Show Interstitial
                    if (interstitialAd != null && interstitialShown == false) {
                        interstitialAd.show(ScanOptionsActivty.this);
                        interstitialShown = true;
                    }
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so returning from the
                    // search does not come back here.
                    ScanOptionsActivty.this.finish();
                }
            }
        });
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                        // Runs the external tool off the main thread; the adapter is built on this
                        // thread too, and only setAdapter is posted back.
                        loadFormats();

                        formatAdapter = new FormatAdapter(ScanOptionsActivty.this, formats);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                formatsList.setAdapter(formatAdapter);
                            }
                        });
            }
        }).

                start();

        formatsList.setOnItemClickListener(new
                                                   AdapterView.OnItemClickListener() {
                                                       @Override
                                                       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                           // Item clicks can only happen once the list has
                                                           // rows, which is after the posted setAdapter, so
                                                           // formatAdapter is set by then.
                                                           formatAdapter.toggleEnabled(position);
                                                       }
                                                   }
        );

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new request is built on every resume, but it is only used when canShowInterstitial
        // allows a load.
        interstitialAdRequest = new AdRequest.Builder().build();

        if (canShowInterstitial) {
            if (adsEnabled) {
                InterstitialAd.load(
                        this,
                        PathUtils.decodeString(encryptedInterstitialAdUnitId),
                        interstitialAdRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd temInterstitialAd) {
                                interstitialAd = temInterstitialAd;
                                // Blocks further loads on later resumes while this ad is held; the
                                // full-screen callbacks below reopen the gate.
                                canShowInterstitial = false;
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        Log.d("Interstitial", "Ad was clicked.");
                                        canShowInterstitial = true;
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        // Set the ad reference to null so you don't show the ad a second time.
                                        Log.d("Interstitial", "Ad dismissed fullscreen content.");
                                        // Clearing the reference also makes the start button's
                                        // null check skip showing it again.
                                        interstitialAd = null;
                                        canShowInterstitial = true;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e("Interstitial", "Ad failed to show fullscreen content.");
                                        interstitialAd = null;
                                        canShowInterstitial = true;
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when an impression is recorded for an ad.
                                        Log.d("Interstitial", "Ad recorded an impression.");
                                        canShowInterstitial = true;
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d("Interstitial", "Ad showed fullscreen content.");
                                        canShowInterstitial = true;
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // On failure the gate reopens so the next onResume retries the
                                // load.
                                interstitialAd = null;
                                canShowInterstitial = true;
                            }
                        });
            } else {
                // This branch never touches canShowInterstitial, so a load is attempted on every
                // resume while the gate stays true.
                InterstitialAd.load(
                        this,
                        "ca-app-pub-3940256099942544/1033173712",
                        interstitialAdRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd temInterstitialAd) {
                                interstitialAd = temInterstitialAd;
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
