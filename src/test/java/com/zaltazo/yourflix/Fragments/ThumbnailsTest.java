/*
 * Checks that the local files tab shows a frame of each video as its row icon. The test registers
 * one solid-colour frame for each of red.mkv and blue.mp4 with Robolectric's metadata retriever,
 * and checks each icon by reading one pixel. broken.avi gets no frame and must keep the default
 * colour. The TestSupport helpers start the app, list folders and lay out rows, and the tests
 * cover the loading indicator, stopping a load, the disk cache after the memory cache is cleared,
 * deletion from Settings, shutting down during a load and recycled rows.
 */
package com.zaltazo.yourflix.Fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.zaltazo.yourflix.Activities.MainActivity;
import com.zaltazo.yourflix.Activities.SettingsActivity;
import com.zaltazo.yourflix.Images.MemoryCache;
import com.zaltazo.yourflix.Images.VideoImageLoader;
import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Views.SquareImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.zaltazo.yourflix.Activities.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Video rows show a frame of their video (the retriever's frames are the test's, as the device's decoder is not there). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailsTest {
    /**
     * The colour a video icon keeps when no frame could be read, as the broken.avi checks show.
     */
    static final int NO_THUMB = Color.rgb(55, 71, 79);
    File folder;

    @Before
    public void videos() throws Exception {
        folder = new File(storage(), "thumbs");
        frames();
        file(folder, "broken.avi", "b");
    }

    private void frames() throws Exception {
        // A frame is registered under the file's path, so only a retriever opened on that exact
        // path gets it.
        ShadowMediaMetadataRetriever.addFrame(file(folder, "red.mkv", "r").getPath(), 1, solid(Color.RED));
        ShadowMediaMetadataRetriever.addFrame(file(folder, "blue.mp4", "b").getPath(), 1, solid(Color.BLUE));
    }

    @After
    public void stop() {
        // Stops the app after each test so that the next one starts fresh.
        stopApp();
    }

    static Bitmap solid(int color) {
        // One solid colour, so any pixel identifies which frame a row shows.
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static int pixel(ImageView view) {
        // Casts to BitmapDrawable, so the icon must hold a bitmap; pixel (1,1) is inside even a
        // scaled frame.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    private int thumb(FilesFragment tab, String name) {
        return pixel(rowView(tab, name).findViewById(R.id.videoIcon));
    }

    private FilesFragment listThumbs(List<Integer> indicator) {
        MainActivity activity = startApp();
        FilesFragment local = tab(activity, LOCAL);
        listed(local, storage().getPath());
        // Set before the tap into "thumbs/", so the first load is seen; the wrapper still forwards
        // both calls to the fragment, then records the indicator's visibility.
        local.videoImageLoader.setVideoImageLoaderListener(new VideoImageLoader.VideoImageLoaderListener() {
            public void onLoadingThumbs() {
                local.onLoadingThumbs();
                indicator.add(local.thumbLoading.getVisibility());
            }

            public void onLoadingThumbsEnd() {
                local.onLoadingThumbsEnd();
            }
        });
        tap(local, "thumbs/");
        listed(local, folder.getPath());
        return local;
    }

    /** Lays the rows out, waits for the loader, then binds them again (from the cache). */
    private void loaded(FilesFragment local) {
        rowView(local, "red.mkv");
        // The indicator going back to GONE is the sign that the loader has finished this listing.
        until("thumbnails", () -> local.thumbLoading.getVisibility() == View.GONE);
        assertEquals(Color.RED, thumb(local, "red.mkv"));
        assertEquals(Color.BLUE, thumb(local, "blue.mp4"));
    }

    @Test
    public void eachVideoShowsItsOwnFrameWhileTheIndicatorShows() throws Exception {
        List<Integer> indicator = new ArrayList<>();
        FilesFragment local = listThumbs(indicator);
        loaded(local);
        // The first recorded state shows that the indicator was visible while the frames loaded.
        assertEquals(View.VISIBLE, (int) indicator.get(0));
        assertEquals(NO_THUMB, thumb(local, "broken.avi"));
    }

    @Test
    public void tappingTheIndicatorStopsLoadingUntilTheNextListing() throws Exception {
        FilesFragment local = listThumbs(new ArrayList<>());
        loaded(local);
        // With the cache emptied, any row bound from now on would need a new load.
        new MemoryCache(app()).deleteAllMediaCache();
        local.getView().findViewById(R.id.stopLoadingThumbs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, local.thumbLoading.getVisibility());
        // A row built from scratch with no view to reuse, so it must ask the loader for its frame.
        View row = local.fileGridAdapter.getView(row(local, "red.mkv"), null, grid(local));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // After 300 ms the row still has no frame, so the stop also holds for rows bound after it.
        assertEquals(NO_THUMB, pixel(row.findViewById(R.id.videoIcon)));
        local.refresh();
        listed(local, folder.getPath());
        loaded(local);
    }

    @Test
    public void aNewLoaderUsesTheCacheUntilSettingsDeleteIt() throws Exception {
        loaded(listThumbs(new ArrayList<>()));
        stopApp();
        // Two cached files, one for each video that had a frame; broken.avi adds none.
        assertEquals(2, new File(app().getCacheDir(), "thumbs").list().length);
        // From here the retriever has no frames, so any frame that shows must come from the cache
        // files.
        ShadowMediaMetadataRetriever.reset();
        Field memory = MemoryCache.class.getDeclaredField("memory");
        memory.setAccessible(true);
        ((LruCache<?, ?>) memory.get(null)).evictAll(); // as in a new process: only the files are left
        loaded(listThumbs(new ArrayList<>()));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference delete = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference("delete_files_from_thumbnails");
        delete.getOnPreferenceClickListener().onPreferenceClick(delete);
        assertEquals(0, new File(app().getCacheDir(), "thumbs").list().length);
        frames();
        // Added after frames(), so red.mkv now yields green, as the wait below expects.
        ShadowMediaMetadataRetriever.addFrame(new File(folder, "red.mkv").getPath(), 1, solid(Color.GREEN));
        // controller comes from TestSupport and still holds the activity started by the listing
        // above.
        FilesFragment local = tab(controller.get(), LOCAL);
        local.refresh();
        until("new frame", () -> thumb(local, "red.mkv") == Color.GREEN);
    }

    @Test
    public void leavingWhileFramesLoadCrashesNothing() throws Exception {
        FilesFragment local = listThumbs(new ArrayList<>());
        // Holding the loader's lock keeps the workers blocked while the app stops; the test passes
        // if nothing throws once they are released.
        synchronized (local.videoImageLoader) { // the workers wait here to count their frames off
            rowView(local, "red.mkv");
            Thread.sleep(300);
            stopApp();
        }
        Thread.sleep(300);
    }

    @Test
    public void aLateFrameDoesNotLandOnARecycledRow() throws Exception {
        VideoImageLoader loader = new VideoImageLoader(app());
        loader.startThreads();
        SquareImageView view = new SquareImageView(app());
        // The tag holds the row position the view is showing; changing it to 6 makes the request
        // for 5 out of date.
        view.setTag(5);
        loader.displayImage(new File(folder, "red.mkv").getPath(), 5, view);
        view.setTag(6);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The frame for position 5 arrived after the tag changed, so it must not be set on the
        // view.
        assertNull(view.getDrawable());
        loader.displayImage(new File(folder, "blue.mp4").getPath(), 6, view);
        until("frame", () -> view.getDrawable() != null);
        assertEquals(Color.BLUE, pixel(view));
    }
}
