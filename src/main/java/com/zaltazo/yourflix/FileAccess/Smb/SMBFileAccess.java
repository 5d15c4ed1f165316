/*
 * Lists an SMB folder in the background with the shared Authentication credential, sorts it with
 * comparatorNow and reports to a SmbFilesInterface listener. getFiles stores the folder, clears
 * the login flag and the previous listing, then starts SmbListFilesTask. An empty folder means the
 * network root; if listing the root fails, the task retries against the LAN gateway host. An
 * authentication failure sets loginError, so onPostExecute asks the listener for credentials
 * before delivering the list. Every listing also starts a MergeVideoPositionDatabases task.
 */
package com.zaltazo.yourflix.FileAccess.Smb;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltazo.yourflix.Database.MergeVideoPositionDatabases;
import com.zaltazo.yourflix.Utils.Lan;
import com.zaltazo.yourflix.Utils.ListOfFiles;

import java.util.Arrays;
import java.util.Comparator;

import jcifs.Config;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbFile;

public class SMBFileAccess {


    SmbFile[] listFiles = null;
    Boolean loginError = false;
    public String folder = "";

    Comparator<SmbFile> comparatorNow = FileComparators.getComparator(0, 0);
    int sortType = 0;
    int sortOrder = 0;

    SmbFilesInterface smbFilesInterface;
    ListOfFiles listOfFiles;

    Context context;

    public SMBFileAccess(Context context) {
        this.context = context;
        // Wait up to 15 seconds for server responses
        Config.setProperty("jcifs.smb.client.responseTimeout", "15000");
    }

    public void setSmbFilesInterface(SmbFilesInterface smbFilesInterface) {
        this.smbFilesInterface = smbFilesInterface;
    }

    public void getFiles(String folder) {
        this.folder = folder;
        loginError = false;
        // Cleared so that the fallback's null check below sees only this run's result.
        listFiles = null;
        new SmbListFilesTask().execute(folder);
    }

    public void setSortType(int sortType, int sortOrder) {
        this.sortOrder = sortOrder;
        this.sortType = sortType;
        comparatorNow = FileComparators.getComparator(sortType, sortOrder);
    }

    private class SmbListFilesTask extends AsyncTask<String, Integer, ListOfFiles> {

        String folder;

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected ListOfFiles doInBackground(String... params) {

            folder = params[0];

            // An empty path stands for the whole network root.
            if (params[0].equals("")) {
                folder = "smb://";
            }

            try {
                SmbFile f = new SmbFile(folder, Authentication.ntlmPassword);
                listFiles = f.listFiles();

                Arrays.sort(listFiles, comparatorNow);

            } catch (Exception e) {
                Log.e("SMB Error: ", e.toString());
                // A refused login on the network root itself is not reported as a login error; the
                // gateway retry below decides that instead.
                if (e instanceof SmbAuthException) {
                    if(!"smb://".equals(folder)) {
                        loginError = true;
                    }
                }

                Log.e("SMB Error: ", e.toString());
                // Network root failed: fall back to the gateway host
                if ("smb://".equals(folder)) {
                    folder = "smb://"  + Lan.getGateway(context);
                    Log.e("NEW FOLDER", folder);

                    try {
                        SmbFile f = new SmbFile(folder, Authentication.ntlmPassword);
                        listFiles = f.listFiles();
                    } catch (SmbAuthException se) {
                            loginError = true;
                    } catch (Exception ex) {
                            Log.e("SMB Error: ", ex.toString());
                    }

                    // If the retry also failed, listFiles stays null and is passed on unsorted.
                    if (listFiles != null) {
                        Arrays.sort(listFiles, comparatorNow);
                    }
                }
            }

            listOfFiles = new ListOfFiles(listFiles, folder);

            MergeVideoPositionDatabases mergeDatabasesTask = new MergeVideoPositionDatabases(context, folder);
            // The merge task starts from this background thread with the same ListOfFiles that is
            // returned.
            mergeDatabasesTask.execute(listOfFiles);

            return listOfFiles;
       }

        protected void onPostExecute(ListOfFiles list) {
            // The login request comes before the list, and the list is still delivered after a
            // login failure, possibly with no files. folder here is the task's own field, so after
            // a fallback it names the gateway host.
            if(loginError && smbFilesInterface != null) {
                smbFilesInterface.onLogInRequest(folder);
            }
            if(smbFilesInterface != null) {
                smbFilesInterface.onFileListCompleted(list);
            }
        }

    }

}
