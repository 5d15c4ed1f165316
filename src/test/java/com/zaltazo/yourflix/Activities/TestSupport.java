package com.zaltazo.yourflix.Activities;

import com.zaltazo.yourflix.R;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltazo.yourflix.Adapters.FileGridAdapter;
import com.zaltazo.yourflix.Fragments.FilesFragment;
import com.zaltazo.yourflix.NanoHttp.StreamService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android would and waits for its background work. */
public final class TestSupport {
    public static final int LOCAL = 0, NETWORK = 1, FAVORITES = 2;
    public static final String MX = "com.mxtech.videoplayer.ad";

    public static ActivityController<MainActivity> controller;
    public static ServiceController<StreamService> service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    public static File file(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    /** A video player package that opens video/* (MX Player or VLC stand in as installed apps). */
    public static void installPlayer(String pkg) throws Exception {
        installViewer(pkg, "video/*");
    }

    /** An app that views type. */
    public static void installViewer(String pkg, String type) throws Exception {
        ComponentName player = new ComponentName(pkg, pkg + ".Player");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(player, filter);
    }

    /**
     * MainActivity with storage granted, the Wi-Fi gateway on this machine (where Samba runs from
     * the first start on, as jcifs remembers a server that refused) and its StreamService created.
     */
    public static MainActivity startApp() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return startAppAsIs();
    }

    /** What crashed on a background thread: on a device, the app would have stopped. */
    static final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static MainActivity startAppAsIs() {
        samba();
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0100007f;
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        service = Robolectric.buildService(StreamService.class).create();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Waits for the background tasks queued so far (AsyncTask runs them one after another). */
    public static void backgroundDone() {
        java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
        until("background tasks", () -> latch.getCount() == 0);
    }

    public static void stopApp() {
        backgroundDone();
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.destroy();
        controller = null;
        service = null;
        if (!crashes.isEmpty()) throw new AssertionError("crashed in the background", crashes.get(0));
    }

    /** Runs the main looper until condition holds; a grid at its top lays itself out again and again, slowly under native graphics. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static FilesFragment tab(MainActivity activity, int position) {
        return (FilesFragment) activity.mainPageAdapter.getItem(position);
    }

    public static void show(MainActivity activity, int position) {
        activity.viewPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Menu menu(MainActivity activity) {
        return activity.menu;
    }

    /** A tap on the menu item, as the action bar hands it to the activity. */
    public static void menuClick(MainActivity activity, int id) {
        activity.onOptionsItemSelected(activity.menu.findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static GridView grid(FilesFragment tab) {
        return tab.getView().findViewById(R.id.fileGridView);
    }

    public static String folderShown(FilesFragment tab) {
        return ((TextView) tab.getView().findViewById(R.id.folderName)).getText().toString();
    }

    /** Waits until the tab shows folder (a trailing slash aside) with its listing done. */
    public static void listed(FilesFragment tab, String folder) {
        until("listing of " + folder, () -> tab.getView() != null && folderShown(tab).replaceAll("/$", "").equals(folder)
                && tab.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /** The names of the rows the tab shows, in order. */
    public static List<String> rows(FilesFragment tab) {
        List<String> names = new ArrayList<>();
        FileGridAdapter adapter = (FileGridAdapter) grid(tab).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            String path = adapter.getPath(i);
            names.add(new File(path).getName() + (adapter.isDirectory(i) ? "/" : ""));
        }
        return names;
    }

    public static int row(FilesFragment tab, String name) {
        int index = rows(tab).indexOf(name);
        if (index < 0) throw new AssertionError(name + " not in " + rows(tab));
        return index;
    }

    /** The row's view as the grid lays it out. */
    public static View rowView(FilesFragment tab, String name) {
        GridView grid = grid(tab);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        return grid.getChildAt(row(tab, name) - grid.getFirstVisiblePosition());
    }

    public static void tap(FilesFragment tab, String name) {
        GridView grid = grid(tab);
        grid.performItemClick(null, row(tab, name), 0);
    }

    public static void longPress(FilesFragment tab, String name) {
        GridView grid = grid(tab);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, row(tab, name), 0);
    }

    public static final String SMB = "smb://127.0.0.1/";
    public static final File SHARES = new File("target/smb/shares").getAbsoluteFile();

    /** Debian's Samba on 127.0.0.1:445 with shares open and locked (src/test/resources/smb), fresh once a run. */
    public static synchronized void samba() {
        if (System.getProperty("yourflix.samba") != null) return;
        File base = SHARES.getParentFile();
        try {
            if (new File(base, "smb.conf").exists()) server(base, "stop");
            new ProcessBuilder("rm", "-rf", SHARES.getPath()).start().waitFor();
            file(base, "smb.conf", read(new File("src/test/resources/smb/smb.conf")).replace("SMB_TEST_DIR", base.getPath()));
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        server(base, "start");
        System.setProperty("yourflix.samba", "started");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server(base, "stop")));
    }

    private static void server(File base, String command) {
        try {
            ProcessBuilder builder = new ProcessBuilder("bash", "src/test/resources/smb/smb-test-server.sh", command).inheritIO();
            builder.environment().put("SMB_TEST_DIR", base.getPath());
            if (builder.start().waitFor() != 0) throw new IllegalStateException("smb-test-server.sh " + command);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A file on the open share that the guest may change. */
    public static File shared(String name, String text) throws IOException {
        File f = file(new File(SHARES, "open"), name, text);
        f.setWritable(true, false);
        f.getParentFile().setWritable(true, false);
        return f;
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(Paths.get(f.getPath())), StandardCharsets.UTF_8);
    }
}
