/*
 * Builds comparators that order local File entries for a folder listing. getComparator picks one
 * of three static comparators by sort type and may wrap it in Collections.reverseOrder. Each
 * comparator first puts directories ahead of files, then orders by lower-cased name, by size with
 * the largest first, or by last-modified time with the oldest first.
 */
package com.zaltazo.yourflix.FileAccess.Local;

import android.util.Log;

import com.zaltazo.yourflix.Utils.Config;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public class FileComparators {

    // sortType: 0 = name, 1 = date, 2 = size; sortOrder: 1 = reversed
    public static Comparator<File> getComparator(final int sortType, final int sortOrder)  {
        // Any sortType that matches none of the three constants keeps this name comparator.
        Comparator<File> comparator = fileSort;
        if (sortType == Config.SORT_BY_NAME) {
            comparator = fileSort;
        } else if (sortType == Config.SORT_BY_DATE) {
            comparator = dateSort;
        } else if (sortType == Config.SORT_BY_SIZE) {
            comparator = sizeSort;
        }
        if (sortOrder == Config.SORT_ASC) {
            // Reversing flips the whole ordering, so files then come before directories as well.
            comparator = Collections.reverseOrder(comparator);
        }
        return comparator;
    }

    static Comparator<File> fileSort = new Comparator<File>() {
        public int compare(File f1, File f2) {
            try {
                // Returning 1 places a file after a directory. If both entries are files, or both
                // are directories, control falls through to the name comparison, as it also does
                // when this check throws and is logged.
                if (f1.isFile() && f2.isDirectory()) {
                    return 1 ;
                } else if (f1.isDirectory() && f2.isFile()) {
                    return -1 ;
                }
            } catch (Exception e) {
                Log.e("Comparator Error: ", e.toString());
            }

            // Lower-casing makes the order ignore case, so "b.mkv" sorts after "A.mkv".
            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        }
    };

    static Comparator<File> sizeSort = new Comparator<File>() {
        public int compare(File f1, File f2) {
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
                // The arguments are swapped so larger sizes come first: for lengths 10 and 20,
                // Long.compare(20, 10) is 1, and the 10-byte file sorts after the 20-byte one. If
                // length throws, 1 is returned, so f1 is placed after f2.
                return Long.compare(f2.length(), f1.length());
            } catch (Exception e) {
                return 1;
            }
        }
    };

    static Comparator<File> dateSort = new Comparator<File>() {
        public int compare(File f1, File f2) {

            try {
                if (f1.isFile() && f2.isDirectory()) {
                    return 1 ;
                } else if (f1.isDirectory() && f2.isFile()) {
                    return -1 ;
                }
            } catch (Exception e) {
                Log.e("Comparator Error: ", e.toString());
            }

            // A smaller lastModified sorts earlier, so older entries come first.
            return Long.compare(f1.lastModified(), f2.lastModified());
        }
    };
}
