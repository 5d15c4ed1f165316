/*
 * Drives MainActivity under Robolectric against a storage tree that is rebuilt before each test.
 * The tree holds a movies folder with two videos, a text file and an empty folder. Tests tap,
 * long-press and choose menu items as a user would, then wait for the asynchronous listings. They
 * check grid rows, dialogs, started intents, the action bar and the position databases. The app is
 * stopped after every test, so each one starts fresh.
 */
package com.zaltazo.yourflix.Activities;

import com.zaltazo.yourflix.R;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltazo.yourflix.Database.InternalVideoPositionDatabase;
import com.zaltazo.yourflix.Database.UserPasswordDatabase;
import com.zaltazo.yourflix.Fragments.FilesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static com.zaltazo.yourflix.Activities.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Local tab and the screens around it, from MainActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /**
     * movies holds c.mp4 (2 bytes), z.mkv (4 bytes) and note.txt (1 byte), the sizes the size sort
     * is checked against.
     */
    File root, movies;
    String rootPath;

    @Before
    public void files() throws Exception {
        root = storage();
        rootPath = root.getPath();
        movies = new File(root, "movies");
        file(movies, "c.mp4", "cc");
        file(movies, "z.mkv", "zzzz");
        file(movies, "note.txt", "n");
        new File(root, "empty").mkdirs();
    }

    @After
    public void stop() {
        stopApp();
    }

    /**
     * MX Player is installed first so that no player download dialog opens. The tab then goes from
     * the storage root into movies and waits for that listing.
     */
    private MainActivity startInMovies() throws Exception {
        installPlayer(MX);
        MainActivity activity = startApp();
        FilesFragment local = tab(activity, LOCAL);
        listed(local, rootPath);
        tap(local, "movies/");
        listed(local, movies.getPath());
        return activity;
    }

    @Test
    public void startAsksForStorageRefreshesOnGrantAndToastsOnRefusal() throws Exception {
        MainActivity activity = startAppAsIs();
        // At start the activity asks for storage access with request code 1, which is the code
        // answered below.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        FilesFragment local = tab(activity, LOCAL);
        listed(local, rootPath);
        // Created after the first listing, so it shows only if granting access lists the folder
        // again.
        new File(root, "later").mkdirs();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        until("refreshed", () -> rows(local).contains("later/"));
        // One refusal among the results is enough for the toast, even with the other permission
        // granted.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.please_give_yourflix_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startOffersPlayerDownloadOnlyWithoutPlayer() throws Exception {
        startApp();
        // With no player installed, the start offers a download; its VLC button opens the store
        // page.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.vlcPlayerDownload).performClick();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=org.videolan.vlc", store.getDataString());
        stopApp();
        // Clears the last dialog so that the null check below sees only what the second start
        // shows.
        ShadowDialog.reset();
        installPlayer(MX);
        startApp();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void landscapeMovesTabsIntoTheActionBar() throws Exception {
        MainActivity activity = startApp();
        View tabs = activity.findViewById(R.id.tabLayoutMain);
        RuntimeEnvironment.setQualifiers("+land");
        // configurationChange hands the new orientation to the running activity.
        controller.configurationChange(new Configuration(app().getResources().getConfiguration()));
        assertEquals(View.GONE, tabs.getVisibility());
        // In landscape the tabs leave the layout and appear as a menu item of the action bar;
        // portrait reverses this.
        assertTrue(menu(activity).findItem(R.id.topBarTabLayout).isVisible());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(app().getResources().getConfiguration()));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertFalse(menu(activity).findItem(R.id.topBarTabLayout).isVisible());
    }

    @Test
    public void browseEntersGoesUpHomeGoToPathAndEmpty() throws Exception {
        MainActivity activity = startApp();
        FilesFragment local = tab(activity, LOCAL);
        listed(local, rootPath);
        // Folders come first, marked by a trailing slash.
        assertEquals(Arrays.asList("empty/", "movies/"), rows(local).subList(0, 2));
        tap(local, "movies/");
        listed(local, movies.getPath());
        // note.txt is missing because the listing starts with only videos shown.
        assertEquals(Arrays.asList("c.mp4", "z.mkv"), rows(local));
        // Three ways back to the storage root are tried in turn: the tab's back button, the device
        // back key and the home menu item.
        local.getView().findViewById(R.id.backButton).performClick();
        listed(local, rootPath);
        tap(local, "movies/");
        listed(local, movies.getPath());
        activity.onBackPressed();
        listed(local, rootPath);
        tap(local, "movies/");
        listed(local, movies.getPath());
        menuClick(activity, R.id.home);
        listed(local, rootPath);

        // Tapping the folder name opens a go-to dialog whose view is the path field.
        local.getView().findViewById(R.id.folderName).performClick();
        android.app.AlertDialog goTo = ShadowAlertDialog.getLatestAlertDialog();
        EditText path = (EditText) shadowOf(goTo).getView();
        path.setText(new File(root, "empty").getPath());
        goTo.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        listed(local, new File(root, "empty").getPath());
        assertEquals(View.VISIBLE, local.getView().findViewById(R.id.empty_text_view).getVisibility());
    }

    @Test
    public void playResumesStoresPositionAndPlaysNext() throws Exception {
        MainActivity activity = startInMovies();
        FilesFragment local = tab(activity, LOCAL);
        String video = new File(movies, "c.mp4").getPath();
        tap(local, "c.mp4");
        // MX Player is started for a result, with the file path as data and the type taken from
        // the extension.
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MX, play.getPackage());
        assertEquals(video, play.getDataString());
        assertEquals("video/mp4", play.getType());

        // The MX form of a result. end_by "user" means the video was not finished, so 5000 of
        // 10000 is kept and shown as the row's progress.
        shadowOf(activity).receiveResult(play, Activity.RESULT_OK,
                new Intent().putExtra("position", 5000).putExtra("duration", 10000).putExtra("end_by", "user"));
        listed(local, movies.getPath());
        ProgressBar progress = rowView(local, "c.mp4").findViewById(R.id.videoProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(5000, progress.getProgress());
        assertEquals(10000, progress.getMax());
        // The position is also written to a database file in the video's own folder.
        assertTrue(new File(movies, "local_yourflix_video_position.db").exists());

        tap(local, "c.mp4");
        play = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Resuming sends the stored 5000 under both MX's "position" and VLC's "extra_position"
        // keys.
        assertEquals(5000, play.getIntExtra("position", 0));
        assertEquals(5000, play.getIntExtra("extra_position", 0));
        // "playback_completion" marks the video finished: it is stored as -1 and its row is dimmed
        // to alpha 0.3.
        shadowOf(activity).receiveResult(play, Activity.RESULT_OK, new Intent().putExtra("end_by", "playback_completion"));
        listed(local, movies.getPath());
        assertEquals(0.3f, rowView(local, "c.mp4").getAlpha(), 0.01);
        assertEquals(-1, new InternalVideoPositionDatabase(activity).getPosition(video));

        // After a finished video, a dialog offers the next one in the list, z.mkv, and OK starts
        // it.
        Dialog playNext = ShadowDialog.getLatestDialog();
        assertTrue(playNext.isShowing());
        playNext.findViewById(R.id.btnOk).performClick();
        play = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new File(movies, "z.mkv").getPath(), play.getDataString());
    }

    @Test
    public void anotherFileOpensThroughTheFileProvider() throws Exception {
        installViewer("org.example.notes", "text/plain");
        MainActivity activity = startInMovies();
        FilesFragment local = tab(activity, LOCAL);
        // This turns the video filter off, so note.txt is listed and can be tapped.
        menuClick(activity, R.id.onlyVideo);
        tap(local, "note.txt");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // A file that is not a video is handed over as a content URI of the app's FileProvider,
        // typed by its extension.
        assertEquals("com.zaltazo.yourflix.my.package.name.provider", view.getData().getAuthority());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void selectMarkWatchedAndRename() throws Exception {
        MainActivity activity = startInMovies();
        FilesFragment local = tab(activity, LOCAL);
        // A long press enters selection mode: the title counts selected files, rename shows,
        // settings hides and the action bar takes the accent color.
        longPress(local, "c.mp4");
        assertEquals("1 Selected", activity.getSupportActionBar().getTitle().toString());
        assertTrue(menu(activity).findItem(R.id.renameMenu).isVisible());
        assertFalse(menu(activity).findItem(R.id.settings).isVisible());
        // Reflection reads the container's mBackground field to check its color.
        java.lang.reflect.Field background = androidx.appcompat.widget.ActionBarContainer.class.getDeclaredField("mBackground");
        background.setAccessible(true);
        ColorDrawable actionBar = (ColorDrawable) background.get(activity.findViewById(androidx.appcompat.R.id.action_bar_container));
        assertEquals(activity.getResources().getColor(R.color.colorAccent), actionBar.getColor());
        menuClick(activity, R.id.selectAll);
        assertEquals("2 Selected", activity.getSupportActionBar().getTitle().toString());
        // Rename is disabled once more than one file is selected.
        assertFalse(menu(activity).findItem(R.id.renameMenu).isEnabled());
        // Marking runs asynchronously; afterwards selection mode ends and the title returns to
        // "YourFlix".
        menuClick(activity, R.id.watchedMenu);
        until("marked watched", () -> rowView(local, "z.mkv").getAlpha() < 0.5f);
        assertEquals("YourFlix", activity.getSupportActionBar().getTitle().toString());

        longPress(local, "z.mkv");
        menuClick(activity, R.id.notWatchedMenu);
        until("marked not watched", () -> rowView(local, "z.mkv").getAlpha() == 1f);
        // Only z.mkv was selected this time, so c.mp4 stays watched.
        assertEquals(0.3f, rowView(local, "c.mp4").getAlpha(), 0.01);

        longPress(local, "c.mp4");
        // selectNone stays in selection mode with zero selected, and cancelMenu leaves it.
        menuClick(activity, R.id.selectNone);
        assertEquals("0 Selected", activity.getSupportActionBar().getTitle().toString());
        menuClick(activity, R.id.cancelMenu);
        assertEquals("YourFlix", activity.getSupportActionBar().getTitle().toString());

        longPress(local, "c.mp4");
        menuClick(activity, R.id.renameMenu);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.fileName);
        // The rename dialog starts with the current name.
        assertEquals("c.mp4", name.getText().toString());
        name.setText("d.mp4");
        rename.findViewById(R.id.btnOk).performClick();
        until("renamed", () -> rows(local).equals(Arrays.asList("d.mp4", "z.mkv")));
        assertTrue(new File(movies, "d.mp4").exists());
    }

    @Test
    public void favoriteFolderIsListedAndOpens() throws Exception {
        MainActivity activity = startInMovies();
        FilesFragment local = tab(activity, LOCAL);
        // The favorite button adds the open folder. Pressed again at the end it removes it,
        // leaving the favorites database empty.
        local.getView().findViewById(R.id.favoriteButton).performClick();
        local.getView().findViewById(R.id.backButton).performClick();
        listed(local, rootPath);
        show(activity, FAVORITES);
        android.widget.GridView grid = activity.mainPageAdapter.getItem(FAVORITES).getView().findViewById(R.id.fileGridView);
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("movies", ((TextView) row.findViewById(R.id.fileName)).getText().toString());
        // A favorite row shows the folder's name and the tab it belongs to.
        assertEquals("Local", ((TextView) row.findViewById(R.id.fileType)).getText().toString());

        // Clicking a favorite switches to the Local tab and lists that folder.
        grid.performItemClick(null, 0, 0);
        assertEquals(LOCAL, activity.viewPager.getCurrentItem());
        listed(local, movies.getPath());
        local.getView().findViewById(R.id.favoriteButton).performClick();
        assertEquals(0, new com.zaltazo.yourflix.Database.FavoriteDatabase(activity).getFavorites().size());
    }

    @Test
    public void sortByNameDateSizeAndOnlyVideo() throws Exception {
        MainActivity activity = startInMovies();
        FilesFragment local = tab(activity, LOCAL);
        file(movies, "a.avi", "aaaaaaaa");
        // c.mp4 is oldest, z.mkv next and a.avi newest; the sizes are 2, 4 and 8 bytes.
        new File(movies, "a.avi").setLastModified(3000000000000L);
        new File(movies, "c.mp4").setLastModified(1000000000000L);
        new File(movies, "z.mkv").setLastModified(2000000000000L);
        menuClick(activity, R.id.sortByName);
        // Choosing the current sort key again flips the order, as it does for name here and size
        // below.
        until("name, reversed", () -> rows(local).equals(Arrays.asList("z.mkv", "c.mp4", "a.avi")));
        assertEquals(R.drawable.sort_asc, shadowOf(menu(activity).findItem(R.id.sort).getIcon()).getCreatedFromResId());
        menuClick(activity, R.id.sortByDate);
        until("date", () -> rows(local).equals(Arrays.asList("c.mp4", "z.mkv", "a.avi")));
        assertEquals(R.drawable.sort_desc, shadowOf(menu(activity).findItem(R.id.sort).getIcon()).getCreatedFromResId());
        menuClick(activity, R.id.sortBySize);
        until("size", () -> rows(local).equals(Arrays.asList("a.avi", "z.mkv", "c.mp4")));
        menuClick(activity, R.id.sortBySize);
        until("size, reversed", () -> rows(local).equals(Arrays.asList("c.mp4", "z.mkv", "a.avi")));
        menuClick(activity, R.id.onlyVideo);
        // Size ascending with note.txt shown: 1, 2, 4 then 8 bytes.
        assertEquals(Arrays.asList("note.txt", "c.mp4", "z.mkv", "a.avi"), rows(local));
        assertFalse(menu(activity).findItem(R.id.onlyVideo).isChecked());
        show(activity, FAVORITES);
        menuClick(activity, R.id.sortByName);
        show(activity, LOCAL);
        // A sort chosen on the Favorites tab applies to the Local tab too.
        until("name, chosen on the favorites tab", () -> rows(local).equals(Arrays.asList("a.avi", "c.mp4", "note.txt", "z.mkv")));
    }

    @Test
    public void positionsOfAnotherDeviceTravelWithTheFolder() throws Exception {
        String video = new File(movies, "z.mkv").getPath();
        File folderDb = new File(movies, "local_yourflix_video_position.db");
        // Builds a folder database as another device would leave it: the same table, with a
        // position of 3000 of 6000 for z.mkv.
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(folderDb, null);
        other.execSQL("CREATE TABLE videoPosition (_id INTEGER PRIMARY KEY,position INTEGER, duration INTEGER, path TEXT UNIQUE);");
        other.execSQL("insert into videoPosition (position, duration, path) values (3000, 6000, ?)", new Object[]{video});
        other.setVersion(9);
        other.close();
        // At start, c.mp4's position exists only in the app's internal database.
        new InternalVideoPositionDatabase(app()).setPositionAndDuration(new File(movies, "c.mp4").getPath(), 100, 200);

        MainActivity activity = startInMovies();
        FilesFragment local = tab(activity, LOCAL);
        // Opening the folder merges both ways: z.mkv's entry moves into the internal database and
        // c.mp4's 100 goes into the folder file.
        until("merged", () -> new InternalVideoPositionDatabase(app()).getPosition(video) == 3000);
        local.refresh();
        listed(local, movies.getPath());
        ProgressBar progress = rowView(local, "z.mkv").findViewById(R.id.videoProgress);
        assertEquals(3000, progress.getProgress());
        assertEquals(6000, progress.getMax());
        assertEquals(100, folderPosition(folderDb, new File(movies, "c.mp4").getPath()));

        // The folder file now holds plain text. The folder must still list, and once background
        // work ends the file again holds a database with c.mp4 at 100.
        file(movies, folderDb.getName(), "not a database");
        local.refresh();
        listed(local, movies.getPath());
        backgroundDone();
        assertEquals(100, folderPosition(folderDb, new File(movies, "c.mp4").getPath()));
    }

    private static int folderPosition(File folderDb, String video) {
        // Opened read-only so the check leaves the file as it is; the assert fails when the path
        // has no row.
        SQLiteDatabase written = SQLiteDatabase.openDatabase(folderDb.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor cursor = written.rawQuery("select position from videoPosition where path = ?", new String[]{video});
        assertTrue(cursor.moveToFirst());
        int position = cursor.getInt(0);
        cursor.close();
        written.close();
        return position;
    }

    @Test
    public void settingsListPlayersAndLanguagesAndDeleteCredentials() throws Exception {
        installPlayer(MX);
        installPlayer("org.videolan.vlc");
        UserPasswordDatabase users = new UserPasswordDatabase(app());
        // A stored credential for an SMB folder, which the settings' delete item must remove.
        users.setUserInfo("smb://127.0.0.1/locked/", "", "smbtest", "testpass");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference players = (ListPreference) fragment.findPreference("default_video_player");
        // The player list holds exactly the two installed players.
        assertEquals(Arrays.asList(MX, "org.videolan.vlc"), Arrays.asList(players.getEntryValues()));
        ListPreference languages = (ListPreference) fragment.findPreference("default_language");
        // The language list starts with "eng", which is also its default value.
        assertEquals("eng", languages.getEntryValues()[0]);
        assertEquals("eng", languages.getValue());
        Preference delete = fragment.findPreference("delete_all_usernames_passwords");
        delete.getOnPreferenceClickListener().onPreferenceClick(delete);
        // After deletion, the lookup gives the anonymous empty user.
        assertEquals("", users.getUserInfo("smb://127.0.0.1/locked/").user);
    }

    @Test
    public void menuOpensTheStorePages() throws Exception {
        installPlayer(MX);
        MainActivity activity = startApp();
        // Each player's menu item opens its store page by package name.
        menuClick(activity, R.id.mxPlayerDownload);
        assertEquals("https://play.google.com/store/apps/details?id=" + MX, shadowOf(app()).getNextStartedActivity().getDataString());
        menuClick(activity, R.id.vlcPlayerDownload);
        assertEquals("https://play.google.com/store/apps/details?id=org.videolan.vlc", shadowOf(app()).getNextStartedActivity().getDataString());
    }
}
