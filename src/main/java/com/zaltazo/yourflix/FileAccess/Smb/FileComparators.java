/*
 * Builds comparators that order SmbFile entries from a share listing. getComparator picks one of
 * three static comparators by sort type and may wrap it in Collections.reverseOrder. Each
 * comparator puts directories ahead of files first, then orders by lower-cased name, by size with
 * the largest first, or by last-modified time with the oldest first.
 */
package com.zaltazo.yourflix.FileAccess.Smb;

import android.util.Log;

import com.zaltazo.yourflix.Utils.Config;

import java.util.Collections;
import java.util.Comparator;

import jcifs.smb.SmbFile;

public class FileComparators {

    // sortType: 0 = name, 1 = date, 2 = size; sortOrder: 1 = reversed
    public static Comparator<SmbFile> getComparator(final int sortType, final int sortOrder)  {
        // A sortType matching none of the three constants keeps the name comparator.
        Comparator<SmbFile> comparator = fileSort;
        if (sortType == Config.SORT_BY_NAME) {
            comparator = fileSort;
        } else if (sortType == Config.SORT_BY_DATE) {
            comparator = dateSort;
        } else if (sortType == Config.SORT_BY_SIZE) {
            comparator = sizeSort;
        }
        if (sortOrder == Config.SORT_ASC) {
            // The reversal also flips the directory-first rule, putting files ahead of folders.
            comparator = Collections.reverseOrder(comparator);
        }
        return comparator;
    }

    static Comparator<SmbFile> fileSort = new Comparator<SmbFile>() {
        public int compare(SmbFile f1, SmbFile f2) {
            try {
                // isFile and isDirectory can query the server. If they throw, the error is logged
                // and the entries are compared by the second key alone.
                if (f1.isFile() && f2.isDirectory()) {
                    return 1 ;
                } else if (f1.isDirectory() && f2.isFile()) {
                    return -1 ;
                }
            } catch (Exception e) {
                Log.e("Comparator Error: ", e.toString());
            }

            // Lower-casing makes names sort without regard to case, so "Movies" and "movies"
            // compare as equal.
            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        }
    };

    static Comparator<SmbFile> sizeSort = new Comparator<SmbFile>() {
        public int compare(SmbFile f1, SmbFile f2) {
            try {
                if (f1.isFile() && f2.isDirectory()) {
                    return 1 ;
                } else if (f1.isDirectory() && f2.isFile()) {
                    return -1 ;
                }
            } catch (Exception e) {
                Log.e("Comparator Error: ", e.toString());
            }

            try {
                // Swapping the arguments puts larger entries first: lengths 5 and 8 give
                // Long.compare(8, 5) = 1, so the 5-byte entry follows. A failing length call
                // returns 0, so the pair is treated as equal.
                return Long.compare(f2.length(), f1.length());
            } catch (Exception e) {
                return 0;
            }
        }
    };

    static Comparator<SmbFile> dateSort = new Comparator<SmbFile>() {
        public int compare(SmbFile f1, SmbFile f2) {

            try {
                if (f1.isFile() && f2.isDirectory()) {
                    return 1 ;
                } else if (f1.isDirectory() && f2.isFile()) {
                    return -1 ;
                }
            } catch (Exception e) {
                Log.e("Comparator Error: ", e.toString());
            }

            // Ascending by getLastModified, so the oldest entry comes first.
            return Long.compare(f1.getLastModified(), f2.getLastModified());


        }
    };
}
