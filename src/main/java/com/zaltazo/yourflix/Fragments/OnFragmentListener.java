package com.zaltazo.yourflix.Fragments;

import java.util.ArrayList;

/**
 * Callbacks from the tab fragments to the activity that hosts them.
 */
public interface OnFragmentListener {
    public void onFavoriteSelectFolder(String folder, int tabSelection);

    public void onSelectedMenu(int type);

    public void onUpdateMenuTitle(ArrayList<String> selectedFiles);

    public void onFavoriteAdded();
}
