/*
 * Holds scan results and scan status in static fields shared across the app's screens; the
 * adapters read filesByFolder and folderNames directly, so changes here appear on their next
 * redraw.
 */
package com.talridex.trashdigger;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ScanData {

    public static ArrayList<File> files= new ArrayList<>();
    public static HashMap<String, ArrayList<File>> filesByFolder = new HashMap<>();
    public static ArrayList<String> folderNames = new ArrayList<>();
    public static boolean scanDone = false;
    public static boolean scanFinished = false;
    public static boolean paused = false;
    public static int scanCount = 0;
    public static ArrayList<Uri> uris = new ArrayList<>();
    public static int selectedIndex = 0;
    public static boolean scanRunning = false;
}
