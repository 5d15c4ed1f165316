package com.zaltazo.yourflix.Fragments;

import androidx.fragment.app.Fragment;

/**
 * A tab that handles the device's back key itself; MainActivity hands the key to the tab shown.
 */
public abstract class BackableFragment extends Fragment {
    public abstract void onBackPress();
}
