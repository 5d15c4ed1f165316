/*
 * Static helpers that launch intents (store page, pickers, file and video viewers) and check
 * whether any activity can handle them. Launchers check availability through isIntentAvailable,
 * which calls listResolves. openVideo sends its result back to the fragment under
 * Config.VIDEO_REQUEST_CODE. The remaining helpers log or stringify intent extras for debugging.
 */
package com.zaltazo.yourflix.Utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.zaltazo.yourflix.Fragments.FilesFragment;
import com.zaltazo.yourflix.Preferences.SettingsPreferences;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;

public class IntentUtils {
    /**
     * Recurses into arrays and collections. For example, an int[] {1, 2} inside a list appends
     * "[[1, 2]]", and other values use their toString, so null appends "null".
     */
    private static void appendDetails(final StringBuilder sb, final Object extra) {
        if ((extra != null) && (extra.getClass().isArray())) {
            sb.append('[');
            final int n = Array.getLength(extra);
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                appendDetails(sb, Array.get(extra, i));
            }
            sb.append(']');
        } else if (extra instanceof Collection) {
            boolean first = true;
            sb.append('[');
            for (final Object obj : (Collection) extra) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                appendDetails(sb, obj);
            }
            sb.append(']');
        } else {
            sb.append(extra);
        }
    }

    /**
     * Opens the Play Store details page for appId. startActivity throws if no app can handle the
     * view intent.
     */
    public static void downloadApp(final Context context, final String appId) {
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
        context.startActivity(intent);
    }


    /**
     * デバッグ用 パラメータをLogCatに出力する
     *
     * @param intent intent
     */

    public static void dumpParams(final Intent intent) {
        if (intent == null) return;
        final StringBuilder sb = new StringBuilder();
        final Bundle args = intent.getExtras();
        sb.setLength(0);
        sb.append("* dat=").append(intent.getData());
        Log.i("data:",sb.toString());
        sb.setLength(0);
        sb.append("* typ=").append(intent.getType());
        Log.i("data:",sb.toString());
        // Extras are numbered from 1 in key-set order, each on its own line, and the result is
        // logged as one entry.
        if ((args != null) && (args.size() > 0)) {
            sb.setLength(0);
            sb.append("    << Extra >>\n");
            int i = 0;
            for (final String key : args.keySet()) {
                sb.append(' ').append(++i).append(") ").append(key).append('=');
                appendDetails(sb, args.get(key));
                sb.append('\n');
            }
            Log.i("data:",sb.toString());
        }
    }

    public static boolean pickupImages(final Activity activity, final int request) {
        if (activity == null) return false;
        // setAction replaces ACTION_PICK, so the intent that is launched is ACTION_GET_CONTENT for
        // any image type.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The activity is started only when a handler exists, so the return value tells the caller
        // whether a result will arrive.
        boolean result = isIntentAvailable(activity, intent);
        if (result) {
            activity.startActivityForResult(intent, request);
        }
        return result;
    }

    public static boolean pickupVideo(final Activity activity, final int request) {
        if (activity == null) return false;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        boolean result = isIntentAvailable(activity, intent);
        if (result) {
            activity.startActivityForResult(intent, request);
        }
        return result;
    }

    public static boolean openFile(final FilesFragment fragment,String filePath, String type) {
        if (fragment == null) return false;
        Log.e("String Url", filePath);
        // The authority must match a FileProvider declared for this package, and filePath must
        // fall under one of that provider's configured paths. This call sits outside the try block
        // below.
        Uri contentUri = FileProvider.getUriForFile(
                fragment.getContext(),
                fragment.getContext().getApplicationContext()
                        .getPackageName() + ".my.package.name.provider", new File(filePath));

        // This intent will help you to launch if there is any application available
        Intent fileIntent = new Intent(Intent.ACTION_VIEW, contentUri);
        fileIntent.setDataAndType(contentUri, type);
        // Without this flag the receiving app could not open the content URI.
        fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (isIntentAvailable(fragment.getContext(), fileIntent)) {
                fragment.startActivity(fileIntent);
                return true;
            } else {
                // no apps installed to handle this kind of file
                return false;
            }
        } catch (Exception e) {
            Log.e("OpenFile",e.toString());
            return false;
        }
    }

    /**
     * Targets the player package saved in SettingsPreferences. The result returns to
     * fragment.onActivityResult with Config.VIDEO_REQUEST_CODE.
     */
    public static boolean openVideo(final FilesFragment fragment,String filePath, String type, final int position){
        if (fragment == null) return false;
        String videoPlayerPack = new SettingsPreferences(fragment.getContext()).getDefaultVideoPlayer();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(videoPlayerPack);
        Log.e("PackageName:", videoPlayerPack);
        // For VLC an explicit activity is named, not just the package.
        if (videoPlayerPack.equals("org.videolan.vlc")) {
            intent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
        }
        Log.i("String Url", filePath);
        intent.setDataAndType(Uri.parse(filePath), type);
        // Passing -1 means no start position. Any other value is put under both "extra_position"
        // and "position".
        if (position != -1) {
            intent.putExtra("extra_position", position);
            intent.putExtra("position", position);
        }
        intent.putExtra("return_result",true);
        try {
            // Throws, and so returns false, when no installed activity matches the package and
            // data.
            fragment.startActivityForResult(intent, Config.VIDEO_REQUEST_CODE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 指定されたIntentが処理可能かどうか
     *
     * @param context not null
     * @param intent  not null
     * @return boolean
     */
    public static Boolean canIntendBeHandle(final Context context, final Intent intent) {
        // Uses resolveActivity, so it also counts a chooser or default match as handleable.
        return (intent.resolveActivity(context.getPackageManager()) != null);
    }

    /**
     * Returns false for null arguments or when the query throws. Any non-empty list counts as
     * available.
     */
    public static boolean isIntentAvailable(final Context context, final Intent intent) {
        if ((context == null) || (intent == null)) return false;
        try {
            final List<ResolveInfo> resolveInfoList = listResolves(context, intent);
            if (resolveInfoList != null && !resolveInfoList.isEmpty()) {
                return true;
            } else {
                return false;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<ResolveInfo> listResolves(final Context context, final Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities that declare CATEGORY_DEFAULT, which are
        // the ones startActivity can reach implicitly.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static List<ResolveInfo> listSendResolves(final Context context, final String extra) {
        final Intent intent = new Intent(Intent.ACTION_SEND).setType(extra != null ? extra : "*/*");
        return listResolves(context, intent);
    }

    public static boolean startActivity(final Context context, final Intent intent, final boolean finish) {
        if ((context == null) || (intent == null)) return false;
        try {
            if (!(context instanceof android.app.Activity)) {
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                // setFlags replaces any flags already on the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        // When finish is requested but the context is not an Activity, the launch has still
        // happened, yet false is returned.
        if (!finish) return true;
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).finish();
            return true;
        } else
            return false;
    }

    public static String intentToString(Intent intent) {
        return null;
    }

    /**
     * Returns null for a null bundle and "" for an empty one. Otherwise each entry with a non-null
     * value becomes "[key<three tabs>value]" on its own line.
     */
    public static String bundleToString(Bundle bundle) {

        if (bundle == null) {
            return null;
        }

        StringBuilder out = new StringBuilder();

        for (String key : bundle.keySet()) {

            try {
                Object value = bundle.get(key);
                if (value == null) {
                    continue;
                }

                out.append("[" + key + "\t\t\t" + value + "]");
                out.append("\n");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return out.toString();
    }
}
