/*
 * Callback through which LocalFileAccess delivers a finished folder listing on the UI thread.
 */
package com.zaltazo.yourflix.FileAccess.Local;

import com.zaltazo.yourflix.Utils.ListOfFiles;

public interface LocalFilesInterface {
    public void onFileListCompleted(ListOfFiles listOfFiles);
}
