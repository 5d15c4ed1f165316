/*
 * Wraps the app's default shared preferences, reading settings stored as strings and parsing
 * numeric ones with a fallback when absent or malformed.
 */
package com.zaltazo.yourflix.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsPreferences {

    private SharedPreferences sharedPreferences;

    public void setDefaultMediaPlayer(String name)
    {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Writes the same key getDefaultVideoPlayer reads; apply updates memory at once and saves
        // to disk asynchronously.
        edit.putString("default_video_player", name);
        edit.apply();
    }

    /**
     * Binds the preferences before any method runs, since every method dereferences
     * sharedPreferences.
     */
    public SettingsPreferences(Context context) {
        loadPreferences(context);
    }

    public int getInt(String key, int defaultValue) {
        int value;
        try
        {
            // A missing key yields an empty string, so parseInt throws and defaultValue is
            // returned; a stored "12" gives 12, while "abc" also falls back.
            value = Integer.parseInt(sharedPreferences.getString(key, ""));
        }
        catch(Exception e)
        {
            value = defaultValue;
        }
        return value;
    }

    public float getFloat(String key, float defaultValue) {
        float value;
        try
        {
            value = Float.parseFloat(sharedPreferences.getString(key, ""));
        }
        catch(Exception e)
        {
            value = defaultValue;
        }
        return value;
    }

    private void loadPreferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    // Getters
    public String getDefaultVideoPlayer() {
        return sharedPreferences.getString("default_video_player", "");
    }

    public String getSubtitleLanguage() {
        return sharedPreferences.getString("default_language", "eng");
    }

}
