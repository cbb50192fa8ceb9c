/*
 * Scans folder trees on a background thread for .jpg, .jpeg and .png files and records them in the
 * shared static ScanData, grouped by the name of each file's parent folder. On Android 11 and
 * later it first copies image files from the granted tree URIs in ScanData.uris into the app's
 * external files directory. That directory is the first scan root, so the copies are scanned along
 * with the other roots. The ScanData.paused flag, set by stopScan, is checked throughout so the
 * copy and the recursion return early. onPreExecute clears the results before a run, and
 * onPostExecute resets the flags and refreshes the activity afterwards.
 */
package com.talridex.trashdigger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

import androidx.documentfile.provider.DocumentFile;

import org.apache.commons.io.IOUtils;

/**
 * Takes no input and returns no result; all output goes into ScanData and to the activity through
 * runOnUiThread.
 */
public class FolderScanTask extends AsyncTask<Void, Integer, Void> {

    // Instance fields
    ArrayList<String> scanRoots;
    BasicScanFolderResultActivity activity;
    Pattern imagePattern;
    Pattern hiddenPattern;
    ProgressDialog progressDialog;
    Context context;

    /**
     * The activity passed in must be a BasicScanFolderResultActivity, or the cast throws
     * ClassCastException.
     */
    FolderScanTask(ArrayList<String> scanRoots, Activity activity, Context appContext) {
        this.scanRoots = scanRoots;
        this.activity = (BasicScanFolderResultActivity) activity;
        this.context = appContext;
        this.scanRoots = new ArrayList<String>();
        // The app's own files directory goes first, ahead of the caller's roots, so images copied
        // there by copyThumbnails are scanned before the other roots.
        this.scanRoots.add(appContext.getExternalFilesDir(null).toString() + "/");
        this.scanRoots.addAll(scanRoots);
        imagePattern = Pattern.compile("(.*)((\\.(jpg||jpeg||png))$)", Pattern.CASE_INSENSITIVE);

        // Matches names that start with a dot: ".thumbs" matches, "a.b" does not.
        hiddenPattern = Pattern.compile("(^\\.)(.*)", Pattern.CASE_INSENSITIVE);

        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage(this.activity.getResources().getString(R.string.scan_stop_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The dialog cannot be dismissed by the user; it stays open from stopScan until
        // onPostExecute dismisses it.
        progressDialog.setCancelable(false);
    }

    // Background thread
    @Override
    protected Void doInBackground(Void... arg0) {

        // Thumbnails are copied only while ScanData.scanDone is false; after that both branches
        // scan the same roots the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11+ copy the thumbnails from the granted tree URIs first
            if (!ScanData.scanDone) {
                copyThumbnails();
            }
            for (int i = 0; i < this.scanRoots.size(); i++) {
                // scanFinished is checked only between roots, so a root already being scanned is
                // finished first.
                if (ScanData.scanFinished) break;
                String rootDir = this.scanRoots.get(i);
                scanDirectory(rootDir, false);
            }
        } else {
            for (int i = 0; i < this.scanRoots.size(); i++) {
                if (ScanData.scanFinished) break;
                String rootDir = this.scanRoots.get(i);
                scanDirectory(rootDir, false);
            }
        }

        return null;
    }

    /**
     * Copies the array into a list and sorts it with FileComparator; if the sort throws, the
     * exception is printed and the list is returned as it stands.
     */
    File[] sortFiles(File[] entries) {
        ArrayList<File> fileList = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            fileList.add(entries[i]);
        }
        try {
            Collections.sort(fileList, new FileComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileList.toArray(new File[0]);
    }

    /**
     * Lists only the top-level entries of each granted tree and copies its files; subfolders are
     * not entered.
     */
    public void copyThumbnails() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.refreshFolderList();
                activity.onScanUpdate("Thumbs", 0);
            }
        });
        for (int i = 0; i < ScanData.uris.size(); i++) {
            if (ScanData.uris.get(i) != null) {
                DocumentFile document = DocumentFile.fromTreeUri(context, ScanData.uris.get(i));

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.refreshFolderList();
                        // Shows the number of entries in the current tree, which counts folders
                        // that are later skipped.
                        activity.onScanUpdate("Thumbs", document.listFiles().length);
                    }
                });
                DocumentFile[] documents = document.listFiles();
                // iterate over list and copy thumbnails
                for (DocumentFile doc : documents) {
                    // Returning here ends the whole copy, including any trees not yet visited, not
                    // just the current one.
                    if (ScanData.paused) return;
                    if (!doc.isDirectory()) {
                        try {
                            // A failure on one file is printed and the loop moves on to the next
                            // file.
                            copyImage(doc.getUri(),doc.getName(),doc.getType());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }
    @Override
    protected void onPostExecute(Void nothing) {
        // Runs on the UI thread once doInBackground returns, including after an early return
        // caused by a pause.
        ApplicationClass.menuLaunched = true;
        ScanData.scanRunning = false;
        ScanData.paused = false;
        activity.refreshFolderList();
        activity.onScanUpdate(activity.getResources().getString(R.string.search_done), ScanData.selectedIndex);
        activity.invalidateOptionsMenu();
        progressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... params) {
        super.onProgressUpdate(params);
    }
    /**
     * Runs only above API level P. The extension check is case-insensitive, so "IMG.PNG" is copied
     * under its own name.
     */
    public void copyImage(Uri uri, String filename, String type) throws IOException {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (filename.toLowerCase(Locale.getDefault()).endsWith(".jpg") ||
                    filename.toLowerCase(Locale.getDefault()).endsWith(".jpeg") ||
                    filename.toLowerCase(Locale.getDefault()).endsWith(".png")) {
                // create a new file, to save the image
                File baseDir = context.getExternalFilesDir(null);
                File file = new File(baseDir.toString() + "/" + filename);
                // A name such as "../x.jpg" resolves outside the base directory and is silently
                // skipped.
                if (!isInsideDirectory(baseDir, file)) {
                    return;
                }
                // If the file already exists, createNewFile leaves it alone, and the
                // FileOutputStream below truncates and overwrites it.
                file.createNewFile();
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     FileOutputStream out = new FileOutputStream(file)) {
                    IOUtils.copy(in, out);
                }
            }
        }
    }
    /**
     * Compares canonical paths, with a separator appended to the base, so "/data/files2/a.jpg"
     * does not count as inside "/data/files".
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }
    /**
     * Walks the tree depth first in sorted order. When skipScan is true, every image is added even
     * if imagePattern does not match, and that flag is passed on to all subfolders.
     */
    public void scanDirectory(String rootDir, boolean skipScan) {
        /*
         * Get an array of the files/directories in this directory, sort it
         * and iterate over every file/directory in the array
         */

        // Stop scanning if user hits pause
        if (ScanData.paused)
            return;


        // listFiles returns null when the path is not a directory or cannot be read.
        File[] entries = new File(rootDir).listFiles();
        if (entries == null) {
            // The directory could not be listed
            return;
        }
        // Sort the files
        entries = sortFiles(entries);
        int l = entries.length;

        // A .nomedia file hides this directory from the media scanner
        if (new File(rootDir + "/.nomedia").exists()) {
            // Through the recursion, the flag also applies to every subfolder of this directory.
            skipScan = true;
        }


        // Scan each file/directory
        for (int i = 0; i < l; i++) {
            // Stop scanning if user hits pause
            if (ScanData.paused) return;
            File f = entries[i];
            // Check if it is an image
            if (f.isFile()) {
                String s = f.getName();

                // This suffix check is case-sensitive, so "A.JPG" is skipped here even though
                // imagePattern ignores case.
                if (!(s.endsWith(".jpg") || s.endsWith(".jpeg")
                        || s.endsWith(".png")))
                    continue;
                // The contains check stops a file from being added twice when roots overlap, such
                // as a root nested inside another.
                if ((imagePattern.matcher(s).matches() || skipScan)
                        && !ScanData.files.contains(f)) {
                    if (ScanData.paused)
                        return;
                    ScanData.files.add(f);
                    // Group the image by the name of its parent directory
                    String[] splited = f.getAbsolutePath().split("/");
                    // For "/storage/emulated/0/DCIM/Camera/a.jpg" this gives "Camera", so folders
                    // with the same name on different paths share one group.
                    String parentDir = splited[splited.length - 2];
                    // Check if directory exists in scan results
                    if (ScanData.filesByFolder.containsKey(parentDir)) {
                        if (ScanData.paused)
                            return;
                        ScanData.filesByFolder.get(parentDir).add(f);
                        // selectedIndex grows only for files added to an existing group. A folder
                        // with 3 images therefore adds 2, because the first image creates the
                        // group.
                        ScanData.selectedIndex++;
                    } else {
                        // If it doesn't exist, add a new files list for
                        // that folder
                        if (ScanData.paused)
                            return;
                        ArrayList<File> files = new ArrayList<>();
                        files.add(f);
                        // folderNames keeps the groups in the order they were first found.
                        ScanData.folderNames.add(parentDir);
                        ScanData.filesByFolder.put(parentDir, files);
                    }
                }

            }
            // Check if it is a directory
            if (f.isDirectory()) {
                // Stop scanning if user hits pause
                if (ScanData.paused)
                    return;
                // Check for hidden file
                if (hiddenPattern.matcher(f.getName()).matches()
                        || skipScan) {
                    // Hidden folders, and any folder reached while skipScan is set, are scanned
                    // with skipScan true.
                    if (ScanData.paused)
                        return;
                    // Scan hidden directories and subdirectories
                    scanDirectory(f.getAbsolutePath(), true);
                } else {
                    // This scans subdirs recursively

                    if (ScanData.paused)
                        return;
                    scanDirectory(f.getAbsolutePath(), skipScan);
                }
                // The folder list is refreshed after each subfolder's scan returns, so the results
                // appear as the scan goes.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.refreshFolderList();
                    }
                });

            }
        }


    }
    /**
     * Setting paused makes the background loops return at their next check, which leads to
     * onPostExecute. The dialog is posted to the UI thread, so this method can be called from any
     * thread.
     */
    void stopScan() {

        ScanData.paused = true;
        ScanData.scanRunning = false;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.show();
            }
        });
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground. scanRunning is set before
        // invalidateOptionsMenu so the menu shows a running scan, and the results are cleared so a
        // new scan starts empty.
        ScanData.scanRunning = true;
        activity.invalidateOptionsMenu();
        ScanData.files.clear();
        ScanData.filesByFolder.clear();
        ScanData.folderNames.clear();
        ScanData.scanCount = -1;
        ScanData.selectedIndex = 0;
        // Clearing paused here keeps a stop from an earlier run from ending this scan at once.
        ScanData.paused = false;
    }
}
