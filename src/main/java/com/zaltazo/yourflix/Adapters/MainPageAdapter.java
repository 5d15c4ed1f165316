/*
 * Drives a three-tab pager of local files, network files and favorites, and relays commands from
 * the host to those tabs. The three fragments are created once in the constructor, and getItem
 * returns those same instances, so the adapter can call methods on them directly. Commands that
 * take a position or type act on tab 0 or 1 only and do nothing for other values. refresh,
 * setVideoOnly and selectSortType reach both file tabs at once.
 */
package com.zaltazo.yourflix.Adapters;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zaltazo.yourflix.Fragments.FavoriteFragment;
import com.zaltazo.yourflix.Fragments.LocalFilesFragment;
import com.zaltazo.yourflix.Fragments.NetworkFilesFragment;
import com.zaltazo.yourflix.Fragments.OnFragmentListener;
import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Utils.Config;
import com.zaltazo.yourflix.Utils.ListOfFiles;

public class MainPageAdapter extends FragmentStatePagerAdapter {
    private String[] tabTitles;


    LocalFilesFragment localTab;
    FavoriteFragment favoriteFragment;
    NetworkFilesFragment networkTab;

    public MainPageAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The title order of local, network and favorites matches getItem's position order, and
        // the array's length of three is what getCount returns.
        tabTitles = new String[] { context.getString(R.string.local), context.getString(R.string.network), context.getString(R.string.favorites) };
        localTab = new LocalFilesFragment();
        networkTab = new NetworkFilesFragment();
        favoriteFragment = new FavoriteFragment();


    }

    /**
     * One listener is shared by all three fragments.
     */
    public void setOnfavoriteListener(OnFragmentListener onFragmentListener){
        this.favoriteFragment.setOnfavoriteListener(onFragmentListener);
        this.localTab.setOnFragmentListener(onFragmentListener);
        this.networkTab.setOnFragmentListener(onFragmentListener);
    }

    /**
     * Here type is a tab position: 0 sends the local tab home, 1 the network tab, and any other
     * value is ignored.
     */
    public void goHome(int type) {
        switch (type) {
            case 0:
                localTab.home();
                break;
            case 1:
                networkTab.home();
                break;
        }

    }

    public void refresh() {
        localTab.refresh();
        networkTab.refresh();
    }

    public void refreshFavorites() {
        favoriteFragment.refresh();
    }

    public void setVideoOnly(Boolean b) {

        localTab.setVideoOnly(b);
        networkTab.setVideoOnly(b);

    }

    /**
     * Returns the fragments built in the constructor rather than new ones; positions outside 0 to
     * 2 yield null.
     */
    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                Log.e("TAB #", "0");

                return localTab;
            case 1:
                Log.e("TAB #", "1");

                return networkTab;
            case 2:
                Log.e("TAB #", "2");

                return favoriteFragment;

            default:
                return null;
        }
    }


    /**
     * Returns the chosen file tab to Config.REGULAR_MENU; other values do nothing.
     */
    public void cancelSelectVideos(int type) {
        switch (type) {
            case 0:
                localTab.setMenuType(Config.REGULAR_MENU);
                break;
            case 1:
                networkTab.setMenuType(Config.REGULAR_MENU);
                break;

        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    /**
     * Unlike the position switches, this compares type against ListOfFiles.LOCAL and NETWORK. The
     * matching tab is cleared before it requests the favorite's path.
     */
    public void goToFavorite(String filepath, int type) {
        if(type == ListOfFiles.LOCAL) {
            localTab.clear();
            localTab.requestFiles(filepath);
        }
        if(type == ListOfFiles.NETWORK) {
            networkTab.clear();
            networkTab.requestFiles(filepath);
        }

    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    public void selectAll(int position) {
        switch (position) {
            case 0:
                localTab.selectAll();
                break;
            case 1:
                networkTab.selectAll();
                break;
        }
    }

    /**
     * Forwards the watched flag to the chosen file tab's setAllWatched; position 2 and other
     * values are ignored.
     */
    public void setWatched(int position , boolean watched) {
        switch (position) {
            case 0:
                localTab.setAllWatched(watched);
                break;
            case 1:
                networkTab.setAllWatched(watched);
                break;

        }
    }

    public void selectNone(int position) {
        switch (position) {
            case 0:
                localTab.selectNone();
                break;
            case 1:
                networkTab.selectNone();
                break;
        }
    }


    public void renameFileDialog(int position) {
        switch (position) {
            case 0:
                localTab.renameFileDialog();
                break;
            case 1:
                networkTab.renameFileDialog();
                break;

        }
    }


    /**
     * Sort settings go to both file tabs, so they stay in step whichever tab is shown.
     */
    public void selectSortType(int field, int order) {
        localTab.setSortType(field, order);
        networkTab.setSortType(field, order);
    }

    /**
     * Like the other per-tab commands, positions other than 0 and 1 are ignored.
     */
    public void findSubtitles(int position){
        switch (position) {
            case 0:
                localTab.findSubtitles();
                break;
            case 1:
                networkTab.findSubtitles();
                break;
        }
    }

    public void deleteSubtitles(int position){
        switch (position) {
            case 0:
                localTab.deleteSubtitles();
                break;
            case 1:
                networkTab.deleteSubtitles();
                break;

        }
    }


}
