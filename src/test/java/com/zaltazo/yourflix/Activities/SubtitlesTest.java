/*
 * Finds, saves and deletes subtitles for videos in the Local and Network tabs, querying a local
 * subtitle server whose URL replaces OpenSubtitle.serverUrl. select opens a tab, walks into a
 * folder and long-presses a video so that menu actions apply to it. chooser waits for the subtitle
 * dialog, and mark reads the row's subtitle indicator. Saved files are checked on disk beside the
 * video, in local storage or on the open Samba share. The @After hook stops the app before the
 * server, so queued background work finishes while the server still answers.
 */
package com.zaltazo.yourflix.Activities;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltazo.yourflix.Dialogs.SubtitleChooseDialog;
import com.zaltazo.yourflix.Fragments.FilesFragment;
import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Subtitles.OpenSubtitle;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import opensubtitles.OpenSubtitlesStandIn;

import static com.zaltazo.yourflix.Activities.TestSupport.*;
import static org.junit.Assert.*;

/** Subtitles found on OpenSubtitles (its stand-in on 127.0.0.1), saved beside the video and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SubtitlesTest {
    /**
     * The tests check that this name is sent as the query and that the subtitle is saved under its
     * base name.
     */
    static final String NIGHT = "Night.of.the.Living.Dead.1968.mkv";
    OpenSubtitlesStandIn openSubtitles;

    @Before
    public void service() throws Exception {
        // A new server is created for each test because one test stops it partway through.
        openSubtitles = new OpenSubtitlesStandIn();
        OpenSubtitle.serverUrl = openSubtitles.url();
    }

    @After
    public void stop() {
        stopApp();
        openSubtitles.stop();
    }

    /**
     * The folder is entered one segment at a time: open/subs taps open/ and then subs/. Before
     * each next tap, the header must end with that segment and its listing must finish. The start
     * folder is external storage for LOCAL and the gateway root otherwise.
     */
    private FilesFragment select(int position, String folder, String video) throws Exception {
        installPlayer(MX);
        MainActivity activity = startApp();
        FilesFragment tab = tab(activity, position);
        listed(tab, position == LOCAL ? storage().getPath() : "smb://127.0.0.1");
        show(activity, position);
        for (String part : folder.split("/")) {
            tap(tab, part + "/");
            // The header may carry a trailing slash, which is dropped before comparing.
            until("entered " + part, () -> folderShown(tab).replaceAll("/$", "").endsWith(part));
            listed(tab, folderShown(tab).replaceAll("/$", ""));
        }
        longPress(tab, video);
        return tab;
    }

    private Dialog chooser() {
        until("subtitles dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns View.VISIBLE or View.GONE for the row's subtitle indicator.
     */
    private int mark(FilesFragment tab, String video) {
        return rowView(tab, video).findViewById(R.id.withSubtitles).getVisibility();
    }

    @Test
    public void findAndSaveInTheSettingsLanguageBesideALocalVideo() throws Exception {
        // The settings language spa must be sent as sublanguageid, with the file name as query and
        // a limit of 10, and its one match must be offered in the spinner as Spanish.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("default_language", "spa").commit();
        File folder = new File(storage(), "films");
        file(folder, NIGHT, "video");
        FilesFragment local = select(LOCAL, "films", NIGHT);
        menuClick(controller.get(), R.id.findSubtitles);
        Dialog dialog = chooser();
        Spinner spinner = dialog.findViewById(R.id.subtitlesSpinner);
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("night_of_the_living_dead.spa.srt", spinner.getAdapter().getItem(0));
        assertEquals("Spanish", ((TextView) dialog.findViewById(R.id.subLanguage)).getText().toString());
        assertEquals("spa", openSubtitles.lastQuery.get("sublanguageid"));
        assertEquals(NIGHT, openSubtitles.lastQuery.get("query"));
        assertEquals(10, openSubtitles.lastOptions.get("limit"));

        dialog.findViewById(R.id.btnOk).performClick();
        // The subtitle is saved under the video's base name with .srt, not under the name the
        // server offered.
        File srt = new File(folder, "Night.of.the.Living.Dead.1968.srt");
        until("saved", srt::exists);
        backgroundDone(); // the file shows before its last byte is written
        assertTrue(read(srt).contains("Vienen a por ti"));
        // The title reads YourFlix again once selection mode ends, and the row must also show its
        // subtitle mark.
        until("selection ends and the mark shows", () -> "YourFlix".equals(controller.get().getSupportActionBar().getTitle().toString())
                && mark(local, NIGHT) == View.VISIBLE);
    }

    @Test
    public void deleteRemovesEverySubtitleOfTheVideo() throws Exception {
        File folder = new File(storage(), "films");
        file(folder, NIGHT, "video");
        // Three subtitle files with different extensions sit beside the video; one delete must
        // remove them all, leaving only the video (list length 1), and hide the mark.
        for (String ext : new String[]{".srt", ".sub", ".ssa"}) file(folder, "Night.of.the.Living.Dead.1968" + ext, "s");
        FilesFragment local = select(LOCAL, "films", NIGHT);
        assertEquals(View.VISIBLE, mark(local, NIGHT));
        menuClick(controller.get(), R.id.deleteSubtitles);
        until("deleted", () -> folder.list().length == 1 && mark(local, NIGHT) == View.GONE);
    }

    @Test
    public void findSaveAndDeleteOnAShare() throws Exception {
        // This is the only test here that needs Samba; the call does nothing if the server already
        // started in this run.
        samba();
        shared("subs/Plan.9.From.Outer.Space.avi", "video");
        File srt = new File(SHARES, "open/subs/Plan.9.From.Outer.Space.srt");
        FilesFragment network = select(NETWORK, "open/subs", "Plan.9.From.Outer.Space.avi");
        menuClick(controller.get(), R.id.findSubtitles);
        chooser().findViewById(R.id.btnOk).performClick();
        until("uploaded", srt::exists);
        backgroundDone(); // the file shows before its last byte is written
        assertTrue(read(srt).contains("Greetings, my friend"));
        until("marked", () -> mark(network, "Plan.9.From.Outer.Space.avi") == View.VISIBLE);

        // The video is selected again before the delete, since the save ended the earlier
        // selection.
        longPress(network, "Plan.9.From.Outer.Space.avi");
        menuClick(controller.get(), R.id.deleteSubtitles);
        until("deleted on the share", () -> !srt.exists() && mark(network, "Plan.9.From.Outer.Space.avi") == View.GONE);
    }

    @Test
    public void noMatchAndNoServiceAreToasted() throws Exception {
        file(new File(storage(), "films"), "Home.Video.2019.mp4", "video");
        FilesFragment local = select(LOCAL, "films", "Home.Video.2019.mp4");
        menuClick(controller.get(), R.id.findSubtitles);
        // A name the server has no match for gives the noSubtitlesFound toast; once the server is
        // stopped, findSubtitles gives the connection error toast instead.
        until("no match", () -> app().getString(R.string.noSubtitlesFound).equals(ShadowToast.getTextOfLatestToast()));
        openSubtitles.stop();
        local.findSubtitles();
        until("no service", () -> app().getString(R.string.errorOnOpenSutitles).equals(ShadowToast.getTextOfLatestToast()));

        // With null as the last argument, OK must only close the dialog; calling the listener
        // would fail the test.
        SubtitleChooseDialog none = new SubtitleChooseDialog(controller.get(), "Home.Video.2019.mp4", null);
        none.setOnSubtitleChooseListener(Assert::fail);
        none.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
