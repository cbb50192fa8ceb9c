package com.talridex.trashdigger;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Gives the storage roots that FolderScanTask walks.
 */
public class FolderScanner {

    /**
     * The primary shared-storage root, then the root of each removable card that is mounted. Null
     * when shared storage is not mounted.
     */
    public static ArrayList<String> getScanFolderPaths(Activity activity) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;

        ArrayList<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());

        // Every volume after the first is a card. Its app folder lies under
        // <card root>/Android/data/, so the root is the part before "/Android/".
        File[] appDirs = activity.getExternalFilesDirs(null);
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(appDirs[i]))) {
                String path = appDirs[i].getAbsolutePath();
                paths.add(path.substring(0, path.indexOf("/Android/")));
            }
        }
        return paths;
    }
}
