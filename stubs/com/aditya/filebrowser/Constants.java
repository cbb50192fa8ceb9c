// Stand-in for the file browser library's settings: the extra storage root the chooser offers and
// its selection modes.
package com.aditya.filebrowser;

import java.io.File;

public class Constants {

    /** A second root (e.g. an SD card) offered next to shared storage; may be null. */
    public static File externalStorageRoot;

    public enum SELECTION_MODES { SINGLE_SELECTION, MULTIPLE_SELECTION }
}
