/*
 * Runs the main screen, a ViewPager of fragment pages from MainPageAdapter kept in step with a tab
 * strip under the action bar and, in landscape, a second tab strip inside the action bar menu.
 * Menu clicks and back presses are passed to the adapter with the current page index. Fragments
 * call back through OnFragmentListener to switch between the regular and selection menus, retitle
 * the bar and open favorite folders. A stream service is started in onCreate and stopped in
 * onDestroy. The menu fields are filled only in onCreateOptionsMenu.
 */
package com.zaltazo.yourflix.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.zaltazo.yourflix.Adapters.MainPageAdapter;
import com.zaltazo.yourflix.Fragments.BackableFragment;
import com.zaltazo.yourflix.Fragments.OnFragmentListener;
import com.zaltazo.yourflix.NanoHttp.StreamService;
import com.zaltazo.yourflix.Preferences.SettingsPreferences;
import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Utils.Config;
import com.zaltazo.yourflix.Utils.DownloadVideoHelper;
import com.zaltazo.yourflix.Utils.FileUtils;
import com.zaltazo.yourflix.Utils.IntentUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements OnFragmentListener {

	MainPageAdapter mainPageAdapter;
	TabLayout tabLayoutMain;
	ViewPager viewPager;
	SettingsPreferences settingsPreferences;
	/**
	 * Options menu kept from onCreateOptionsMenu and null until then.
	 */
	Menu menu;
	MenuItem favoriteMenu;
	DownloadVideoHelper downloadVideoHelper;
	/**
	 * Current sort direction, flipped or reset by updateTopSortMenu and passed with each sort type
	 * to the adapter; it starts at 0.
	 */
	int sortOrder = 0;
	TabLayout topBarTabLayout;
	MenuItem topBarTabLayoutMenuItem;
	/**
	 * Last type passed to setTopMenu; setTabLayoutVisibility reads it so the action-bar tabs
	 * appear only with the regular menu in landscape.
	 */
	int menuType = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Started before the layout is set, and onDestroy stops it, so the service runs for the
		// life of this activity.
		Intent intent = new Intent(this, StreamService.class);
		startService(intent);

		setContentView(R.layout.activity_main);
		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		// Zero elevation drops the action bar's shadow above the tab strip.
		ab.setElevation(0);

		tabLayoutMain = findViewById(R.id.tabLayoutMain);
		tabLayoutMain.setTabGravity(TabLayout.GRAVITY_FILL);

		viewPager = findViewById(R.id.pager);
		mainPageAdapter = new MainPageAdapter(this, this.getSupportFragmentManager());
		viewPager.setAdapter(mainPageAdapter);

		// Both this listener and setupWithViewPager link tabLayoutMain to the pager;
		// setupWithViewPager also builds the tabs from the adapter's page titles.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayoutMain));
		tabLayoutMain.setupWithViewPager(viewPager);

		settingsPreferences = new SettingsPreferences(this);
		downloadVideoHelper = new DownloadVideoHelper(this);
		// onResume calls this again, so the check reruns each time the activity comes back to the
		// front.
		downloadVideoHelper.checkVideoPlayer();

		// Registers this activity as the adapter's listener, so its events land in the
		// OnFragmentListener methods below.
		mainPageAdapter.setOnfavoriteListener(this);

		requestAllPermissions();

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Runs for the current page on every scroll callback, so a file selection is
				// cancelled as soon as a swipe starts.
				mainPageAdapter.cancelSelectVideos(viewPager.getCurrentItem());
			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		downloadVideoHelper.checkVideoPlayer();
	}


	/**
	 * Returns true below API 23, or when context or permissions is null, because runtime grants
	 * exist only from Marshmallow on. Otherwise it returns false at the first permission not
	 * granted: READ granted and WRITE denied fails on the second check.
	 */
	private static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	private void requestAllPermissions() {
		//Dangerous permissions that cannot be granted at installation time.
		String[] storagePermissions = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};

		boolean allPermissionGranted = hasPermissions(this, storagePermissions);
		if (!allPermissionGranted) {
			// Request code 1 is the case matched in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, storagePermissions, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				if (grantResults != null) {
					boolean allPermissionsGranted = true;
					// Every result is scanned, and a single denial shows the toast instead of
					// refreshing. An empty array, as when the request is interrupted, counts as
					// all granted.
					for (int i = 0; i < grantResults.length; i++) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							allPermissionsGranted = false;
						}
					}
					if (allPermissionsGranted) {
						// Refreshes the adapter's pages once storage access has been granted.
						mainPageAdapter.refresh();
					} else {
						Toast.makeText(this, R.string.please_give_yourflix_permission, Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key goes to the file tab shown; on any other tab it leaves as usual.
		if (mainPageAdapter.getItem(viewPager.getCurrentItem()) instanceof BackableFragment) {
			((BackableFragment) mainPageAdapter.getItem(viewPager.getCurrentItem())).onBackPress();
		} else super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(this, StreamService.class);
		// Stops the service started in onCreate.
		stopService(intent);
	}

	/**
	 * Stores the type even while menu is still null, so setTabLayoutVisibility sees it. The
	 * selection type shows the selectedMenu group on an accent-coloured bar. The regular type
	 * shows regularMenu on a primary-coloured bar and puts the app name back as the title. Any
	 * other type only updates menuType.
	 */
	public void setTopMenu(int type) {
		menuType = type;
		if (menu == null) return;
		if (type == Config.SELECTED_MENU) {
			// Runs after menuType changes, so entering selection mode in landscape hides the
			// action-bar tabs and shows tabLayoutMain again.
			setTabLayoutVisibility();
			menu.setGroupVisible(R.id.selectedMenu, true);
			menu.setGroupVisible(R.id.regularMenu, false);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorAccent)));

		}
		if (type == Config.REGULAR_MENU) {
			setTabLayoutVisibility();
			menu.setGroupVisible(R.id.selectedMenu, false);
			menu.setGroupVisible(R.id.regularMenu, true);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
			getSupportActionBar().setTitle(R.string.app_name);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.top_menu, menu);

		// Kept for setTopMenu, updateTopSortMenu and onUpdateMenuTitle, which look up items in it
		// later.
		this.menu = menu;

		topBarTabLayoutMenuItem = menu.findItem(R.id.topBarTabLayout);
		// The item's action view is a TabLayout linked to the same pager, so it mirrors
		// tabLayoutMain.
		topBarTabLayout = (TabLayout) topBarTabLayoutMenuItem.getActionView();
		topBarTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		topBarTabLayout.setupWithViewPager(viewPager);
		// setTopMenu below calls this again once menuType holds the regular type.
		setTabLayoutVisibility();


		favoriteMenu = menu.findItem(R.id.favoriteButton);
		setTopMenu(Config.REGULAR_MENU);
		return true;
	}

    /**
     * getTabAt returns null for an out-of-range position, such as -1 when no tab is selected, and
     * then nothing changes.
     */
    public void setTab(TabLayout tabLayout, int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if(tab != null) tab.select();
    }

	/**
	 * Shows exactly one of the two tab strips: the action-bar strip only in landscape with the
	 * regular menu, and tabLayoutMain otherwise. The strip about to appear first gets the tab
	 * selected in the one being hidden, so the chosen tab carries across a rotation.
	 */
	public void setTabLayoutVisibility() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && menuType == Config.REGULAR_MENU) {
			topBarTabLayoutMenuItem.setVisible(true);
			setTab(topBarTabLayout,tabLayoutMain.getSelectedTabPosition());
			tabLayoutMain.setVisibility(View.GONE);
		} else {
			tabLayoutMain.setVisibility(View.VISIBLE);
			setTab(tabLayoutMain,topBarTabLayout.getSelectedTabPosition());
			topBarTabLayoutMenuItem.setVisible(false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the tab strip choice again for the new orientation.
		setTabLayoutVisibility();
	}

	/**
	 * Actions on files go to the adapter with the current page index, so they apply to the tab on
	 * screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.settings: {
				Intent settingsActivity = new Intent(this, SettingsActivity.class);
				startActivity(settingsActivity);
				return true;
			}
			case R.id.cancelMenu: {
				mainPageAdapter.cancelSelectVideos(viewPager.getCurrentItem());
				return true;
			}
			case R.id.home: {
				mainPageAdapter.goHome(viewPager.getCurrentItem());
				return true;
			}
			case R.id.selectAll: {
				mainPageAdapter.selectAll(viewPager.getCurrentItem());
				return true;
			}
			case R.id.selectNone: {
				mainPageAdapter.selectNone(viewPager.getCurrentItem());
				return true;
			}
			case R.id.renameMenu: {
				mainPageAdapter.renameFileDialog(viewPager.getCurrentItem());
				return true;
			}
			case R.id.findSubtitles: {
				mainPageAdapter.findSubtitles(viewPager.getCurrentItem());
				return true;
			}
			case R.id.deleteSubtitles: {
				mainPageAdapter.deleteSubtitles(viewPager.getCurrentItem());
				return true;
			}
			case R.id.watchedMenu: {
				mainPageAdapter.setWatched(viewPager.getCurrentItem(), true);
				return true;
			}
			case R.id.notWatchedMenu: {
				mainPageAdapter.setWatched(viewPager.getCurrentItem(), false);
				return true;
			}
			case R.id.mxPlayerDownload: {
				IntentUtils.downloadApp(this, Config.mxplayerPackage);
				return true;
			}
			case R.id.vlcPlayerDownload: {
				IntentUtils.downloadApp(this, Config.vlcPlayerPackage);
				return true;
			}
			case R.id.onlyVideo: {
				// The checked state is flipped by hand and then passed on, because a checkable
				// menu item does not toggle itself.
				item.setChecked(!item.isChecked());
				mainPageAdapter.setVideoOnly(item.isChecked());
				return true;
			}
			case R.id.sortByName: {
				// updateTopSortMenu runs first so that sortOrder is already flipped or reset when
				// the adapter gets it.
				updateTopSortMenu(Config.SORT_BY_NAME);
				mainPageAdapter.selectSortType(Config.SORT_BY_NAME, sortOrder);
				return true;
			}
			case R.id.sortByDate: {
				updateTopSortMenu(Config.SORT_BY_DATE);
				mainPageAdapter.selectSortType(Config.SORT_BY_DATE, sortOrder);
				return true;
			}
			case R.id.sortBySize: {
				updateTopSortMenu(Config.SORT_BY_SIZE);
				mainPageAdapter.selectSortType(Config.SORT_BY_SIZE, sortOrder);
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Example: name is checked with order DESC. Tapping name again gives ASC and the ascending
	 * icon. Tapping date then resets to DESC, checks only date and shows the descending icon. Any
	 * other number falls to the name item.
	 */
	private void updateTopSortMenu(int menuNum) {
		MenuItem sortByName = menu.findItem(R.id.sortByName);
		MenuItem sortByDate = menu.findItem(R.id.sortByDate);
		MenuItem sortBySize = menu.findItem(R.id.sortBySize);
		MenuItem sort = menu.findItem(R.id.sort);
		MenuItem menuItemSelected = null;
		switch (menuNum) {
			case Config.SORT_BY_DATE:
				menuItemSelected = sortByDate;
				break;
			case Config.SORT_BY_SIZE:
				menuItemSelected = sortBySize;
				break;
			default:
				menuItemSelected = sortByName;
				break;
		}
		// Selecting the already checked sort type flips the order, otherwise it resets
		if (menuItemSelected.isChecked()) {
			if (sortOrder == Config.SORT_DESC) {
				sortOrder = Config.SORT_ASC;
			} else sortOrder = Config.SORT_DESC;
		} else sortOrder = Config.SORT_DESC;
		// Clearing all three first leaves exactly one sort item checked.
		sortByName.setChecked(false);
		sortByDate.setChecked(false);
		sortBySize.setChecked(false);
		menuItemSelected.setChecked(true);
		if (sortOrder == Config.SORT_ASC) {
			sort.setIcon(R.drawable.sort_asc);
		} else {
			sort.setIcon(R.drawable.sort_desc);
		}
		Log.e("SORT", String.valueOf(sortOrder));
	}

	@Override
	public void onFavoriteSelectFolder(String folder, int tabSelection) {
		// The pager moves to the tab before the adapter opens the folder on it.
		viewPager.setCurrentItem(tabSelection);
		mainPageAdapter.goToFavorite(folder, tabSelection);
	}

	@Override
	public void onSelectedMenu(int type) {
		setTopMenu(type);
	}

	@Override
	public void onUpdateMenuTitle(ArrayList<String> selectedFiles) {
		// The title shows the count, so three selected files give "3 Selected".
		getSupportActionBar().setTitle(String.valueOf(selectedFiles.size()) + " Selected");

		MenuItem renameMenu = menu.findItem(R.id.renameMenu);
		MenuItem findSubtitlesMenu = menu.findItem(R.id.findSubtitles);
		MenuItem deleteSubtitles = menu.findItem(R.id.deleteSubtitles);


		// All three start disabled. Rename needs exactly one item, and the subtitle actions also
		// need that item to be a file, not a directory. Two selected leaves all of them off, and
		// one folder enables only rename.
		renameMenu.setEnabled(false);
		findSubtitlesMenu.setEnabled(false);
		deleteSubtitles.setEnabled(false);
		if (selectedFiles.size() == 1) {
			renameMenu.setEnabled(true);
			if (!FileUtils.isDirectory(selectedFiles.get(0))) {
				findSubtitlesMenu.setEnabled(true);
				deleteSubtitles.setEnabled(true);
			}
		}
	}

	@Override
	public void onFavoriteAdded() {
		// Reloads the favorites list after a new favorite is added.
		mainPageAdapter.refreshFavorites();
	}


}
