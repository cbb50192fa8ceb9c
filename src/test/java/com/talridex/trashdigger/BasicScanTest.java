/*
 * Exercises the storage scans end to end: the basic scan walks the shared-storage root set up in
 * resetScanState and groups pictures into ScanData by folder, the advanced scan copies pictures
 * from granted document trees served by TreeProvider into the app's own folder, and the images
 * screen restores ticked pictures as PNGs through MediaProvider. ScanData is static and filled by
 * a background walk, so every test first empties it, reaches screens with AppDriver.followNext and
 * lets scanned wait until scanRunning drops. The later tests pin single rules: stopping and
 * restarting a scan, the interstitial counter, FileComparator's order, unmounted storage and a
 * refused permission.
 */
package com.talridex.trashdigger;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.net.URLConnection.guessContentTypeFromName;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.view.View;
import android.widget.GridView;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

/** The basic scan, the advanced scan and restoring a folder's images; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class BasicScanTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File storage;

    @Before
    public void resetScanState() {
        // ScanData outlives each test, so its lists, map and four flags are reset here, before any
        // screen reads them.
        ScanData.files = new ArrayList<>();
        ScanData.filesByFolder.clear();
        ScanData.folderNames.clear();
        ScanData.uris.clear();
        ScanData.scanDone = ScanData.scanFinished = ScanData.paused = ScanData.scanRunning = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the app's own folder (<root>/Android/data/<package>) lies inside the storage root.
        storage = app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    @Test
    public void basicScanAsksForStorageThenGroupsEveryPictureByItsFolder() throws Exception {
        // A plain picture folder, a text file that is no picture, a hidden folder and a folder
        // marked with .nomedia: the expected groups show that only the text file is left out.
        picture(new File(storage, "Holiday"), "a.jpg");
        picture(new File(storage, "Holiday"), "b.png");
        new File(storage, "Holiday/notes.txt").createNewFile();
        picture(new File(storage, ".thumbs"), "c.jpg");
        picture(new File(storage, "Secret"), "d.jpeg");
        new File(storage, "Secret/.nomedia").createNewFile();
        // The app's own folder is walked first, then reached again from the storage root.
        String own = picture(app.getExternalFilesDir(null), "e.png").getParentFile().getName();

        ScanActivity scan = open(ScanActivity.class);
        scan.findViewById(R.id.basic_scan_button).performClick();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the test grants the permission and
        // then delivers the result to the screen itself with the screen's request code.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        scan.onRequestPermissionsResult(ScanActivity.permissionRequestCode, new String[] {WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The granted result opens the folder screen, and scanned waits for the walk to finish
        // before the groups are read.
        Activity folders = scanned(AppDriver.followNext(scan, 2000));

        // The app's own folder appears once, although the walk reaches it twice.
        assertEquals("{.thumbs=[c.jpg], Holiday=[a.jpg, b.png], Secret=[d.jpeg], " + own + "=[e.png]}", groups());
        // Because it is walked first, the app's own folder is also listed first.
        assertEquals(own, ScanData.folderNames.get(0));
        String shown = AppDriver.visibleTexts(folders.findViewById(R.id.folders_list));
        // Each folder name must also be shown in the folders list, not only stored in ScanData.
        for (String name : ScanData.folderNames) assertTrue(shown, shown.contains(name));
    }

    @Test
    public void advancedScanCopiesTheGrantedTreesPicturesIntoTheScan() throws Exception {
        // The pictures live in a temporary tree that TreeProvider serves as the primary volume's
        // DCIM/.thumbnails.
        File thumbs = new File(tmp.getRoot(), "DCIM/.thumbnails");
        File t1 = picture(thumbs, "t1.jpg");
        picture(thumbs, "t2.png");
        TreeProvider.base = tmp.getRoot();
        // Registering the provider under the host authority, exported and guarded by
        // MANAGE_DOCUMENTS, lets the tree URIs the app uses resolve to it.
        ProviderInfo info = new ProviderInfo();
        info.authority = TreeProvider.AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(TreeProvider.class).create(info);
        // A mounted primary volume is registered with the storage manager before the screen opens;
        // the pickers' initial URIs below name it as primary.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                storage, "Internal", UserHandle.of(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);

        ScanActivity scan = open(ScanActivity.class);
        scan.findViewById(R.id.advanced_scan_button).performClick();
        Map<String, Intent> pickers = new TreeMap<>();
        // Each picker start is recorded both in the for-result list and in the plain list;
        // draining the plain entry too keeps followNext from opening a picker later.
        for (ShadowActivity.IntentForResult p; (p = shadowOf(scan).getNextStartedActivityForResult()) != null; ) {
            pickers.put(p.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI).toString(), p.intent);
            shadowOf(scan).getNextStartedActivity(); // the same start, in the plain list
        }
        String dcim = "content://" + TreeProvider.AUTHORITY + "/document/primary%3ADCIM%2F.thumbnails";
        String pictures = dcim.replace("DCIM", "Pictures");
        // Exactly two pickers, keyed and sorted by their initial URIs: DCIM/.thumbnails and
        // Pictures/.thumbnails.
        assertEquals(Arrays.asList(dcim, pictures), new ArrayList<>(pickers.keySet()));
        Uri tree = DocumentsContract.buildTreeDocumentUri(TreeProvider.AUTHORITY, "primary:DCIM/.thumbnails");
        shadowOf(scan).receiveResult(pickers.get(dcim), Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // While one picker is still unanswered, nothing is started.
        assertNull(shadowOf(scan).peekNextStartedActivity());
        // Cancelling the second picker toasts and leaves the first grant as the only persisted
        // permission.
        shadowOf(scan).receiveResult(pickers.get(pictures), Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.no_permission_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // Once both pickers are answered, the folder screen opens and its scan is awaited.
        Activity folders = scanned(AppDriver.followNext(scan, 2000));
        File own = app.getExternalFilesDir(null);
        // The copies land in the app's own files folder, so they form one group under that
        // folder's name.
        assertEquals("{" + own.getName() + "=[t1.jpg, t2.png]}", groups());
        assertArrayEquals(Files.readAllBytes(t1.toPath()), Files.readAllBytes(new File(own, "t1.jpg").toPath()));

        // A copy closes what it opens: copying a thumbnail again leaves no descriptor open.
        int open = new File("/proc/self/fd").list().length;
        // copyImage takes a document URI under the granted tree, the display name and the MIME
        // type; the folder screen and the application are passed as the task's context.
        new FolderScanTask(new ArrayList<>(), folders, app).copyImage(DocumentsContract.buildDocumentUriUsingTree(
                tree, "primary:DCIM/.thumbnails/t1.jpg"), "t1.jpg", "image/jpeg");
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG decoding and PNG encoding
    public void savingTickedImagesRestoresThemAsPngUnderRestoredPictures() throws Exception {
        // Three JPEGs in one folder, Trip, each 4 by 4 pixels as picture() makes them.
        for (int i = 0; i < 3; i++) picture(new File(storage, "Trip"), "p" + i + ".jpg");
        MediaProvider.dir = tmp.newFolder("media");
        // Registered under the media authority, which MediaStore URIs use, so the app's inserts
        // come to MediaProvider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        Activity folders = scanned(basicScan());

        click(folders.findViewById(R.id.folders_list), ScanData.folderNames.indexOf("Trip"));
        Activity images = AppDriver.followNext(folders, 2000);
        GridView grid = images.findViewById(R.id.images_list);
        List<File> trip = ScanData.filesByFolder.get("Trip");
        Files.write(trip.get(2).toPath(), "no picture".getBytes()); // skipped, the others still restored
        // The ticks, traced: clicking position 1 ticks it, select all ticks all three, and
        // clicking 1 again unticks it, so positions 0 and 2 are saved and only 0 can be decoded.
        click(grid, 1);
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_select_all));
        click(grid, 1);
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_item_save));

        // The looper is run until the result dialog appears, for up to five seconds.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 5000));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals(app.getString(R.string.title_recover), shadowOf(done).getTitle());
        assertEquals(app.getString(R.string.msg_recover), shadowOf(done).getMessage());
        List<String> restored = new ArrayList<>();
        for (ContentValues row : MediaProvider.rows) {
            restored.add(row.getAsString("_display_name"));
            assertEquals("image/png", row.getAsString("mime_type"));
            // The relative path may repeat its slashes but must name Pictures/RestoredPictures.
            assertTrue(row.getAsString("relative_path").matches("Pictures/+RestoredPictures/*"));
            BitmapFactory.Options png = new BitmapFactory.Options();
            // Row n's bytes are in the file named n, and restored.size() equals n right after the
            // add, so each written file must decode as a PNG 4 pixels wide.
            assertEquals(4, BitmapFactory.decodeFile(new File(MediaProvider.dir, "" + restored.size()).getPath(), png).getWidth());
            assertEquals("image/png", png.outMimeType);
        }
        // Only the first picture is restored: the second was unticked and the third failed to
        // decode.
        assertEquals(Arrays.asList(trip.get(0).getName()), restored);
    }

    @Test
    public void stopEndsARunningScanBehindTheWaitDialogAndStartBeginsANewOne() throws Exception {
        // Six folders, d0 to d5, each with one picture.
        for (int i = 0; i < 6; i++) picture(new File(storage, "d" + i), "x.jpg");
        // The walk joins each picture to ScanData.files: hold it at the fourth until stop is pressed.
        CountDownLatch reached = new CountDownLatch(1), pressed = new CountDownLatch(1);
        // When the list already holds three files, the fourth add signals reached and blocks the
        // walking thread; reached's count is then zero, so later adds and the restarted scan pass
        // straight through.
        ScanData.files = new ArrayList<File>() {
            @Override public boolean add(File f) {
                if (size() == 3 && reached.getCount() > 0) {
                    reached.countDown();
                    // An interrupt ends the wait and drops that picture.
                    try { pressed.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { return false; }
                }
                return super.add(f);
            }
        };
        Activity folders = basicScan();
        assertTrue(reached.await(10, TimeUnit.SECONDS));
        View progress = folders.findViewById(R.id.progress_bar);
        // While the walk is held, the progress bar shows.
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Stop is chosen while the walk is still held, and only then is the walk released.
        folders.onOptionsItemSelected(new RoboMenuItem(R.id.action_start_stop_scan));
        pressed.countDown();
        Dialog wait = ShadowDialog.getLatestDialog();
        // Stopping shows a ProgressDialog that stays up until the scan has ended.
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        assertTrue(AppDriver.waitFor(() -> !wait.isShowing(), 10000));
        assertFalse(ScanData.scanRunning || ScanData.paused);
        // Only the three folders found before the hold are kept, and the progress bar is hidden
        // again.
        assertEquals(3, ScanData.folderNames.size());
        assertEquals(View.GONE, progress.getVisibility());

        // The same menu item now starts a new scan.
        folders.onOptionsItemSelected(new RoboMenuItem(R.id.action_start_stop_scan));
        assertTrue(ScanData.scanRunning);
        scanned(folders);
        // The new scan walks every folder, so all six are found.
        assertEquals(6, ScanData.folderNames.size());
    }

    @Test
    public void stopOnAFolderScreenMadeAgainDuringAScanStopsTheScan() {
        ScanData.scanRunning = true; // a scan that an earlier instance of the screen started
        BasicScanFolderResultActivity folders = open(BasicScanFolderResultActivity.class);
        // This screen instance never started the scan, yet stop still pauses it and clears
        // scanRunning.
        folders.onOptionsItemSelected(new RoboMenuItem(R.id.action_start_stop_scan));
        assertTrue(ScanData.paused);
        assertFalse(ScanData.scanRunning);
    }

    @Test
    public void theThirdBackPressAcrossVisitsToAFolderShowsTheInterstitial() {
        // An empty Trip group lets the images screen open for that folder.
        ScanData.filesByFolder.put("Trip", new ArrayList<>());
        // The counter is static, so it counts back presses across screen instances; zeroing it
        // makes the third visit the one that shows the ad.
        BasicScanResultActivity.interstitialCounter = 0;
        boolean[] shown = {false};
        for (int visit = 1; visit <= 3; visit++) {
            assertFalse(shown[0]);
            BasicScanResultActivity images = AppDriver.open(BasicScanResultActivity.class,
                    new Intent(app, BasicScanResultActivity.class).putExtra("FOLDER_SELECTED_PATH", "Trip"));
            // Each instance gets an ad whose callback records that it was shown.
            images.interstitialAd = new com.google.android.gms.ads.interstitial.InterstitialAd();
            images.interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                @Override public void onAdShowedFullScreenContent() { shown[0] = true; }
            });
            images.onBackPressed();
        }
        assertTrue(shown[0]);
    }

    @Test
    public void fileComparatorPutsTheNewestFileFirst() throws Exception {
        List<File> files = new ArrayList<>();
        // The times follow the names (2,000,000, 1,000,000 and 3,000,000 ms); the missing file "0"
        // reports 0, so newest first gives [3, 2, 1, 0].
        for (String name : new String[] {"2", "1", "3"}) {
            files.add(tmp.newFile(name));
            files.get(files.size() - 1).setLastModified(Long.parseLong(name) * 1_000_000L);
        }
        files.add(new File(tmp.getRoot(), "0")); // gone: no time at all
        files.sort(new FileComparator());
        assertEquals("[3, 2, 1, 0]", files.stream().map(File::getName).collect(Collectors.toList()).toString());
    }

    @Test
    public void unmountedStorageGivesNoFoldersAndNoScan() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        BasicScanFolderResultActivity folders = open(BasicScanFolderResultActivity.class);
        // With shared storage unmounted, FolderScanner gives null, the screen starts no scan task
        // and it shows its empty message.
        assertNull(FolderScanner.getScanFolderPaths(folders));
        assertNull(folders.scanTask);
        assertEquals(View.VISIBLE, folders.findViewById(R.id.emptymessage).getVisibility());
    }

    @Test
    public void refusingTheStoragePermissionToastsAndOpensNothing() {
        ScanActivity scan = open(ScanActivity.class);
        scan.findViewById(R.id.basic_scan_button).performClick();
        scan.onRequestPermissionsResult(shadowOf(scan).getLastRequestedPermission().requestCode,
                new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.cannot_grant_permession_label), ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(scan).getNextStartedActivity()) != null; ) {
            // Any start left must be implicit, with no component, so no screen of the app was
            // opened.
            assertNull(started.getComponent()); // only the system's permission screen
        }
    }

    private <T extends Activity> T open(Class<T> screen) {
        // Opens a screen with an explicit intent through AppDriver, as the system would.
        return AppDriver.open(screen, new Intent(app, screen));
    }

    /** Scan > Basic with storage already granted: the folder screen, its scan started. */
    private Activity basicScan() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ScanActivity scan = open(ScanActivity.class);
        scan.findViewById(R.id.basic_scan_button).performClick();
        return AppDriver.followNext(scan, 2000);
    }

    private static <T> T scanned(T screen) throws InterruptedException {
        // Runs the looper for up to twenty seconds until the background walk clears scanRunning.
        assertTrue(AppDriver.waitFor(() -> !ScanData.scanRunning, 20000));
        return screen;
    }

    /** Each found folder with its pictures' names, sorted; a folder grouped twice shows twice. */
    private static String groups() {
        // Sorting the folder names and the file names makes the string independent of the walk's
        // order.
        return "{" + ScanData.folderNames.stream().sorted().map(n -> n + "=" + ScanData.filesByFolder.get(n)
                .stream().map(File::getName).sorted().collect(Collectors.toList()))
                .collect(Collectors.joining(", ")) + "}";
    }

    private static void click(GridView grid, int position) {
        // The view handed over is built by the adapter for that position, and the id passed is the
        // position itself.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static File picture(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // A 4 by 4 bitmap, written as PNG for .png names and as JPEG at quality 90 otherwise, so
        // the files decode as real pictures.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The host's external-storage documents provider, serving "primary:" from a folder the test makes. */
    public static class TreeProvider extends DocumentsProvider {
        /**
         * The authority of the system's external-storage documents provider, so URIs the app
         * builds for "primary:" reach this class.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";
        static File base;

        /**
         * Drops everything up to the first colon, so "primary:DCIM/.thumbnails" maps to
         * base/DCIM/.thumbnails.
         */
        private static File file(String id) { return new File(base, id.substring(id.indexOf(':') + 1)); }
        private static Cursor rows(String[] projection, String... ids) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String id : ids) {
                File f = file(id);
                // Every row carries the id, the file's name, and the directory MIME type for
                // folders or a type guessed from the name otherwise.
                c.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, f.getName()).add(
                        Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : guessContentTypeFromName(f.getName()));
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * No roots are listed; only tree and document URIs are served.
         */
        @Override public Cursor queryRoots(String[] projection) { return new MatrixCursor(projection); }
        @Override public Cursor queryDocument(String id, String[] projection) { return rows(projection, id); }
        @Override public Cursor queryChildDocuments(String parent, String[] projection, String sort) {
            // Child ids are the parent id plus "/" and the name, which is the form isChildDocument
            // checks.
            return rows(projection, Arrays.stream(file(parent).list()).map(n -> parent + "/" + n).toArray(String[]::new));
        }
        @Override public boolean isChildDocument(String parent, String id) { return id.startsWith(parent + "/"); }
        @Override public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal)
                throws FileNotFoundException {
            // Opens read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(file(id), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** The host's media provider: records inserted rows and gives row n the file "n" to write. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test can read the rows after the provider inserted them; onCreate empties
         * it for each test.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        static File dir;

        @Override public boolean onCreate() { rows.clear(); return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            // The returned URI ends in the row count, so the row just added is n and openFile
            // gives it the file n.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode the app asks for is passed on, so a write mode creates the file.
            return ParcelFileDescriptor.open(new File(dir, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
