/*
 * Holds a directory listing, local or SMB, as five parallel lists indexed by entry position:
 * directory flag, path, name, MIME type and source type. The File and SmbFile constructors clear
 * the lists and record the parent directory. They then add every directory before every other
 * entry through the matching addFileToArray overload, which fills one slot in each list. Callers
 * read entries back by index, find positions by path, and get the folder above the parent through
 * TextUtils.getParentString.
 */
package com.zaltazo.yourflix.Utils;

import android.util.Log;

import com.zaltazo.yourflix.FileAccess.Smb.SambaUtil;

import java.io.File;
import java.util.ArrayList;

import jcifs.smb.SmbFile;

public class ListOfFiles {

    /**
     * Source tags stored per entry in type: the File overload records LOCAL and the SmbFile
     * overload records NETWORK.
     */
    public static int LOCAL = 0;
    public static int NETWORK = 1;

    /**
     * These five lists stay aligned because every add method appends exactly one value to each, so
     * index i names the same entry in all of them and size() can read path alone.
     */
    ArrayList<Boolean> isDirectory = new ArrayList<Boolean>();
    ArrayList<String> path = new ArrayList<String>();
    ArrayList<String> name = new ArrayList<String>();
    ArrayList<String> mime = new ArrayList<String>();
    ArrayList<Integer> type = new ArrayList<Integer>();
    String parentDirectory = "";

    public ListOfFiles(){
        clear();
        parentDirectory = "";
    }

    public ListOfFiles(File[] list, String parent){
        clear();
        try{
            parentDirectory = parent;
            Log.e("parentDirectory", parentDirectory);
        } catch (Exception e){
            parentDirectory = "";
        }
        // A null array leaves an empty listing with the parent still set.
        if(list == null){
            return;
        }

        // Directories first, then the remaining files
        for(File i : list){
            try {
                if(i.isDirectory()){
                    addFileToArray(i);
                }
            } catch (Exception e){
                // An exception from isDirectory ends construction, so the listing keeps only the
                // entries added before it; a failure in the second pass, for example, still keeps
                // all the directories.
                return;
            }
        }
        for(File i : list){
            try{
                if(!i.isDirectory()){
                    addFileToArray(i);
                }
            } catch(Exception e){
                return;
            }
        }
    }
    public ListOfFiles(SmbFile[] list, String parent){
        clear();
        try{
            parentDirectory = parent;
            Log.e("parentDirectory", parentDirectory);
        } catch (Exception e){
            parentDirectory = "";
        }
        if(list == null){
            return;
        }

        // Directories first, then the remaining files
        for(SmbFile i : list){
            try {
                if(i.isDirectory()){
                    addFileToArray(i);
                }
            } catch (Exception e){
                // As in the File constructor, a failing isDirectory ends construction with the
                // entries added so far.
                return;
            }
        }
        for(SmbFile i : list){
            try{
                if(!i.isDirectory()){
                    addFileToArray(i);
                }
            } catch(Exception e){
                return;
            }
        }
    }
    /**
     * Returns the position of the exact path string, or -1 when it is absent; that index is what
     * the per-entry getters expect.
     */
    public int getURLIndex(String s){
        return path.indexOf(s);
    }

    public String getBackFolder() {
        return TextUtils.getParentString(this.parentDirectory);
    }
    public boolean containsPath(String s){
        return path.contains(s);

    }
    public boolean containsName(String s){
        return name.contains(s);
    }
    public void addFileToArray(String url, String name, Boolean isDirectory, String mime, int type) {
        this.path.add(url);
        this.isDirectory.add(isDirectory);
        this.mime.add(mime);
        this.name.add(name);
        this.type.add(type);
        return;
    }
    /**
     * Each field is read in its own try, so one failing SMB call stores a default (false or an
     * empty string) instead of skipping the entry, and the lists stay aligned.
     */
    public void addFileToArray(SmbFile i) {
        try{
            isDirectory.add(i.isDirectory());
        } catch (Exception e){
            isDirectory.add(false);
        }
        try{
            path.add(i.getPath());
        } catch (Exception e){
            path.add("");
        }
        try{
            mime.add(SambaUtil.getMimeType(i.getPath()));
        } catch (Exception e){
            mime.add("");
        }
        try{
            name.add(i.getName());
        } catch (Exception e){
            name.add("");
        }
        type.add(NETWORK);
    }

    /**
     * Same per-field fallbacks as the SmbFile overload; the MIME type is also derived from the
     * path through SambaUtil.
     */
    public void addFileToArray(File i) {
        try{
            isDirectory.add(i.isDirectory());
        } catch (Exception e){
            isDirectory.add(false);
        }
        try{
            path.add(i.getPath());
        } catch (Exception e){
            path.add("");
        }
        try{
            mime.add(SambaUtil.getMimeType(i.getPath()));
        } catch (Exception e){
            mime.add("");
        }
        try{
            name.add(i.getName());
        } catch (Exception e){
            name.add("");
        }
        type.add(LOCAL);
    }

    public void clear(){
        isDirectory.clear();
        path.clear();
        mime.clear();
        name.clear();
        type.clear();
        return;
    }

    public boolean isDirectory(int i){
        return isDirectory.get(i);
    }

    public String getpath(int i){
        return path.get(i);
    }

    public String getMime(int i) {
        return mime.get(i);
    }

    public String getParent() {
        return parentDirectory;
    }

    public String getName(int i) {
        return name.get(i);
    }

    public int getType(int i) {
        return type.get(i);
    }

    public int size() {
        return path.size();
    }
}
