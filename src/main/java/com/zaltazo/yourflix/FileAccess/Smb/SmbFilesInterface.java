/*
 * Callbacks from SMBFileAccess for a finished listing and for a folder that refused login.
 */
package com.zaltazo.yourflix.FileAccess.Smb;

import com.zaltazo.yourflix.Utils.ListOfFiles;

public interface SmbFilesInterface {
    public void onFileListCompleted(ListOfFiles listOfFiles);

    public void onLogInRequest(String folder);
}
