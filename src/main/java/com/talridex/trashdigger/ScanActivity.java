/*
 * Lists disk entries, lets the user pick a disk and then one of its partitions, and starts either
 * a basic or an advanced folder scan. Disk and partition rows come from running the shell command
 * at basePath through CommandRunner on a background thread. Each output line is parsed into a map,
 * and a PartitionAdapter is posted back to the UI thread through a Handler. The basic scan goes
 * through the storage permission check in requestStoragePermission. On Android 11 and later the
 * advanced scan first opens one document-tree picker per storage volume and folder, and waits in
 * onActivityResult until every result has come back, while a banner and a one-time interstitial ad
 * load alongside and ScanData static flags carry scan state to the next screens.
 */
package com.talridex.trashdigger;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shell.CommandRunner;

public class ScanActivity extends AppCompatActivity {

    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult below
     * does not compare against it, so any permission result reaching this activity is handled the
     * same way.
     */
    public static int permissionRequestCode = 39;
    Handler handler;

    String adUnitId;
    AdView adView;
    AdRequest adRequest;
    AdSize adSize;
    LinearLayout adContainer;

    InterstitialAd interstitialAd;
    AdRequest interstitialRequest;
    /**
     * True while no interstitial is held and a new one may be loaded in onResume. It is set false
     * once an ad loads and back to true when that ad is dismissed, fails to show or fails to load,
     * so later resumes do not start another load while one ad is waiting.
     */
    boolean interstitialReady = true;

    ListView diskList;
    PartitionAdapter diskAdapter;
    TextView emptyText;
    Button basicScanButton;
    Button advancedScanButton;
    ProgressBar loadingBar;
    ArrayList<HashMap<String, String>> disks;
    /**
     * Set in onResume right after the loader thread starts, not when it finishes, so later resumes
     * never rerun loadDiskList and never overwrite a partition list the user has already opened.
     */
    boolean dataLoaded = false;
    /**
     * Limits the interstitial to one showing per activity instance, shared by both scan buttons
     * and list taps.
     */
    boolean interstitialShown = false;
    /**
     * Negative values mean nothing is chosen yet. The first list tap stores a disk id here and
     * switches the list to that disk's partitions, and the next tap is then read as a partition
     * choice.
     */
    long selectedDisk = -103;
    long selectedPartition = -103;

    // Encoded ad unit ids
    String adUnitIdEncoded = "25;4:4:28;1:;:3838827535396/dwr/rrc/ce";
    /**
     * Both encoded ids are turned into usable ad unit ids by PathUtils.decodeString just before
     * use.
     */
    String interstitialAdUnitIdEncoded = ":74::454331:;:3838827535396/dwr/rrc/ce";

    public static String basePath;

    Boolean adsEnabled = true;

    // SCOPED PERMISSION
    int treeRequestCode = 3534;
    /**
     * The advanced scan opens volumes × folders tree pickers at once and stores that product here.
     * receivedTreeGrants counts every result returned under treeRequestCode, granted or cancelled,
     * and is reset to zero when navigation fires.
     */
    int expectedTreeGrants = 0;
    int receivedTreeGrants = 0;

    /**
     * Holds tree paths in URL-encoded form (%2F is an encoded slash) that PathUtils.buildTreeUri
     * combines with each storage volume. The advanced scan requests a tree grant for each entry,
     * so adding a folder here adds one picker per volume.
     */
    ArrayList<String> excludedFolders = new ArrayList<String>();

    /**
     * Computes an anchored adaptive banner size from the default display width in dp; for example
     * 1080 pixels at density 2.625 gives 411 dp after truncation.
     */
    private AdSize adaptiveAdSize() {
        final Display display = getWindowManager().getDefaultDisplay();
        final DisplayMetrics devicemetrics = new DisplayMetrics();
        display.getMetrics(devicemetrics);

        // Get the density scale of the device's primary display.
        final float density = devicemetrics.density;

        // Get the display width in pixels.
        final int width_pixels = devicemetrics.widthPixels;

        // Convert the width in pixels to DP.
        final int width_dp = (int)(width_pixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, width_dp);
    }

    /**
     * Recomputes adsEnabled from the package check and finishes the activity if that check fails.
     * Otherwise it loads the decoded banner unit into a hidden AdView, which becomes visible only
     * after a successful load and is hidden again on failure.
     */
    void initBannerAd() {
        adsEnabled = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext());
        if(!PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext())){
            finish();
        }
        adUnitId = PathUtils.decodeString(adUnitIdEncoded);

        adContainer = findViewById(R.id.adscontainer);
        adView = new AdView(this);

        if(adsEnabled){
            adView.setAdUnitId(adUnitId);
        }
        else {
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            finish();
        }
        adView.setVisibility(View.GONE);
        adContainer.addView(adView);

        // Initialize request builder.
        adRequest = new AdRequest.Builder().build();
        adSize = adaptiveAdSize();
        // The container's layout params are cast to RelativeLayout.LayoutParams, so the container
        // must sit in a RelativeLayout. Its height is fixed to the ad height now so the space is
        // reserved before the ad arrives.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)adContainer.getLayoutParams();
        params.height = adSize.getHeightInPixels(this);
        adContainer.setLayoutParams(params);
        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError i) {
                adView.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        if(adsEnabled){
            adView.loadAd(adRequest);
        }
        else {
            finish();
        }
    }

    /**
     * Runs the base command and turns each output line with at least three dash-separated fields
     * into a map of ORDER, DISK_LOCATION and DISK_SIZE. For example "#0-Disk sda-64 GB" yields
     * ORDER "0", DISK_LOCATION "sda" and DISK_SIZE "64 GB". It runs off the UI thread from
     * onResume and replaces the disks field.
     */
    public void loadDiskList(){
        disks = new ArrayList<>();
        List<String> result = CommandRunner.cmd(basePath).exec().getOut();
        for ( int i =0 ;i<result.size();i++){
            String line = result.get(i);
            Log.d("RESULT", "--- " + line );
            String[] fields =  line.split("-");
            if(fields.length >= 3) {
                HashMap<String, String> hm = new HashMap<String, String>();
                String disk_order = fields[0].replaceAll("[^0-9]", "");
                hm.put("ORDER", disk_order);
                hm.put("DISK_LOCATION", fields[1].replace("Disk ", ""));
                hm.put("DISK_SIZE", fields[2]);
                // Inserting at the parsed order keeps list position equal to disk order, but
                // orders must arrive as 0, 1, 2 in turn. An order above the current list size
                // throws IndexOutOfBoundsException, and a first field with no digits makes
                // parseInt throw.
                disks.add(Integer.parseInt(disk_order), hm);
            }
        }
    }

    /**
     * Replaces disks with the partitions of one disk, found by running the base command with an
     * info flag and the encoded disk order. Only output lines containing "Order" are parsed; every
     * other line is skipped.
     */
    public void loadPartitions(long selected_disk_order){
        disks = new ArrayList<>();

        String order = PathUtils.encodeString(""+selected_disk_order);
        String infoFlag = "uhepxqbnvlg2";
        String strCmd = basePath + " " + infoFlag + " " + order;
        List<String> result = CommandRunner.cmd(strCmd).exec().getOut();

        for ( int i =0 ;i<result.size();i++){
            String line = result.get(i);
            if(!line.contains("Order"))
                continue;
            HashMap<String, String> hm = new HashMap<String, String>();

            // Example: "Order: 2--Size: 12 GB--Label: data" gives ORDER "2", DISK_SIZE " 12 GB"
            // and DISK_LOCATION " data"; the values keep the space after each colon, and the entry
            // passes the filter below.
            String[] fields =  line.split("--");

            String disk_order = "0";
            // Defaults to "KB" so a line without a Size: field fails the size test below and is
            // dropped.
            String disk_size = "KB";
            // A line without a Label: field keeps an empty label.
            hm.put("DISK_LOCATION", "");

            for( int i2 =0;i2<fields.length;i2++){
                if(fields[i2].contains("Order:")) {
                    disk_order = fields[i2].replaceAll("[^0-9]", "");
                    hm.put("ORDER", disk_order);
                }
                if(fields[i2].contains("Size:")) {
                    disk_size = fields[i2].replace("Size:", "");
                    hm.put("DISK_SIZE", fields[i2].replace("Size:", ""));
                }
                if(fields[i2].contains("Label:")) {
                    hm.put("DISK_LOCATION", fields[i2].replace("Label:", ""));
                }
            }
            // Keeps only entries not labelled as a whole disk, with a non-empty numeric order, and
            // whose size text contains neither "MB" nor "KB" (the test is case-sensitive).
            if(!hm.get("DISK_LOCATION").contains("Whole disk") && !disk_order.equals("") && !disk_size.contains("MB") && !disk_size.contains("KB"))
                disks.add(hm);
        }
    }

    /**
     * Opens the basic folder results screen and records ALREADY_GRANTED_PERM; does nothing when
     * passed false, though both calls here pass true.
     */
    public void navigateToResults(boolean permissionGranted){
        if (permissionGranted){

            Intent i = new Intent(this, BasicScanFolderResultActivity.class);
            PrefsHelper.putBooleanBoxedPref("ALREADY_GRANTED_PERM", true, this);

            startActivity(i);
            finish();
        }
    }

    /**
     * On Android 6 and later, asks for WRITE_EXTERNAL_STORAGE when it is missing, and the answer
     * arrives in onRequestPermissionsResult; a result argument of 1 suppresses the request, and
     * both rationale branches ask the same way. When permission is already held, or below Android
     * 6, it opens the results screen at once. On Android 11 and later it waits while
     * ScanData.scanDone is false, leaving navigation to onActivityResult after the tree pickers
     * return.
     */
    void requestStoragePermission(Activity activity, int result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    if (result == 1){
                        return;
                    }
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                }
                else {

                    if (result == 1){
                        return;
                    }

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                }
            }
            else{

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!ScanData.scanDone)
                        return;

                    Intent i = new Intent(activity, BasicScanFolderResultActivity.class);
                    PrefsHelper.putBooleanBoxedPref("ALREADY_GRANTED_PERM", true, activity);

                    startActivity(i);
                    finish();
                }
                else {
                    Intent i = new Intent(activity, BasicScanFolderResultActivity.class);
                    PrefsHelper.putBooleanBoxedPref("ALREADY_GRANTED_PERM", true, activity);

                    startActivity(i);
                    finish();
                }
            }
        }
        else{
            Intent i = new Intent(activity, BasicScanFolderResultActivity.class);
            PrefsHelper.putBooleanBoxedPref("ALREADY_GRANTED_PERM", true, activity);

            startActivity(i);
            finish();
        }
    }

    /**
     * Launches the system folder picker opened at startFolder, asking for persistable read and
     * write access to the whole chosen subtree; the result returns to onActivityResult with the
     * given request code.
     */
    public void openDocumentTree(Uri startFolder, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, startFolder);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Every result under treeRequestCode counts toward the expected total, including a
        // cancelled picker, so navigation still happens once all pickers have returned. With two
        // volumes and two folders, the fourth result triggers it.
        if (requestCode == treeRequestCode) {
            receivedTreeGrants++;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                // A null intent means the picker closed without a choice; the user is told no
                // permission was granted and the count still advances.
                if (resultData == null) {
                    Toast.makeText(getBaseContext(),
                            getResources().getString(R.string.no_permission_granted),
                            Toast.LENGTH_LONG).show();
                    if (receivedTreeGrants >= expectedTreeGrants){
                        receivedTreeGrants = 0;
                        navigateToResults(true);
                    }
                    return;
                }

                // Only the read and write bits of the returned flags are passed on, because
                // takePersistableUriPermission accepts just those. The grant then lasts across
                // restarts, and the tree URI is queued in ScanData.uris for the scan.
                int takeFlags = (resultData.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                getContentResolver().takePersistableUriPermission(resultData.getData(), takeFlags);
                Uri treeUri = resultData.getData();

                ScanData.uris.add(treeUri);

                if (receivedTreeGrants >= expectedTreeGrants){
                    receivedTreeGrants = 0;
                    navigateToResults(true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Reset here so a scan screen opened from this one starts neither paused nor marked as
        // running.
        ScanData.paused = false;
        ScanData.scanRunning = false;

        boolean scopedPermissionOn = PrefsHelper.isRateActivated("ALREADY_GRANTED_PERM", this);

        excludedFolders.add("DCIM%2F.thumbnails");
        excludedFolders.add("Pictures%2F.thumbnails");

        adsEnabled = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext());
        // initBannerAd repeats the package check and may finish the activity before the views
        // below are wired.
        initBannerAd();

        MenuActivity.appFilesPath = getExternalFilesDir(null).getAbsolutePath() + "/";
       // Both loaders run this relative command path, so it must be set before onResume starts
       // loadDiskList.
       basePath = "./data/local/" + MenuActivity.appFolderName;

        diskList = findViewById(R.id.disks_list);
        emptyText = findViewById(R.id.list_empty_text);
        loadingBar = findViewById(R.id.loadingbar);

        basicScanButton = findViewById(R.id.basic_scan_button);
        advancedScanButton = findViewById(R.id.advanced_scan_button);

        // Tree grants are handled only for Android 11 and later in onActivityResult, so the
        // advanced button is hidden below that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            advancedScanButton.setVisibility(View.GONE);
        }

        basicScanButton.setOnClickListener(x -> {
            // scanDone true lets requestStoragePermission navigate at once on Android 11 and later
            // when permission is already held.
            ScanData.scanDone = true;
            requestStoragePermission(this, 0);
            if (interstitialAd != null && !interstitialShown) {
                interstitialAd.show(ScanActivity.this);
                interstitialShown = true;
            }
        });

        advancedScanButton.setOnClickListener(x -> {
            // scanDone false makes requestStoragePermission hold back on Android 11 and later, so
            // the results screen opens only after every tree picker reports back.
            ScanData.scanDone = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                StorageManager storageManager = (StorageManager) getBaseContext().getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> volumes = storageManager.getStorageVolumes();
                // One picker per volume and folder pair; for example two volumes and two folders
                // expect four results.
                expectedTreeGrants = volumes.size() * excludedFolders.size();

                for (int volumeIndx = 0; volumeIndx < volumes.size(); volumeIndx++) {
                    for (int folderIndx = 0; folderIndx < excludedFolders.size(); folderIndx++) {
                        Uri treeURI = PathUtils.buildTreeUri(excludedFolders.get(folderIndx), volumes.get(volumeIndx), getBaseContext());
                        openDocumentTree(treeURI, treeRequestCode);
                    }
                }
            }
            // Also reached below Android 11, where no pickers start, so there the normal storage
            // permission path alone decides navigation.
            requestStoragePermission(this, 0);
            if (interstitialAd != null && !interstitialShown) {
                interstitialAd.show(ScanActivity.this);
                interstitialShown = true;
            }
        });

        diskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                if(interstitialAd != null && !interstitialShown) {
                    interstitialAd.show(ScanActivity.this);
                    interstitialShown = true;
                }
                // The same list shows disks and then partitions. The first tap loads the tapped
                // disk's partitions on a background thread, and a later tap passes both ids to
                // ScanOptionsActivty and closes this screen.
                if(selectedDisk < 0){
                    handler = new Handler();
                    // The row id supplied by the adapter is taken as the disk order for
                    // loadPartitions.
                    selectedDisk = id;

                    new Thread(new Runnable() {
                        public void run() {
                            loadPartitions(id);
                            diskAdapter = new PartitionAdapter(ScanActivity.this, disks);

                            // The handler was created on the UI thread, so this block runs there,
                            // where the list views may be changed.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    diskList.setAdapter(diskAdapter);
                                    loadingBar.setVisibility(View.GONE);
                                    diskList.setEmptyView(emptyText);
                                }
                            });
                        }
                    }).start();
                }
                else {
                    selectedPartition = id;
                    Intent i = new Intent(ScanActivity.this, ScanOptionsActivty.class);
                    i.putExtra("SELECTED_DISK", selectedDisk);
                    i.putExtra("SELECTED_PARTITION", selectedPartition);

                    startActivity(i);
                    finish();
                    Log.d("RESULT", " " + selectedPartition);
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Set to -1 whenever this screen is destroyed, including after it finishes on navigating
        // away.
        ScanData.scanCount = -1;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is read because a single permission is requested; an empty array,
        // as from a cancelled request, counts as denied.
        boolean readAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if (readAccepted) {

            Intent i = new Intent(this, BasicScanFolderResultActivity.class);
            PrefsHelper.putBooleanBoxedPref("ALREADY_GRANTED_PERM", true, this);

            startActivity(i);
            finish();
        }
        else {
            Toast.makeText(ScanActivity.this,
                    getResources().getString(R.string.cannot_grant_permession_label),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Created on the UI thread at each resume; the loader threads post their adapter updates
        // through it.
        handler = new Handler();
        if(!dataLoaded){
            Thread t = new Thread(new Runnable() {
                public void run() {
                    loadDiskList();
                    diskAdapter = new PartitionAdapter(ScanActivity.this, disks);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            diskList.setAdapter(diskAdapter);
                            loadingBar.setVisibility(View.GONE);
                            diskList.setEmptyView(emptyText);
                        }
                    });
                }
            });
            t.start();
        }
        dataLoaded = true;

        // A fresh request is built at each resume, but a load only starts while interstitialReady
        // is true.
        interstitialRequest = new AdRequest.Builder().build();
        if(interstitialReady) {
            if(adsEnabled) {
                InterstitialAd.load(this, PathUtils.decodeString(interstitialAdUnitIdEncoded), interstitialRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;

                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                Log.d("Interstitial", "Ad was clicked.");
                                interstitialReady = true;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("Interstitial", "Ad dismissed fullscreen content.");
                                interstitialAd = null;
                                interstitialReady = true;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                Log.e("Interstitial", "Ad failed to show fullscreen content.");
                                interstitialAd = null;
                                interstitialReady = true;
                            }

                            @Override
                            public void onAdImpression() {
                                Log.d("Interstitial", "Ad recorded an impression.");
                                interstitialReady = true;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("Interstitial", "Ad showed fullscreen content.");
                                interstitialReady = true;
                            }
                        });
                        // Set after the callbacks are attached, so no further load starts until
                        // this ad is dismissed or fails to show.
                        interstitialReady = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        interstitialReady = true;
                    }
                });
            }
            else {
                // Without adsEnabled a fixed literal unit id is loaded instead. interstitialReady
                // is not cleared in this branch, so each resume here starts a new load.
                InterstitialAd.load(this,"ca-app-pub-3940256099942544/1033173712", interstitialRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        ScanActivity.this.interstitialAd = interstitialAd;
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
