/*
 * Robolectric unit tests that pin down the helper rules the rest of the app relies on: file sort
 * orders, merging of two video-position lists, splitting of names and paths, database round trips
 * with a quote in the key, fallback of saved credentials, gateway and MIME lookup, parsing of
 * external player results, and a few smaller utilities. Each test builds its own inputs and checks
 * them against literal expected values. Files come from a TemporaryFolder that is fresh for each
 * test, and the context is the Robolectric application.
 */
package com.zaltazo.yourflix.Database;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.zaltazo.yourflix.Activities.SettingsActivity;
import com.zaltazo.yourflix.FileAccess.Local.FileComparators;
import com.zaltazo.yourflix.FileAccess.Smb.SambaUtil;
import com.zaltazo.yourflix.Fragments.VideoPositionData;
import com.zaltazo.yourflix.Subtitles.OpenSubtitleHasher;
import com.zaltazo.yourflix.Utils.IntentUtils;
import com.zaltazo.yourflix.Utils.StatusBarNotification;
import com.zaltazo.yourflix.Utils.FileUtils;
import com.zaltazo.yourflix.Utils.Lan;
import com.zaltazo.yourflix.Utils.ListOfFiles;
import com.zaltazo.yourflix.Utils.TextUtils;

import org.apache.xmlrpc.metadata.XmlRpcSystemImpl;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards, so names such as
     * "twin.mkv" never clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Copies the files into a mutable list, sorts it with the comparator for the given type and
     * order, and returns only the names, so the assertions can compare plain strings.
     */
    private List<String> sorted(int type, int order, File... files) {
        List<File> list = new ArrayList<>(Arrays.asList(files));
        list.sort(FileComparators.getComparator(type, order));
        List<String> names = new ArrayList<>();
        for (File f : list) names.add(f.getName());
        return names;
    }

    /**
     * Writes size zero bytes, then sets the modification time, given in milliseconds since the
     * epoch as File.setLastModified expects, so each file has a known length and date.
     */
    private File file(String name, int size, long modified) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void comparatorsPutFoldersFirstAndReverseWholly() throws Exception {
        File dir = tmp.newFolder("Zdir");
        // Values are chosen so that each key gives a different order: by name A, b, c; by size
        // A=10, c=20, b=30; by time c=1e12, b=2e12, A=3e12.
        File b = file("b.mkv", 30, 2000000000000L), a = file("A.mkv", 10, 3000000000000L), c = file("c.mkv", 20, 1000000000000L);
        assertEquals(Arrays.asList("Zdir", "A.mkv", "b.mkv", "c.mkv"), sorted(0, 0, b, a, dir, c));
        // Order 1 reverses the whole list, so the folder moves from first place to last.
        assertEquals(Arrays.asList("c.mkv", "b.mkv", "A.mkv", "Zdir"), sorted(0, 1, b, a, dir, c));
        // Type 1 follows the times: c (1e12), then b (2e12), then A (3e12), with the folder still
        // first.
        assertEquals(Arrays.asList("Zdir", "c.mkv", "b.mkv", "A.mkv"), sorted(1, 0, b, a, dir, c));
        // Type 2 follows the sizes from largest to smallest: b=30, c=20, A=10.
        assertEquals(Arrays.asList("Zdir", "b.mkv", "c.mkv", "A.mkv"), sorted(2, 0, b, a, dir, c));
        // An unknown type such as 7 gives the same result as name order.
        assertEquals(Arrays.asList("Zdir", "A.mkv", "b.mkv", "c.mkv"), sorted(7, 0, b, a, dir, c));
        // The twin has the same size and time as A, and the size and date comparators return 0 for
        // the pair, so neither one falls back to the names.
        File twin = file("twin.mkv", 10, 3000000000000L);
        assertEquals(0, FileComparators.getComparator(2, 0).compare(a, twin));
        assertEquals(0, FileComparators.getComparator(1, 0).compare(a, twin));
    }

    /**
     * Renders each entry as "path=position", separated by spaces; trim drops the trailing space.
     */
    private static String positions(List<VideoPosition> list) {
        StringBuilder s = new StringBuilder();
        for (VideoPosition v : list) s.append(v.path).append('=').append(v.position).append(' ');
        return s.toString().trim();
    }

    @Test
    public void mergeKeepsTheFurthestOrWatchedAndEveryPath() {
        ArrayList<VideoPosition> device = new ArrayList<>(Arrays.asList(new VideoPosition("a", 120, 900),
                new VideoPosition("b", 500, 900), new VideoPosition("c", 700, 900), new VideoPosition("d", 5, 9)));
        ArrayList<VideoPosition> folder = new ArrayList<>(Arrays.asList(new VideoPosition("c", 300, 900),
                new VideoPosition("a", 300, 900), new VideoPosition("e", 1, 9), new VideoPosition("b", -1, -1)));
        List<VideoPosition> merged = new MergeVideoPositionDatabases(context, tmp.getRoot().getPath()).mergeVideoPosition(device, folder);
        // Trace: a takes the larger 300 over 120; b takes -1 from the folder over 500; c keeps 700
        // over 300; d and e each exist in one list only and are kept. The result comes out in path
        // order even though the folder list starts with c.
        assertEquals("a=300 b=-1 c=700 d=5 e=1", positions(merged));
    }

    @Test
    public void namesAndPathsSplitAsTheDialogsNeed() {
        // Underscores and the inner dot become spaces, and only the last dot, before the
        // extension, stays.
        assertEquals("my movie part1.mkv", TextUtils.fileNameVisualReplace("my_movie.part1.mkv"));
        assertEquals("", TextUtils.fileNameVisualReplace(null));
        // A trailing slash is ignored when the last name is taken.
        assertEquals("dir", TextUtils.getFileNameString("smb://h/s/dir/"));
        assertEquals("smb://h/", TextUtils.getParentString("smb://h/share/"));
        assertEquals("smb://", TextUtils.getParentString("smb://h/"));
        assertEquals("/sdcard/movies/", TextUtils.getParentString("/sdcard/movies/a.mkv"));
        assertEquals("smb://", new ListOfFiles().getBackFolder());
        // Only the last extension is removed, and the directory part is kept.
        assertEquals("/x/a.b", FileUtils.getFileNameWithoutExtension("/x/a.b.mkv"));
        // A name that is only an extension comes back whole rather than empty.
        assertEquals(".srt", FileUtils.getFileNameWithoutExtension(".srt"));
        assertEquals("avi", FileUtils.getFileNameExtension("movie.avi"));
        assertTrue(FileUtils.isValidForVideoExtension("a.wmv"));
        // The extension check is case-sensitive: "wmv" is accepted but "AVI" is not.
        assertFalse(FileUtils.isValidForVideoExtension("a.AVI"));
    }

    @Test
    public void databasesTakeAQuoteInAPath() {
        FavoriteDatabase favorites = new FavoriteDatabase(context);
        String folder = "/sdcard/it's/";
        // flipFavorite returns the new state: true when the folder is added and false when it is
        // removed.
        assertTrue(favorites.flipFavorite(folder));
        assertTrue(favorites.isFavorite(folder));
        // The stored favourite is shown by its last path segment, without slashes.
        assertEquals("it's", favorites.getFavorites().getName(0));
        assertFalse(favorites.flipFavorite(folder));
        assertFalse(favorites.isFavorite(folder));

        InternalVideoPositionDatabase positions = new InternalVideoPositionDatabase(context);
        String video = "/sdcard/it's.mkv";
        positions.setPositionAndDuration(video, 10, 20);
        // A second write for the same path replaces the first, as the reads of 30 and 40 show.
        positions.setPositionAndDuration(video, 30, 40);
        assertEquals(30, positions.getPosition(video));
        assertEquals(40, positions.getDuration(video));
        positions.removePositionAndDuration(video);
        assertEquals(VideoPosition.NO_INFORMATION, positions.getPosition(video));
        // A list holding a null path must be saved without throwing, and the database must keep
        // working afterwards.
        positions.saveArrayVideoPosition(new ArrayList<>(Arrays.asList(new VideoPosition("a.mkv", 1, 2), new VideoPosition(null, 3, 4))));
        positions.setPositionAndDuration(video, 50, 60);
        // A new instance reads 50, so the value lives in storage and not only in the first object.
        assertEquals(50, new InternalVideoPositionDatabase(context).getPosition(video));
    }

    @Test
    public void credentialsFallBackToTheirComputer() {
        UserPasswordDatabase users = new UserPasswordDatabase(context);
        users.setUserInfo("smb://10.0.0.9/share/dir/", "WORK", "ann", "pw'1");
        assertEquals("ann", users.getUserInfo("smb://10.0.0.9/share/dir/").user);
        // Nothing is stored for this share, so the lookup falls back to the entry saved for the
        // same host, 10.0.0.9.
        UserPasswordDatabase.UserInfo other = users.getUserInfo("smb://10.0.0.9/other/");
        // Domain, user and password are joined as "domain;user:password", and the quote in the
        // password is kept as it is.
        assertEquals("WORK;ann:pw'1", SambaUtil.userInfoString(other.domain, other.user, other.password));
        // A different host gives an empty user rather than null.
        assertEquals("", users.getUserInfo("smb://10.0.0.8/share/").user);
    }

    @Test
    public void gatewayAndTypes() {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0101A8C0;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        assertEquals("192.168.1.1/", Lan.getGateway(context));
        // The extension is matched without regard to case, so ".TXT" gives text/plain.
        assertEquals("text/plain", SambaUtil.getMimeType("smb://h/s/notes.TXT"));
        // Dots in folder names are ignored; only the last name's extension counts.
        assertEquals("video/x-matroska", SambaUtil.getMimeType("/a.b/c d.mkv"));
        // The only dot is in the share name, so the file has no extension and the type falls back
        // to octet-stream.
        assertEquals("application/octet-stream", SambaUtil.getMimeType("smb://h/s.d/README"));
    }

    @Test
    public void playerResultsOfMxAndVlc() {
        // Extras as sent by MX Player: int position and duration, plus "end_by"; the value "user"
        // means the video was not finished.
        VideoPositionData mx = new VideoPositionData(new Intent().putExtra("position", 5000).putExtra("duration", 10000).putExtra("end_by", "user"));
        assertTrue(mx.dataAvailable());
        assertFalse(mx.isVideoComplete());
        assertEquals(5000, mx.getPosition());
        assertEquals(10000, mx.getDuration());
        VideoPositionData mxDone = new VideoPositionData(new Intent().putExtra("end_by", "playback_completion"));
        assertTrue(mxDone.isVideoComplete());
        // When the extras are missing, position and duration read as -1.
        assertEquals(-1, mxDone.getPosition());
        assertEquals(-1, mxDone.getDuration());
        // Extras as sent by VLC: long "extra_position" and "extra_duration", with no end reason.
        VideoPositionData vlc = new VideoPositionData(new Intent().putExtra("extra_position", 4000L).putExtra("extra_duration", 9000L));
        assertFalse(vlc.isVideoComplete());
        assertEquals(4000, vlc.getPosition());
        assertEquals(9000, vlc.getDuration());
        // Position equal to duration (9000 = 9000) counts as complete, and the duration then reads
        // as -1.
        VideoPositionData vlcDone = new VideoPositionData(new Intent().putExtra("extra_position", 9000L).putExtra("extra_duration", 9000L));
        assertTrue(vlcDone.isVideoComplete());
        assertEquals(-1, vlcDone.getDuration());
        assertFalse(new VideoPositionData(null).dataAvailable());
        assertFalse(new VideoPositionData(new Intent()).dataAvailable());
    }

    /**
     * Public and static so that PropertyHandlerMapping can reflect on it and create an instance
     * for each call.
     */
    public static class Calculator {
        public int add(int a, int b) {
            return a + b;
        }
    }

    @Test
    public void publicHelpersWorkAsWritten() throws Exception {
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        mapping.addHandler("Calculator", Calculator.class);
        XmlRpcSystemImpl system = new XmlRpcSystemImpl(mapping);
        assertTrue(Arrays.asList(system.listMethods()).contains("Calculator.add"));
        // The XML-RPC signature lists the return type first, then the two parameter types.
        assertArrayEquals(new String[]{"int", "int", "int"}, system.methodSignature("Calculator.add")[0]);

        File small = file("small.bin", 0, 0);
        java.nio.file.Files.write(small.toPath(), new byte[]{1, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0});
        // Trace: 16 bytes hold the little-endian words 1 and 2; length 16 + (1+2) + (1+2) = 22 =
        // 0x16, so the head and tail chunks both cover this short file.
        assertEquals("0000000000000016", OpenSubtitleHasher.computeHash(small));
        File video = file("video.bin", 200000, 0);
        // Seeded random bytes (ByteArrayOutputStream.write keeps the low 8 bits of each int) give
        // a file of 200000 bytes, long enough that the head and tail chunks differ, and the same
        // content on every run.
        java.nio.file.Files.write(video.toPath(), new java.util.Random(7).ints(200000).collect(java.io.ByteArrayOutputStream::new,
                java.io.ByteArrayOutputStream::write, (a, b) -> {}).toByteArray());
        // Hashing the File and hashing a stream with its length must agree.
        assertEquals(OpenSubtitleHasher.computeHash(video), OpenSubtitleHasher.computeHash(new FileInputStream(video), video.length()));

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        StatusBarNotification notification = new StatusBarNotification(activity);
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.showNotification(true);
        assertEquals(1, shadowOf(manager).size());
        // The notification's tap intent must open SettingsActivity.
        Intent tapped = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SettingsActivity.class.getName(), tapped.getComponent().getClassName());
        notification.hideNotification();
        assertEquals(0, shadowOf(manager).size());

        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("a", 1);
        // Each entry is written as "[key", three tabs, "value]" and a newline.
        assertEquals("[a\t\t\t1]\n", IntentUtils.bundleToString(bundle));
        assertFalse(IntentUtils.startActivity(null, new Intent(), false));
        // false is passed, yet the intent that was started carries FLAG_ACTIVITY_NEW_TASK; the
        // context here is the Application, not an Activity.
        assertTrue(IntentUtils.startActivity(context, new Intent(Intent.ACTION_VIEW), false));
        assertNotEquals(0, shadowOf((android.app.Application) context).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertFalse(IntentUtils.pickupVideo(activity, 1));
    }
}
