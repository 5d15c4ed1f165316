/*
 * Static helpers for copying files, splitting names into base and extension, testing video
 * extensions and deciding whether a path is a directory.
 */
package com.zaltazo.yourflix.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FileUtils {
    private static final Set<String> validExtensions =
            new HashSet<String>(Arrays.asList(new String[]{"avi", "wmv", "mov"}));
    /**
     * Streams in 1024-byte chunks. FileOutputStream truncates an existing dst. The nested finally
     * blocks close the output first and the input last, even when a read or write throws.
     */
    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The dot must be neither the first nor the last character: "movie.mkv" gives "movie", while
     * ".hidden" and "name." are returned unchanged.
     */
    public static String getFileNameWithoutExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex > 0 &&
                dotIndex < fileName.length() - 1) {
            return fileName.substring(0, dotIndex);
        }

        return fileName;
    }

    /**
     * The comparison is case-sensitive, so "clip.AVI" does not match "avi".
     */
    public static boolean isValidForVideoExtension(String fileName) {
        String fileExtension = getFileNameExtension(fileName);

        if(validExtensions.contains(fileExtension)) {
            return true;
        }

        return false;
    }

    /**
     * dotIndex points past the dot, and the check requires at least two characters after it.
     * "movie.avi" gives "avi", while "a.b" and names without a dot come back whole.
     */
    public static String getFileNameExtension(String fileName) {
        int dotIndex = fileName.lastIndexOf(".")+1;
        if (dotIndex > 0 &&
                dotIndex < fileName.length() - 1) {
            return fileName.substring(dotIndex);
        }

        return fileName;
    }

    public static String getFileNameFromPath(String filePath) {
        File file = new File(filePath);
       return file.getName();
    }
    /**
     * A trailing "/" counts as a directory without touching the file system. Any exception, such
     * as a null path, yields false.
     */
    public static Boolean isDirectory(String filePath){
        try{
            if (filePath.endsWith("/")){return true;}
            if (filePath.contains("SMB://")){
                return false;
            }
            File f = new File(filePath);
            return f.isDirectory();
        }
        catch (Exception e){
            return false;
        }
    }
}
