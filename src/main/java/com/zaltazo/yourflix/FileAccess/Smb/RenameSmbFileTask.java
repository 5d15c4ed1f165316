/*
 * Renames a file or folder on an SMB share in the background, using the shared
 * Authentication.ntlmPassword credential. execute builds a RenameFileAsync, whose constructor
 * calls beforeRename on the caller's thread before the task starts. doInBackground may call
 * onError, and onPostExecute then calls afterRename, so a failed rename reports both onError and
 * afterRename.
 */
package com.zaltazo.yourflix.FileAccess.Smb;

import android.os.AsyncTask;
import android.util.Log;

import jcifs.smb.SmbFile;

/**
 * AsyncTask to make a request to a server to rename a folder or file
 * implementing callback methods called on error, and before and
 * after the execution
 */
public class RenameSmbFileTask {

    private String url;
    private String newName;

    /**
     * Static, so a listener set on any instance replaces it for every instance, including tasks
     * already running.
     */
    private static OnRenameListener onRenameListener;

    public interface OnRenameListener  {
        void beforeRename();
        void afterRename();
        void onError();
    }

    public RenameSmbFileTask(String url, String newName) {
        this.url = url;
        this.newName = newName;
    }

    public void execute() {
        RenameFileAsync renameSmbFile = new RenameFileAsync(url, newName);
        renameSmbFile.execute();
    }

    /**
     * Set OnRenameListener
     *
     * @param listener OnRenameListener
     */
    public void setOnRenameListener(OnRenameListener listener) {
        this.onRenameListener = listener;
    }

    private class RenameFileAsync extends AsyncTask<Void, Void, Void> {

        String url;
        String newName;

        public RenameFileAsync(String url, String newName) {
            this.url = url;
            this.newName = newName;

            if (onRenameListener != null) {
                onRenameListener.beforeRename();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                SmbFile f = new SmbFile(url, Authentication.ntlmPassword);
                // newName is parsed as a full SMB URL, not a bare file name.
                SmbFile destfile = new SmbFile(newName, Authentication.ntlmPassword);

                // A missing source is skipped without calling onError, yet afterRename still
                // fires.
                if(f.exists())
                    f.renameTo(destfile);

            } catch (Exception e) {
                Log.e("Error RenameSmbFileTask", "Error renaming: " + url + " to " + newName + " : " + e.toString());
                if( onRenameListener != null ) {
                    // Called on the background thread, not the UI thread.
                    onRenameListener.onError();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if( onRenameListener != null ) {
                onRenameListener.afterRename();
            }
        }
    }
}
