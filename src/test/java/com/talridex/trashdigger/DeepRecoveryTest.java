/*
 * Drives deep recovery from the disk list to the carved pictures, and checks the parsing,
 * selection and stop rules around it. writeDisk builds a disk image at the path in
 * TRASHDIGGER_DISKS, installEngine puts the engine where the app runs it, and ScanActivity,
 * ScanOptionsActivty and SearchingFoldersActivity are then reached one after another through
 * AppDriver, each list awaited with waitForRows. Other tests set the static ScanActivity.basePath
 * to a shell command that prints lines in the engine's form, and quitSentBy listens on a loopback
 * port to catch the QUIT a run sends when it is stopped or left.
 */
package com.talridex.trashdigger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** Disk, partition, formats, the engine's run and the carved files. */
@RunWith(RobolectricTestRunner.class)
public class DeepRecoveryTest {

    /**
     * Eight-by-eight RGB pictures encoded by ImageIO; the carved files must equal these bytes
     * exactly.
     */
    static final byte[] JPEG = picture("jpg"), PNG = picture("png");

    static byte[] picture(String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Casts each int to a byte, so values above 127 such as 0xAA can be written in plain hex.
     */
    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A 4 MiB disk whose one partition (sectors 2048 to 6143) holds a JPEG and a PNG. */
    static void writeDisk() throws Exception {
        // The image file is cleared, then regrown to 4 << 20 = 4,194,304 zero bytes, so nothing
        // from an earlier run remains.
        try (RandomAccessFile disk = new RandomAccessFile(System.getenv("TRASHDIGGER_DISKS"), "rw")) {
            disk.setLength(0);
            disk.setLength(4 << 20);
            // The partition entry goes into the MBR partition table at byte 446, past the entry's
            // first four bytes; bytes 510 and 511 get the table's closing signature.
            disk.seek(446 + 4);
            disk.write(bytes(0x83, 0, 0, 0, 0x00, 0x08, 0, 0, 0x00, 0x10, 0, 0));
            disk.seek(510);
            disk.write(bytes(0x55, 0xAA));
            // Sector 2048 starts at 2048 * 512 = 1,048,576, so the JPEG begins at 1,148,576 and
            // the PNG at 1,948,576, both inside the partition.
            disk.seek(2048 * 512 + 100_000);
            disk.write(JPEG);
            disk.seek(2048 * 512 + 900_000);
            disk.write(PNG);
        }
    }

    /** The engine goes where the app puts it: assets, then /data/local through the shell. */
    static void installEngine() {
        // The screens are built but not created and are used only for their copy methods: the
        // asset copy comes first, then the copy into /data/local.
        Robolectric.buildActivity(SplashActivity.class).get().copyAssetExecutable();
        Robolectric.buildActivity(MenuActivity.class).get().copyDataToSystem();
    }

    static ListAdapter waitForRows(ListView list, ListAdapter previous, int rows) throws Exception {
        // Requiring an adapter other than previous tells the partition list apart from the disk
        // list it replaces, although both hold one row.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter() != previous
                && list.getAdapter().getCount() == rows, 20000));
        return list.getAdapter();
    }

    @Test
    public void deepRecoveryCarvesThePicturesOfTheChosenPartition() throws Exception {
        writeDisk();
        installEngine();

        ScanActivity scan = AppDriver.open(ScanActivity.class, null);
        ListView disks = scan.findViewById(R.id.disks_list);
        // The same list first shows the disks and, after a click, the chosen disk's partitions;
        // clicking the one partition opens the options.
        ListAdapter diskRows = waitForRows(disks, null, 1);
        shadowOf(disks).performItemClick(0);
        waitForRows(disks, diskRows, 1);
        shadowOf(disks).performItemClick(0);

        ScanOptionsActivty options = (ScanOptionsActivty) AppDriver.followNext(scan, 1000);
        ListView formats = options.findViewById(R.id.formats_list);
        waitForRows(formats, null, 2);
        shadowOf(formats).performItemClick(0);
        // Both listed formats are ticked.
        shadowOf(formats).performItemClick(1);
        options.findViewById(R.id.start_recovery_button).performClick();

        SearchingFoldersActivity run = (SearchingFoldersActivity) AppDriver.followNext(options, 1000);
        TextView found = run.findViewById(R.id.progress_number_files_found);
        TextView progress = run.findViewById(R.id.progress_percentage);
        GridView folders = run.findViewById(R.id.folders_list);
        // The run is done when the progress reads 100 and both format folders are listed; the
        // count line then starts with 2.
        assertTrue(AppDriver.waitFor(() -> progress.getText().toString().contains("100")
                && folders.getAdapter().getCount() == 2, 30000));
        assertTrue(found.getText().toString().startsWith("2 "));

        File out = new File(options.recoveryDirectory);
        // Each format folder under the recovery directory holds the carved file, byte for byte the
        // one written to the disk.
        assertArrayEquals(JPEG, Files.readAllBytes(new File(out, "JPG").listFiles()[0].toPath()));
        assertArrayEquals(PNG, Files.readAllBytes(new File(out, "PNG").listFiles()[0].toPath()));

        // The JPG folder's position in run.files is the grid row to click.
        int jpgFolder = Arrays.asList(run.files).indexOf(new File(out, "JPG"));
        shadowOf(folders).performItemClick(jpgFolder);
        SearchingImagesActivity images = (SearchingImagesActivity) AppDriver.followNext(run, 1000);
        GridView pictures = images.findViewById(R.id.folders_list);
        assertEquals(1, pictures.getAdapter().getCount());
    }

    @Test
    public void diskAndPartitionLinesAreParsedAndFiltered() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).create().get();

        // Lines in the "n-Disk name-size" form become disks, and the 'Disks:' line is skipped.
        ScanActivity.basePath = "printf '%s\\n' '0-Disk sda-1 GB' 'Disks:' '1-Disk sdb-2 GB'; true";
        scan.loadDiskList();
        assertEquals(2, scan.disks.size());
        assertEquals("sda", scan.disks.get(0).get("DISK_LOCATION"));
        assertEquals("2 GB", scan.disks.get(1).get("DISK_SIZE"));

        // Of these six lines only orders 1 and 4 become rows: the whole-disk line, the 300 MB and
        // 12 KB partitions and the line without Order are left out, and order 4 has no Label
        // field.
        ScanActivity.basePath = "printf '%s\\n' 'Order: 0--Size:2 GB--Label:Whole disk'"
                + " 'Order: 1--Size:1.50 GB--Label:data' 'Order: 2--Size:300 MB--Label:tiny'"
                + " 'Order: 3--Size:12 KB--Label:boot' 'no partition here' 'Order: 4--Size:1 GB'; true";
        scan.loadPartitions(0);
        assertEquals(2, scan.disks.size());
        HashMap<String, String> row = scan.disks.get(0);
        assertEquals("1", row.get("ORDER"));
        assertEquals("1.50 GB", row.get("DISK_SIZE"));
        assertEquals("data", row.get("DISK_LOCATION"));
        assertEquals("", scan.disks.get(1).get("DISK_LOCATION")); // no Label: field
    }

    @Test
    public void startWhileTheFormatsLoadAsksForAFormatAndAnOrderLeavesTheNamesDigitsOut() throws Exception {
        // The sleep keeps the formats unloaded when start is pressed, so the app can only ask for
        // a format.
        ScanActivity.basePath = "sleep 2; printf '%s\\n' '0-ALL -- all' '12-mp4 -- MPEG-4 video'; true";
        ScanOptionsActivty options = AppDriver.open(ScanOptionsActivty.class, null);
        options.findViewById(R.id.start_recovery_button).performClick();
        assertEquals(options.getString(R.string.select_format_msg), ShadowToast.getTextOfLatestToast());
        // Only the mp4 line becomes a row; its id is 12, the number before the first dash, with no
        // digit from MPEG-4 joined in.
        assertEquals(12, waitForRows(options.findViewById(R.id.formats_list), null, 1).getItemId(0));
    }

    @Test
    public void optionsListTheEngineFormatsRefuseAnEmptySelectionAndANonFolder() throws Exception {
        installEngine();
        // Points the app at the installed engine.
        ScanActivity.basePath = "./data/local/trashdigger";
        ScanOptionsActivty options = AppDriver.open(ScanOptionsActivty.class, null);
        ListView formats = options.findViewById(R.id.formats_list);
        waitForRows(formats, null, 2);
        // The engine lists JPG first, under the key FORMAT_EXTENTION_NAME.
        assertEquals("JPG", ((HashMap<?, ?>) formats.getAdapter().getItem(0)).get("FORMAT_EXTENTION_NAME"));

        options.findViewById(R.id.start_recovery_button).performClick();
        assertEquals(options.getString(R.string.select_format_msg), ShadowToast.getTextOfLatestToast());
        // With no format ticked, start only toasts and opens no screen.
        assertNull(shadowOf(options).getNextStartedActivity());

        // A storage root whose top folder can't be listed gives no card, not a crash.
        File notAFolderRoot = new File("/trashdigger-not-a-folder");
        // The file is made at the filesystem root and removed in the finally block, even if the
        // click throws.
        assertTrue(notAFolderRoot.createNewFile());
        ShadowEnvironment.setExternalStorageDirectory(new File(notAFolderRoot, "0").toPath());
        try {
            options.findViewById(R.id.set_recovery_location_button).performClick();
        } finally {
            notAFolderRoot.delete();
        }
        Intent chooser = shadowOf(options).getNextStartedActivity();
        File notAFolder = File.createTempFile("picked", ".txt");
        // The chooser answers with a file, which the screen refuses with a toast.
        shadowOf(options).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAFolder)));
        assertEquals(options.getString(R.string.invalid_directory_message), ShadowToast.getTextOfLatestToast());

        File folder = notAFolder.getParentFile();
        shadowOf(options).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
        // A folder is accepted and shown with a trailing slash.
        assertEquals(folder.getPath() + "/", ((TextView) options.findViewById(R.id.recovery_location_holder)).getText());
    }

    @Test
    public void grantingStorageOnTheRunScreenStartsTheSearch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This run prints only one progress line.
        ScanActivity.basePath = "echo '1 files found -- 50%'; true";
        ActivityController<SearchingFoldersActivity> screen =
                Robolectric.buildActivity(SearchingFoldersActivity.class, runIntent()).setup();
        // With storage denied, the screen asks for it as soon as it is set up.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions[0]);

        grantStorage();
        // The grant is delivered by hand with the screen's own request code; only then does the
        // run start and show one file found.
        screen.get().onRequestPermissionsResult(screen.get().permissionRequestCode,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(AppDriver.waitFor(() -> ((TextView) screen.get().findViewById(R.id.progress_number_files_found))
                .getText().toString().startsWith("1 "), 5000));
    }

    /**
     * Disk, partition and formats go as strings, with a fresh temporary folder as the output.
     */
    static Intent runIntent() throws IOException {
        return new Intent().putExtra("SELECTED_DISK", "0").putExtra("SELECTED_PARTITION", "1")
                .putExtra("SELECTED_FORMATS", "1").putExtra("SELECTED_DIRECTORY",
                        Files.createTempDirectory("out").toString());
    }

    @Test
    public void stopSendsQuitToTheRunningEngine() throws Exception {
        SearchingFoldersActivity run = quitSentBy(screen ->
                screen.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_item_stop)));
        // Stop also writes the stopped message into the progress line.
        assertEquals(run.getString(R.string.stopped_message),
                ((TextView) run.findViewById(R.id.progress_percentage)).getText().toString());
    }

    @Test
    public void leavingTheRunScreenSendsQuitToTheRunningEngine() throws Exception {
        // Pausing, stopping and destroying the screen must send QUIT as well.
        quitSentBy(screen -> screen.pause().stop().destroy());
    }

    /** Starts a run against an engine listening on its port, then checks that the action sends QUIT. */
    static SearchingFoldersActivity quitSentBy(Consumer<ActivityController<SearchingFoldersActivity>> action)
            throws Exception {
        // The run screen connects to this loopback port, so a server here takes the engine's side
        // of the connection; a backlog of one is enough.
        try (ServerSocket engine = new ServerSocket(34002, 1, InetAddress.getLoopbackAddress())) {
            // The command prints progress and then sleeps two seconds, so the run is still going
            // when the action comes.
            ScanActivity.basePath = "echo '0 files found -- 5%'; sleep 2; true";
            ActivityController<SearchingFoldersActivity> screen =
                    Robolectric.buildActivity(SearchingFoldersActivity.class, runIntent()).setup();
            // accept gives up after ten seconds instead of hanging the test.
            engine.setSoTimeout(10000);
            try (Socket app = engine.accept(); InputStream in = app.getInputStream()) {
                // The action is taken only once the screen's output field is set.
                assertTrue(AppDriver.waitFor(() -> screen.get().output != null, 5000));
                action.accept(screen);
                // The engine side must read exactly the four bytes of QUIT.
                assertArrayEquals("QUIT".getBytes(), in.readNBytes(4));
            }
            return screen.get();
        }
    }
}
