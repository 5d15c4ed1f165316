package com.zaltazo.yourflix.Database;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zaltazo.yourflix.FileAccess.Smb.SambaUtil;
import com.zaltazo.yourflix.Utils.FileUtils;

import java.io.File;

public class LocalFolderVideoPositionDatabase extends VideoPositionDatabase {
    public static final int DATABASE_VERSION = 9;
    private static final String DATABASE_NAME = "local_yourflix_video_position.db";
    /**
     * Set by each constructor, and getDbFile depends on it having been set.
     */
    private static String DB_PATH = "";

    public LocalFolderVideoPositionDatabase(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
        if (Build.VERSION.SDK_INT >= 17)
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        else
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        clearUserData();
    }

    public File getDbFile(){
        return new File(DB_PATH + DATABASE_NAME);
    }

    public void writeDbToFolder(String folder) {
        if (folder.contains("smb://")){
            try {
                SambaUtil.upload(getDbFile().getPath(), folder + DATABASE_NAME);
            } catch (Exception e) {
                Log.e("writeLocalDbFromFolder", "Error: " + e.toString());
            }
        }else{
            File folderDb = new File(folder, DATABASE_NAME);
            File db = getDbFile();
            try {
                FileUtils.copy(db, folderDb);
            } catch (Exception e) {
                Log.e("writeLocalDbFromFolder", "Error: " + e.toString());
            }
        }
    }

    /**
     * Runs the copy on a new thread but joins it, so the call still returns only after the write
     * finishes.
     */
    public void writeDbToFolderAsync(final String folderNow) {
        Thread t = new Thread() {
            @Override
            public void run() {
                Log.e("DOING!","NOW!");
                writeDbToFolder(folderNow);
            }
        };

        try {
            t.start();
            t.join();
        } catch (Exception e) {
        }
    }

}
