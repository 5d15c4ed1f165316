/*
 * Reconciles playback positions between the app's internal database and a database file kept in a
 * media folder. execute first pulls the folder's file into the local working copy. mergeAndSync
 * then reads both sides, limited to the paths in the given ListOfFiles, merges them per path, and
 * writes the result to both databases and back to the folder. When reading the folder copy fails,
 * the folder file is deleted and rebuilt from the merged list.
 */
package com.zaltazo.yourflix.Database;

import android.content.Context;
import android.util.Log;

import com.zaltazo.yourflix.FileAccess.Smb.Authentication;
import com.zaltazo.yourflix.FileAccess.Smb.SambaUtil;
import com.zaltazo.yourflix.Utils.FileUtils;
import com.zaltazo.yourflix.Utils.ListOfFiles;

import java.io.File;
import java.util.ArrayList;

import jcifs.smb.SmbFile;

public class MergeVideoPositionDatabases {

    Context context;
    String localFolder;
    LocalFolderVideoPositionDatabase localFolderVideoPositionDatabase;
    InternalVideoPositionDatabase internalVideoPositionDatabase;

    public MergeVideoPositionDatabases(Context context, String localFolder) {
        this.context = context;
        this.localFolder = localFolder;
        localFolderVideoPositionDatabase = new LocalFolderVideoPositionDatabase(context);
        internalVideoPositionDatabase = new InternalVideoPositionDatabase(context);
    }

    /**
     * Overwrites the local working file with the folder's copy. Over SMB this happens only when
     * the folder is writable and the file exists; for a local folder a missing file makes the copy
     * fail, and the failure is logged.
     */
    public void copyLocalDbFromFolder() {
        if (localFolder.contains("smb://")) {
            try {
                SmbFile folder = new SmbFile(localFolder,Authentication.ntlmPassword);
                SmbFile f = new SmbFile(localFolder+"local_yourflix_video_position.db",Authentication.ntlmPassword);
                if (folder.canWrite() && f.exists()){
                    SambaUtil.download(localFolderVideoPositionDatabase.getDbFile().getPath(),f);
                }
            } catch (Exception e) {
                Log.e("copyLocalDbFromFolder", "Error: " + e.toString());
            }
        }else {
            File db = new File(localFolder, "local_yourflix_video_position.db");
            try {
                FileUtils.copy(db, localFolderVideoPositionDatabase.getDbFile());
            } catch (Exception e) {
                Log.e("copyLocalDbFromFolder", "Error: " + e.toString());
            }
        }
    }

    public void execute(ListOfFiles listOfFiles) {
        copyLocalDbFromFolder();
        mergeAndSync(listOfFiles);
    }

    /**
     * Nothing is written when the merge is empty. databaseIsCorrupted is read after
     * getAllFilesPosition, which sets it when reading the folder copy threw. The replacement
     * instance starts with an empty table, so only the merged entries end up in the rewritten
     * folder file.
     */
    public void mergeAndSync(ListOfFiles listOfFiles) {
        ArrayList<VideoPosition> videoPositionsLocal =
                internalVideoPositionDatabase.getAllFilesPosition(listOfFiles);
        ArrayList<VideoPosition> videoPositionsFolder =
                localFolderVideoPositionDatabase.getAllFilesPosition(listOfFiles);
        ArrayList<VideoPosition> videoPositions =
                mergeVideoPosition(videoPositionsLocal, videoPositionsFolder);
        if (videoPositions.size() > 0) {
            internalVideoPositionDatabase.saveArrayVideoPosition(videoPositions);
            localFolderVideoPositionDatabase.saveArrayVideoPosition(videoPositions);
            localFolderVideoPositionDatabase.writeDbToFolder(localFolder);
        }
        if (localFolderVideoPositionDatabase.databaseIsCorrupted) {
            try {
                if (localFolder.contains("smb://")) {
                    new SmbFile(localFolder + "local_yourflix_video_position.db", Authentication.ntlmPassword).delete();
                } else {
                    new File(localFolder, "local_yourflix_video_position.db").delete();
                }
                localFolderVideoPositionDatabase = new LocalFolderVideoPositionDatabase(context);
                localFolderVideoPositionDatabase.saveArrayVideoPosition(videoPositions);
                localFolderVideoPositionDatabase.writeDbToFolder(localFolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Local entries come first in local order, each possibly swapped for its folder twin, and
     * folder-only entries follow. Example: local 120 against folder 300 keeps folder 300, local
     * 300 against folder 120 keeps local, equal positions keep local, and folder -1 wins over any
     * local value.
     */
    public ArrayList<VideoPosition> mergeVideoPosition(ArrayList<VideoPosition> videoPositionsLocal,
                                                      ArrayList<VideoPosition> videoPositionsFolder) {
        ArrayList<VideoPosition> videoPositions = new ArrayList<VideoPosition>();
        int index;
        // For paths known on both sides, keep the remote entry if it has position -1 or is further along
        for (VideoPosition videoPositionLocal : videoPositionsLocal) {
            index = indexOfPath(videoPositionsFolder, videoPositionLocal.path);
            if (index >= 0) {
                VideoPosition videoPositionFolder = videoPositionsFolder.get(index);
                if (videoPositionFolder.position == -1) {
                    videoPositions.add(videoPositionFolder);
                } else if (videoPositionFolder.position > videoPositionLocal.position) {
                    videoPositions.add(videoPositionFolder);
                } else {
                    videoPositions.add(videoPositionLocal);
                }
            }else{
                videoPositions.add(videoPositionLocal);
            }
        }
        // Checks against the result list, so folder paths already merged above are not added
        // twice.
        for (VideoPosition videoPositionFolder : videoPositionsFolder) {
            index = indexOfPath(videoPositions, videoPositionFolder.path);
            if (index == -1) {
                videoPositions.add(videoPositionFolder);
            }
        }

        return videoPositions;
    }

    /**
     * Linear search with null-safe equality, returning the first matching index or -1, so the
     * merge grows quadratically with list size.
     */
    private int indexOfPath(ArrayList<VideoPosition> videoPositions, String path) {
        for (int i = 0; i < videoPositions.size(); i++) {
            String other = videoPositions.get(i).path;
            if (other == null ? path == null : other.equals(path)) {
                return i;
            }
        }
        return -1;
    }

}
