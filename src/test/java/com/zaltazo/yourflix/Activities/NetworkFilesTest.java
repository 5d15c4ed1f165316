package com.zaltazo.yourflix.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltazo.yourflix.FileAccess.Smb.Authentication;
import com.zaltazo.yourflix.FileAccess.Smb.FileComparators;
import com.zaltazo.yourflix.Fragments.FilesFragment;
import com.zaltazo.yourflix.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import jcifs.smb.SmbFile;

import static com.zaltazo.yourflix.Activities.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Network tab against Debian's Samba on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkFilesTest {
    /**
     * samba() returns at once once its system property is set, so the shares are wiped once per
     * JVM run and files written by earlier test classes stay in place.
     */
    @BeforeClass
    public static void server() throws Exception {
        samba();
    }

    /**
     * stopApp first waits for queued AsyncTask work, then destroys the activity and StreamService,
     * then rethrows the first background crash as a failure.
     */
    @After
    public void stop() {
        stopApp();
    }

    /**
     * Rows may be tapped only after this returns: a video viewer is installed so video taps
     * resolve, the gateway root has finished listing, and the tab is the visible page.
     */
    private FilesFragment networkTab() throws Exception {
        installPlayer(MX);
        MainActivity activity = startApp();
        FilesFragment network = tab(activity, NETWORK);
        listed(network, "smb://127.0.0.1");
        show(activity, NETWORK);
        return network;
    }

    /**
     * The dialog must already be showing; the login result arrives asynchronously, so callers
     * follow this with until.
     */
    private void logIn(String user, String password) {
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        ((TextView) login.findViewById(R.id.txtUsername)).setText(user);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void browseTheGatewaysSharesAndGoUp() throws Exception {
        // The files are written before the app starts, so the first listing of open already
        // contains them.
        shared("subdir/b.mkv", "b");
        shared("a.avi", "a");
        FilesFragment network = networkTab();
        assertTrue(rows(network).containsAll(Arrays.asList("open/", "locked/")));
        tap(network, "open/");
        listed(network, SMB + "open");
        List<String> shown = rows(network);
        assertTrue(shown.containsAll(Arrays.asList("subdir/", "a.avi")));
        // Sorting by whether a name lacks the trailing slash is stable, so the list is unchanged
        // only if all folders come first: [subdir/, a.avi] stays, while [a.avi, subdir/] would
        // become [subdir/, a.avi].
        assertEquals(shown.stream().sorted(Comparator.comparing(name -> !name.endsWith("/"))).collect(Collectors.toList()), shown);
        tap(network, "subdir/");
        listed(network, SMB + "open/subdir");
        assertEquals(Arrays.asList("b.mkv"), rows(network));
        // Back inside a subfolder goes up one level instead of leaving the app.
        controller.get().onBackPressed();
        listed(network, SMB + "open");

        // With equal modification times, comparators 2 and 1 must tie on these two files, and
        // comparator 2 must return 0 in both orders for a file absent from the share.
        new File(SHARES, "open/subdir/b.mkv").setLastModified(new File(SHARES, "open/a.avi").lastModified());
        SmbFile a = new SmbFile(SMB + "open/a.avi", Authentication.ntlmPassword), b = new SmbFile(SMB + "open/subdir/b.mkv", Authentication.ntlmPassword);
        SmbFile missing = new SmbFile(SMB + "open/missing.mkv", Authentication.ntlmPassword);
        assertEquals(0, FileComparators.getComparator(2, 0).compare(a, b));
        assertEquals(0, FileComparators.getComparator(1, 0).compare(a, b));
        assertEquals(0, FileComparators.getComparator(2, 0).compare(a, missing));
        assertEquals(0, FileComparators.getComparator(2, 0).compare(missing, a));
    }

    @Test
    public void loginStoresCredentialsUntilSettingsDeleteThem() throws Exception {
        file(new File(SHARES, "locked"), "secret.mkv", "s");
        FilesFragment network = networkTab();
        tap(network, "locked/");
        // The first tap on locked must ask for credentials; the wrong password must bring a new
        // dialog object, not the same one again.
        until("login dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        logIn("smbtest", "wrong");
        until("login dialog again", () -> ShadowDialog.getLatestDialog() != first);
        Dialog second = ShadowDialog.getLatestDialog();
        logIn("smbtest", "testpass");
        until("locked listed", () -> rows(network).contains("secret.mkv"));
        // After the right password no further dialog appeared.
        assertSame(second, ShadowDialog.getLatestDialog());

        // A full restart with Robolectric's dialog record cleared shows whether the credentials
        // were stored: locked must list with no dialog at all.
        stopApp();
        ShadowDialog.reset();
        FilesFragment again = networkTab();
        tap(again, "locked/");
        until("locked listed with stored credentials", () -> rows(again).contains("secret.mkv"));
        assertNull(ShadowDialog.getLatestDialog());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference delete = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("delete_all_usernames_passwords");
        // The preference's click listener is called directly, as a tap would; the refresh
        // afterwards must ask for login again because the stored credentials are gone.
        delete.getOnPreferenceClickListener().onPreferenceClick(delete);
        again.refresh();
        until("login dialog after the delete", () -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void renameOnTheShare() throws Exception {
        // shared makes the file and its folder writable for the guest, which the rename over SMB
        // needs.
        shared("old name.mkv", "o");
        FilesFragment network = networkTab();
        tap(network, "open/");
        listed(network, SMB + "open");
        // The rename runs through the long-press selection, the action-bar menu and the rename
        // dialog; the result is checked in the share's directory as well as in the listing.
        longPress(network, "old name.mkv");
        menuClick(controller.get(), R.id.renameMenu);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.fileName)).setText("new name.mkv");
        rename.findViewById(R.id.btnOk).performClick();
        until("renamed", () -> rows(network).contains("new name.mkv"));
        assertTrue(new File(SHARES, "open/new name.mkv").exists());
        assertFalse(new File(SHARES, "open/old name.mkv").exists());
    }

    @Test
    public void positionsAreWrittenToAndMergedFromTheShare() throws Exception {
        shared("pos/ep1.mkv", "1");
        // folderDb is open/pos, the folder where the app keeps its position database for these
        // videos.
        File folderDb = shared("pos/ep2.mkv", "2").getParentFile();
        FilesFragment network = networkTab();
        tap(network, "open/");
        listed(network, SMB + "open");
        tap(network, "pos/");
        listed(network, SMB + "open/pos");
        tap(network, "ep1.mkv");
        Intent play = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The player's result, position 100 of 400, is delivered as onActivityResult would receive
        // it; the app must then write local_yourflix_video_position.db in the share folder.
        shadowOf(controller.get()).receiveResult(play, Activity.RESULT_OK, new Intent().putExtra("position", 100).putExtra("duration", 400));
        listed(network, SMB + "open/pos");
        File db = new File(folderDb, "local_yourflix_video_position.db");
        assertTrue(db.exists());

        // A row for ep2 (300 of 600) is written straight into that database as another writer
        // would; after a refresh ep2's bar must show 300 while ep1 keeps its 100.
        SQLiteDatabase other = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        other.execSQL("replace into videoPosition (position, duration, path) values (300, 600, ?)", new Object[]{SMB + "open/pos/ep2.mkv"});
        other.close();
        network.refresh();
        until("merged", () -> ((ProgressBar) rowView(network, "ep2.mkv").findViewById(R.id.videoProgress)).getProgress() == 300);
        assertEquals(100, ((ProgressBar) rowView(network, "ep1.mkv").findViewById(R.id.videoProgress)).getProgress());
    }

    @Test
    public void favoriteShareFolderOpensInTheNetworkTab() throws Exception {
        FilesFragment network = networkTab();
        MainActivity activity = controller.get();
        tap(network, "open/");
        listed(network, SMB + "open");
        // The favorite is taken from the folder shown; going home first shows that the favorites
        // entry later reopens open rather than wherever the tab stands.
        network.getView().findViewById(R.id.favoriteButton).performClick();
        network.home();
        listed(network, "smb://127.0.0.1");
        show(activity, FAVORITES);
        GridView grid = activity.mainPageAdapter.getItem(FAVORITES).getView().findViewById(R.id.fileGridView);
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("Network", ((TextView) row.findViewById(R.id.fileType)).getText().toString());
        // Tapping the first favorite must switch the pager to the Network tab and list the saved
        // folder there.
        grid.performItemClick(null, 0, 0);
        assertEquals(NETWORK, activity.viewPager.getCurrentItem());
        listed(network, SMB + "open");
    }
}
