/*
 * Shows the app settings as a PreferenceFragment loaded from R.xml.settings. The activity only
 * places the fragment in its content view, and the fragment's onCreate does all the work. It fills
 * the default video player list at runtime from the apps that can view video. It also attaches
 * click actions that clear saved user data and delete cached media.
 */
package com.zaltazo.yourflix.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.MediaStore;
import android.util.Log;

import com.zaltazo.yourflix.Database.UserPasswordDatabase;
import com.zaltazo.yourflix.Images.MemoryCache;
import com.zaltazo.yourflix.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replacing android.R.id.content puts the fragment in place of the activity's content,
		// with no layout of its own.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
	}

	public static class MyPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);

			ListPreference listPreference = (ListPreference) getPreferenceScreen().findPreference("default_video_player");

			// List every installed app that can play video as a choice for the default player
			PackageManager packageManager = getActivity().getPackageManager();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A video content URI with a video MIME type makes the query return only activities
			// that accept a view intent for video; flag 0 adds no extra filtering.
			intent.setDataAndType(Uri.withAppendedPath(MediaStore.Video.Media.INTERNAL_CONTENT_URI, "1"), "video/*");
			List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
			List<CharSequence> nameList = new ArrayList<CharSequence>();
			List<CharSequence> packageList = new ArrayList<CharSequence>();
			for (ResolveInfo info : infos) {
				String packageName = info.activityInfo.packageName;
				// Each entry label pairs the app label with its package, such as "Name
				// (com.example.app)", while the stored value is the package name alone. Both lists
				// are filled in the same loop, so their positions match.
				nameList.add(info.loadLabel(packageManager) + " " + "(" + packageName + ")");
				Log.i("resolvePackageName", packageName);
				packageList.add(packageName);
			}

			listPreference.setEntries(nameList.toArray(new CharSequence[nameList.size()]));
			listPreference.setEntryValues(packageList.toArray(new CharSequence[packageList.size()]));

			final Preference delete_all_usernames_passwords =  getPreferenceScreen().findPreference("delete_all_usernames_passwords");
			delete_all_usernames_passwords.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Each click builds a new database helper and clears its user data; returning
					// true marks the click as handled.
					UserPasswordDatabase database = new UserPasswordDatabase(getActivity());
					database.clearUserData();
					return true;
				}
			});

			final Preference delete_files_from_thumbnails =  getPreferenceScreen().findPreference("delete_files_from_thumbnails");
			delete_files_from_thumbnails.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// As with the previous preference, each click builds a new helper, here a
					// MemoryCache on the base context, and deletes all cached media.
					MemoryCache memoryCache = new MemoryCache(getActivity().getBaseContext());
					memoryCache.deleteAllMediaCache();
					return true;
				}
			});
		}
	}
}
