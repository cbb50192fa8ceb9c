/*
 * Shows the progress of a recovery search that runs as an external command, and lists the folders
 * it writes into the chosen directory. onCreate reads the disk, partition, directory and formats
 * from the launching intent and checks storage permission. If permission is granted, it starts a
 * thread that calls startSearch; otherwise it requests permission, and onRequestPermissionsResult
 * recreates the screen. startSearch hands each output line to a new thread that waits for the
 * previous one, parses a found count and a percentage, and sometimes relists the directory. After
 * output begins, a socket to a local port lets the stop item and onDestroy send QUIT.
 */
package com.talridex.trashdigger;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.google.android.gms.ads.LoadAdError;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;

import ratingdialog.RatingDialog;
import ratingdialog.RatingDialogListener;
import shell.CommandRunner;

public class SearchingFoldersActivity extends AppCompatActivity{
    GridView foldersList;
    FolderAdapter adapter;
    File [] files;
    TextView progressPercentage, numberFilesFound;
    String selectedPartition, selectedDirectory, selectedFormats, selectedDisk;
    /**
     * permissionRequestCode is matched again in onRequestPermissionsResult. checkCount counts
     * parsed progress lines since the last folder reload. With threshold 0, the first line moves
     * checkCount from 0 to 1 and the second line reloads and resets it to 0, so the reload happens
     * on every second line.
     */
    int permissionRequestCode = 31, checkCount = 0, threshold = 0;
    /**
     * volatile because the stop and destroy threads write this flag while output-line threads read
     * it.
     */
    volatile boolean running = true;
    /**
     * started keeps one instance from launching a second search thread. connectPending stays true
     * until a socket connect succeeds and is read and written only inside the synchronized block
     * on the activity.
     */
    boolean started = false, connectPending = true;

    /**
     * Holds the most recently started worker. Each new output-line thread reads it as the thread
     * to join, so the first line waits on the thread started in onCreate.
     */
    Thread thread;

    AdView adView;
    LinearLayout adsContainer;
    AdRequest adRequest;
    AdSize adSize;
    /**
     * Used only after PathUtils.decodeString turns it into adUnitId in setupAds.
     */
    String adUnitId, encodedAdUnitId = "297:43;9331:;:3838827535396/dwr/rrc/ce" ;
    Boolean adsEnabled = true;

    /**
     * Created by an output-line thread and later used by the stop item and onDestroy. While output
     * is null, no QUIT is sent.
     */
    Socket socket = null;
    DataOutputStream output = null;

    /**
     * Set by the first output line and used to allow the one-time socket connection.
     */
    private boolean searchStarted = false; 

    /**
     * Converts the screen width from pixels to dp, for example 1080 px at density 3.0 gives 360.
     * It then asks for an anchored adaptive banner of that width in the current orientation.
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
     * Routes the Result given to submit into onSearchEvent.
     */
    private void handleSearchEvent(CommandRunner.Result searchEvent) {
       onSearchEvent (searchEvent);
    }

    /**
     * Builds one command line: ScanActivity.basePath followed by fixed flag tokens, each paired
     * with an argument passed through PathUtils.encodeString, with the encoded formats trimmed.
     * The package name is passed too. The output lines are delivered to outputLines.
     */
    public void  startSearch(){
        String formats = PathUtils.encodeString(selectedFormats).trim();
        String command = ScanActivity.basePath + " uhepxqbnvlg2 " + PathUtils.encodeString(selectedDisk) + " uhepxqbqrlwlwuds2 " + PathUtils.encodeString(selectedPartition)+ " vwdpuribhvrrkf2 " + formats+" \\|urwfhulgbuhyrfhu2 " + PathUtils.encodeString(selectedDirectory) + " hpdqbhjdnfds2  " + PathUtils.encodeString(getPackageName()) + "  \\|uhyrfhubwudwv2 ";
              
        // The assembled string goes through PathUtils.removeDoubleBackslashes as a whole, so the
        // literal separators are affected as well as the encoded arguments.
        command = PathUtils.removeDoubleBackslashes(command);
        
        CommandRunner.CallbackList<String> outputLines = new CommandRunner.CallbackList<String>() {
            @Override
            public void onAddElement (String result) {
                // Each line's thread waits for the one before, so its updates reach the screen in order.
                Thread previous = thread;
                thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // If this thread is interrupted while waiting, its line is dropped and
                            // no screen update is made for it.
                            previous.join();
                        } catch (InterruptedException e) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted before parsing, so lines without a "--" separator still
                                // show the searching message.
                                progressPercentage.setText(getResources().getString(R.string.searching_message_part1));
                              // Stuff that updates the UI
                            }
                        });
                           searchStarted = true;   
                           // A line is split on "--", and only its first two parts are used: part
                           // 0 is the found count and part 1 is the percentage. Non-digits are
                           // stripped from both, so "found 12 -- 45%" yields 12 and 45.
                           String[] resultsString = result.split("--");
                           if (resultsString.length >= 2){
                     
                               resultsString [1] = resultsString [1].replaceAll ("[^0-9]", "");
                               // A percentage longer than three digits, such as "12345", is shown
                               // as 0, so the displayed value stays within 0 to 999.
                               if (resultsString [1].length () > 3){
                                   resultsString [1] = "0";
                               }
                               resultsString [0] = resultsString [0].replaceAll ("[^0-9]", "");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressPercentage.setText(getResources().getString(R.string.searching_message_part1)+ resultsString[1]+getResources().getString(R.string.searching_message_part2));
                                    numberFilesFound.setText(resultsString[0] +" "+getResources().getString(R.string.file_found_message));
                                    // Reload the recovered folders once the counter passes the threshold
                                      if (checkCount > threshold){
                                    File selectedDir =  new File(selectedDirectory);
                    
                                    // The click listener indexes this same array by grid position,
                                    // so it has to be replaced together with the adapter's data.
                                    files = selectedDir.listFiles();
                                    adapter.setFiles(files);
                                    checkCount = 0;
                                } else   checkCount += 1;
                                // Stuff that updates the UI
                                }
                            });
                              }
                              
                              // Connect once to the local search process so it can be told to stop later
                              if (searchStarted){
                                  // Each output line runs on its own thread, so only one may connect.
                                  synchronized (SearchingFoldersActivity.this){
                                    if (connectPending){
                                        try {
                                            socket = new Socket("127.0.0.1", 34002);
                                        
                                            output = new DataOutputStream(socket.getOutputStream());
                                            connectPending = false;
                                        } catch ( IOException ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                  }
                              }

                              // Once running is false, each later line posts the stopped message
                              // after its own progress update, so the stopped text remains on
                              // screen.
                              if (!running){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressPercentage.setText(getResources().getString(R.string.stopped_message));
                                   
                                }
                            });
                                
                            }
                }
                    });
                  
                  thread.start();
            }
        };
        
        // The lambda given to submit receives a CommandRunner.Result, which handleSearchEvent
        // passes on.
        CommandRunner.cmd(command)
        .to(outputLines) 
        .submit(e -> handleSearchEvent (e));
    }


    /**
     * Finishes the activity when PathUtils.isOwnPackage returns false for the stored argument. It
     * also sets up a banner that is hidden until it loads, with the container sized to the
     * adaptive ad height.
     */
    void setupAds(){
        adsEnabled = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext());
        
        if (!PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext())){ 
            finish();
        }
        adUnitId = PathUtils.decodeString(encodedAdUnitId);
    

        adsContainer = findViewById(R.id.adscontainer);
        adView = new AdView(this);
        if (adsEnabled) adView.setAdUnitId(adUnitId);
            else {
                adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");                
                finish();
            }
        // Added while GONE, so the container keeps its reserved height. The listener shows the
        // banner on load and hides it again on failure.
        adView.setVisibility(View.GONE);
        adsContainer.addView(adView);
        adRequest = new AdRequest.Builder()
            .build();

        adSize = computeAdSize();
        // The cast needs adsContainer to have RelativeLayout parameters; any other layout type
        // throws ClassCastException here.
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

            if (adsEnabled) adView.loadAd(adRequest); else finish();

    }

    /**
     * Builds and shows the rating dialog. Its listener stores APP_RATED, which
     * onOptionsItemSelected checks before offering the dialog again.
     */
    void showRateDialog(){
        RatingDialog dialog = new RatingDialog.Builder(getPackageName(), getString(R.string.app_name))
            .setBackgroundColor(Color.parseColor("#2a2a2a"))
            .setTitleTextColor(Color.WHITE)
            .setAccentColor(Color.BLUE)
            .setEmail("contact@apps.example")
            .setIcon(R.mipmap.ic_launcher)
            .setShowYesButton(true)
            .setYesButtonBackgroundColor(Color.parseColor("#2a2a2a"))
            .setYesButtonBorderColor(Color.parseColor("#7a236a"))
            .setListener(new RatingDialogListener() {

                    @Override
                    public void onEvent(RatingDialogListener.Event whichButton, float rating) {
                        if (whichButton.toString() != "DISMISSED_WITH_CROSS") {
                            // Once this is stored, the rate menu item shows the already-rated
                            // toast instead of the dialog.
                            PrefsHelper.putBooleanPref(SearchingFoldersActivity.this.getBaseContext(), "APP_RATED", true);
                        }
                    }

                    // The listener must also provide Parcelable methods; here it reports no
                    // special contents and writes nothing to the parcel.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }

                })
            .build();

        dialog.show(getFragmentManager(), "custom-dialog");
    }

    /**
     * Receives the Result delivered to submit's callback in startSearch and does nothing with it.
     */
    void onSearchEvent (CommandRunner.Result e){
 
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_folders);
        
        // setupAds runs before the views and extras are read, so it may finish the activity before
        // any search starts.
        adsEnabled = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext());
        
        setupAds();
        
        progressPercentage = findViewById(R.id.progress_percentage);
        numberFilesFound = findViewById(R.id.progress_number_files_found);
        
        Intent intent = getIntent();
        selectedDisk = intent.getStringExtra("SELECTED_DISK");
        selectedPartition = intent.getStringExtra("SELECTED_PARTITION");
        selectedDirectory = intent.getStringExtra("SELECTED_DIRECTORY");
        selectedFormats = intent.getStringExtra("SELECTED_FORMATS");
        
        // This checks write permission but asks about the rationale for read permission. When the
        // rationale applies, only a toast is shown and nothing is requested, so no search starts
        // on this create.
        if (ContextCompat.checkSelfPermission(SearchingFoldersActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SearchingFoldersActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, getResources().getString(R.string.grant_permission_message), Toast.LENGTH_LONG).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                
            }
        } else {
            // new File throws NullPointerException if the SELECTED_DIRECTORY extra is missing.
            // mkdirs also creates any missing parent folders.
            File selectedDir =  new File(selectedDirectory);
        
            if (!selectedDir.exists()){
                selectedDir.mkdirs();
            }
            if (!started){
                thread = new Thread(new Runnable() {
                    public void run () {
                        
                        startSearch();
                        // The stopped message is posted as soon as startSearch returns on this
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressPercentage.setText(getResources().getString(R.string.stopped_message));
                            // Stuff that updates the UI
                            }
                        });
                    }
                });
                thread.start();
            }
            started = true;
        }
        
        foldersList = findViewById (R.id.folders_list);
        // The adapter starts without data, and the grid fills only when the output handler reloads
        // the directory.
        adapter = new FolderAdapter(this, null);
        foldersList.setAdapter(adapter);
        foldersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent (SearchingFoldersActivity.this, SearchingImagesActivity.class);
                i.putExtra("FOLDER_SELECTED_PATH", files [position].getAbsolutePath());
                startActivity(i);
            }
        });
        
    }


    /**
     * Once storage access is granted, the screen is created again, and onCreate then starts the
     * search.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. If it is denied, nothing happens and no search
        // runs.
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searching_folders_activity_menu, menu);
        
        return true;
    }

    @Override
    protected void onDestroy() {
        // The socket write runs on its own thread because Android rejects network calls on the
        // main thread. It sends QUIT, submits an exit command, clears running and then closes the
        // socket.
        new Thread(new Runnable() {
            public void run () {
                try {
                    if (output != null){
                        output.writeBytes("QUIT");
                        output.flush();
                        CommandRunner.cmd("exit\\n")
                        .submit();
                    }
                } catch ( IOException ex){
                    ex.printStackTrace();
                }
                running = false;
                if (socket != null) 
                    try {
                        socket.close();
                    } catch ( IOException ex ){
                        ex.printStackTrace();
                    }
            }
        }).start();
        
        // Also cleared right away on the UI thread, so output lines handled before the background
        // thread runs already show the stopped message.
        running = false;
        
        super.onDestroy();
    }
    

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_item_rate_us) {
            if (!PrefsHelper.getBooleanPref(getBaseContext(), "APP_RATED", false))
                showRateDialog();
            else Toast.makeText(getBaseContext(), getResources().getString(R.string.already_rated), Toast.LENGTH_LONG).show();
            return true;
        }
        
        // Sends the same QUIT as onDestroy but keeps the socket open and submits no exit command.
        // onDestroy closes the socket later.
        if (id == R.id.action_item_stop) {
                new Thread(new Runnable() {
                    public void run () {
                        try {
                            if (output != null){
                                output.writeBytes("QUIT");
                                output.flush();
                                Log.d("6-6-6-6-6-", "HERE4");
                            }
                        } catch ( IOException ex){
                            ex.printStackTrace();
                            Log.d("6-6-6-6-6-", "HERE: " + ex);
                        }
                        running = false;
                    }
                }).start();
                
                running = false;
                // Set immediately so the screen shows the stopped state without waiting for the
                // send thread.
                progressPercentage.setText(getResources().getString(R.string.stopped_message));
            return true;
        }
        
        return super.onOptionsItemSelected(item);
        
    }

}
