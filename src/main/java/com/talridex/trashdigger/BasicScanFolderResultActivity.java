/*
 * Shows, in a grid, the folders that a background storage scan finds, and lets the user start or
 * stop that scan from the options menu. onResume starts one automatic scan. startScan picks its
 * path by Android version and hands the folder paths to FolderScanTask. The task and this screen
 * share progress through ScanData's static flags and lists. Tapping a folder opens
 * BasicScanResultActivity for its path. setupAds builds an adaptive banner or closes the screen
 * when the package check fails, and the menu also offers a rating prompt.
 */
package com.talridex.trashdigger;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;

import ratingdialog.RatingDialog;
import ratingdialog.RatingDialogListener;

public class BasicScanFolderResultActivity extends AppCompatActivity  {

	GridView folderGrid;
	FolderGridAdapter folderAdapter;
	MenuItem scanMenuItem; 
	MenuItem rateMenuItem;
	ProgressBar progressBar;
	AdView adView;

	LinearLayout adContainer;
    AdSize adSize;
    
    /**
     * Boxed flags, refreshed from preferences each time they are read in promptRate and
     * onPrepareOptionsMenu.
     */
    Boolean alreadyRated;
    Boolean rateActivated;

    /**
     * Starts as true, but onCreate and setupAds both replace it with the package check result.
     */
    Boolean adsEnabled = true;
    /**
     * Lets onResume start only one automatic scan per activity instance. Later scans need the menu
     * button.
     */
    boolean autoScanPending = true;

	//FOLDER SCANNER
		
			/* The task that scans the folders in the background */
	FolderScanTask scanTask;
	
			/* the list which stores all paths of folders needed to scan */
	ArrayList<String> folderPaths;

		/* Request code for the "WRITE_EXTERNAL_STORAGE" Android permission request */

	public static int storagePermissionRequestCode = 39;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_scan_folder_result);

        // setupAds runs the same check again and overwrites this value.
        adsEnabled = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext()) ;
        
        setupAds();
        
		folderGrid = findViewById(R.id.folders_list);
		folderGrid.setEmptyView(findViewById(R.id.emptymessage));
		
		// The adapter gets null here. The click handler below reads ScanData.folderNames by grid
		// position, so the grid must list folders in that list's order.
		folderAdapter = new FolderGridAdapter(this, null);

		folderGrid.setAdapter(folderAdapter);
				
		progressBar = findViewById(R.id.progress_bar);
		
		folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 	/* Open details page for the clicked folder */
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		        int position, long id) {
		             
		    	Intent resultActivityIntent = new Intent(BasicScanFolderResultActivity.this, BasicScanResultActivity.class);
		    	
		    	// The extra carries the folderNames entry at the tapped position.
		    	resultActivityIntent.putExtra("FOLDER_SELECTED_PATH", ScanData.folderNames.get(position));
		        
		        startActivity(resultActivityIntent);
		   }
		});		
	}
	 
    /**
     * Turns the display width from pixels into density-independent pixels for the adaptive banner.
     * For example, 1080 px at density 2.75 gives 392.7, which the cast cuts to 392.
     */
    private AdSize computeAdSize() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    int adWidth = (int) (widthPixels / density);

    // Get adaptive ad size and return for setting on the ad view.
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }
  
  	
	/**
	 * Starts a FolderScanTask over FolderScanner's paths unless that list is null or a scan is
	 * already running. From Android R on it starts directly. On M up to R it needs
	 * WRITE_EXTERNAL_STORAGE and, when that is missing, only sends a request with
	 * storagePermissionRequestCode. Below M it starts directly.
	 */
	void startScan(Activity activity)
    {
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
    	{
    		folderPaths = FolderScanner.getScanFolderPaths(this);
   		 	if(folderPaths == null)
   		 		return;
   		 	
   		 	// scanRunning is true while a scan runs. Skipping here avoids a second concurrent task.
   		 	if(!ScanData.scanRunning)
   			{
   		 		// This branch passes the caller's activity to the task, while the branches below
   		 		// pass this.
   		 		scanTask = new FolderScanTask(folderPaths , activity,  getApplicationContext());
   		 		scanTask.execute();
   			}	
    	}
    	else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
    	{
    		int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    		
    		if (result != PackageManager.PERMISSION_GRANTED) 
    		{   
    		    boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE); 

    		    // Both branches send the same request, so the rationale flag does not change what
    		    // happens.
    		    if (shouldProvideRationale) 
    		    {
    		    	ActivityCompat.requestPermissions(activity,
    		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
    		                storagePermissionRequestCode);
    		    	 
    		    } 
    		    else 
    		    {            
                    ActivityCompat.requestPermissions(activity, 
       		                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							storagePermissionRequestCode);
    		    }
    		} 
    		else 
    		{
   		 		folderPaths = FolderScanner.getScanFolderPaths(this);
    	   	 	
   		 		if(folderPaths == null)
   		 			return;
   		 		// Same guard as in the R branch, so two tasks never run at once.
   		 		if(ScanData.scanRunning)
		 			return;
   		 		 		
   		 		scanTask = new FolderScanTask(folderPaths ,this,  getApplicationContext());
   		 		scanTask.execute();		
    		} 

    	}
    	else 
    	{

   		 		folderPaths = FolderScanner.getScanFolderPaths(this);
    	   	 	
   		 		if(folderPaths == null)
   		 			return;
   		 		if(ScanData.scanRunning)
		 			return;
   		 	
   		 		scanTask = new FolderScanTask(folderPaths ,this,  getApplicationContext());
   		 		scanTask.execute();			    		
    	}
	
	
     }
	
	 /**
	  * Finishes the screen when the package check fails. Otherwise it builds a banner AdView with
	  * the decoded unit id, sizes its container to the banner height and sends one load request.
	  * The listener shows the banner only once an ad has loaded.
	  */
	 void setupAds()
	    {

	    	adsEnabled = PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext());

	        if(!PathUtils.isOwnPackage("tgiikfjuctv0urrchhwvuvcgti0oqe", getBaseContext()))
	        	finish();
	        
	        {
				// encodedAdUnitId is a field initialized when the activity is constructed, so it
				// is already set when onCreate reaches this call.
				adUnitId = PathUtils.decodeString(encodedAdUnitId);

				
				 // Create ad container
		        adContainer = findViewById(R.id.adscontainer);
		        adView = new AdView(this);
	 
		    	// When the check fails, the view still gets a fixed unit id and the screen
		    	// finishes. The load below is skipped for the same flag.
		    	if(adsEnabled)
		    	{
		    		adView.setAdUnitId(adUnitId);
		    	}else
		    	{
		    		adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
		    		finish();
		    	}
		    	
		    	// Stays hidden until onAdLoaded, so a failed or pending request shows no banner.
		    	adView.setVisibility(View.GONE);
		        
		        adContainer.addView(adView);
		        
		    	adRequest = new AdRequest.Builder().build();
		    	  
		        adSize = computeAdSize();
		        
		        // The cast requires the container's parent to be a RelativeLayout. Setting the
		        // height to the banner's pixel height reserves its space before an ad arrives.
		        RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
		        newParams.height = adSize.getHeightInPixels(this);
		        adContainer.setLayoutParams(newParams);
		        
		        adView.setAdSize(adSize);
		        
		        //Set Banner Ad Listener to hide or show the ad banner
		        adView.setAdListener(new AdListener() {
		        	 
		            @Override
		            public void onAdFailedToLoad(LoadAdError errorCode) {
		                // Code to be executed when an ad request fails.
		            	adView.setVisibility(View.GONE); 
		            }
		        

		            @Override
		            public void onAdLoaded() {        
		                // Code to be executed when an ad finishes loading.
		            	adView.setVisibility(View.VISIBLE);        	
		            }
		        });    
	        }
	        
	        // A load is requested only when the package check passed, the same condition as above.
	        if(adsEnabled)
	        {
	        	adView.loadAd(adRequest);
	        }
	        else{
	        	finish();
	        }

	 }
	 
	 /**
	  * Stops with a toast if APP_RATED is already set. On Honeycomb and older it opens the store
	  * listing directly. On newer versions it shows a RatingDialog that records the rating state.
	  */
	 void promptRate()
		{
			String appRatedKey = "APP_RATED";
			
			alreadyRated = PrefsHelper.getBooleanPref(getBaseContext(), appRatedKey, false);
			
			if(alreadyRated)	
			{
				Toast.makeText(this, getString(R.string.already_rated), Toast.LENGTH_LONG).show();
				return;
			}

			if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				//Open the market app, or the market web page if no market app is installed
					 String applicationID = getPackageName();
					 // The market link needs an installed store app. ActivityNotFoundException
					 // means none handles it, so the web page opens instead.
					 try 
					 {
					     startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + applicationID)));
					 } catch (ActivityNotFoundException anfe) 
					 {
					     startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
					+ applicationID)));
					}				
					
			}
			else
			{			
				                    new RatingDialog.Builder(getPackageName(), getString(R.string.app_name))
				                            .setBackgroundColor(Color.parseColor("#2a2a2a"))
				                            .setTitleTextColor(Color.WHITE)
				                            .setAccentColor(Color.BLUE)
				                            .setEmail("feedback@mail.example")
				                            .setIcon(R.mipmap.ic_launcher)
				                            .setShowYesButton(true)
				                            .setYesButtonBackgroundColor(Color.parseColor("#2a2a2a"))
				                            .setYesButtonBorderColor(Color.parseColor("#7a236a"))
				                            .setListener(new RatingDialogListener() {
				                                @Override
				                                public void onEvent(RatingDialogListener.Event button, float rating) {

				                       				// Any event other than closing the dialog with the
				                       				// cross stores APP_RATED as true, which blocks later
				                       				// prompts from the menu and from promptRate.
				                       				if(button.toString() != "DISMISSED_WITH_CROSS")
				                       				{
				                       					PrefsHelper.putBooleanPref(BasicScanFolderResultActivity.this.getBaseContext(), appRatedKey, true); 
				                       				}

				                                }

				                                // Required by RatingDialogListener. This listener
				                                // writes nothing to the parcel.
				                                @Override
				                                public int describeContents() {
				                                    return 0;
				                                }

				                                @Override
				                                public void writeToParcel(Parcel parcel, int flags) {
				                                }
				                            })
				                            .build()
				                            .show(getFragmentManager(), "custom-dialog");
			}					
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	  switch (item.getItemId()) 
	  {    
		  case R.id.action_item_rate_us:    	  
		    // A rated app gets only the toast here, without entering promptRate.
		    if(!PrefsHelper.getBooleanPref(getBaseContext(), "APP_RATED", false))
		    {
		    	promptRate();		    	
		    }			    	
		    else
		       Toast.makeText(getBaseContext(), getResources().getString(R.string.already_rated), Toast.LENGTH_LONG).show();
				
		    // Both handled items return true to consume the event. Other items go to the
		    // superclass.
		    return true;
	    	
		  case R.id.action_start_stop_scan:
			  
			  // paused is set along with clearing scanRunning so onResume does not start the scan
			  // again on its own. invalidateOptionsMenu swaps the icon and the progress bar.
			  if(ScanData.scanRunning)
			  {
				  // A screen recreated during a scan has no task of its own; clearing scanRunning
				  // and setting paused below still stops the running walk.
				  if(scanTask != null)
					  scanTask.stopScan();
				  ScanData.scanRunning = false;
				  ScanData.paused = true;
				  invalidateOptionsMenu();
			  }
			  else
			  {
	    		 // The menu is rebuilt from ScanData.scanRunning the next time it is prepared.
	    		 invalidateOptionsMenu(); 
				 startScan(this);
			  }
	    	 			  
			  return true;

		 default:
		  return super.onOptionsItemSelected(item);
	  }
	} 
        
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	  // The menu is cleared and inflated again on every prepare, so the item fields always refer
	  // to the current menu after invalidateOptionsMenu.
	  menu.clear();

	  // inflate the menu
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.basic_scan_folder_result_menu, menu);
	  
	  rateMenuItem = menu.findItem(R.id.action_item_rate_us);
	  scanMenuItem = menu.findItem(R.id.action_start_stop_scan);
	    	
	  // While a scan runs, the item shows the blank checkbox as its stop icon and the progress bar
	  // is visible. Otherwise it shows the launch icon and the bar is hidden.
	  if(ScanData.scanRunning)
		{
    		scanMenuItem.setIcon(R.drawable.checkbox_blank);
    		progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		else
		{
    		scanMenuItem.setIcon(R.drawable.launch_button);
    		progressBar.setVisibility(ProgressBar.GONE);
		}
			    		    		
		// The rate item is visible only when the ActivateRate check returns true.
		rateActivated = PrefsHelper.isRateActivated("ActivateRate", this);

		if(rateActivated)
			rateMenuItem.setVisible(true);	
		else
			rateMenuItem.setVisible(false);
	    
	    return super.onPrepareOptionsMenu(menu);
    
    }
    
          
    @Override
	protected void onResume() {
		super.onResume();
	    // Redraws the menu so its icon matches a scan that may have started or ended while the
	    // screen was hidden.
	    invalidateOptionsMenu();
        // A scan stopped from the menu sets ScanData.paused, which blocks this automatic start
        // until the user starts a scan again.
        if(!ScanData.scanRunning && !ScanData.paused) {
            if (autoScanPending) {
                autoScanPending = false;
                startScan(this);
            }
        }

	    // Set directly here because the menu is prepared later, after this method returns.
	    progressBar.setVisibility(ScanData.scanRunning? ProgressBar.VISIBLE : ProgressBar.GONE);
	}	

	@Override
	protected void onDestroy() {
		// Releases the banner with the screen.
		if(adView != null)
			adView.destroy();
		super.onDestroy();
	}

	//Refreshes the folder grid
	public void refreshFolderList()
	{
		// Makes the grid reread the adapter's items and redraw.
		folderAdapter.notifyDataSetChanged();
	}

	//Scan progress callback; this screen shows no per-file progress
	public void onScanUpdate(String scanningPath, int scanningFileInternalIndex)
	{
	}	
	
    /**
     * Built in setupAds and used by its load call at the end.
     */
    AdRequest adRequest;
    /**
     * setupAds passes this to PathUtils.decodeString to get adUnitId.
     */
    String encodedAdUnitId = "297:43;9331:;:3838827535396/dwr/rrc/ce";
    String adUnitId;	
}
