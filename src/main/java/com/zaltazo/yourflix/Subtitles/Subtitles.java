package com.zaltazo.yourflix.Subtitles;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltazo.yourflix.FileAccess.Smb.Authentication;
import com.zaltazo.yourflix.FileAccess.Smb.SambaUtil;
import com.zaltazo.yourflix.Preferences.SettingsPreferences;
import com.zaltazo.yourflix.R;
import com.zaltazo.yourflix.Utils.FileUtils;
import com.zaltazo.yourflix.Utils.ListOfFiles;

import java.io.File;
import java.net.URL;
import java.util.List;

import jcifs.smb.SmbFile;

public class Subtitles {

    /**
     * Callbacks are invoked from onPreExecute and onPostExecute, so they run on the main thread.
     * The search and delete tasks call onNetworkUse when they start, and all three tasks call
     * onNetworkEnd when they finish.
     */
    public static interface OnFindSubtitlesListener {
        public abstract void onNetworkUse();

        public abstract void onNetworkEnd();

        public abstract void onOperationEnd();

        public abstract void onError(String error);

        public abstract void onShowDialog(String filePath, List<SubtitleInfo> subtitleInfoList);
    }

    OnFindSubtitlesListener onFindSubtitlesListener;
    /**
     * Holds this default only until the constructor replaces it with the subtitle language saved
     * in SettingsPreferences.
     */
    String languageName = "eng";
    Context context;
    String filePath;
    List<SubtitleInfo> subtitleInfoList;
    String folderNow;
    /**
     * Used by delete and subtitlesPresent, which both append each suffix to the video path with
     * its extension removed.
     */
    public static String[] subtitleExtensions = {".srt", ".sub", ".ssa"};

    public Subtitles(Context context, String folderNow) {
        this.context = context;

        this.folderNow = folderNow;
        this.languageName = new SettingsPreferences(context).getSubtitleLanguage();
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Before calling this, set filePath with setFilePath, because the background step derives the
     * search name from it.
     */
    public void find() {
        new FindSubtitleAsyncTask().execute();
    }

    public void delete(){
        new DeleteSubtitleAsyncTask().execute();
    }

    /**
     * The task reads filePath as it is constructed, so the path must already be set when this is
     * called.
     */
    public void executeDownload(String url){
        new WriteSrtToLocalFolderTask(url).execute();
    }
    /**
     * filePath is a local file. For a Samba target the name is appended directly to folderNow, so
     * folderNow must already end with a separator. A local target is joined with new File(folder,
     * name).
     */
    public void writeSrtToLocalFolder(String filePath, String folderNow) throws Exception{
        File file = new File(filePath);
       if( folderNow.contains("smb://")){
           SambaUtil.upload(file.getPath(), folderNow + file.getName());
       } else {
           FileUtils.copy(file, new File(folderNow, file.getName()));
       }
    }

    private class FindSubtitleAsyncTask extends AsyncTask<Void, Void, Void> {

        boolean error = false;

        @Override
        protected void onPreExecute() {
            if (onFindSubtitlesListener != null) {
                onFindSubtitlesListener.onNetworkUse();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            OpenSubtitle openSubtitle = new OpenSubtitle();
            try {
                openSubtitle.login();
                String fileName = FileUtils.getFileNameFromPath(filePath);
                // The query uses only the last path segment, such as "movie.mkv" for
                // "/videos/movie.mkv", together with the preferred language.
                subtitleInfoList = openSubtitle.getMovieSubsByName(fileName, "10", languageName);

                Log.e("Subs:", fileName);
                for (int i = 0; i < subtitleInfoList.size(); i++) {
                    Log.e("Subs:", subtitleInfoList.get(i).getLanguageName());
                    Log.e("Subs:", subtitleInfoList.get(i).getSubDownloadLink());
                    Log.e("Subs:", subtitleInfoList.get(i).getSubFileName());
                }
                // Reached only when the query succeeds. An exception jumps to the catch block
                // before logout.
                openSubtitle.logOut();
            } catch (Exception e) {
                if (onFindSubtitlesListener != null) {
                    error = true;
                }

                Log.e("Error Subtitles:", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (onFindSubtitlesListener != null) {
                onFindSubtitlesListener.onNetworkEnd();

                // The listener sees exactly one outcome: an error message, the dialog for a
                // non-empty list, or a "no subtitles" message for an empty list.
                if (error) {
                    onFindSubtitlesListener.onError(context.getString(R.string.errorOnOpenSutitles));
                } else {
                    // When the list is still null and no error was flagged, the listener gets only
                    // onNetworkEnd and no result callback.
                    if (subtitleInfoList != null) {
                        if (subtitleInfoList.size() > 0) {
                            onFindSubtitlesListener.onShowDialog(filePath, subtitleInfoList);
                        } else {
                           onFindSubtitlesListener.onError(context.getString(R.string.noSubtitlesFound));
                        }
                    }
                }
            }

        }

    }

    private class DeleteSubtitleAsyncTask extends AsyncTask<Void, Void, Void>{

        boolean error = false;

        @Override
        protected void onPreExecute() {
            if (onFindSubtitlesListener != null) {
                onFindSubtitlesListener.onNetworkUse();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                    // Strips the extension but keeps the directory, so "/videos/movie.mkv" becomes
                    // "/videos/movie" and the loop removes movie.srt, movie.sub and movie.ssa if
                    // they exist.
                    String fileName = FileUtils.getFileNameWithoutExtension(filePath);
                if (filePath.contains("smb://")) {
                    for (String subtitleExtension : subtitleExtensions) {
                        // Uses the NTLM credentials held statically in Authentication, so a Samba
                        // session must already have set them.
                        SmbFile smb = new SmbFile(fileName+subtitleExtension, Authentication.ntlmPassword);

                        if (smb.exists()) {
                            smb.delete();
                        }
                    }
                }else
                {
                    for (String subtitleExtension : subtitleExtensions) {
                        File file = new File(fileName + subtitleExtension);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
            catch (Exception e){
                Log.e("Error Delete:", e.toString());
                if (onFindSubtitlesListener != null) {
                    error = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The error message, when there is one, is reported before onNetworkEnd and
            // onOperationEnd.
            if (onFindSubtitlesListener != null) {
                if (error){
                onFindSubtitlesListener.onError(context.getString(R.string.errorDeletingSubtitles));
                }

                onFindSubtitlesListener.onNetworkEnd();
                onFindSubtitlesListener.onOperationEnd();
            }
        }

    }
    public void setOnFindSubtitlesListener(OnFindSubtitlesListener onFindSubtitlesListener) {
        this.onFindSubtitlesListener = onFindSubtitlesListener;
    }

    private class WriteSrtToLocalFolderTask extends AsyncTask<Void, Void, Void> {
        boolean error = false;
       URL url;
            /**
             * This field initializer runs when the task object is created, so it captures the
             * filePath current at that moment rather than at execution.
             */
            String fileName = FileUtils.getFileNameFromPath(filePath);

        /**
         * If the string cannot be parsed as a URL, the exception is swallowed and the url field
         * stays null.
         */
        public WriteSrtToLocalFolderTask(String url) {

            try {
                this.url = new URL(url);
            }
            catch (Exception e){

            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The file is first written to the app's private data directory, e.g.
            // dataDir/movie.srt for "/videos/movie.mkv", and then copied into folderNow.
            String copyLocation = context.getApplicationInfo().dataDir;
            String fileName = FileUtils.getFileNameWithoutExtension(this.fileName);
            String pathSrt = copyLocation + File.separator + fileName + ".srt";
            try {

                OpenSubtitle openSubtitle = new OpenSubtitle();
                openSubtitle.login();
                openSubtitle.downloadSubtitle(this.url, pathSrt);
                // The copy runs before logout, so a failed copy also sets error and skips logOut.
                writeSrtToLocalFolder(pathSrt,folderNow);
                openSubtitle.logOut();
            } catch (Exception e) {
                error = true;
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This task has no onPreExecute, so it emits onNetworkEnd without a matching
            // onNetworkUse from itself.
            if (onFindSubtitlesListener != null) {
                onFindSubtitlesListener.onNetworkEnd();
                onFindSubtitlesListener.onOperationEnd();
                if (error){
                    onFindSubtitlesListener.onError(context.getResources().getString(R.string.errorOnOpenSutitles));
                }
            }
        }
    }

    /**
     * Returns true at the first extension whose sibling path appears in fileList. With no match,
     * or an empty list, it returns false.
     */
    public static boolean subtitlesPresent(ListOfFiles fileList, String filePath){
        String fileName = FileUtils.getFileNameWithoutExtension(filePath);

        for (String subtitleExtension : subtitleExtensions) {
            if (fileList.containsPath(fileName + subtitleExtension)) {
                return true;
            }
        }
        return false;
    }
}
