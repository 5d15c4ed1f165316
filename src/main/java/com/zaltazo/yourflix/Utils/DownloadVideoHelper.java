/*
 * Checks which installed apps can play video and keeps the saved default player consistent with
 * them. It prompts for a download when no supported player exists.
 */
package com.zaltazo.yourflix.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.zaltazo.yourflix.Dialogs.DownloadPlayerDialog;
import com.zaltazo.yourflix.Preferences.SettingsPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DownloadVideoHelper {
    Context context;
    SettingsPreferences settingsPreferences;
    DownloadPlayerDialog downloadPlayerDialog;
    public DownloadVideoHelper(Context context) {
        this.context = context;
        settingsPreferences = new SettingsPreferences(context);
        downloadPlayerDialog = new DownloadPlayerDialog(context);
    }
    /**
     * Builds an ACTION_VIEW intent for a video content URI only to ask PackageManager which
     * activities would accept video. It then checks the stored default player against that set of
     * package names.
     */
    public  void checkVideoPlayer() {
        PackageManager pm = context.getPackageManager();
        Intent intentMXPlayerChecker = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.withAppendedPath(MediaStore.Video.Media.INTERNAL_CONTENT_URI, "1");
        intentMXPlayerChecker.setDataAndType(data, "video/*");

        List<ResolveInfo> list = pm.queryIntentActivities(intentMXPlayerChecker, 0);
        List<String> supportedPlayers = new ArrayList<>();

        for (ResolveInfo resolveInfo : list) {
            String resolvePackageName = resolveInfo.activityInfo.packageName;
            Log.i("resolvePackageName",resolvePackageName);
            supportedPlayers.add(resolvePackageName);
        }
        // A saved default that is no longer installed is cleared, so the fallback selection below
        // can replace it.
        if(!supportedPlayers.contains(settingsPreferences.getDefaultVideoPlayer())){
            settingsPreferences.setDefaultMediaPlayer("");
        }
        // True when no installed player is in Config.supportedVideoPackages. In that case only the
        // download dialog is shown and the preference is left as is.
        if (Collections.disjoint(supportedPlayers, Arrays.asList(Config.supportedVideoPackages))){
            downloadPlayerDialog.show();
        } else {
            if ("".equals(settingsPreferences.getDefaultVideoPlayer())){
                // Takes the first supported package that is installed, in Config order. For
                // example, if only VLC is installed, the first two entries are skipped and VLC
                // becomes the default.
                for (String player: Config.supportedVideoPackages){
                    if (supportedPlayers.contains(player)){
                        settingsPreferences.setDefaultMediaPlayer(player);
                        break;
                    }
                }
            }
            // Reached when the default is still an installed player outside the supported list,
            // since an empty default would have been filled above.
            if (!Arrays.asList(Config.supportedVideoPackages).contains(settingsPreferences.getDefaultVideoPlayer())){
                Toast.makeText(context, "Please select MX PLAYER or VLC PLAYER to work with yourflix!", Toast.LENGTH_LONG).show();
            }
        }
    }

}
