/*
 * Runs the whole app under Robolectric with native graphics. It prepares external storage with a
 * folder and a video file, grants storage access and points the Wi-Fi gateway at the local
 * machine. It then creates StreamService and MainActivity, and pumps the main looper until the
 * Local tab's grid has rows. Last, it prints the streamer's address with the row count and draws
 * the window's decor view into a PNG.
 */
package com.zaltazo.yourflix;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.zaltazo.yourflix.Activities.MainActivity;
import com.zaltazo.yourflix.NanoHttp.StreamService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays Android's part. It starts MainActivity and the StreamService that
 * the activity starts, lets the Local tab list external storage and writes a screenshot to
 * target/yourflix.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Movies").mkdirs();
        new File(storage, "Night of the Living Dead.mkv").createNewFile();
        // Granted before MainActivity is built, because the Local tab reads the storage prepared
        // above as soon as it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The Network tab falls back to the Wi-Fi gateway's shares: here this machine.
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0100007f;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        Robolectric.buildService(StreamService.class).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.fileGridView);
        // The listing arrives asynchronously. Each pass sleeps 25 ms and idles the looper, and the
        // loop stops once the grid has an adapter with a row. After 200 passes (about 5 s) it goes
        // on, and the print below then throws if no adapter was ever set.
        for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            Thread.sleep(25);
            // Results posted to the main thread run only when the paused Robolectric looper is
            // idled.
            shadowOf(activity.getMainLooper()).idle();
        }
        System.out.println("Streamer on " + StreamService.getIp() + ":" + StreamService.getPort()
                + ", Local tab lists " + grid.getAdapter().getCount() + " items of " + storage);

        View decor = activity.getWindow().getDecorView();
        // Takes the decor view's size from the layout done by setup(); createBitmap throws on a
        // zero width or height.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws unless the
        // target folder already exists.
        try (FileOutputStream out = new FileOutputStream("target/yourflix.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
