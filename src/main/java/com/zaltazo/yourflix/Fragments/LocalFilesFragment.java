/*
 * Lists and renames files on the device's own storage for the shared file browser. requestFiles
 * builds a LocalFileAccess with the current sort and starts it for the given path. A tapped file
 * is opened by its path unchanged. A rename moves the file on disk and relists the current folder.
 */
package com.zaltazo.yourflix.Fragments;

import android.util.Log;
import android.view.View;

import com.zaltazo.yourflix.FileAccess.Local.LocalFileAccess;
import com.zaltazo.yourflix.FileAccess.Local.LocalFilesInterface;
import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Utils.ListOfFiles;

import java.io.File;

public class LocalFilesFragment extends FilesFragment implements LocalFilesInterface{

    @Override
    public void requestFiles(String path) {

        // No listing starts while the watched task is running.
        if(interfaceDisabled){ return;}

        // A new LocalFileAccess is created for each request and carries the sort settings current
        // at that moment.
        LocalFileAccess localFileAccess = new LocalFileAccess(getContext());
        localFileAccess.setLocalFilesInterface(this);
        localFileAccess.setSortType(sortType,sortOrder);
        localFileAccess.getFiles(path);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setFileAdapter(ListOfFiles list) {
        super.setFileAdapter(list);

        // The empty text view is attached after the adapter, so an empty folder shows it.
        fileGridView.setEmptyView(getView().findViewById(R.id.empty_text_view));



    }

    @Override
    public String prepareUrl(String path) {
        // Local files are opened by their path, so the path is returned unchanged.
        return path;
    }

    @Override
    public void renameFile(String oldPath, String newPath) {



            // A trailing slash on the old path is kept on the new one. For example, /sd/Movies/
            // renamed to /sd/Films becomes /sd/Films/.
            if(oldPath.endsWith("/") && !newPath.endsWith("/")){
                newPath+="/";
            }

            File source = new File(oldPath);
            File dest   = new File(newPath);

            try {

                if(source.exists()) {
                    source.renameTo(dest);
                }
                Log.i("Renamed local file:", oldPath + " TO " + newPath);
            } catch (Exception e) {
                Log.e("Error:", "renaming local file: " + oldPath + " TO " + newPath);
            }
            // The grid is relisted at the current row, so the renamed entry appears without losing
            // the scroll position.
            nextScrollPosition = fileGridView.getFirstVisiblePosition();
            requestFiles(folderNow);

    }


}
