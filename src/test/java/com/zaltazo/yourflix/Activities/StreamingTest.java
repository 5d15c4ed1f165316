/*
 * Checks that SMB videos reach the player over HTTP from StreamService, the app's local streamer,
 * with byte-range support. The class setup starts Samba and writes a 5000-byte clip on the open
 * share. One test taps the clip in the Network tab and reads the URL handed to the player; the
 * others create the service directly and build URLs with SambaUtil.wrapStreamSmbURL. get returns
 * its results in a fixed array order that the assertions index into.
 */
package com.zaltazo.yourflix.Activities;

import android.content.Intent;

import com.zaltazo.yourflix.FileAccess.Smb.Authentication;
import com.zaltazo.yourflix.FileAccess.Smb.SambaUtil;
import com.zaltazo.yourflix.Fragments.FilesFragment;
import com.zaltazo.yourflix.NanoHttp.StreamService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static com.zaltazo.yourflix.Activities.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SMB videos reach the player through the app's own HTTP streamer. */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
    /**
     * Filled with i % 251, so each byte depends on its offset and a range read from the wrong
     * place fails the comparison.
     */
    static final byte[] VIDEO = new byte[5000];

    @BeforeClass
    public static void server() throws Exception {
        samba();
        for (int i = 0; i < VIDEO.length; i++) VIDEO[i] = (byte) (i % 251);
        // shared creates the file and its folder writable for the guest; the next line replaces
        // its empty content with VIDEO.
        shared("stream/clip.mkv", "");
        java.nio.file.Files.write(new java.io.File(SHARES, "open/stream/clip.mkv").toPath(), VIDEO);
    }

    @After
    public void stop() {
        stopApp();
    }

    /** Status, Content-Range and body of a GET. */
    static Object[] get(String url, String range) throws IOException {
        // Index 3 of the result holds the content type and index 4 holds Accept-Ranges. Statuses
        // of 400 and above are read from the error stream, which may be null when there is no
        // body.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) connection.setRequestProperty("Range", range);
        int status = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in != null) in.transferTo(body);
        }
        return new Object[]{status, connection.getHeaderField("Content-Range"), body.toByteArray(),
                connection.getContentType(), connection.getHeaderField("Accept-Ranges")};
    }

    @Test
    public void tappedSmbVideoPlaysFromTheStreamerWithRanges() throws Exception {
        installPlayer(MX);
        MainActivity activity = startApp();
        FilesFragment network = tab(activity, NETWORK);
        listed(network, "smb://127.0.0.1");
        tap(network, "open/");
        listed(network, SMB + "open");
        tap(network, "stream/");
        listed(network, SMB + "open/stream");
        tap(network, "clip.mkv");
        Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
        String url = play.getDataString();
        assertEquals("http://127.0.0.1:" + StreamService.getPort() + "/127.0.0.1/open/stream/clip.mkv", url);

        Object[] whole = get(url, null);
        assertEquals(200, whole[0]);
        assertArrayEquals(VIDEO, (byte[]) whole[2]);
        assertEquals("video/x-matroska", whole[3]);
        assertEquals("bytes", whole[4]);
        // HTTP range ends are inclusive: bytes=1000-1999 is 1000 bytes, matching copyOfRange(1000,
        // 2000) with its exclusive end.
        Object[] middle = get(url, "bytes=1000-1999");
        assertEquals(206, middle[0]);
        assertEquals("bytes 1000-1999/5000", middle[1]);
        assertArrayEquals(Arrays.copyOfRange(VIDEO, 1000, 2000), (byte[]) middle[2]);
    }

    @Test
    public void serviceStartsOneStreamerAndStopsIt() throws Exception {
        // The service runs here without MainActivity: Authentication is constructed first, and the
        // reported address must be 127.0.0.1.
        new Authentication();
        ServiceController<StreamService> service = Robolectric.buildService(StreamService.class).create();
        assertEquals("127.0.0.1", StreamService.getIp());
        String url = SambaUtil.wrapStreamSmbURL(SMB + "open/stream/clip.mkv", StreamService.getIp(), StreamService.getPort());
        assertEquals(200, get(url, null)[0]);
        // Once destroyed, the port must refuse connections; a second create must serve the same
        // file again.
        service.destroy();
        try {
            get(url, null);
            fail("the streamer still answers");
        } catch (ConnectException expected) {
        }
        Robolectric.buildService(StreamService.class).create();
        assertEquals(200, get(SambaUtil.wrapStreamSmbURL(SMB + "open/stream/clip.mkv", StreamService.getIp(), StreamService.getPort()), null)[0]);
    }

    @Test
    public void rangesNamesCredentialsAndMissingFiles() throws Exception {
        new Authentication();
        service = Robolectric.buildService(StreamService.class).create();
        String clip = SambaUtil.wrapStreamSmbURL(SMB + "open/stream/clip.mkv", StreamService.getIp(), StreamService.getPort());
        Object[] openEnded = get(clip, "bytes=4990-");
        assertEquals("bytes 4990-4999/5000", openEnded[1]);
        assertArrayEquals(Arrays.copyOfRange(VIDEO, 4990, 5000), (byte[]) openEnded[2]);
        Object[] tooLong = get(clip, "bytes=4000-9999");
        assertEquals("bytes 4000-4999/5000", tooLong[1]);
        Object[] pastTheEnd = get(clip, "bytes=6000-");
        assertEquals(416, pastTheEnd[0]);
        assertEquals("bytes */5000", pastTheEnd[1]);

        // A name with accents, a plus and spaces must be encoded in the URL and still reach the
        // file; changing 1.mkv to 2.mkv names an absent file and must give 404.
        shared("stream/Café + día 1.mkv", "named");
        String named = SambaUtil.wrapStreamSmbURL(SMB + "open/stream/Café + día 1.mkv", StreamService.getIp(), StreamService.getPort());
        assertFalse(named.contains(" "));
        assertEquals("named", new String((byte[]) get(named, null)[2], "UTF-8"));
        assertEquals(404, get(named.replace("1.mkv", "2.mkv"), null)[0]);

        file(new java.io.File(SHARES, "locked"), "film.mkv", "locked film");
        String locked = SambaUtil.wrapStreamSmbURL(SMB + "locked/film.mkv", StreamService.getIp(), StreamService.getPort());
        // Without credentials the locked share gives 500; after setUserInfo with the test account
        // the same URL serves the file, so credentials set after the service starts still apply.
        assertEquals(500, get(locked, null)[0]);
        Authentication.setUserInfo("", "smbtest", "testpass");
        assertEquals("locked film", new String((byte[]) get(locked, null)[2], "UTF-8"));
    }
}
