/*
 * Supplies grid cells for a favorites list backed by a ListOfFiles. setFiles swaps in the data and
 * triggers a redraw, and getCount reports its size. getView fills each recycled file_item cell
 * with a folder icon, a network or local label and the display name. getPath and getType let
 * callers read the entry behind a tapped position, with grid positions mapping one to one onto
 * list indexes.
 */
package com.zaltazo.yourflix.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Utils.ListOfFiles;
import com.zaltazo.yourflix.Views.SquareImageView;

public class FavoriteGridAdapter extends BaseAdapter {

    Context context;
    /**
     * Null until setFiles runs; getCount guards against that, but getPath, getType and getView
     * read it directly, so they depend on setFiles having been called first.
     */
    public ListOfFiles listOfFiles;
    LayoutInflater layoutInflater;


    public FavoriteGridAdapter(Context context) {
        this.context = context;
    }

    public String getPath(int index) {
        return listOfFiles.getpath(index);
    }

    public int getType(int index) {
        return listOfFiles.getType(index);
    }

    public void setFiles(ListOfFiles listOfFiles) {

        this.listOfFiles = listOfFiles;
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        if(listOfFiles == null) return 0;
        return listOfFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        TextView fileNameText;
        TextView fileTypeText;
        SquareImageView videoIcon;
        SquareImageView playImage;
        ProgressBar videoProgress;
        LinearLayout layout;
        /**
         * Path this cell last displayed, compared in getView to decide whether the cell needs
         * rebinding.
         */
        String fullPath = "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new cell is inflated only when there is none to recycle, and its child views are
        // cached in a ViewHolder on the tag so recycled cells skip the findViewById lookups.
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

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        String fullPath = listOfFiles.getpath(position);
        String name = listOfFiles.getName(position);
        int type = listOfFiles.getType(position);


        // A recycled cell already showing this same path is returned untouched, since its views
        // already hold this entry's contents.
        if(viewHolder.fullPath.equals(fullPath))return convertView;

        viewHolder.fullPath = fullPath;
        viewHolder.videoIcon.setImageResource(R.drawable.folder);

        // Every rebind sets the row height from the folder_file_row dimension, so a recycled cell
        // cannot keep a different height.
        viewHolder.layout.getLayoutParams().height =  (int)context.getResources().getDimension(R.dimen.folder_file_row);
        // Only the NETWORK type gets the network label; every other type value shows local.
        if(type == ListOfFiles.NETWORK) {
            viewHolder.fileTypeText.setText(R.string.network);
        }else{
            viewHolder.fileTypeText.setText(R.string.local);
        }
        viewHolder.videoProgress.setVisibility(View.GONE);
        viewHolder.playImage.setVisibility(View.GONE);
        viewHolder.fileNameText.setText(com.zaltazo.yourflix.Utils.TextUtils.fileNameVisualReplace(name));

        return convertView;
    }

}
