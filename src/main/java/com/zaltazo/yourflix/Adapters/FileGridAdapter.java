/*
 * Backs a file browser grid with a ListOfFiles and an optional filtered view of it. setFiles scans
 * the list once to build index lists of video and folder entries, and while isVideoOnly is set,
 * every grid position is translated through videoAndFoldersOnlyIndexes before it reaches the list.
 * getView binds recycled file_item cells, choosing folder, video or plain-file styling, adding
 * watch progress from InternalVideoPositionDatabase and handing thumbnails to VideoImageLoader. A
 * selection mode, switched by setIsSelectable, keeps a list of underlying indexes that drives cell
 * highlighting and getSelectedList.
 */
package com.zaltazo.yourflix.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zaltazo.yourflix.Database.InternalVideoPositionDatabase;
import com.zaltazo.yourflix.FileAccess.Smb.SambaUtil;
import com.zaltazo.yourflix.Images.VideoImageLoader;
import com.zaltazo.yourflix.NanoHttp.StreamService;
import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Subtitles.Subtitles;
import com.zaltazo.yourflix.Utils.Config;
import com.zaltazo.yourflix.Utils.ListOfFiles;
import com.zaltazo.yourflix.Views.SquareImageView;

import java.util.ArrayList;

public class FileGridAdapter extends BaseAdapter {

    Context context;
    public ListOfFiles listOfFiles;
    InternalVideoPositionDatabase internalVideoPositionDatabase;
    LayoutInflater layoutInflater;
    VideoImageLoader videoImageLoader;
    /**
     * Underlying list indexes of entries whose mime contains video or that are directories, in
     * list order; rebuilt by each setFiles call.
     */
    ArrayList<Integer> videoAndFoldersOnlyIndexes = new ArrayList<>();
    /**
     * Underlying indexes of video entries only; selectAll copies these, so it never selects
     * folders.
     */
    ArrayList<Integer> videoOnlyIndexes = new ArrayList<>();
    /**
     * Starts true, so the grid shows the filtered videos-and-folders view until
     * setVideoOnly(false) is called.
     */
    Boolean isVideoOnly = true;
    /**
     * Menu mode, compared with Config.SELECTED_MENU to decide whether selection highlighting
     * applies.
     */
    int type = 0;
    /**
     * Holds underlying list indexes, not grid positions, so a selection stays tied to its entry
     * when the video-only filter is toggled.
     */
    ArrayList<Integer> selectedList = new ArrayList<>();

    public FileGridAdapter(Context context, VideoImageLoader videoImageLoader) {
        this.context = context;
        internalVideoPositionDatabase = new InternalVideoPositionDatabase(context);
        this.videoImageLoader = videoImageLoader;
    }

    /**
     * Maps a grid position to a list index. Example: for entries folder, text file, video, the
     * filtered list is [0, 2], so in video-only mode position 1 returns 2; with the filter off it
     * returns 1.
     */
    public int getIndex(int pos){
        if(isVideoOnly) return videoAndFoldersOnlyIndexes.get(pos);
        else return pos;
    }

    public void selectAll(){
        selectedList.clear();
        selectedList.addAll(videoOnlyIndexes);
        this.notifyDataSetChanged();
    }

    public void selectNone(){
        selectedList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Resolves each stored index to its path, in selectedList order.
     */
    public ArrayList<String> getSelectedList(){
        ArrayList<String> selected = new ArrayList<>();
        for (int i= 0;i<selectedList.size();i++){
            selected.add(listOfFiles.getpath(selectedList.get(i)));
        }
        return selected;
    }

    public int getSelectedSize(){
        return selectedList.size();
    }

    /**
     * These accessors take grid positions and convert them with getIndex, so callers can pass the
     * clicked position directly.
     */
    public String getPath(int index) {
        return listOfFiles.getpath(getIndex(index));
    }

    public Boolean isDirectory(int index){
        return listOfFiles.isDirectory(getIndex(index));
    }
    public Boolean isVideo(int index){
        return listOfFiles.getMime(getIndex(index)).contains("video");
    }

    public String getMime(int index){
        return listOfFiles.getMime(getIndex(index));
    }

    /**
     * Must run before getView or the accessors, since they read listOfFiles and the index lists
     * rebuilt here. The selection list is left as it is.
     */
    public void setFiles(ListOfFiles listOfFiles) {

        this.listOfFiles = listOfFiles;
        videoAndFoldersOnlyIndexes.clear();
        videoOnlyIndexes.clear();

        for (int i =0 ;i<listOfFiles.size();i++){
            if(listOfFiles.getMime(i).contains("video")) {
                videoOnlyIndexes.add(i);
                videoAndFoldersOnlyIndexes.add(i);
            }
            // The directory check runs separately from the mime check, so folders go only into the
            // combined list.
            if(listOfFiles.isDirectory(i)) videoAndFoldersOnlyIndexes.add(i);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the filtered list in video-only mode and the whole list otherwise; returns zero
        // before any files are set.
        if(listOfFiles == null) return 0;
        else if (isVideoOnly) return videoAndFoldersOnlyIndexes.size();
        else return listOfFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Changes only how positions map; the index lists and the selections are kept, so toggling
     * needs no rescan.
     */
    public void setVideoOnly(Boolean showVideosOnly) {
        isVideoOnly = showVideosOnly;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView fileNameText;
        TextView fileTypeText;
        SquareImageView videoIcon;
        SquareImageView playImage;
        ProgressBar videoProgress;
        LinearLayout layout;
        TextView withSubtitles;
        ImageView subtitleIcon;
        String fullPath = "";
    }

    /**
     * Takes an underlying list index, matching what selectedList stores. Selected entries are
     * painted with the accent color only in selection mode, and every other case resets to
     * transparent, so a recycled cell does not keep an old highlight.
     */
    public void changeBackgroundIfSelected(int index, ViewHolder viewHolder){

        // type 1 means the list is in selection mode
        if(type == Config.SELECTED_MENU) {
            if(selectedList.contains(index)) {
                viewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                Log.i("Selected: ",selectedList.toString());
            }
            else viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);
        }
        else{
            viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    public int getType(){
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {

            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.file_item, parent,
                    false);
            viewHolder = new ViewHolder();

            viewHolder.fileNameText = convertView.findViewById(R.id.fileName);
            viewHolder.fileTypeText = convertView.findViewById(R.id.fileType);
            viewHolder.videoIcon = convertView.findViewById(R.id.videoIcon);
            viewHolder.playImage = convertView.findViewById(R.id.playImage);
            viewHolder.videoProgress = convertView.findViewById(R.id.videoProgress);
            viewHolder.layout = convertView.findViewById(R.id.itemLayout);
            viewHolder.withSubtitles = convertView.findViewById(R.id.withSubtitles);
            viewHolder.subtitleIcon = convertView.findViewById(R.id.subtitleIcon);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // From here on, position is an underlying list index, which the thumbnail tag, the loader
        // call and the selection check all use.
        if(isVideoOnly) {
            position = videoAndFoldersOnlyIndexes.get(position);
        }
        String fullPath = listOfFiles.getpath(position);
        viewHolder.fullPath = fullPath;
        String name = listOfFiles.getName(position);
        String fileMime = listOfFiles.getMime(position);
        Boolean isDirectory = listOfFiles.isDirectory(position);
        // These resets undo state a recycled cell may carry from its previous entry: dimming,
        // thumbnail tag, play icon, row height and subtitle markers.
        viewHolder.layout.setAlpha(1.0f);

        // Video rows overwrite this tag with their list index before calling displayImage; other
        // rows keep -1.
        viewHolder.videoIcon.setTag(-1);
        viewHolder.playImage.setVisibility(View.GONE);
        viewHolder.layout.getLayoutParams().height =  (int)context.getResources().getDimension(R.dimen.folder_file_row);
        viewHolder.withSubtitles.setVisibility(View.GONE);
        viewHolder.subtitleIcon.setVisibility(View.GONE);
        changeBackgroundIfSelected(position, viewHolder);
        if(isDirectory) {
            viewHolder.videoIcon.setImageResource(R.drawable.folder);
            viewHolder.fileTypeText.setText(R.string.folder);
            viewHolder.videoProgress.setVisibility(View.GONE);
            viewHolder.playImage.setVisibility(View.GONE);
            viewHolder.layout.getLayoutParams().height =  (int)context.getResources().getDimension(R.dimen.folder_file_row);

        } else {

            // The mime is lowercased so that one with uppercase letters still counts as video.
            if(fileMime.toLowerCase().contains("video")) {

                viewHolder.playImage.setVisibility(View.VISIBLE);
                viewHolder.layout.getLayoutParams().height = (int)context.getResources().getDimension(R.dimen.video_row);

                // The subtitle markers are shown when Subtitles.subtitlesPresent reports true for
                // this path and list.
                if(Subtitles.subtitlesPresent(listOfFiles,fullPath)) {
                    viewHolder.withSubtitles.setVisibility(View.VISIBLE);
                    viewHolder.subtitleIcon.setVisibility(View.VISIBLE);
                }

                // The stored position and duration drive the progress bar; a duration of
                // NO_INFORMATION hides the bar instead.
                int currentDuration = internalVideoPositionDatabase.getPosition(fullPath);
                int max = internalVideoPositionDatabase.getDuration(fullPath);
                if(max != InternalVideoPositionDatabase.NO_INFORMATION) {
                    // -1: video was watched to the end
                    if(max == -1) {
                        // Setting both values to 1 gives 100 percent, which produces a full bar
                        // and the dimmed row below.
                        currentDuration = max = 1;
                    }
                    float percentage = 0.0f;
                    // Guards the division, so a zero or negative duration leaves the percentage at
                    // 0.
                    if(max > 0){
                        percentage = (float) currentDuration / max;
                    }
                    // Rows past 97 percent are dimmed. For example, 980 of 1000 gives 0.98 and
                    // alpha 0.3, while 960 of 1000 gives 0.96 and the row stays fully opaque.
                    if(percentage>0.97f){
                        viewHolder.layout.setAlpha(0.3f);
                    }
                    viewHolder.videoProgress.setVisibility(View.VISIBLE);
                    // Max is set before progress, so the progress value is measured against this
                    // video's duration.
                    viewHolder.videoProgress.setMax(max);
                    viewHolder.videoProgress.setProgress(currentDuration);
                    viewHolder.videoProgress.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);

                } else viewHolder.videoProgress.setVisibility(View.GONE);

                try {
                    // SMB paths are wrapped into a URL on StreamService's ip and port, and that
                    // URL, not the smb path, is what the loader receives.
                    if (fullPath.contains("smb://")) {
                        String streamUrl = SambaUtil.wrapStreamSmbURL(fullPath, StreamService.getIp(), StreamService.getPort());
                        // The tag records which list index the icon now belongs to, and the
                        // placeholder replaces any previous thumbnail before the loader is asked
                        // for this one.
                        viewHolder.videoIcon.setTag(position);
                        viewHolder.videoIcon.setImageResource(R.drawable.nothumbs);
                        videoImageLoader.displayImage(streamUrl, position, viewHolder.videoIcon);
                    } else {
                        viewHolder.videoIcon.setTag(position);
                        viewHolder.videoIcon.setImageResource(R.drawable.nothumbs);
                        videoImageLoader.displayImage(fullPath, position, viewHolder.videoIcon);
                    }
                }catch (Exception ef){viewHolder.videoIcon.setImageResource(R.drawable.nothumbs);}

            } else {
                viewHolder.videoIcon.setImageResource(R.drawable.file);
                viewHolder.playImage.setVisibility(View.GONE);
                viewHolder.videoProgress.setVisibility(View.GONE);
            }
            // Non-folder rows show the raw mime string as their type label.
            viewHolder.fileTypeText.setText(fileMime);
        }

        viewHolder.fileNameText.setText(com.zaltazo.yourflix.Utils.TextUtils.fileNameVisualReplace(name));

        return convertView;
    }

    /**
     * The selection is cleared and the grid redrawn only on a real mode change; setting the same
     * mode again keeps the selection.
     */
    public void setIsSelectable(int type){
        if(this.type!=type) {
            this.type = type;
            selectedList.clear();
            this.notifyDataSetChanged();
        }
    }

    public Boolean isSelectable(){

        return type == Config.SELECTED_MENU;

    }

    /**
     * The grid position is converted first, so the stored value is an underlying index, as
     * changeBackgroundIfSelected expects.
     */
    public void togglePositionOnSelectList(int index ){
        index = getIndex(index);
        if(selectedList.contains(index)){
            // Removal uses the slot found by indexOf, because passing the int straight to remove
            // would treat it as a slot rather than as a stored value.
            selectedList.remove(selectedList.indexOf(index));
        }else{
            selectedList.add(index);
        }
        this.notifyDataSetChanged();
    }

}
