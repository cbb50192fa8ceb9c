/*
 * Drives the app's screens under Robolectric through AppDriver: each test opens a screen, clicks a
 * button or picks an options item through choose, then checks the intent the screen started, the
 * latest toast, the APP_RATED preference or files on disk. The helpers share some setup. The
 * rating helpers find the dialog by its "custom-dialog" fragment tag after idling the main looper.
 * savedFolder writes real files and points SAVING_DIRECTORY at them. installActivity registers
 * fake activities with the shadow package manager, so the intents that resolve can change partway
 * through a test.
 */
package com.talridex.trashdigger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RatingBar;

import com.aditya.filebrowser.FileChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Set;

/** The menu, its screens, rating, more apps, recovered files, and saving and opening a recovered folder. */
@RunWith(RobolectricTestRunner.class)
public class MenuFlowTest {

    /**
     * The application that Robolectric sets up for the test; rated, savedFolder and
     * installActivity all read and write its preferences, storage and package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void menuStartsScanExitFinishesAndResumeCopiesTheEngineToDataLocal() throws Exception {
        // The asset is copied here first so there is a reference to compare the placed engine
        // with, byte for byte and by length.
        File engine = new File(app.getExternalFilesDir(null), MenuActivity.appFolderName);
        try (InputStream asset = app.getAssets().open(MenuActivity.appFolderName)) {
            Files.copy(asset, engine.toPath());
        }
        // Other builds use the engine there: keep its bytes, only age it to see the copy.
        File placed = new File("/data/local", MenuActivity.appFolderName);
        // Setting the time to 0 means the wait below only passes once the menu has written the
        // file again.
        placed.setLastModified(0);

        MenuActivity menu = openMenu();
        // The copy is polled for, up to 5000 ms, rather than asserted straight away.
        assertTrue(AppDriver.waitFor(() -> placed.lastModified() > 0 && placed.canExecute()
                && placed.length() == engine.length(), 5000));
        assertArrayEquals(Files.readAllBytes(engine.toPath()), Files.readAllBytes(placed.toPath()));
        // rwxr-xr-x is mode 0755: the owner may write, and everyone may read and execute.
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(placed.toPath())));

        menu.findViewById(R.id.scan_button).performClick();
        // next also removes the intent from the shadow's queue, so a later next sees only what was
        // started after this.
        assertEquals(ScanActivity.class.getName(), next(menu).getComponent().getClassName());
        // Without the reset, isFinishing would already be true and the exit check below would
        // prove nothing.
        shadowOf(menu).resetIsFinishing(); // the licence check already finished it in onCreate
        menu.findViewById(R.id.exit_button).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void helpButtonOpensTheHelpText() throws Exception {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.help_button).performClick();
        Activity help = AppDriver.followNext(menu, 1000);

        assertTrue(help instanceof HelpActivity);
        assertTrue(AppDriver.visibleTexts(help.getWindow().getDecorView())
                .contains(help.getText(R.string.help_text).toString()));
    }

    @Test
    public void privacyPolicyItemLoadsTheBundledPage() throws Exception {
        MenuActivity menu = openMenu();
        choose(menu, R.id.action_privacy_policy);
        Activity policy = AppDriver.followNext(menu, 1000);

        // The WebView must be the first child of the content frame, which means the screen sets it
        // as its whole content view.
        WebView page = (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        // Cutting the prefix leaves the asset path, so the test opens the same file the page
        // loaded and checks that it is HTML.
        try (InputStream html = policy.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(html.readAllBytes()).contains("<html"));
        }
    }

    @Test
    public void rateUsStoresRatedUnlessClosedWithTheCrossThenOnlyToasts() throws Exception {
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.rate_us_button).performClick();
        View dialog = ratingDialog(menu);
        assertTrue(AppDriver.visibleTexts(dialog).contains(menu.getString(R.string.app_name)));
        // Closing with the cross must leave APP_RATED unset.
        dialog.findViewWithTag("close").performClick();
        assertFalse(rated());

        menu.findViewById(R.id.rate_us_button).performClick();
        // Five stars sends the user to the store page for this package, as checked on the next
        // line.
        rate(ratingDialog(menu), 5);
        assertTrue(rated());
        assertEquals("market://details?id=" + app.getPackageName(), next(menu).getDataString());

        menu.findViewById(R.id.rate_us_button).performClick();
        // The looper is idled so that a dialog, if one were shown, would already be committed; the
        // null check then proves that none was.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(menu.getFragmentManager().findFragmentByTag("custom-dialog"));
        assertEquals(menu.getString(R.string.already_rated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsOpensTheStoreOrItsWebPageWithoutAStoreApp() throws Exception {
        MenuActivity menu = openMenu();
        Intent store = openStoreFromMoreApps(menu);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://"));

        shadowOf(app).checkActivities(true); // now only a browser answers
        installActivity(new ComponentName("org.example.browser", "org.example.browser.Main"),
                Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
        // The expected link reuses the market intent's encoded query, so both must carry the same
        // search.
        assertEquals("https://play.google.com/store/search?" + store.getData().getEncodedQuery(),
                openStoreFromMoreApps(menu).getDataString());
    }

    @Test
    public void recoveredButtonListsTheSavedFolderWithoutCheckBoxes() throws Exception {
        savedFolder("photo.jpg", "clip.mp4");
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.recovered_button).performClick();
        Activity recovered = AppDriver.followNext(menu, 1000);

        GridView grid = recovered.findViewById(R.id.file_list);
        assertTrue(AppDriver.waitFor(() -> grid.getChildCount() == 2, 1000));
        String texts = AppDriver.visibleTexts(grid);
        assertTrue(texts, texts.contains("photo.jpg") && texts.contains("clip.mp4"));
        for (int i = 0; i < 2; i++) {
            // The recovered list shows its files with the selection check boxes hidden.
            assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.select_check_box).getVisibility());
        }
    }

    @Test
    public void saveMovesTheTickedFilesIntoThePickedFolder() throws Exception {
        File found = savedFolder("a.jpg", "b.png", "c.jpg");
        File picked = new File(Environment.getExternalStorageDirectory(), "Picked");
        assertTrue(picked.mkdirs());
        // As SearchingFoldersActivity opens a folder of the recovery run.
        SearchingImagesActivity images = AppDriver.open(SearchingImagesActivity.class,
                new Intent(app, SearchingImagesActivity.class).putExtra("FOLDER_SELECTED_PATH", found.getPath()));
        GridView grid = images.findViewById(R.id.folders_list);
        assertTrue(AppDriver.waitFor(() -> grid.getChildCount() == 3, 1000));
        // Tick, Select all, untick: the unticked one stays.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        choose(images, R.id.action_item_select_all);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        // The files are read in grid order, so the expected names follow whatever order the screen
        // sorted them into.
        File a = (File) grid.getItemAtPosition(0), kept = (File) grid.getItemAtPosition(1),
                c = (File) grid.getItemAtPosition(2);

        choose(images, R.id.action_item_save);
        ShadowActivity.IntentForResult pick = shadowOf(images).getNextStartedActivityForResult();
        assertEquals(FileChooser.class.getName(), pick.intent.getComponent().getClassName());
        // This feeds the picked folder back as the chooser's OK result, as the stub FileChooser
        // would.
        shadowOf(images).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String done = images.getString(R.string.copy_done_message);
        assertTrue(AppDriver.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The ticked files must be moved, not copied: the picked folder holds exactly a and c, and
        // the source keeps only the unticked one.
        assertEquals(Set.of(a.getName(), c.getName()), Set.of(picked.list()));
        assertArrayEquals(new String[] {kept.getName()}, found.list());
    }

    /** The rating rule on the four other screens that offer Rate us. */
    @Test
    public void otherScreensRateItemStoresRatedUnlessClosedWithTheCrossThenToasts() {
        // Nothing in the app stores ActivateRate; the basic-scan screens show Rate us only with it.
        PrefsHelper.putBooleanPref(app, "ActivateRate", true);
        for (Class<? extends Activity> screen : Arrays.asList(RecoveredActivity.class,
                SearchingFoldersActivity.class, BasicScanFolderResultActivity.class, BasicScanResultActivity.class)) {
            // Reset for each screen so every one starts unrated.
            PrefsHelper.putBooleanPref(app, "APP_RATED", false);
            // Not resumed: the basic-scan screens would start scanning.
            Activity activity = Robolectric.buildActivity(screen).create().start().get();
            choose(activity, R.id.action_item_rate_us);
            ratingDialog(activity).findViewWithTag("close").performClick();
            assertFalse(screen.getSimpleName(), rated());

            choose(activity, R.id.action_item_rate_us);
            // Two stars must lead to a mail intent rather than the store; the pattern only needs
            // some text on each side of an @.
            rate(ratingDialog(activity), 2);
            assertTrue(screen.getSimpleName(), rated());
            assertTrue(next(activity).getDataString().matches("mailto:.+@.+"));

            // Clears earlier toasts, so a missing toast on the third pick can't be hidden by one
            // from an earlier screen.
            ShadowToast.reset();
            choose(activity, R.id.action_item_rate_us);
            assertEquals(app.getString(R.string.already_rated), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Open folder on the recovered files and on a recovered folder's screen. */
    @Test
    public void openFolderStartsTheFileManagerAtTheFolderOnlyWhenInstalled() throws Exception {
        File folder = savedFolder("a.jpg");
        // Both screens are opened before any file manager exists, so the first loop checks the
        // case where nothing is installed.
        Activity[] screens = {AppDriver.open(RecoveredActivity.class, new Intent()),
                AppDriver.open(SearchingImagesActivity.class, new Intent().putExtra("FOLDER_SELECTED_PATH", folder.getPath()))};
        for (Activity screen : screens) {
            choose(screen, R.id.action_item_open_folder);
            // With no file manager installed, picking the item must start nothing.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
        installActivity(new ComponentName("com.sec.android.app.myfiles", "com.sec.android.app.myfiles.Main"),
                Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        for (Activity screen : screens) {
            choose(screen, R.id.action_item_open_folder);
            Intent files = next(screen);
            assertEquals("com.sec.android.app.myfiles", files.getComponent().getPackageName());
            // SAVING_DIRECTORY is stored with a trailing slash, yet the extra must be the absolute
            // path without it.
            assertEquals(folder.getAbsolutePath(), files.getStringExtra("samsung.myfiles.intent.extra.START_PATH"));
        }
    }

    private static MenuActivity openMenu() {
        return AppDriver.open(MenuActivity.class, new Intent());
    }

    /** Picks an options-menu item the way the screen offers it (created and prepared). */
    private static void choose(Activity activity, int itemId) {
        // The menu is created and then prepared, so an item that onPrepareOptionsMenu hides fails
        // the visibility check instead of being clicked.
        RoboMenu options = new RoboMenu(activity);
        activity.onCreateOptionsMenu(options);
        activity.onPrepareOptionsMenu(options);
        MenuItem item = options.findItem(itemId);
        assertNotNull(item);
        assertTrue(item.isVisible());
        // onOptionsItemSelected must return true, which means the screen itself handled the item.
        assertTrue(activity.onOptionsItemSelected(item));
    }

    private static Intent openStoreFromMoreApps(Activity menu) {
        menu.findViewById(R.id.more_apps_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
        return next(menu);
    }

    private static View ratingDialog(Activity activity) {
        // Idling runs the pending fragment transaction that shows the dialog; before that,
        // findFragmentByTag would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("custom-dialog");
        assertNotNull(dialog);
        return dialog.getView();
    }

    private static void rate(View dialog, int stars) {
        ((RatingBar) dialog.findViewWithTag("stars")).setRating(stars);
        dialog.findViewWithTag("yes").performClick();
    }

    private boolean rated() {
        // An unset preference reads as false, so a fresh install counts as not rated.
        return PrefsHelper.getBooleanPref(app, "APP_RATED", false);
    }

    private static Intent next(Activity activity) {
        // Each call takes the oldest started intent off the queue and fails if none is left.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** The folder ScanOptionsActivty saves as SAVING_DIRECTORY (its default), with these files. */
    private File savedFolder(String... names) throws Exception {
        // The folder sits under the app's external files dir; mkdirs is not asserted, so a folder
        // left from an earlier run is reused.
        File folder = new File(app.getExternalFilesDir(null), "TrashDiggerRecovered");
        folder.mkdirs();
        // Each file's content is its own name, e.g. "a.jpg" holds the five bytes a.jpg, so files
        // are never empty.
        for (String name : names) Files.write(new File(folder, name).toPath(), name.getBytes());
        PrefsHelper.putStringPref(app, "SAVING_DIRECTORY", folder.getAbsolutePath() + "/");
        return folder;
    }

    private void installActivity(ComponentName component, String action, String category, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // With a null scheme the filter has no data scheme, so it matches intents that carry no
        // data, such as a launcher intent.
        if (scheme != null) filter.addDataScheme(scheme);
        // The activity is registered before its filter, so the filter has a component to attach
        // to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
