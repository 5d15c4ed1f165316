/*
 * Base screen for browsing a folder of files in a grid, playing videos and acting on selected
 * items. Subclasses supply three things: how a path is listed (requestFiles), how a path becomes
 * an openable URL (prepareUrl), and how a rename is done. A finished listing comes back through
 * onFileListCompleted. That method stores folderNow and folderBack, fills the adapter, wires tap
 * and long-press handling and restores the scroll position. A long press switches the adapter into
 * selection mode; the subtitle, watched and rename actions then work on the selected paths. After
 * a video returns, onActivityResult saves the playback position and may offer the next item. While
 * a SetAllWatchedAsyncTask runs, interfaceDisabled blocks the guarded actions.
 */
package com.zaltazo.yourflix.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zaltazo.yourflix.Adapters.FileGridAdapter;
import com.zaltazo.yourflix.Database.FavoriteDatabase;
import com.zaltazo.yourflix.Database.InternalVideoPositionDatabase;
import com.zaltazo.yourflix.Database.LocalFolderVideoPositionDatabase;
import com.zaltazo.yourflix.Dialogs.EditPathDialog;
import com.zaltazo.yourflix.Dialogs.EditPathDialogListener;
import com.zaltazo.yourflix.Dialogs.LoginDialog;
import com.zaltazo.yourflix.Dialogs.PlayNextDialog;
import com.zaltazo.yourflix.Dialogs.RenameDialog;
import com.zaltazo.yourflix.Dialogs.SubtitleChooseDialog;
import com.zaltazo.yourflix.Images.VideoImageLoader;
import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Subtitles.SubtitleInfo;
import com.zaltazo.yourflix.Subtitles.Subtitles;
import com.zaltazo.yourflix.Utils.Config;
import com.zaltazo.yourflix.Utils.IntentUtils;
import com.zaltazo.yourflix.Utils.ListOfFiles;
import com.zaltazo.yourflix.Views.WrappingGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class FilesFragment extends BackableFragment implements PlayNextDialog.OnPlayNextListener, VideoImageLoader.VideoImageLoaderListener{

    WrappingGridView    fileGridView;
    ProgressBar         progressBar;
    TextView            folderNameText;
    ImageView           favoriteButton;
    ImageView           backButton;

    /**
     * Applied to the adapter on every setFileAdapter, so a new listing keeps the filter.
     */
    Boolean videoOnly = true;

    OnFragmentListener onFragmentListener;
    PlayNextDialog     playNextDialog;
    LoginDialog        loginDialog;

    /**
     * Empty strings mean no folder is listed yet and no video is playing. home() also asks for the
     * empty path.
     */
    String  folderNow = "";
    String  folderBack = "";
    /**
     * Set when a file is opened and cleared when a directory is entered. onActivityResult stores
     * positions under this path, and the value survives recreation through the saved state.
     */
    String  playingNowPath = "";
    /**
     * Grid index of the last video opened; onActivityResult and playNext use it to find the next
     * item.
     */
    int     playingNowIndex = 0;
    /**
     * lastScrollPosition is the first visible row at the last item tap. nextScrollPosition is the
     * row onFileListCompleted scrolls to after the next listing arrives.
     */
    int     lastScrollPosition = 0;
    int     nextScrollPosition = 0;
    /**
     * Stored here so that subclasses can pass the sort to their file access when listing.
     */
    int     sortType = 0;
    int     sortOrder = 0;

    /**
     * Set only while SetAllWatchedAsyncTask runs. Navigation, selection, favorites, subtitles and
     * sort changes return early while it is true.
     */
    boolean interfaceDisabled = false;



    VideoImageLoader videoImageLoader;

    FileGridAdapter fileGridAdapter;

    InternalVideoPositionDatabase      internalVideoPositionDatabase;
    LocalFolderVideoPositionDatabase   localFolderVideoPositionDatabase;
    FavoriteDatabase                   favoriteDatabase;


    RelativeLayout                      thumbLoading;

    public abstract void requestFiles(String  path);
    public abstract String prepareUrl(String  path);
    public abstract void renameFile(String oldPath, String newPath);

    public void onBackPress(){
        goBackFolder();
    }

    /**
     * In selection mode, back leaves selection mode instead of changing folder. Otherwise it lists
     * the parent folder and returns to the row that was visible when the last item was tapped.
     */
    public void goBackFolder() {

        if(interfaceDisabled){return;}

        if(fileGridAdapter.isSelectable()){
            setMenuType(Config.REGULAR_MENU);
        }else{
            nextScrollPosition = lastScrollPosition;
            requestFiles(folderBack);
        }

    }

    public void setVideoOnly(Boolean videoOnly) {
        this.videoOnly = videoOnly;
        fileGridAdapter.setVideoOnly(videoOnly);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        return inflater.inflate(R.layout.file_fragment, container, false);

    }

    /**
     * Views, loader, adapter and databases are all created here, so any method that uses them must
     * run after this point.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        View view = getView();

        fileGridView = view.findViewById(R.id.fileGridView);
        progressBar = view.findViewById(R.id.progressBar);
        folderNameText = view.findViewById(R.id.folderName);
        backButton = view.findViewById(R.id.backButton);
        favoriteButton = view.findViewById(R.id.favoriteButton);
        thumbLoading = view.findViewById(R.id.thumbLoading);

        // Tapping the folder name opens a path dialog, prefilled with the current folder. Whatever
        // path is confirmed gets listed directly.
        folderNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditPathDialog dialog = new EditPathDialog(getContext());
                dialog.setInitialText(folderNow);
                dialog.setTitle(R.string.go_to_path);
                dialog.setEditPathDialogListener(new EditPathDialogListener() {
                    @Override
                    public void onCancelDialog() {
                    }

                    @Override
                    public void onOKDialog(String path) {
                        requestFiles(path);
                    }

                });
                dialog.showDialog();

            }
        });

        // Tints the indeterminate spinner with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);

        // These keys must match the ones written in onSaveInstanceState.
        if(savedInstanceState!=null){
            folderNow         = savedInstanceState.getString("folderNow");
            folderBack        = savedInstanceState.getString("folderBack");
            playingNowPath    = savedInstanceState.getString("playingNowPath");

        }else{

            folderNow = "";
            folderBack = "";
            playingNowPath = "";
        }

        // The fragment registers as listener so the loader can report thumbnail loading through
        // onLoadingThumbs and onLoadingThumbsEnd.
        videoImageLoader = new VideoImageLoader(getContext());
        videoImageLoader.setVideoImageLoaderListener(this);

        ImageView stopLoadingThumbs = view.findViewById(R.id.stopLoadingThumbs);
        // The stop icon and the loading banner both stop every thumbnail thread.
        stopLoadingThumbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoImageLoader.stopAllThreads();
            }
        });
        thumbLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoImageLoader.stopAllThreads();
            }
        });







        // Built with the shared loader so the grid items can request thumbnails from it.
        fileGridAdapter = new FileGridAdapter(getContext(), videoImageLoader);

        internalVideoPositionDatabase = new InternalVideoPositionDatabase(getActivity());
        localFolderVideoPositionDatabase = new LocalFolderVideoPositionDatabase(getActivity());
        favoriteDatabase = new FavoriteDatabase(getActivity());

        // When the fragment is restored while a video is playing, no listing is made here.
        // onActivityResult lists folderNow again after an OK result.
        if("".equals(playingNowPath)){
            requestFiles(folderNow);
        }


        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteFolder();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackFolder();
            }
        });

    }




    @Override
    public void onDestroyView() {
        // The loader's workers report to this fragment, which is leaving its activity.
        videoImageLoader.stopAllThreads();
        super.onDestroyView();
    }

    /**
     * Only the folder and playing path are saved; scroll positions, index, sort and selection
     * start from their defaults after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putString("folderNow"      ,folderNow);
        outState.putString("folderBack"     ,folderBack);
        outState.putString("playingNowPath" ,playingNowPath);


        super.onSaveInstanceState(outState);

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        Log.e("ResultCode:", String.valueOf(resultCode));
        Log.e("requestCode:", String.valueOf(requestCode));
        Log.e("data:", String.valueOf(data));


        // Only an OK result triggers anything, and it always ends by relisting folderNow at the
        // row from the last tap.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==Config.VIDEO_REQUEST_CODE) {

                VideoPositionData vpData = new VideoPositionData(data);
                if (vpData.dataAvailable()){

                    // The next-item dialog appears only for a finished video that has an item
                    // after it. For example, with 5 items and playingNowIndex 3, 5 > 4 shows it;
                    // with index 4, 5 > 5 does not.
                    if( vpData.isVideoComplete() && (fileGridAdapter.getCount() > (playingNowIndex+1)) ){
                        playNextDialog = new PlayNextDialog(getContext());
                        playNextDialog.setOnPlayNextListener(this);
                        playNextDialog.show();
                    }

                    // The position is written to both databases under playingNowPath, and the
                    // folder copy is then written out for folderNow.
                    internalVideoPositionDatabase.setPositionAndDuration(playingNowPath, vpData.getPosition(), vpData.getDuration());
                    localFolderVideoPositionDatabase.setPositionAndDuration(playingNowPath, vpData.getPosition(), vpData.getDuration());
                    localFolderVideoPositionDatabase.writeDbToFolderAsync(folderNow);


                }

            }
            nextScrollPosition = lastScrollPosition;
            requestFiles(folderNow);

        }


    }



    /**
     * Starts the thumbnail threads again and takes folderNow and folderBack from the list itself,
     * so a path typed into the dialog is replaced by whatever parent the listing reports.
     */
    public void onFileListCompleted(ListOfFiles list){


        progressBar.setVisibility(View.GONE);
        videoImageLoader.startThreads();
        folderNow           = list.getParent();
        folderBack          = list.getBackFolder();
        folderNameText.setText(folderNow);

        setFileAdapter(list);
        setFavoriteButton(favoriteDatabase.isFavorite(folderNow));

        // The listeners are set again on each listing, so they always read the current adapter.
        fileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {
                if(interfaceDisabled){return;}

                // In selection mode a tap only toggles the item and updates the menu title.
                if(fileGridAdapter.isSelectable()){
                    fileGridAdapter.togglePositionOnSelectList(position);
                    updateMenuTop(Config.SELECTED_MENU);
                }else {

                    // Kept so that goBackFolder can return to this row later.
                    lastScrollPosition = fileGridView.getFirstVisiblePosition();

                    if (fileGridAdapter.isDirectory(position)) {
                        //if item is directory
                        playingNowPath = "";
                        // A new directory opens at the top, and clearing playingNowPath marks that
                        // no video is playing.
                        nextScrollPosition = 0;
                        requestFiles(fileGridAdapter.getPath(position));
                    } else {
                        playingNowPath = fileGridAdapter.getPath(position);
                        String url = prepareUrl(playingNowPath);

                        if(fileGridAdapter.isVideo(position)){

                            // onActivityResult reads playingNowIndex and playingNowPath to store
                            // the position and to decide about offering the next item.
                            playingNowIndex = position;
                            // The stored position is handed to the player as its start point.
                            int startPosition = internalVideoPositionDatabase.getPosition(playingNowPath);
                            Log.e("Start Streaming: ", url);

                            IntentUtils.openVideo(FilesFragment.this, url, fileGridAdapter.getMime(position), startPosition);
                        }else {
                            IntentUtils.openFile(FilesFragment.this, url, fileGridAdapter.getMime(position));
                        }


                    }
                }
            }
        });

        fileGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no ordinary tap follows it.
                if(interfaceDisabled){return false;}

                // The adapter switches to selection mode and the pressed item becomes the first
                // selection.
                fileGridAdapter.setIsSelectable(Config.SELECTED_MENU);
                fileGridAdapter.togglePositionOnSelectList(position);
                updateMenuTop(Config.SELECTED_MENU);
                return true;
           }
        });


        // Applied last, after the new adapter is attached, so the row index refers to the new
        // list.
        fileGridView.setSelection(nextScrollPosition);

    }

    public void updateMenuTop(int menuType){
        if(onFragmentListener!=null) {
            // Sends the current selection, for the title, and the menu type to the listener.
            // Nothing happens if no listener is set.
            onFragmentListener.onUpdateMenuTitle(fileGridAdapter.getSelectedList());
            onFragmentListener.onSelectedMenu(menuType);
        }
    }

    public void setMenuType(int menuType){
        // Callers may reach this before onActivityCreated has built the adapter, so it returns
        // early.
        if(fileGridAdapter==null){return;}

        // Only a real change updates the adapter and the menu, so repeated calls are cheap.
        if(fileGridAdapter.getType()!=menuType) {
            fileGridAdapter.setIsSelectable(menuType);
            updateMenuTop(menuType);
        }
    }

    public void setFileAdapter(ListOfFiles list){
        fileGridAdapter.setFiles(list);
        fileGridAdapter.setVideoOnly(videoOnly);
        fileGridView.setAdapter(fileGridAdapter);
    }

    public void selectAll(){

        if(interfaceDisabled){return;}

        // Select all and select none only act in selection mode.
        if(fileGridAdapter.isSelectable()) {
            fileGridAdapter.selectAll();
            updateMenuTop(Config.SELECTED_MENU);
        }
    }

    public void selectNone(){

        if(interfaceDisabled){return;}

        if(fileGridAdapter.isSelectable()) {
            fileGridAdapter.selectNone();
            updateMenuTop(Config.SELECTED_MENU);
        }
    }

    public void home(){
        requestFiles("");
    }

    public void clear(){
        if(fileGridView!=null){
            // The grid is emptied completely, including its empty view, until the next listing
            // attaches the adapter again.
            fileGridView.setEmptyView(null);
            fileGridView.setAdapter(null);
        }
    }

    public void refresh(){

        // Any exception, for example fileGridView still being null before onActivityCreated, is
        // caught. In that case only nextScrollPosition is reset to 0.
        try{
            nextScrollPosition = fileGridView.getFirstVisiblePosition();
            requestFiles(folderNow);
        }catch (Exception e){
            nextScrollPosition = 0;
        }

    }



    public void playNext(){


        // The next item is clicked through the grid, so it follows the same path as a user tap. A
        // directory would be opened, and a video would update playingNowIndex.
        int nextIndex = playingNowIndex+1;

        fileGridView.performItemClick(
                fileGridView,
                nextIndex,
                1L);


    }


    public void setFavoriteButton(Boolean isFavorite){

        if(isFavorite){
            favoriteButton.setImageResource(android.R.drawable.star_big_on);

        }else{
            favoriteButton.setImageResource(android.R.drawable.star_big_off);

        }



    }

    public void favoriteFolder(){


        if(interfaceDisabled){return;}

        // flipFavorite returns the folder's new state, which then drives the star icon.
        Boolean isOnFavorite = favoriteDatabase.flipFavorite(folderNow);

        if(onFragmentListener!=null) {
           onFragmentListener.onFavoriteAdded();
        }


        setFavoriteButton(isOnFavorite);
    }

    public void setOnFragmentListener(OnFragmentListener listener){
        onFragmentListener = listener;
    }

    public void setAllWatched(boolean watched){

        // The database writes run off the main thread; the task's constructor has already disabled
        // the interface before execute runs.
        new SetAllWatchedAsyncTask(watched).execute();

    }

    public void findSubtitles(){

        if(interfaceDisabled){return;}

        // Subtitles are searched for only when exactly one item is selected; with zero or several
        // the call does nothing.
        ArrayList<String> selectedList = fileGridAdapter.getSelectedList();
        if(selectedList.size()>1){return;}
        else if(selectedList.size()==0) {return;}

        String vPath = selectedList.get(0);

        // Subtitles works on the current folder and the one selected video, and reports back
        // through the listener set below.
        final Subtitles subs = new Subtitles(getContext(), folderNow);
        subs.setFilePath(vPath);

        subs.setOnFindSubtitlesListener(new Subtitles.OnFindSubtitlesListener() {
            @Override
            public void onNetworkUse() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetworkEnd() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onOperationEnd() {
                setMenuType(Config.REGULAR_MENU);
                refresh();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onShowDialog(String title, List<SubtitleInfo> subtitleInfoList) {



                // After a choice is made, the spinner is shown and the chosen subtitle is
                // downloaded through the same Subtitles instance.
                SubtitleChooseDialog dialog = new SubtitleChooseDialog(getContext(), title,subtitleInfoList);
                dialog.setOnSubtitleChooseListener(new SubtitleChooseDialog.OnSubtitleChooseListener() {
                    @Override
                    public void choose(String subtitle) {

                        progressBar.setVisibility(View.VISIBLE);
                        subs.executeDownload(subtitle);

                    }
                });
                dialog.show();

            }
        });
        // The listener must be set before find runs, so that every callback reaches it.
        subs.find();

     }

    /**
     * Same single-selection rule and listener as findSubtitles, but the operation started is
     * delete.
     */
    public void deleteSubtitles(){

        if(interfaceDisabled){return;}

        ArrayList<String> selectedList = fileGridAdapter.getSelectedList();
        if(selectedList.size()>1){return;}
        else if(selectedList.size()==0) {return;}

        String vPath = selectedList.get(0);

        final Subtitles subs = new Subtitles(getContext(), folderNow);
        subs.setFilePath(vPath);

        subs.setOnFindSubtitlesListener(new Subtitles.OnFindSubtitlesListener() {
            @Override
            public void onNetworkUse() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNetworkEnd() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onOperationEnd() {
                setMenuType(Config.REGULAR_MENU);
                refresh();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onShowDialog(String title, List<SubtitleInfo> subtitleInfoList) {



                SubtitleChooseDialog dialog = new SubtitleChooseDialog(getContext(), title,subtitleInfoList);
                dialog.setOnSubtitleChooseListener(new SubtitleChooseDialog.OnSubtitleChooseListener() {
                    @Override
                    public void choose(String subtitle) {

                        progressBar.setVisibility(View.VISIBLE);
                        subs.executeDownload(subtitle);
                    }
                });
                dialog.show();

            }
        });
        subs.delete();

    }

    public void renameFileDialog(){

        // Renaming needs selection mode with exactly one selected path; in any other state nothing
        // happens.
        if(fileGridAdapter.isSelectable() && fileGridAdapter.getSelectedSize()==1){

            ArrayList<String> selectedList = fileGridAdapter.getSelectedList();

            RenameDialog renameDialog = new RenameDialog(getContext(), selectedList.get(0));
            renameDialog.setOnRenameListener(new RenameDialog.OnRenameListener() {
                @Override
                public void rename(String oldPath, String newPath) {
                    // Selection mode is left before the subclass renames and relists.
                    setMenuType(Config.REGULAR_MENU);
                    renameFile(oldPath, newPath);
                }
            });
            renameDialog.show();

        }

     }

    @Override
    public void onLoadingThumbs() {

        // The view change is posted to the main thread, whichever thread reports the loading.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thumbLoading.setVisibility(View.VISIBLE);
            }
        });


    }

    @Override
    public void onLoadingThumbsEnd() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thumbLoading.setVisibility(View.GONE);
            }
        });

    }

    /**
     * New sort settings take effect by listing the current folder again. A tab the pager has
     * taken down lists with them when it comes back.
     */
    public void setSortType(int type, int order){

        if(interfaceDisabled){return; }
        sortType = type;
        sortOrder = order;
        if(isAdded()) requestFiles(folderNow);
    }

    /**
     * Marks the selected paths watched or unwatched in both position databases.
     */
    private class SetAllWatchedAsyncTask extends AsyncTask<Void, Void, Void>{

        boolean watched = false;

        /**
         * This constructor runs on the calling thread before execute. It shows the spinner and
         * sets interfaceDisabled so no other action starts while the task runs.
         */
        public SetAllWatchedAsyncTask(boolean watched){
            progressBar.setVisibility(View.VISIBLE);
            interfaceDisabled = true;
            this.watched = watched;
        }
        @Override
        protected Void doInBackground(Void... voids) {

            ArrayList<String> selectedList = fileGridAdapter.getSelectedList();

            for(String path : selectedList){

                // Watched stores -1 as both position and duration; unwatched removes the stored
                // entry.
                if(watched) {
                    internalVideoPositionDatabase.setPositionAndDuration(path, -1, -1);
                    localFolderVideoPositionDatabase.setPositionAndDuration(path, -1, -1);
                }else{
                    internalVideoPositionDatabase.removePositionAndDuration(path);
                    localFolderVideoPositionDatabase.removePositionAndDuration(path);
                }

            }

            // The folder copy of the position data is written once, after all selected paths are
            // updated.
            localFolderVideoPositionDatabase.writeDbToFolderAsync(folderNow);

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread: the spinner is hidden, selection mode is left and the
            // interface is enabled again.
            progressBar.setVisibility(View.GONE);
            setMenuType(Config.REGULAR_MENU);
            interfaceDisabled = false;

        }

    }



}
