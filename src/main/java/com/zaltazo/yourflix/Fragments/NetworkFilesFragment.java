/*
 * Lists folders on SMB shares and acts on them. requestFiles looks up the stored credential for a
 * path, sets it on Authentication's static state, and starts an SMBFileAccess that reports back
 * through this fragment's SmbFilesInterface callbacks. A login request shows a dialog whose answer
 * is stored and followed by a new listing of the same folder. A rename runs as a task and then
 * lists the current folder again.
 */
package com.zaltazo.yourflix.Fragments;

import android.view.View;

import com.zaltazo.yourflix.Database.UserPasswordDatabase;
import com.zaltazo.yourflix.Dialogs.LoginDialog;
import com.zaltazo.yourflix.FileAccess.Smb.Authentication;
import com.zaltazo.yourflix.FileAccess.Smb.RenameSmbFileTask;
import com.zaltazo.yourflix.FileAccess.Smb.SMBFileAccess;
import com.zaltazo.yourflix.FileAccess.Smb.SambaUtil;
import com.zaltazo.yourflix.FileAccess.Smb.SmbFilesInterface;
import com.zaltazo.yourflix.NanoHttp.StreamService;

/**
 * Works on SMB shares. Videos are handed to the player as URLs of the app's own streamer.
 */
public class NetworkFilesFragment extends FilesFragment implements SmbFilesInterface {

    @Override
    public void requestFiles(String path) {

        // While disabled, nothing is listed and the progress bar stays as it is.
        if(interfaceDisabled){ return;}

        // The credentials stored for this path or its computer, anonymous when there are none.
        UserPasswordDatabase.UserInfo userInfo = new UserPasswordDatabase(getContext()).getUserInfo(path);
        new Authentication();
        // An empty user name sets nothing, so the listing runs with whatever Authentication
        // already holds.
        if(!"".equals(userInfo.user)){
            Authentication.setUserInfo(userInfo.domain, userInfo.user, userInfo.password);
        }

        SMBFileAccess smbFileAccess = new SMBFileAccess(getContext());
        smbFileAccess.setSmbFilesInterface(this);
        smbFileAccess.setSortType(sortType,sortOrder);
        smbFileAccess.getFiles(path);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLogInRequest(final String folder) {
        final UserPasswordDatabase userPasswordDatabase = new UserPasswordDatabase(getContext());
        loginDialog = new LoginDialog(getContext());
        loginDialog.setServerName(userPasswordDatabase.computerName(folder));
        loginDialog.setOnLoginListener(new LoginDialog.OnLoginListener() {
            @Override
            public void onLogin(String url, String username, String password) {
                // Stored for the folder and its computer; requestFiles makes it the shared credential.
                userPasswordDatabase.setUserInfo(folder, "", username, password);
                // The credential reaches the connection only through requestFiles, which reads it
                // back from the database.
                requestFiles(folder);
            }
        });
        loginDialog.show();
    }

    @Override
    public String prepareUrl(String path) {
        // The streamer's address is read at each call, so the URL follows its current IP and port.
        return SambaUtil.wrapStreamSmbURL(path, StreamService.getIp(), StreamService.getPort());
    }

    @Override
    public void renameFile(String oldPath, String newPath) {

        // A folder keeps its trailing slash, which SMB folder URLs need.
        if(oldPath.endsWith("/") && !newPath.endsWith("/")){
            newPath+="/";
        }

        RenameSmbFileTask renameSmbFileTask = new RenameSmbFileTask(oldPath, newPath);
        renameSmbFileTask.setOnRenameListener(new RenameSmbFileTask.OnRenameListener() {
            @Override
            public void beforeRename() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterRename() {
                // The scroll position is taken before the grid is refilled.
                nextScrollPosition = fileGridView.getFirstVisiblePosition();
                requestFiles(folderNow);
            }

            @Override
            public void onError() {
            }
        });
        renameSmbFileTask.execute();
    }
}
