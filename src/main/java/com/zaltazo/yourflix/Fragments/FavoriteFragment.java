/*
 * Shows the saved favorite folders in a grid and reports each tap to a listener. Once the activity
 * exists, onActivityCreated finds the views, hides the folder-navigation controls, and builds the
 * adapter and the FavoriteDatabase. It then calls requestFavorites, which reads the favorites on
 * the calling thread and hands them to setFileAdapter. setFileAdapter attaches the adapter, the
 * empty view and the tap listener. refresh repeats that read, but only after the views exist.
 */
package com.zaltazo.yourflix.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaltazo.yourflix.Adapters.FavoriteGridAdapter;
import com.zaltazo.yourflix.Database.FavoriteDatabase;
import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Utils.ListOfFiles;
import com.zaltazo.yourflix.Views.WrappingGridView;

public class FavoriteFragment extends Fragment {

    WrappingGridView    fileGridView;
    ProgressBar         progressBar;
    TextView            folderNameText;
    View                emptyView;

    /**
     * Receives the tapped favorite's path and type; while it is null, taps do nothing.
     */
    OnFragmentListener onfavoriteListener;

    FavoriteGridAdapter favoriteGridAdapter;
    FavoriteDatabase    favoriteDatabase;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.setFocusableInTouchMode(true);
        view.requestFocus();


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        return inflater.inflate(R.layout.file_fragment, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        View view = getView();

        // The views come from the shared file_fragment layout, so the grid looks the same as the
        // file browser.
        fileGridView = view.findViewById(R.id.fileGridView);
        progressBar = view.findViewById(R.id.progressBar);
        folderNameText = view.findViewById(R.id.folderName);
        emptyView = getView().findViewById(R.id.empty_text_view);



        // The top menu, folder name and spinner are hidden because this grid has no folder to
        // browse and loads nothing in the background.
        LinearLayout topMenuFolder = view.findViewById(R.id.topMenuFolder);
        topMenuFolder.setVisibility(View.GONE);
        folderNameText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        favoriteGridAdapter = new FavoriteGridAdapter(getContext());
        this.favoriteDatabase = new FavoriteDatabase(getActivity());

        // The adapter and database must already exist when this runs, because requestFavorites
        // uses both.
        requestFavorites();
    }



    public void setFileAdapter(ListOfFiles list){
        // Each call swaps in the new list and attaches the adapter again, so a refresh replaces
        // the whole grid.
        favoriteGridAdapter.setFiles(list);
        fileGridView.setAdapter(favoriteGridAdapter);
        // While the favorites list is empty, the empty_text_view is shown instead of the grid.
        fileGridView.setEmptyView(emptyView);
        fileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                if(onfavoriteListener!=null){
                    // The path and type are read from the adapter at the tapped index, so they
                    // match the list last passed to setFileAdapter.
                    onfavoriteListener.onFavoriteSelectFolder(
                        favoriteGridAdapter.getPath(index),
                        favoriteGridAdapter.getType(index)
                    );
                }


            }
        });

    }

    public void requestFavorites(){

        setFileAdapter(favoriteDatabase.getFavorites());

    }



    public void setOnfavoriteListener(OnFragmentListener listener){
        onfavoriteListener = listener;
    }

    public void refresh(){
        // fileGridView is only set in onActivityCreated. Before that, the adapter and database do
        // not exist either, so the reload is skipped.
        if(fileGridView!=null) {
            requestFavorites();
        }
    }

}
