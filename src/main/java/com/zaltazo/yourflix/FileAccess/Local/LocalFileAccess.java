/*
 * Lists a local folder off the UI thread and hands the sorted result to a LocalFilesInterface
 * listener. getFiles stores the folder and starts a LocalListFilesTask. That task reads the shared
 * comparatorNow and writes the shared listFiles and listOfFiles fields. setSortType replaces that
 * comparator, so it must run before getFiles for a new order to apply to that listing. Each
 * listing also starts a MergeVideoPositionDatabases task for the same folder.
 */
package com.zaltazo.yourflix.FileAccess.Local;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.zaltazo.yourflix.Database.MergeVideoPositionDatabases;
import com.zaltazo.yourflix.Utils.ListOfFiles;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class LocalFileAccess {


    File[] listFiles = null;
    Boolean loginError = false;
    public String folder = "";
    int sortType = 0;
    int sortOrder = 0;

    /**
     * Built from sortType and sortOrder at 0, because those fields are initialized above this
     * line.
     */
    Comparator<File> comparatorNow = FileComparators.getComparator(sortType, sortOrder);

    LocalFilesInterface localFilesInterface;
    ListOfFiles listOfFiles;

    Context context;

    public LocalFileAccess(Context context) {
        this.context = context;
    }

    public void setLocalFilesInterface(LocalFilesInterface localFilesInterface) {
        this.localFilesInterface = localFilesInterface;
    }

    public void getFiles(String folder) {
        this.folder = folder;
        loginError = false;
        new LocalListFilesTask().execute(folder);
    }

    public void setSortType(int sortType, int sortOrder) {
        this.sortOrder = sortOrder;
        this.sortType = sortType;
        comparatorNow = FileComparators.getComparator(sortType, sortOrder);
    }

    private class LocalListFilesTask extends AsyncTask<String, Integer, ListOfFiles> {

        String folder;

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected ListOfFiles doInBackground(String... params) {

            // This task's own folder field shadows the outer one, so choosing the storage root
            // below changes only what is reported, not LocalFileAccess.folder.
            folder = params[0];

            if (params[0].equals("")) {
                folder = Environment.getExternalStorageDirectory().toString();
            }

            try {
                File f = new File(folder);
                // listFiles returns null when the path is not a readable directory. Sorting null
                // then throws, which is caught and logged, and the null array is passed on to
                // ListOfFiles.
                listFiles = f.listFiles();

                Arrays.sort(listFiles, comparatorNow);

            } catch (Exception e) {
                Log.e("LocalFileList error: ", folder + " -> " + e.toString());
            }

            listOfFiles = new ListOfFiles(listFiles, folder);

            MergeVideoPositionDatabases mergeDatabasesTask = new MergeVideoPositionDatabases(context, folder);
            // The merge task is started from this background thread with the same ListOfFiles that
            // is returned.
            mergeDatabasesTask.execute(listOfFiles);

            return listOfFiles;
        }

        /**
         * Runs on the UI thread after doInBackground; with no listener set, the result is dropped.
         */
        protected void onPostExecute(ListOfFiles list) {
            if(localFilesInterface != null) {
                localFilesInterface.onFileListCompleted(list);
            }
        }

    }

}
