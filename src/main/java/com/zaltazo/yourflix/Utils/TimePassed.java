/*
 * Measures elapsed wall-clock seconds between a tic and a later toc and logs the result; the start
 * time and default tag are static, so overlapping timings overwrite each other.
 */
package com.zaltazo.yourflix.Utils;

import android.util.Log;

public class TimePassed {
    static long tStart;
    static String tagInt = "TimePassed:";

    public static void tic(String tag){
        tagInt = tag;
        tStart = System.currentTimeMillis();
    }

    public static void tic(){
        tStart = System.currentTimeMillis();
    }

    public static double toc(){
        double t = System.currentTimeMillis() - tStart;
        // Converts milliseconds to seconds, for example 1500 to 1.5.
        t /= 1000;
        Log.e(tagInt, String.valueOf(t));
        return t;
    }

    public static double toc(String tagOut){
        double t = System.currentTimeMillis() - tStart;
        t /= 1000;
        Log.e(tagOut, String.valueOf(t));
        return t;
    }
}
